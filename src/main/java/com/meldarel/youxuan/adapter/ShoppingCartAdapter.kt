/*
 * Shows a cart grouped by seller, where each ProductsBean row holds the seller's name and avatar
 * and a nested GoodsCartAdapter list of that seller's goods. The isDelete mode, switched by
 * setMode, decides which per-item flag the select icons reflect, and it is passed to each nested
 * adapter. Taps inside a nested list change the GoodsInfoBean in place and refresh that nested
 * row. Each tap is then forwarded to this adapter's own child-click listener with the outer row
 * position, so the host can react.
 */
package com.meldarel.youxuan.adapter

import android.content.DialogInterface
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.bean.ProductsBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.item_shopping_cart.view.*

class ShoppingCartAdapter : BaseQuickAdapter<ProductsBean, BaseViewHolder>(R.layout.item_shopping_cart) {

    // This is read at bind time and again inside the nested click listener when a tap happens;
    // change it through setMode so rows are rebuilt.
    var isDelete = false

    init {
        // The host's child-click listener gets taps on tv_delete as well as the forwarded nested
        // taps, so it must tell them apart by view id.
        addChildClickViewIds(R.id.tv_delete)
    }

    override fun convert(helper: BaseViewHolder, item: ProductsBean) {
        helper.itemView.apply {
            // Delete marks and purchase selection are separate flags, so leaving delete mode
            // brings back each seller's earlier selection icon.
            if (isDelete) {
                if (item.isDelete) {
                    iv_select.setImageResource(R.mipmap.ic_select)
                } else {
                    iv_select.setImageResource(R.mipmap.ic_unselect)
                }
            } else {
                if (item.isSelect) {
                    iv_select.setImageResource(R.mipmap.ic_select)
                } else {
                    iv_select.setImageResource(R.mipmap.ic_unselect)
                }
            }
            item.nickName?.let { tv_name.text = it }
            item.headImage?.let {
                Glide.with(this).load(it).into(iv_avatar)
            }
            // A new layout manager and GoodsCartAdapter are created on every bind, so a recycled
            // row never keeps the previous seller's goods or an outdated mode.
            rv_shopping.layoutManager = LinearLayoutManager(context)
            val adapter = GoodsCartAdapter(isDelete)
            rv_shopping.adapter = adapter
            adapter.data.clear()
            adapter.setList(item.productsSimpleList)
            adapter.setOnItemChildClickListener { goodsAdapter, view, position ->
                val goodsInfoBean = goodsAdapter.data[position] as GoodsInfoBean
                when (view.id) {
                    R.id.iv_del -> {
                        if (isDelete) {
                            goodsInfoBean.isDelete = !goodsInfoBean.isDelete
                            goodsAdapter.notifyItemChanged(position)
                        } else {
                            // Goods in state 2 cannot be selected: the dialog only dismisses, and
                            // isSelect stays as it was.
                            if (goodsInfoBean.state == 2){

                                MyDialogHelper.showIOSDialog(context,"提示","该商品已下架，无法购买","确定", "取消", DialogInterface.OnClickListener { dialog, which ->
                                    dialog.dismiss()
                                }, DialogInterface.OnClickListener { dialog, which ->
                                    dialog.dismiss()
                                })
                            } else {

                                goodsInfoBean.isSelect = !goodsInfoBean.isSelect

                                goodsAdapter.notifyItemChanged(position)
                            }
                        }

                    }
                    R.id.iv_add -> {
                        // Returning here skips the forwarding below, so the host is not told about
                        // a blocked quantity change.
                        if(goodsInfoBean.state == 2){
                            showToast(context,"该商品已下架")
                            return@setOnItemChildClickListener
                        }
                        logd("add", "addd===")
                        // Quantity 3 becomes 4. The value is read from quantity and written through
                        // setQuantitys.
                        goodsInfoBean.setQuantitys(goodsInfoBean.quantity + 1)
                        goodsAdapter.notifyItemChanged(position)
                    }
                    R.id.iv_subtract -> {
                        if(goodsInfoBean.state == 2){
                            showToast(context,"该商品已下架")
                            return@setOnItemChildClickListener
                        }
                        var num = goodsInfoBean.quantity
                        // Quantity never goes below 1: 5 becomes 4, and 1 stays 1.
                        num = if (num > 1) num - 1 else 1
                        goodsInfoBean.setQuantitys(num)
                        goodsAdapter.notifyItemChanged(position)
                    }
                }
                // This runs after each edit above, and also after the state-2 dialog and for
                // unhandled view ids. It passes the nested adapter and view together with the
                // outer row's position.
                getOnItemChildClickListener()?.onItemChildClick(goodsAdapter, view, helper.adapterPosition)
            }
        }
    }

    fun setMode(delete: Boolean) {
        this.isDelete = delete
        // A full rebind rebuilds every nested adapter with the new mode and switches every row's
        // icon to the other flag.
        notifyDataSetChanged()
    }
}
