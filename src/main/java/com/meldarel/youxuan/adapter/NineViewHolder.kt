/*
 * Bare view holder for NineImageAdapter's image and add tiles.
 */
package com.meldarel.youxuan.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class NineViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
