/*
 * Immutable value of five strings, used as each element of KuaidiBean's data list.
 */
package com.meldarel.youxuan.bean

data class KuaidiListBean(
    val context: String,
    val time: String,
    val status: String,
    val areaCode: String,
    val areaName: String
)
