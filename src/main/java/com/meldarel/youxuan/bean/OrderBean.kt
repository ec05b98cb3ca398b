/*
 * Holds one order's buyer, seller, goods, shipping, payment and review data in a single
 * Java-serializable value.
 */
package com.meldarel.youxuan.bean

import java.io.Serializable

/**
 * equals, hashCode and copy cover every constructor field, including the var fields price, state,
 * comment and cancelId. Serialization succeeds only when commentContent is null or its CommentBean
 * is itself serializable.
 */
data class OrderBean(
    val addrId: Int,
    val body: String,
    val cover: String,
    val shipping: Int,
    val shippingPrice: String?,
    val createTime: String,
    val goodsId: String,
    val goodsNorms: String,
    val goodsPrice: String,
    val goodsUnit: String,
    val headImage: String,
    val itemize: Int,
    val message: String,
    val nickName: String,
    val normsId: Int,
    val orderId: String,
    var price: String,
    val quantity: Int,
    val phone: String,
    val secondaryId: String,
    val sellerId: Int,
    var state: Int,
    val subject: String,
    val transactionId: String,
    val receiptAddr: String,
    val receiptHeadImage: String,
    val receiptName: String,
    val receiptNickName: String,
    val receiptPhone: String,
    val type: Int,
    val userId: Int,
    val way: String,
    var comment: Int,
    var cancelId: String,
    val commentId: Int,
    val content: String,
    val images: String,
    val commentContent: CommentBean? = null
) : Serializable {
}
