/*
 * Renders each ProductsTypeBean as a text cell whose background drawable and text color switch
 * between a selected pair and a normal pair according to item.selected. The four resource fields
 * are mutable, so a caller can swap either pair before the cells are bound.
 */
package com.meldarel.youxuan.adapter

import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.ProductsTypeBean

class ProductsTypeItemAdapter :
    BaseQuickAdapter<ProductsTypeBean, BaseViewHolder>(R.layout.item_products_type_item) {

    @DrawableRes
    var selectBackground: Int = R.drawable.shape_products_item_selected_bg

    @DrawableRes
    var normalBackground: Int = R.drawable.shape_products_item_bg

    @ColorRes
    var selectedColor: Int = R.color.white

    @ColorRes
    var normalColor: Int = R.color.color3
    override fun convert(helper: BaseViewHolder, item: ProductsTypeBean) {
        with(helper.itemView) {
            findViewById<TextView>(R.id.tv_title).text = item.name
            findViewById<TextView>(R.id.tv_title).setBackgroundResource(if (item.selected) selectBackground else normalBackground)
            // getColor turns the color resource id into the color int that setTextColor expects.
            findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(context, if (item.selected) selectedColor else normalColor))
        }
    }
}
