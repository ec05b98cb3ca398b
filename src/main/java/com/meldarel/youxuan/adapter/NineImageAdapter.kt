/*
 * Shows picked images in a grid with a trailing add tile while fewer than maxCount are held. The
 * host fills itemData via setList or addData and hears add-tile clicks through
 * OnItemClickListener. Each image tile's delete icon removes its entry from itemData in place and
 * refreshes every row.
 */
package com.meldarel.youxuan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.meldarel.youxuan.R
import com.meldarel.youxuan.utils.logd
import com.ypx.imagepicker.bean.ImageItem
import kotlinx.android.synthetic.main.item_nine_image.view.*

class NineImageAdapter : RecyclerView.Adapter<NineViewHolder>() {

    // Public and mutated by the delete icon, so the host sees removals without a callback.
    val itemData = arrayListOf<ImageItem>()

    private var listener: OnItemClickListener? = null

    /**
     * 图片最大数
     */
    private var maxCount = 6

    fun setMaxCount(maxCount: Int) {
        this.maxCount = maxCount
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }


    // A null list is ignored, keeping the current images.
    fun setList(items: ArrayList<ImageItem>?) {
        if (items == null) return
        this.itemData.clear()
        this.itemData.addAll(items)
        notifyDataSetChanged()
    }


    // maxCount is not checked here, so itemData can exceed it; getItemCount then shows every image
    // without an add tile.
    fun addData(items: ArrayList<ImageItem>) {
        this.itemData.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NineViewHolder {
        return NineViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_nine_image, parent, false)
        )
    }

    // With maxCount 6: no images gives 1 (the add tile only), 4 images give 5, and 6 or more give
    // just the image count.
    override fun getItemCount(): Int {
        if (itemData.isEmpty()) {
            return 1
        } else {
            return if (itemData.size >= maxCount) {
                itemData.size
            } else {
                itemData.size + 1
            }
        }
    }

    override fun onBindViewHolder(holder: NineViewHolder, position: Int) {
        holder.itemView.apply {
            if (itemData.size > position) {
                val imageItem = itemData[position]
                logd("imageItem", "imageItem.Url==" + imageItem.imageUrl)
                // 优先网络地址，其次本地路径，最后 Uri
                val path = if (imageItem.imageUrl.isNullOrEmpty()) (if (imageItem.path.isNullOrEmpty()) imageItem.uri else imageItem.path) else imageItem.imageUrl

                path?.let {
                    Glide.with(context).load(it).into(cover)
                }
                iv_delete.visibility = View.VISIBLE
                // A recycled add tile must not keep its add action.
                setOnClickListener(null)
            } else {
                iv_delete.visibility = View.GONE
                cover.setImageResource(R.mipmap.ic_add_image)
                setOnClickListener {
                    listener?.onItemClick(position)
                }
            }
            // The position captured at bind time is used; the full refresh rebinds every row so
            // later clicks get current positions, and the size check ignores a stale index.
            iv_delete.setOnClickListener {
                if (itemData.size > position) {
                    itemData.removeAt(position)
                    notifyDataSetChanged()
                }
            }
        }
    }
}
