/*
 * Binds each ProductsNormsBean into an item_norms row showing the spec, quantity, unit price and
 * subtotal, with iv_subtract and iv_add registered as child click targets so the host can change
 * buyNum.
 */
package com.meldarel.youxuan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.ProductsNormsBean
import com.meldarel.youxuan.utils.multiply
import kotlinx.android.synthetic.main.item_norms.view.*

class NormsAdapter : BaseQuickAdapter<ProductsNormsBean, BaseViewHolder>(R.layout.item_norms) {
    init {
        addChildClickViewIds(R.id.iv_subtract, R.id.iv_add)
    }

    override fun convert(holder: BaseViewHolder, item: ProductsNormsBean) {
        holder.itemView.apply {
            tv_norms.text = item.norms

            // A positive numeric priceDiscount overwrites price on the bean itself, so the
            // discount stays in price after this bind; a parse failure is swallowed and price is
            // left unchanged.
            if (item.priceDiscount.isNullOrEmpty().not()) {
                try {
                    if (item.priceDiscount!!.toDouble() > 0) {
                        item.price = item.priceDiscount!!
                    }
                } catch (e: Exception) {
                }
            }
            tv_buy_num.text = "${item.buyNum}"
            // price already holds a positive discount (set above); a zero or non-numeric one
            // leaves the regular price shown and used for the subtotal.
            tv_price.text = "${item.price}/${item.unit}"
            tv_total_price.text = "小计：￥${item.price.multiply(item.buyNum)}"
        }
    }
}
