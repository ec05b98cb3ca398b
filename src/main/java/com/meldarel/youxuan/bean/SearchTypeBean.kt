/*
 * Read-only value record; data class equality compares all six fields, including typeId.
 */
package com.meldarel.youxuan.bean

data class SearchTypeBean(
    val createTime: String,
    val image: String,
    val level: Int,
    val name: String,
    val state: Int,
    val typeId: Int
)
