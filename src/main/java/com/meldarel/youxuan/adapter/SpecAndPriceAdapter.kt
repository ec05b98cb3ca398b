/*
 * Lists SpecAndPriceBean entries with their name and batch. When publishType is 0 the batch line
 * is hidden. When deleteType is 1, each row gets a select icon and a rim background driven by
 * item.selected. Taps on tv_edit go to the child-click listener.
 */
package com.meldarel.youxuan.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.SpecAndPriceBean
import kotlinx.android.synthetic.main.item_spec_and_price.view.*

class SpecAndPriceAdapter(val publishType: Int) :
    BaseQuickAdapter<SpecAndPriceBean, BaseViewHolder>(R.layout.item_spec_and_price) {

    // Setting this does not refresh the list; the caller must notify the adapter before rows
    // change.
    var deleteType = 0// 0为默认模式，1为编辑模式

    init {
        addChildClickViewIds(R.id.tv_edit)
    }

    override fun convert(holder: BaseViewHolder, item: SpecAndPriceBean) {
        holder.itemView.apply {
            tv_piliang.visibility = if (publishType == 0) View.GONE else View.VISIBLE
            tv_title.text = item.name
            tv_piliang.text = "起批量：${item.batch}"

            if (deleteType == 1) {
                iv_select.visibility = View.VISIBLE
                iv_select.setImageResource(if (item.selected) R.mipmap.ic_select else R.mipmap.ic_unselect)
                ll_item.setBackgroundResource(if (item.selected) R.drawable.shape_rim_white_circular_bg else R.drawable.shape_white_circular_bg)
            } else {
                // Both branches set the background, because a recycled row may still carry the rim
                // from edit mode.
                ll_item.setBackgroundResource(R.drawable.shape_white_circular_bg)
                iv_select.visibility = View.GONE
            }
        }
    }
}
