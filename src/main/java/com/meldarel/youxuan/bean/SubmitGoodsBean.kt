/*
 * Immutable record pairing a goods id and norms id with a quantity and message.
 */
package com.meldarel.youxuan.bean

data class SubmitGoodsBean(
    val goodsId: Int,
    val normsId: Int,
    val quantity: Int,
    val message: String
)
