/*
 * Immutable advert record with no defaults, so every field must be supplied.
 */
package com.meldarel.youxuan.bean

data class AdvertBean(
    val advertId: Int,
    val createTime: String,
    val image: String
)
