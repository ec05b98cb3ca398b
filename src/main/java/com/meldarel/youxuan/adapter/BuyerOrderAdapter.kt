/*
 * Binds each buyer order into a list row: it loads the seller avatar and goods cover, fills in the
 * price, quantity, spec, freight and total, and sets a status label. The action buttons tv1, tv2
 * and tv are registered as child-click views, so a row tap on them reaches the host's item-child
 * click listener. That handler has to read the same order state to know what each button now
 * means, because changeButton changes their text and visibility per state. The constructor's
 * orderState is separate from each order's state and only overrides the status label for the tab
 * values 1 and 4.
 */
package com.meldarel.youxuan.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.utils.add
import com.meldarel.youxuan.utils.getOrderType
import com.meldarel.youxuan.utils.logd
import extension.TAG
import java.math.BigDecimal

class BuyerOrderAdapter(val orderState: Int):
    BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_buyer_order){

    /**
     * Registering these ids lets the host tell the three buttons apart by view id in its child
     * click callback. The meaning of a tap still depends on the label that changeButton gave the
     * button for that row's state.
     */
    init {
        this.addChildClickViewIds(
            R.id.tv1,
            R.id.tv2,
            R.id.tv,
        )
    }
    /**
     * Runs each time a row is bound or recycled, so every view whose content varies between orders
     * must be set here again.
     */
    override fun convert(holder: BaseViewHolder, item: OrderBean) {
        holder.itemView.apply {
            logd(TAG,"item===${item.state}")
            // Glide ties each load to this row view, so a recycled row gets the new order's image.
            Glide.with(this).load(item.headImage).into(findViewById<RoundedImageView>(R.id.iv_avatar))
            Glide.with(this).load(item.cover).into(findViewById<RoundedImageView>(R.id.cover))
            findViewById<TextView>(R.id.tv_title).text = item.nickName
            findViewById<TextView>(R.id.tv_name).text = item.body
            // Unit price and quantity both reuse goodsUnit, so an order with price 12 and unit 斤
            // shows ￥12/斤 and x3/斤 for quantity 3.
            findViewById<TextView>(R.id.tv_price).text = "￥" + item.goodsPrice + "/" + item.goodsUnit
            findViewById<TextView>(R.id.tv_num).text = "x" + item.quantity + "/" + item.goodsUnit
            findViewById<TextView>(R.id.tv_norms).text = item.goodsNorms
            findViewById<TextView>(R.id.tv_all_price).text =  "￥" + item.price
            val tv1 = findViewById<TextView>(R.id.tv1)
            val tv2 = findViewById<TextView>(R.id.tv2)
            val tv = findViewById<TextView>(R.id.tv)
            // Buttons are configured before the freight and total, but neither step reads what the
            // other writes, so the order between them is free.
            changeButton(item,tv1,tv2,tv)
            // Only a null shippingPrice falls back to the placeholder text; an empty string is
            // shown as it is.
            findViewById<TextView>(R.id.tv_freight).text = item.shippingPrice ?: "待卖家修改"
            // The total written just above is replaced here. With no freight the total is the
            // goods price alone. Otherwise price and shippingPrice are each parsed with BigDecimal
            // and passed to add. BigDecimal throws NumberFormatException if either string is not
            // numeric, so both fields must hold plain decimal text once freight is set.
            if(item.shippingPrice.isNullOrEmpty()){
                findViewById<TextView>(R.id.tv_all_price).text =  "￥" + item.price
            }else{
                findViewById<TextView>(R.id.tv_all_price).text =  "￥" + add(BigDecimal(item.price), BigDecimal(item.shippingPrice))
            }
            // The label comes from getOrderType for the order's own state. On a list built with
            // orderState 1 or 4 it is then replaced by a fixed label, whatever the order's state
            // is.
            findViewById<TextView>(R.id.tv_state).text = getOrderType(item.state)
            if (orderState==1){
                findViewById<TextView>(R.id.tv_state).text = "待发货"
            }else if (orderState==4){
                findViewById<TextView>(R.id.tv_state).text = "待收货"
            }
        }
    }

    /**
     * Sets the labels, styles and visibility of the two main buttons from the order's state. The
     * extra button tv is hidden first and only shown again by states 1, 11 and 13, so a recycled
     * row never keeps a reminder it doesn't need. A state with no branch, such as 2 or 6, leaves
     * tv1 and tv2 as the reused row last had them.
     */
    private fun changeButton(orderBean: OrderBean, tv1: TextView, tv2: TextView, tv: TextView) {
        tv.visibility = View.GONE
        when(orderBean.state){
            // Unpaid-style states offer cancel and pay. When shipping is 2 and no freight has been
            // set yet, the pay button is hidden. For example, shipping 2 with a null shippingPrice
            // leaves only the cancel button.
            0,12->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                if (orderBean.shipping==2){
                    if (orderBean.shippingPrice.isNullOrEmpty()){
                        tv2.visibility = View.GONE
                    }
                }
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setBackgroundResource(R.drawable.shape_cofirm_bg)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv1.text = context.getString(R.string.cancel_order)
                tv2.text = context.getString(R.string.to_pay)
            }
            // Only a refund button shows, plus tv set as a shipping reminder.
            1->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.refund)
                tv.visibility = View.VISIBLE
                tv.text = "提醒发货"
            }
            // Both buttons use the grey outline style here, unlike the pay button of states 0 and
            // 12.
            3->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.delete_order)
                tv2.text = context.getString(R.string.order_again)
            }
            4->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.confirm_deliver)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.after_sales)
            }
            // The second button's label follows comment: 2 or 3 gives the view-comment text and 1
            // gives the post-comment text. Any other value leaves whatever label the reused row
            // had.
            5->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.delete_order)

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))

                if (orderBean.comment==2||orderBean.comment==3){
                    tv2.text = "查看评论"
                }else if (orderBean.comment==1){
                    tv2.text = "发布评论"
                }
            }
            // tv2 is styled and labelled but stays GONE, so only the delete button shows.
            7->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.delete_order)
                tv2.text = context.getString(R.string.order_again)
            }
            8->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.returns_sales)
            }
            9->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.returns_sales)

                tv2.text = context.getString(R.string.delete_order)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
            }
            // Both main buttons are hidden, and tv was already hidden, so the row has no actions.
            10->{
                tv1.visibility = View.GONE
                tv2.visibility = View.GONE
            }
            // Cancel plus a reminder in tv. tv2 is prepared as a pay button but kept GONE.
            11->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setBackgroundResource(R.drawable.shape_cofirm_bg)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv1.text = context.getString(R.string.cancel_order)
                tv2.text = context.getString(R.string.to_pay)
                tv.visibility = View.VISIBLE
                tv.text = "提醒修改"
            }
            // Refund info and refund show together, along with a shipping reminder in tv.
            13->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.refund_info)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.refund)
                tv.visibility = View.VISIBLE
                tv.text = "提醒发货"
            }
            14->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.refund_info)

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.after_sales)
            }
            // Like 16, 19 and 20 but with tv2 hidden, so only the sales-info button shows.
            15->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.after_sales)
            }
            // These states share one layout: sales info plus after-sales.
            16,19,20->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.after_sales)
            }
            // Sales info plus refund.
            17,21->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.refund)
            }
            // Sales info plus delete.
            18,22->{
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)
                tv2.text = context.getString(R.string.delete_order)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
            }
            // These states show only the sales-info button.
            23,24,25,26,27 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)
            }
        }
    }
}
