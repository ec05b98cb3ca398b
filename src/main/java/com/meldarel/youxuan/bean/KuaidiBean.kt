/*
 * Immutable value holding string and integer fields plus an ordered list of KuaidiListBean
 * entries.
 */
package com.meldarel.youxuan.bean

data class KuaidiBean(
    val message: String,
    val state: Int,
    val status: Int,
    val condition: String,
    val ischeck: String,
    val com: String,
    val nu: String,
    val data: List<KuaidiListBean>
)
