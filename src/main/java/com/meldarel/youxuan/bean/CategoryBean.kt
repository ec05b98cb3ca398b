/*
 * Serializable category record; every field has a default, and childBean may hold a nested
 * ProductsTypeBean.
 */
package com.meldarel.youxuan.bean

import java.io.Serializable

data class CategoryBean(
    var name: String = "",
    var imageId: Int = 0,
    var childType: Int? = 0,
    var type: Int? = 1,
    val keyword: String? = null,
    var image: String? = null,
    val childBean: ProductsTypeBean? = null
) : Serializable
