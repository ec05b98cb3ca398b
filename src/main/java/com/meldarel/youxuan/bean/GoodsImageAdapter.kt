/*
 * Binds a list of image URL strings to item_goods_image rows, with Glide loading each string into
 * the row's rounded cover view.
 */
package com.meldarel.youxuan.bean

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R

class GoodsImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_goods_image) {

    override fun convert(holder: BaseViewHolder, item: String) {

        holder.itemView.run {
            // Passing the item view ties the request to that view's lifecycle.
            Glide.with(this)
                .load(item)
                .into(findViewById<RoundedImageView>(R.id.cover))
        }


    }
}
