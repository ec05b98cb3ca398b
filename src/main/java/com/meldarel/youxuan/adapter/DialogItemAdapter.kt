/*
 * Lists plain strings, one per item_text row, with each string set as the row's title text.
 */
package com.meldarel.youxuan.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R

class DialogItemAdapter: BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_text) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.itemView.findViewById<TextView>(R.id.tv_title).text = item
    }
}
