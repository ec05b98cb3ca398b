package com.meldarel.youxuan.bean

import java.io.Serializable

/** 结算信息 */
data class AccountDetailsBean(
    var arrivalPrice: String,
    var balance: String,
    var balanceId: String,
    var bank: String,
    var bankCard: String,
    var brokerage: String,
    var buyerId: Int,
    var card: String,
    var createTime: String,
    var goods: String,
    var name: String,
    var orderId: String,
    var price: String,
    var refundArrivalPrice: String,
    var refundBrokerage: String,
    var refundPrice: String,
    var refundSale: Int,
    var refundSaleState: Int,
    var refundTime: String,
    var state: Int,
    var type: Int,
    var updateTime: String,
    var userId: Int
): Serializable
