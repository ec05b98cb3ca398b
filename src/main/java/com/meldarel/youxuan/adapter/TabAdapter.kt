/*
 * Renders tab labels and styles each one from its isSelect flag: primary color with the selected
 * background, or color3 with the unselected background.
 */
package com.meldarel.youxuan.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.TabBean
import kotlinx.android.synthetic.main.item_order_tab.view.*

class TabAdapter: BaseQuickAdapter<TabBean, BaseViewHolder>(R.layout.item_order_tab) {


    override fun convert(holder: BaseViewHolder, item: TabBean) {
        holder.itemView.apply {
            tv_content.text = item.name
            // Both branches set the color and the background, because a recycled view would
            // otherwise keep the previous item's style.
            if(item.isSelect){
                tv_content.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                tv_content.setBackgroundResource(R.drawable.shape_order_select_bg)
            }else{
                tv_content.setTextColor(ContextCompat.getColor(context, R.color.color3))
                tv_content.setBackgroundResource(R.drawable.shape_order_tab_unselect_bg)
            }
        }
    }
}
