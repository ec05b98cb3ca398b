/*
 * Binds each PurchaseBean into an item_procurement row with name, title, expected source and
 * delivery place, a quantity with its unit, and a relative time.
 */
package com.meldarel.youxuan.adapter

import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.PurchaseBean
import com.meldarel.youxuan.utils.addComma
import com.meldarel.youxuan.utils.converToDate
import com.meldarel.youxuan.utils.getTimeFormatText
import kotlinx.android.synthetic.main.item_procurement.view.*

class ProcurementAdapter : BaseQuickAdapter<PurchaseBean, BaseViewHolder>(R.layout.item_procurement) {

    override fun convert(helper: BaseViewHolder, item: PurchaseBean) {
        helper.itemView.apply {
            tv_name.text = item.name
            tv_species.text = item.title
            tv_source_of_supply.text = "期望货源地：${item.source}"
            tv_place_of_receipt.text = "采购商收货地：${item.delivery}"
            // The amount is comma-grouped and the unit appended; on Lollipop and later the unit is
            // drawn at 70% of the text size.
            var builder = SpannableStringBuilder(addComma(item.amount.toString()))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.append(item.unit, RelativeSizeSpan(0.7f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            } else {
                builder.append(item.unit)
            }
            // updateTime is used when present, else createTime; either is parsed with the
            // yyyy-MM-dd HH:mm:ss pattern before getTimeFormatText turns the date into display
            // text.
            tv_time.text = if (item.updateTime.isNullOrEmpty()) getTimeFormatText(item.createTime.converToDate("yyyy-MM-dd HH:mm:ss")) else getTimeFormatText(item.updateTime.converToDate("yyyy-MM-dd HH:mm:ss"))
            tv_quantity.text = builder
        }
    }
}
