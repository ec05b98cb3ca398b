/*
 * Callback through which NineImageAdapter reports add-tile clicks by position.
 */
package com.meldarel.youxuan.adapter

interface OnItemClickListener {
     fun onItemClick(position: Int)
}
