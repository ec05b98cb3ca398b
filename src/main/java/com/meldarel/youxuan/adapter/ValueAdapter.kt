/*
 * Shows each GoodsBean with its cover, name and discount price, followed by the original price
 * drawn with a strike-through.
 */
package com.meldarel.youxuan.adapter

import android.graphics.Paint

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.GoodsBean
import kotlinx.android.synthetic.main.item_goods_value.view.*

class ValueAdapter: BaseQuickAdapter<GoodsBean, BaseViewHolder>(R.layout.item_goods_value) {


    override fun convert(helper: BaseViewHolder, item: GoodsBean) {
        helper.itemView.apply {
            Glide.with(this).load(item.cover).into(cover)
            tv_name.text = item.name
            tv_price.text = "￥${item.discount}"
            tv_original_price.text = "￥${item.price}"
            // The flag is OR-ed into the existing paint flags, which keeps other flags and stays
            // harmless when a recycled view is bound again.
            tv_original_price.paintFlags = tv_original_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }
}
