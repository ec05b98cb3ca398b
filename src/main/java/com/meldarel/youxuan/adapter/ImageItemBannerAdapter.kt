/*
 * Shows picked ImageItem objects as banner pages. Each page reuses the banner_image layout with
 * its corners set square, and loads the remote URL when one exists, otherwise the local path.
 */
package com.meldarel.youxuan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.youth.banner.adapter.BannerAdapter
import com.ypx.imagepicker.bean.ImageItem

class ImageItemBannerAdapter(data: List<ImageItem>) :
    BannerAdapter<ImageItem, ImageItemBannerAdapter.ViewHolder>(data) {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover = itemView.findViewById<RoundedImageView>(R.id.cover)
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.banner_image, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindView(holder: ViewHolder?, data: ImageItem, position: Int, size: Int) {
        holder?.apply {
            // The radius is set on every bind, so each page shows square corners.
            this.cover.setCornerRadius(0f)
            // Prefer the remote URL, fall back to the local path
            var uri = if (data.imageUrl.isNullOrEmpty()) data.path else data.imageUrl
            // An empty imageUrl counts as missing, just like null, and the path is loaded.
            Glide.with(this.itemView).load(uri).into(this.cover)
        }
    }

}
