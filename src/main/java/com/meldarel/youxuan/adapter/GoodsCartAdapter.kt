/*
 * Binds cart entries (GoodsInfoBean) to shopping rows and fixes each entry's selected norm price
 * before the list is shown. setList first finds the norm matching each goods' normsId, writes the
 * discounted price into it and stores it on the goods; only then does the base adapter take the
 * list, so convert reads the adjusted price through productsNorm. The isDelete mode decides which
 * item flag drives the selection icon. Taps on the subtract, add and delete controls are routed to
 * the adapter's child-click listener.
 */
package com.meldarel.youxuan.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.multiply

class GoodsCartAdapter(isDelete: Boolean) :
    BaseQuickAdapter<GoodsInfoBean, BaseViewHolder>(R.layout.item_shopping_item) {

    /**
     * In delete mode the icon follows item.isDelete; otherwise it follows state and isSelect. Rows
     * change only when they are rebound.
     */
    var isDelete = false

    init {
        // The property initializer above runs first and sets false, so this copies the constructor
        // argument over it.
        this.isDelete = isDelete
        // Taps on these three views go to the child-click listener, not the row click.
        addChildClickViewIds(R.id.iv_subtract,R.id.iv_add,R.id.iv_del)

    }

    override fun convert(helper: BaseViewHolder, item: GoodsInfoBean) {
        helper.itemView.apply {
            Glide.with(this).load(item.cover).into(findViewById<RoundedImageView>(R.id.cover))
            findViewById<TextView>(R.id.tv_name).text = item.name
            findViewById<TextView>(R.id.tv_norms).text = item.productsNorm?.norms
            // This price may already have been replaced by setList with the discounted value.
            findViewById<TextView>(R.id.tv_total_price).text = item.productsNorm?.price
            findViewById<TextView>(R.id.tv_num).text = item.productsNorm?.buyNum.toString()

            if (isDelete == true) {
                if (item.isDelete == true) {
                    findViewById<ImageView>(R.id.iv_sing_select).setImageResource(R.mipmap.ic_select)
                } else {
                    findViewById<ImageView>(R.id.iv_sing_select).setImageResource(R.mipmap.ic_unselect)
                }
            } else {
                // Outside delete mode, a state of 2 always shows the unselected icon, whatever
                // isSelect holds.
                if (item.state ==2)
                {
                    findViewById<ImageView>(R.id.iv_sing_select).setImageResource(R.mipmap.ic_unselect)
                } else
                {
                    if (item.isSelect) {
                        findViewById<ImageView>(R.id.iv_sing_select).setImageResource(R.mipmap.ic_select)
                    }else{
                        findViewById<ImageView>(R.id.iv_sing_select).setImageResource(R.mipmap.ic_unselect)

                    }
                }
            }
        }
    }

    /**
     * Only the norm whose normsId equals the goods' normsId is adjusted and stored. A null list
     * skips the loop and is passed on unchanged.
     */
    override fun setList(list: Collection<GoodsInfoBean>?) {
        logd("TAG", "priceDiscount==" + "进入进来了====")

        list?.forEach { goods ->
            goods.productsNormsList.forEach { item ->
                if (item.normsId == goods.normsId) {

                    // An explicit priceDiscount wins and overwrites price. Otherwise a positive
                    // discountPercentage is combined with price through multiply.
                    if (!item.priceDiscount.isNullOrEmpty()) {
                        item.price = item.priceDiscount!!
                    } else if (!goods.discountPercentage.isNullOrEmpty()) {
                        //百分比
                        try {
                            // A percentage that does not parse throws here and the catch leaves
                            // price unchanged. A value such as "0" fails the check and also leaves
                            // it unchanged.
                            if (goods.discountPercentage!!.toDouble() > 0) {
                                item.priceDiscount = multiply(goods.discountPercentage!!, item.price).toString()
                                logd("TAG", "priceDiscount==" + item.priceDiscount)
                                // Because priceDiscount is also set, a later setList over the same
                                // objects takes the first branch and does not apply the percentage
                                // twice.
                                item.price = item.priceDiscount!!
                            }
                        } catch (e: Exception) {
                            //do nothing
                        }

                    }
                    // This runs for the matching norm whichever price branch ran. The code reads
                    // it back as productsNorm.
                    goods.setProductsNorms(item)
                    logd("TAG", "priceDiscount+==" + goods.productsNorm?.buyNum)

                }
            }
        }

        // The base call comes last so rows bind with the adjusted prices.
        super.setList(list)
    }
}
