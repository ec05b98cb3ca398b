/*
 * Binds each OrderInfoBean into an item_order_info row with merchant name, avatar, product cover,
 * spec, unit price and quantity, registers rl_goods as a child click target, and lets tv_contract
 * dial the item's phone number.
 */
package com.meldarel.youxuan.adapter

import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.OrderInfoBean
import com.meldarel.youxuan.utils.callPhone
import kotlinx.android.synthetic.main.item_order_info.view.*

class OrderInfoAdapter : BaseQuickAdapter<OrderInfoBean, BaseViewHolder>(R.layout.item_order_info) {
    init {
        addChildClickViewIds(R.id.rl_goods)
    }

    override fun convert(holder: BaseViewHolder, item: OrderInfoBean) {
        holder.itemView.apply {
            tv_merchant_name.text = item.nickName
            Glide.with(this).load(item.cover).into(cover)
            Glide.with(this).load(item.headImage).into(avatar)
            tv_name.text = item.body
            tv_specification.text = "规格：${item.goodsNorms}"
            tv_price.text = "¥${item.goodsPrice}/${item.goodsUnit}"
            tv_num.text = "x${item.quantity}${item.goodsUnit}"

            tv_contract.setOnClickListener {
                // The cast requires the row's context to be a FragmentActivity; any other context
                // type throws a ClassCastException on click.
                callPhone(context as FragmentActivity, item.phone)
            }
        }
    }
}
