/*
 * Read-only value record, except for two fields; generated equals, hashCode and copy cover all
 * twenty-one constructor fields, and price and times are kept as strings.
 */
package com.meldarel.youxuan.bean

data class SalesInfoBean(
    val cancelId: String,
    val createTime: String,
    val headImage: String,
    val nickName: String,
    val notes: String,
    val orderId: String,
    val price: String,
    var reason: String,
    val receive: Int,
    val sellerHeadImage: String,
    val sellerNickName: String,
    var sellerNotes: String?,
    val sellerPhone: String,
    val sellerReason: String,
    val saleReason: String?,
    val state: Int,
    val type: Int,
    val updateTime: String,
    val voucher: String,
    val saleVoucher: String,
    val sellerVoucher: String
)
