/*
 * Holds one order's details as an immutable value: goods, prices and shipping amounts stored as
 * text, buyer, seller and receipt contacts, and timestamps for payment, delivery, refund,
 * after-sale and cancellation.
 */
package com.meldarel.youxuan.bean

import java.io.Serializable

/**
 * Every property is a non-null val without a default, so each constructor call must supply all of
 * them. The generated equals, hashCode, copy and toString cover every one, and Serializable allows
 * Java object serialization of the whole instance.
 */
data class OrderInfoBean(
    val addrId:Int,
    val applyRefundTime:String,
    val applySaleTime:String,
    val body:String,
    val cover:String,
    val createTime:String,
    val deliverAddr:String,
    val deliverTime:String,
    val goodsId:String,
    val goodsNorms:String,
    val goodsPrice:String,
    val goodsUnit:String,
    val handleRefundTime:String,
    val handleSaleTime:String,
    val headImage:String,
    val itemize:Int,
    val message:String,
    val nickName:String,
    val normsId:Int,
    val orderId:String,
    val phone:String,
    val payTime:String,
    val price:String,
    val quantity:Int,
    val receiptAddr:String,
    val receiptName:String,
    val receiptNickName:String,
    val receiptPhone:String,
    val refundState:Int,
    val saleState:Int,
    val secondaryId:String,
    val sellerId:Int,
    val shipping:Int,
    val shippingPrice:String,
    val state:Int,
    val subject:String,
    val transactionId:String,
    val type:Int,
    val userId:Int,
    val way:String,
    val reason:String,
    val cancelTime:String,
    val comment:Int,
    val logisticsCompany:String,
    val logisticsOrderNo:String,
    val receiptTime:String,
    val sendTime:String,
    val noSendTime:String,
    val receiptHeadImage:String,
    val updateTime:String
): Serializable
