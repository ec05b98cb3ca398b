/*
 * Lists SpecAndPriceBean rules, showing each name and its price per unit.
 */
package com.meldarel.youxuan.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.SpecAndPriceBean
import kotlinx.android.synthetic.main.item_youxuan_rule.view.*

class YouXuanRuleAdapter :
    BaseQuickAdapter<SpecAndPriceBean, BaseViewHolder>(R.layout.item_youxuan_rule) {

    override fun convert(holder: BaseViewHolder, item: SpecAndPriceBean) {
        holder.itemView.apply {
            tv_name.text = item.name
            // For example, price 12 with unit kg is shown as "￥12/kg".
            tv_price.text = "￥"+item.price+ "/"+item.unit
        }
    }
}
