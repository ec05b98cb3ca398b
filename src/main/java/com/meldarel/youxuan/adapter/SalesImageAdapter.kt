/*
 * Shows a grid of image and video URLs in a RecyclerView, and each cell loads its URL with Glide
 * into the cover view. A URL ending in .mp4 opens the video viewer on tap, and any other URL opens
 * the photo viewer. The URLs live in itemData: setList replaces them, addData appends to them, and
 * both calls redraw the whole grid. The row count equals the list size, and a click listener for
 * the placeholder cell is set from outside.
 */
package com.meldarel.youxuan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.utils.jumpPhoto
import com.meldarel.youxuan.utils.jumpVideoView

class SalesImageAdapter : RecyclerView.Adapter<NineViewHolder>() {

    /**
     * Backing list of URLs. getItemData hands out this same instance, so changes made through it
     * do not appear until the adapter is notified.
     */
    private val itemData = ArrayList<String>()
    private var listener: OnItemClickListener? = null
    private var maxCount = 6
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NineViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_nine_image, parent, false)
        return NineViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        // Both non-empty branches return itemData.size, so 3 URLs give 3 rows whether maxCount is
        // 6 or 2.
        return when {
            itemData.isEmpty() -> 0
            itemData.size >= maxCount -> {
                itemData.size
            }
            else -> {
                itemData.size
            }
        }
    }

    fun getItemData(): ArrayList<String> = itemData
    override fun onBindViewHolder(holder: NineViewHolder, position: Int) {
        val itemView = holder.itemView
        val iv_delete = itemView.findViewById<ImageButton>(R.id.iv_delete)
        // The delete button is hidden on every bind, so a recycled cell never shows it.
        iv_delete.visibility = View.GONE
        // Positions below the list size hold a URL. Other positions get the add-image placeholder
        // and pass taps to the listener.
        if (itemData.size > position) {
            val url = itemData[position]
            Glide.with(itemView.context)
                .load(url)
                .into(itemView.findViewById<RoundedImageView>(R.id.cover))
            // The suffix test is case-sensitive: clip.mp4 opens the video viewer, while clip.MP4
            // opens the photo viewer.
            if (url.endsWith(".mp4")) {
                itemView.findViewById<RoundedImageView>(R.id.cover).setOnClickListener {
                    jumpVideoView(itemView.context, url)
                }
            } else {
                itemView.findViewById<RoundedImageView>(R.id.cover).setOnClickListener {
                    jumpPhoto(itemView.context, url)
                }
            }
        } else {
            itemView.findViewById<RoundedImageView>(R.id.cover).setImageResource(R.mipmap.ic_add_image)
            itemView.setOnClickListener {
                listener?.onItemClick(position)
            }
        }
        // The size check skips a position the list no longer holds. After a removal,
        // notifyDataSetChanged rebinds every cell, so the positions captured in these click
        // listeners match the list again.
        itemView.findViewById<ImageButton>(R.id.iv_delete).setOnClickListener {
            if (itemData.size > position) {
                itemData.removeAt(position)
                notifyDataSetChanged()
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun setMaxCount(maxCount: Int) {
        this.maxCount = maxCount
    }

    /**
     * A null list leaves the current data and display untouched. A non-null list, even an empty
     * one, replaces everything.
     */
    fun setList(data: List<String>?) {
        data?.let {
            itemData.clear()
            itemData.addAll(it)
            notifyDataSetChanged()
        }
    }

    fun addData(data: ArrayList<String>) {
        itemData.addAll(data)
        notifyDataSetChanged()
    }
}
