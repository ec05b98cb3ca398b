/*
 * Feeds a banner carousel from AdvertBean items. Each page is inflated from banner_image, and
 * Glide loads the advert's image into its cover view.
 */
package com.meldarel.youxuan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.AdvertBean
import com.youth.banner.adapter.BannerAdapter

class HomeBannerAdapter(data: MutableList<AdvertBean>) :
    BannerAdapter<AdvertBean, HomeBannerAdapter.ViewHolder>(data) {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The cover view is looked up once per holder and reused on every bind.
         */
        val cover = itemView.findViewById<ImageView>(R.id.cover)
    }

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        // attachToRoot is false because the banner adds the page view itself.
        val inflate = LayoutInflater.from(parent?.context).inflate(R.layout.banner_image, parent, false)
        return ViewHolder(inflate)
    }

    override fun onBindView(holder: ViewHolder?, data: AdvertBean, position: Int, size: Int) {
        // A null holder skips the bind.
        holder?.apply {
            Glide.with(this.itemView).load(data.image).into(this.cover)
        }
    }

}
