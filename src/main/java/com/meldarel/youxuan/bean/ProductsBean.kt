/*
 * Groups one seller's goods list with that seller's head image and nickname, and can be serialized
 * whole.
 */
package com.meldarel.youxuan.bean

import java.io.Serializable

/**
 * isSelect, leave and isDelete default to false, empty and false, so callers may leave them out.
 */
data class ProductsBean(
    val headImage: String,
    val nickName: String,
    val productsSimpleList: ArrayList<GoodsInfoBean>,
    val sellerId: Int,
    var isSelect: Boolean = false,
    var leave: String = "",
    var isDelete: Boolean = false
) : Serializable
