/*
 * Binds each PopuListBean into an item_popu_list row, marking selected entries with colorPrimary
 * text and a visible iv_select; selection lives in the bean's select flag, so the host changes it
 * and refreshes.
 */
package com.meldarel.youxuan.adapter

import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.PopuListBean
import kotlinx.android.synthetic.main.item_popu_list.view.*

class PopuListAdapter : BaseQuickAdapter<PopuListBean, BaseViewHolder>(R.layout.item_popu_list) {
    override fun convert(holder: BaseViewHolder, item: PopuListBean) {
        holder.itemView.apply {
            tv_name.text = item.name
            tv_name.setTextColor(ContextCompat.getColor(context, if (item.select) R.color.colorPrimary else R.color.color3))
            iv_select.visibility = if (item.select) View.VISIBLE else View.GONE
        }
    }
}
