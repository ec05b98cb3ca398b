/*
 * Wraps an item view as a plain RecyclerView holder with no extra fields.
 */
package com.meldarel.youxuan.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
