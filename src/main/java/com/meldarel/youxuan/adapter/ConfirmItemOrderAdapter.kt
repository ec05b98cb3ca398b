/*
 * Binds one goods line inside a seller's order block: cover, name, spec, the price with its yuan
 * markers, the unit price with the subtotal, and the buy count. The add and subtract buttons are
 * registered as child-click views, so whoever sets the child-click listener (ConfirmOrderAdapter)
 * changes buyNum and asks for a rebind.
 */
package com.meldarel.youxuan.adapter

import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.utils.multiply

class ConfirmItemOrderAdapter: BaseQuickAdapter<GoodsInfoBean, BaseViewHolder>(
    R.layout.item_confirm_order_item) {

    init {
        // Without this registration, taps on these two buttons would never reach the adapter's
        // OnItemChildClickListener.
        addChildClickViewIds(R.id.iv_subtract,R.id.iv_add)
    }

    override fun convert(helper: BaseViewHolder, item: GoodsInfoBean) {
        Glide.with(helper.itemView)
            .load(item.cover)
            .into(helper.itemView.findViewById<RoundedImageView>(R.id.cover))
        helper.itemView.findViewById<TextView>(R.id.tv_name).text = item.name
        // The spanned text built below overwrites this value on the same view.
        helper.itemView.findViewById<TextView>(R.id.tv_total_price).text = item.productsNorm?.price
        helper.itemView.findViewById<TextView>(R.id.tv_specification).text = "规格：${item.productsNorm?.norms}"
        val mPriceBuilder = SpannableStringBuilder()
        // The append overload that takes a span exists only from API 21. Older devices get the
        // same characters with no size change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mPriceBuilder.append("￥", RelativeSizeSpan(0.7f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }else{
            mPriceBuilder.append("￥")
        }
        // Covers only index 0 to 1, that is, the currency sign just appended.
        mPriceBuilder.setSpan(StyleSpan(Typeface.NORMAL), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // For a price of "12.5" the finished text reads "￥12.5元", with the sign and the trailing
        // unit drawn at 70% size.
        mPriceBuilder.append("${item.productsNorm?.price}")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mPriceBuilder.append("元", RelativeSizeSpan(0.7f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }else{
            mPriceBuilder.append("元")
        }
        helper.itemView.findViewById<TextView>(R.id.tv_total_price).text = mPriceBuilder
        val sb = SpannableStringBuilder()
        // With price "12.5" and unit "kg", this prefix is "￥12.5/kg 小计：￥". The whole prefix is
        // shrunk and given a normal style, and the multiply result follows it at full size.
        val unitPriceText = "￥${item.productsNorm?.price}/${item.productsNorm?.unit} 小计：￥"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            sb.append(unitPriceText, RelativeSizeSpan(0.7f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }else{
            sb.append(unitPriceText)
        }
        sb.setSpan(StyleSpan(Typeface.NORMAL), 0, unitPriceText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The subtotal is multiply applied to the price and buyNum, so it changes each time the
        // parent adapter updates buyNum and rebinds this row.
        sb.append("${multiply(item.productsNorm!!.price, item.productsNorm!!.buyNum)}")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            sb.append("元", RelativeSizeSpan(0.7f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }else{
            sb.append("元")
        }
        helper.itemView.findViewById<TextView>(R.id.tv_price).text = sb
        // The count text is written only when productsNorm exists.
        item.productsNorm?.let {
            helper.itemView.findViewById<TextView>(R.id.tv_buy_num).text = it.buyNum.toString()
        }
    }
}
