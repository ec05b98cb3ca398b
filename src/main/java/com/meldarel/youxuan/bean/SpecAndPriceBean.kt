/*
 * Holds one spec's name, unit, price and freight as strings; Serializable, with batch and normsId
 * defaulting to zero.
 */
package com.meldarel.youxuan.bean

import java.io.Serializable

/**
 * 规格和价格封装bean
 */
data class SpecAndPriceBean(
    var name: String,
    var unit: String,
    var price: String,
    var freight: String,
    var batch: Int = 0,
    val normsId: Int = 0
) : Serializable {
    /**
     * Declared in the body, so equals, hashCode and copy ignore position and selected.
     */
    var position: Int = 0
    var selected: Boolean = false
}
