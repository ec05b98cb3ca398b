/*
 * Binds a listed GoodsBean to a card showing its cover, name, price or price range, publish time,
 * sales count and payment total, plus two buttons, tv1 and tv2. Taps on these buttons reach the
 * adapter's child-click listener. Status and button labels depend on item.state, while the header
 * text depends on the constructor's orderState. changeButton holds a separate mapping from order
 * state codes to visibility, drawables, text colors and labels for the same two buttons.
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
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.utils.addComma
import com.meldarel.youxuan.utils.addCommaPrice

class PublishAdapter(val orderState: Int) :
    BaseQuickAdapter<GoodsBean, BaseViewHolder>(R.layout.item_publish) {
    override fun convert(holder: BaseViewHolder, item: GoodsBean) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.tv_title).text = item.nickName
            findViewById<TextView>(R.id.tv_state).text = if (item.state==1) "发布中" else "已下架"
            // Loading into the same RoundedImageView replaces any request Glide still has pending
            // for it from an earlier bind.
            Glide.with(this).load(item.cover).into(findViewById<RoundedImageView>(R.id.cover));
            findViewById<TextView>(R.id.tv_name).text = item.name
            // A range appears only when maxPrice is non-empty and differs from price. For example,
            // price "10" with maxPrice "25" gives "￥10-￥25", while an empty maxPrice or one equal
            // to price gives "￥10".
            if(!item.maxPrice.isNullOrEmpty()&&item.maxPrice!=item.price){
                findViewById<TextView>(R.id.tv_price).text ="￥"+ item.price+"-￥"+item.maxPrice
            }
            else {
                findViewById<TextView>(R.id.tv_price).text ="￥"+ item.price
            }
            findViewById<TextView>(R.id.tv_time).text = "发布时间：${item.createTime}"
            // sales is turned into a string before addComma formats it, while payment is passed to
            // addCommaPrice unchanged.
            findViewById<TextView>(R.id.tv_chengjiaoliang).text = addComma(item.sales.toString())
            findViewById<TextView>(R.id.tv_all_price).text = addCommaPrice(item.payment)
            // Only state 1 gets the "快速下架" label. Every other value, including ones not used
            // elsewhere, gets "快速上架".
            if(item.state==1) {
                findViewById<TextView>(R.id.tv1).text = "快速下架"
                findViewById<TextView>(R.id.tv2).text = "修改发布"
            }
            else {
                findViewById<TextView>(R.id.tv1).text = "快速上架"
                findViewById<TextView>(R.id.tv2).text = "修改发布"
            }
            // This runs after the nickName assignment above, so the header ends as one of these
            // two fixed labels regardless of the item.
            if(orderState==0) {
                findViewById<TextView>(R.id.tv_title).text = "优选商品"
            }
            else{
                findViewById<TextView>(R.id.tv_title).text = "供应"
            }
        }
    }

    /**
     * Registers tv1 and tv2 so their taps go to the adapter's child-click listener with the item
     * position, without each bind attaching its own listener.
     */
    init {
        addChildClickViewIds(R.id.tv1, R.id.tv2)
    }

    /**
     * Sets visibility, background, text color and text for both buttons from goodsBean.state.
     * There is no else branch, so an unlisted code leaves the buttons as a previous bind left
     * them.
     */
    private fun changeButton(goodsBean: GoodsBean, tv1: TextView, tv2: TextView) {
        when (goodsBean.state) {
            // Codes 0 and 12 show both buttons: tv1 in the outlined style with color3 text, and
            // tv2 in the filled confirm style with white text.
            0, 12 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setBackgroundResource(R.drawable.shape_cofirm_bg)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv1.text = context.getString(R.string.cancel_order)
                tv2.text = context.getString(R.string.to_pay)
            }
            // Codes 3, 4 and 5 show both buttons in the outlined style and differ only in their
            // labels. Code 5's second label is the literal "发布评论" rather than a string resource.
            3 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.delete_order)
                tv2.text = context.getString(R.string.order_again)
            }
            4 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.confirm_deliver)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.after_sales)
            }
            5 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.delete_order)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = "发布评论"
            }

            // Code 7 styles and labels tv2 but keeps it GONE, so only tv1 with the delete-order
            // text is seen.
            7 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.delete_order)
                tv2.text = context.getString(R.string.order_again)
            }
            // Codes 8 and 9 leave tv2's style and text untouched, since it is hidden.
            8, 9 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.returns_sales)
            }
            // Code 10 hides both buttons and changes nothing else, so their texts and styles keep
            // whatever the view last held.
            10 -> {
                tv1.visibility = View.GONE
                tv2.visibility = View.GONE
            }
            // Code 11 fills tv2 with the to-pay label, as codes 0 and 12 do, but keeps it hidden,
            // leaving only cancel-order visible.
            11 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setBackgroundResource(R.drawable.shape_cofirm_bg)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.setTextColor(ContextCompat.getColor(context, R.color.white))
                tv1.text = context.getString(R.string.cancel_order)
                tv2.text = context.getString(R.string.to_pay)
            }
            // Code 15 writes the after-sales label to tv2 but hides it, and codes 18 and 22 below
            // do the same. This is the only difference from codes 16, 19 and 20, which show tv2.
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
            // Codes 17 and 21 pair sales info with refund, code 14 pairs refund info with
            // after-sales, and code 13 pairs refund info with refund. In each case both buttons
            // are visible.
            17, 21 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.refund)
            }
            14 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.refund_info)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.after_sales)
            }
            13 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.refund_info)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.refund)
            }
            16, 19, 20 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.after_sales)
            }
            18, 22
            -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.sales_info)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv2.text = context.getString(R.string.after_sales)
            }
            // Code 1 shows a single refund button and, like codes 8 and 9, leaves tv2's style and
            // text as they were.
            1 -> {
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv1.text = context.getString(R.string.refund)
            }


        }
    }
}
