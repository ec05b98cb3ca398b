/*
 * Pairs a fixed id with a name and a select flag, both of which can change.
 */
package com.meldarel.youxuan.bean

data class PopuListBean(
    var name: String,
    val id: Int,
    var select: Boolean
)
