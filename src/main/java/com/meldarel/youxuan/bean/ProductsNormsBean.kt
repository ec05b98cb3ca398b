/*
 * Describes one norms entry of a product, keeping price as text; buyNum defaults to zero and the
 * isTitle and isSelect flags to false.
 */
package com.meldarel.youxuan.bean

import java.io.Serializable

/**
 * priceDiscount stays null until it is set.
 */
data class ProductsNormsBean(
    var batch: Int,
    val freightDetails: Int,
    val norms: String,
    val normsId: Int,
    var price: String,
    val productsId: Int,
    val unit: String,

    var isTitle: Boolean = false,
    var buyNum: Int = 0,
    var isSelect: Boolean = false,

    var priceDiscount: String? = null,
) : Serializable
