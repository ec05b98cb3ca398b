/*
 * Shows a grid of image URLs, followed by an add tile while fewer than maxCount images are held.
 * itemData is the shared list: setList replaces it, addData appends to it, and both refresh the
 * grid. Tapping an image calls jumpPhoto with the whole list and its position. Tapping the add
 * tile passes its position to the listener. Tapping a delete icon removes that entry and refreshes
 * everything.
 */
package com.meldarel.youxuan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.meldarel.youxuan.R
import com.meldarel.youxuan.utils.jumpPhoto
import kotlinx.android.synthetic.main.item_nine_image.view.*

class StringNineImageAdapter : RecyclerView.Adapter<NineViewHolder>() {


    // Limits how many images can be shown before the add tile disappears. With an empty list and a
    // limit of 0, the grid has no items at all.
    private var maxCount = 6

    val itemData = arrayListOf<String>()

    private var listener: OnItemClickListener? = null

    private var isDelete = false

    fun isDelete() = isDelete

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NineViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_nine_image, parent, false)
        return NineViewHolder(view)
    }

    // For example, with maxCount 6: 3 images give 4 items (3 images plus the add tile), 6 images
    // give 6 items, and an empty list gives the single add tile.
    override fun getItemCount(): Int {
        if(itemData.isNullOrEmpty()){
            return if(maxCount != 0){
                1
            }else 0
        }
        if(itemData.size >= maxCount){
            return itemData.size
        }
        return itemData.size + 1
    }

    override fun onBindViewHolder(holder: NineViewHolder, position: Int) {
        holder.itemView.apply {
            val size = itemData.size
            // Positions below the list size are images; the one position past the end is the add
            // tile.
            if(size > position){
                val url = itemData[position]
                Glide.with(context).load(url).into(cover)
                iv_delete.visibility = View.VISIBLE
                cover.setOnClickListener {
                    jumpPhoto(context, itemData, position)
                }

            }else{
                // An empty listener replaces any photo-click handler left on a recycled view, so
                // tapping the add tile does not open the viewer.
                cover.setOnClickListener {

                }
                iv_delete.visibility = View.GONE
                cover.setImageResource(R.mipmap.ic_add_image)
                setOnClickListener {
                    listener?.onItemClick(position)
                }
            }
            // This line overrides the visibility set in both branches above, so isDelete alone
            // decides whether the icon shows.
            iv_delete.visibility = if(isDelete) View.VISIBLE else View.GONE
            iv_delete.setOnClickListener{
                // The add tile's position equals the list size, so only real images can be
                // removed.
                if(itemData.size > position){
                    itemData.removeAt(position)
                    // A full refresh is needed because every later item's position, captured in
                    // its click lambdas, shifts after a removal.
                    notifyDataSetChanged()
                }
            }


        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener){
        this.listener = listener
    }


    fun setMaxCount(maxCount: Int){
        this.maxCount = maxCount
    }

    fun setList(items: ArrayList<String>?){
       // Null or empty input returns early and leaves the current list unchanged, so this method
       // cannot clear the grid.
       if(items.isNullOrEmpty()){
           return
       }
        itemData.clear()
        itemData.addAll(items)
        notifyDataSetChanged()
    }
    // Appends without checking maxCount; if the total reaches the limit, getItemCount shows only
    // images and no add tile.
    fun addData(items: ArrayList<String>){
        itemData.addAll(items)
        notifyDataSetChanged()
    }
}
