/*
 * Holds one refund record as immutable values; unlike PurchaseBean, it is not Serializable.
 */
package com.meldarel.youxuan.bean

data class RefundBean(
    val account: String,
    val cancelId: String,
    val name: String,
    val notes: String,
    val orderPrice: String,
    val price: String,
    val refundTime: String,
    val refund_state: Int
)
