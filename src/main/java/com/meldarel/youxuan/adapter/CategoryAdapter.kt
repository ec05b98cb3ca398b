/*
 * Binds each category row's name and icon, where the icon is either a bundled drawable or an image
 * loaded from a URL.
 */
package com.meldarel.youxuan.adapter

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.CategoryBean

class CategoryAdapter: BaseQuickAdapter<CategoryBean, BaseViewHolder>(R.layout.item_category){
    override fun convert(helper: BaseViewHolder, item: CategoryBean) {
        helper.itemView.apply {
            findViewById<TextView>(R.id.tv_name).text = item.name
            // A null or empty image falls back to the local imageId resource; otherwise Glide
            // loads the URL.
            if (item.image.isNullOrEmpty()){
                findViewById<ImageView>(R.id.image).setImageResource(item.imageId)
            }else{
                Glide.with(this).load(item.image).into(findViewById<ImageView>(R.id.image))
            }

        }
    }
}
