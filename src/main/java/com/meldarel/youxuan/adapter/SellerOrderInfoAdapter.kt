/*
 * Binds each OrderInfoBean to an item_order_info row. It fills in the receiving party's nickname
 * and avatar, the goods cover, name, spec, unit price and quantity, hides tv_shuoming, and makes
 * tv_contract a button that dials receiptPhone.
 */
package com.meldarel.youxuan.adapter

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.OrderInfoBean
import com.meldarel.youxuan.utils.callPhone
import kotlinx.android.synthetic.main.item_order_info.view.*

class SellerOrderInfoAdapter : BaseQuickAdapter<OrderInfoBean, BaseViewHolder>(R.layout.item_order_info){

    override fun convert(holder: BaseViewHolder, item: OrderInfoBean) {
        holder.itemView.apply {
            tv_merchant_name.text = item.receiptNickName
            Glide.with(this).load(item.cover).into(cover)
            Glide.with(this).load(item.receiptHeadImage).into(avatar)
            tv_name.text = item.body
            tv_specification.text = "规格：${item.goodsNorms}"
            // Price and quantity share goodsUnit: price 12.5, quantity 3 and unit kg give ¥12.5/kg
            // and x3kg.
            tv_price.text = "¥${item.goodsPrice}/${item.goodsUnit}"
            tv_num.text = "x${item.quantity}${item.goodsUnit}"
            tv_shuoming.visibility =  View.GONE
            tv_contract.text = "联系买家"
            tv_contract.setOnClickListener {
                // The view's context must be a FragmentActivity, or this cast throws when the
                // button is tapped.
                callPhone(context as FragmentActivity, item.receiptPhone)
            }
        }
    }
}
