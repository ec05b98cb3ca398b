/*
 * Declares an item_order_item list of OrderBean rows; convert binds nothing, and the orderBean
 * constructor value is only stored.
 */
package com.meldarel.youxuan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.OrderBean

class OrderItemAdapter(val orderBean: OrderBean) : BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_order_item) {
    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        holder.itemView.apply {
        }
    }
}
