/*
 * Binds each PurchaseBean into an item_my_procurement row showing its state, names, places, time,
 * amount, unit and the comma-grouped re value, and registers rl_detail and tv1 as child click
 * targets that the host handles.
 */
package com.meldarel.youxuan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.PurchaseBean
import com.meldarel.youxuan.utils.addComma
import kotlinx.android.synthetic.main.item_my_procurement.view.*

class MyProcurementAdapter : BaseQuickAdapter<PurchaseBean, BaseViewHolder>(R.layout.item_my_procurement) {
    init {
        addChildClickViewIds(R.id.rl_detail, R.id.tv1)
    }

    override fun convert(holder: BaseViewHolder, item: PurchaseBean) {

        holder.itemView.apply {
            // Only state 1 shows as published; any other value shows as taken down.
            tv_state.text = if (item.state == 1) "发布中" else "已下架"
            tv_name.text = item.name
            tv_second_name.text = item.title
            tv_qidaihuoyuandi.text = item.source
            tv_caigoudi.text = item.delivery
            tv_time.text = item.updateTime
            tv_num.text = "${item.amount}"
            tv_liulan.text = addComma(item.re.toString())
            tv_unit.text = item.unit

            // tv1 offers the opposite of the current state: take down when published, put up
            // otherwise.
            if (item.state == 1) {
                tv1.text = "快速下架"
            } else {
                tv1.text = "快速上架"
            }
        }
    }
}
