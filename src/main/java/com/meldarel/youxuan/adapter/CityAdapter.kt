/*
 * Binds city choices as text chips. Each chip shows a child city's name when one is present, and
 * its background and text colour follow the item's selected flag.
 */
package com.meldarel.youxuan.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.MyCityBean

class CityAdapter : BaseQuickAdapter<MyCityBean,BaseViewHolder>(R.layout.item_city){

    /**
     * The two drawables are public vars so the host can swap the chip styles. Changes only reach
     * rows bound after the change.
     */
    var selectedBackground = R.drawable.shape_select_city_bg
    var normalBackground = R.drawable.shape_normal_city_bg

    override fun convert(holder: BaseViewHolder, item: MyCityBean) {
        holder.itemView.apply {
                val childCityBean = item.childCityBean
                // A non-null childCityBean takes priority, so its name is shown instead of the
                // item's own name.
                val name = childCityBean?.name ?: item.name
                findViewById<TextView>(R.id.tv_title).text = name
            // Both branches set background and colour, so a recycled chip never keeps the style of
            // the last city it showed.
            if (item.selected){
                findViewById<TextView>(R.id.tv_title).setBackgroundResource(selectedBackground)
                findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
            }else{
                findViewById<TextView>(R.id.tv_title).setBackgroundResource(normalBackground)
                findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(context, R.color.color3))
            }
        }
    }
}
