/*
 * Shows each ItemBean as one line of text in the item_text layout by writing its content into
 * tv_title.
 */
package com.meldarel.youxuan.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.ItemBean

class ItemAdapter : BaseQuickAdapter<ItemBean, BaseViewHolder>(R.layout.item_text) {
    override fun convert(holder: BaseViewHolder, item: ItemBean) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.tv_title).text = item.content
        }
    }

}
