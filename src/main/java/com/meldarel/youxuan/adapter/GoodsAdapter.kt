/*
 * Binds each GoodsBean to an item_goods row and implements LoadMoreModule so the list can page in
 * more rows. Glide loads the cover, and the name, price, payment and officialLabel text fill the
 * row's TextViews.
 */
package com.meldarel.youxuan.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.utils.officialLabel

class GoodsAdapter : BaseQuickAdapter<GoodsBean, BaseViewHolder>(R.layout.item_goods),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GoodsBean) {
        holder.itemView.apply {
            Glide.with(this ).load(item.cover).into(findViewById<ImageView>(R.id.cover))
            findViewById<TextView>(R.id.tv_name).text = item.name
            // The discount is shown when it is non-null, otherwise the regular price, so a null
            // discount with price 12 reads ￥12.
            findViewById<TextView>(R.id.tv_price).text = "￥${item.discount?:item.price}"
            findViewById<TextView>(R.id.tv_volume).text = "成交${item.payment}元"
            // A null identity is passed to officialLabel as 0.
            findViewById<TextView>(R.id.tv_offical).text = officialLabel(item.identity?:0)
        }
    }

}
