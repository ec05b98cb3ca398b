/*
 * Mutable tab record where the state code and name are required and id defaults to zero.
 */
package com.meldarel.youxuan.bean

data class TabBean(
    var state: Int,
    var name: String,
    var id: Int = 0,
    var isSelect: Boolean = false //是否选中，默认为不选中
)
