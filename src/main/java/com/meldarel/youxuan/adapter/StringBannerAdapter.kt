/*
 * Feeds a banner widget with image URLs: each holder inflates the banner image layout, and each
 * bind loads one URL from the list into its rounded image view with Glide.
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

class StringBannerAdapter(data: List<String>) :
    BannerAdapter<String, StringBannerAdapter.ViewHolder>(data) {


    inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val cover: RoundedImageView = itemView.findViewById(R.id.cover)
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent?.context)
            .inflate(R.layout.banner_image, parent, false)
        return ViewHolder(view)
    }

    override fun onBindView(holder: ViewHolder?, data: String, position: Int, size: Int) {
        if (holder != null) {
            // The radius is set to 0 on every bind, so banner images are drawn with square corners
            // even though the view is a rounded image view.
            holder.cover.cornerRadius = 0F
            Glide.with(holder.itemView).load(data).into(holder.cover)
        }
    }

}
