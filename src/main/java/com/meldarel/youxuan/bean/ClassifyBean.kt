/*
 * Mutable title paired with a selected flag that starts false.
 */
package com.meldarel.youxuan.bean

data class ClassifyBean(
    var title: String = "",
    var selected: Boolean = false
)
