/*
 * Binds the seller's order list. Each row shows the buyer's avatar and nickname, the goods cover,
 * price, quantity, norms, freight and a total, then a status label and up to two action buttons.
 * convert fills the fixed fields and passes the buttons to changeButton, which sets the
 * visibility, style and text of tv1 and tv2 from OrderBean.state. Taps on tv1 and tv2 reach the
 * adapter's child click callback, so the caller picks the action from the row's state and the
 * button tapped. The orderState given at construction can override the status text.
 */
package com.meldarel.youxuan.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.utils.add
import com.meldarel.youxuan.utils.getSellOrderType

import java.math.BigDecimal

/**
 * orderState applies to the whole list, and only the values 1 and 4 change what convert shows.
 */
class SellerOrderAdapter(val orderState: Int) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_buyer_order) {

    init {

        // Registering both buttons routes their clicks to BaseQuickAdapter's child click callback,
        // so no listener has to be set on each row.
        addChildClickViewIds(R.id.tv2, R.id.tv1)
    }

    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        val itemView = holder.itemView
        Glide.with(itemView)
            .load(item.receiptHeadImage)
            .into(itemView.findViewById<RoundedImageView>(R.id.iv_avatar))
        Glide.with(itemView)
            .load(item.cover)
            .into(itemView.findViewById<RoundedImageView>(R.id.cover))
        val tv_title = itemView.findViewById<TextView>(R.id.tv_title)
        tv_title.text = item.receiptNickName
        val tv_name = itemView.findViewById<TextView>(R.id.tv_name)
        tv_name.text = item.body
        val tv_price = itemView.findViewById<TextView>(R.id.tv_price)
        // The unit is appended to both price and quantity, for example ￥12/kg and x3/kg.
        tv_price.text = "￥" + item.goodsPrice + "/" + item.goodsUnit
        val tv_num = itemView.findViewById<TextView>(R.id.tv_num)
        tv_num.text = "x" + item.quantity + "/" + item.goodsUnit
        val tv_norms = itemView.findViewById<TextView>(R.id.tv_norms)
        tv_norms.text = item.goodsNorms

        val shippingPrice = item.shippingPrice
        val tv_all_price = itemView.findViewById<TextView>(R.id.tv_all_price)
        // Null or empty freight shows the price alone. Otherwise price and freight are both turned
        // into BigDecimal and passed to add, so a freight string that is not a number throws
        // NumberFormatException.
        if (shippingPrice.isNullOrEmpty()) {
            tv_all_price.text = "￥" + item.price
        } else {
            tv_all_price.text =
                "￥" + add(BigDecimal(item.price), BigDecimal(shippingPrice))
        }

        val tv1 = itemView.findViewById<TextView>(R.id.tv1)
        val tv2 = itemView.findViewById<TextView>(R.id.tv2)
        val llBottom = itemView.findViewById<LinearLayout>(R.id.ll_bottom)
        // changeButton reads only item.state, never orderState, so the buttons follow the order
        // itself even when the label is overridden below.
        changeButton(item, tv1, tv2, llBottom)

        val tv_freight = itemView.findViewById<TextView>(R.id.tv_freight)
        // Only null freight shows 待修改. An empty string is shown as it is, while the total above
        // treats it as no freight.
        tv_freight.text = item.shippingPrice ?: "待修改"

        val tv_state = itemView.findViewById<TextView>(R.id.tv_state)
        // The per-order label is set first and then replaced when orderState is 1 or 4, whatever
        // item.state holds. For example, orderState 4 with state 5 still reads 待收货.
        tv_state.text = getSellOrderType(item.state)
        if (orderState == 1) {
            itemView.findViewById<TextView>(R.id.tv_state).text = "待发货"
        } else if (orderState == 4) {
            itemView.findViewById<TextView>(R.id.tv_state).text = "待收货"
        }
    }

    private fun changeButton(
        orderBean: OrderBean,
        tv1: TextView,
        tv2: TextView,
        llBottom: LinearLayout
    ) {
        // The bar is reset first because state 4 hides it and rows are recycled. Without this, a
        // reused row would stay hidden.
        llBottom.visibility = View.VISIBLE
        // States with no branch, such as 2 or 6, change nothing else, so the buttons keep whatever
        // the row last showed.
        when (orderBean.state) {
            // tv2 gets the confirm style and the 去改价 label but stays hidden, so only the cancel
            // button shows.
            0, 12 -> {
                //待支付  取消  修改金额
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setBackgroundResource(R.drawable.shape_cofirm_bg)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv1.text = context.getString(R.string.cancel_order)
                tv2.text = "去改价"
            }
            // Only tv1 is styled here. tv2 is hidden and keeps its previous style and text.
            1 -> {
                //待发货
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_confirm_bg)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv1.text = "去发货"
            }
            // tv1 is hidden, so the visible delete action is tv2 with the label 删除订单.
            3, 7 -> {
                //订单关闭
                //删除订单
                tv1.visibility = View.GONE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.delete_order)
                tv2.text = "删除订单"
            }
            // Hiding the bar covers both buttons and leaves their own visibility as it was.
            4 -> {
                //待收货
                //没有
                llBottom.visibility = View.GONE
            }
            5 -> {
                tv1.visibility = View.GONE
                // tv2 appears only when the order has comment content. A comment value of 3 picks
                // 查看评价, and any other value picks 回复评价.
                tv2.visibility = if (orderBean.commentContent == null) View.GONE else View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.delete_order)
                tv2.setBackgroundResource(R.drawable.shape_confirm_bg)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.white))
                //查看评价或者回复评价
                if (orderBean.comment == 3) {
                    tv2.text = "查看评价"
                } else {
                    tv2.text = "回复评价"
                }
            }
            8 -> {
                //有售后按钮
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.returns_sales)
            }
            9 -> {
                //订单关闭
                tv1.visibility = View.VISIBLE
                // Both buttons show in grey: tv1 with the returns label and tv2 with delete order.
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.returns_sales)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.delete_order)
            }
            // Both buttons are hidden but the bar stays visible, unlike state 4.
            10 -> {
                tv1.visibility = View.GONE
                tv2.visibility = View.GONE
            }
            11 -> {
                //待支付  去修改
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                // Only tv1 shows, with 去改价. tv2 gets the pay label while it stays hidden.
                tv1.setBackgroundResource(R.drawable.shape_cofirm_bg)
                tv2.setBackgroundResource(R.drawable.shape_cofirm_bg)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv2.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv1.text = "去改价"
                tv2.text = context.getString(R.string.to_pay)
            }
            // Refund info in grey sits next to a primary 去发货 button.
            13, 14 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.refund_info)
                tv2.setBackgroundResource(R.drawable.shape_confirm_bg)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv2.text = "去发货"
            }
            // tv1 shows sales info. The after-sales label goes on tv2, which stays hidden.
            15 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.after_sales)
            }
            // The visible result matches 23 and 24 to 27: a single sales info button. tv2 is
            // prepared as delete order but stays hidden.
            16, 17, 18,20, 22 -> {
                //只有售后按钮
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.delete_order)
            }
            // tv2 gets the same label as tv1 but stays hidden.
            19 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.sales_info)
            }
            // Like 13 and 14, except that tv1 reads sales info instead of refund info.
            21 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)
                tv2.setBackgroundResource(R.drawable.shape_confirm_bg)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv2.text = "去发货"
            }
            23-> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)
            }
            24,25,26,27-> {
                //只有售后查看
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)
            }
        }
    }

}
