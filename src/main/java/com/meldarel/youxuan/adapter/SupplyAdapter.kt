/*
 * Binds each GoodsBean into a supply row showing name, notice, cover, location, specification with
 * unit, price per unit, turnover, creation time and an official label.
 */
package com.meldarel.youxuan.adapter

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.utils.coverAndTimeFormatText
import com.meldarel.youxuan.utils.officialLabel
import kotlinx.android.synthetic.main.item_supply.view.*

class SupplyAdapter : BaseQuickAdapter<GoodsBean, BaseViewHolder>(R.layout.item_supply) {

    override fun convert(helper: BaseViewHolder, item: GoodsBean) {
        helper.itemView.apply {
            tv_name.text = item.name
            tv_notice.text = item.notice
            Glide.with(this).load(item.cover).into(cover)
            // When province equals city, the duplicate is dropped: province "A", city "A" and
            // district "B" give "A B".
            var addressDesc = item.province+" "+ item.city+" "+item.district
            if(item.province == item.city){
                addressDesc = item.city+" "+item.district
            }
            tv_address.text = addressDesc
            // A null norms value becomes empty, which gives " | unit".
            tv_standard.text = (item.norms?:"")+" | "+item.unit
            tv_price.text = "${item.price}"
            tv_unit.text = "元/${item.unit}"
            // A null payment is shown as 0.
            tv_turnover.text = "成交${item.payment?:"0" }元"
            tv_time.text = coverAndTimeFormatText(item.createTime, "yyyy-MM-dd HH:mm:ss")
            // A null identity is passed to officialLabel as 0.
            tv_tegong.text = officialLabel(item.identity?:0, 1)

        }
    }
}
