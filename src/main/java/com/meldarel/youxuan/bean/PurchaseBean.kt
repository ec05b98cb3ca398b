/*
 * Holds one purchase record as an immutable data class, with generated equality, hashing and copy;
 * implementing Serializable lets instances pass through Java serialization.
 */
package com.meldarel.youxuan.bean

import java.io.Serializable

/**
 * Only typeThird is nullable; every other field needs a non-null value.
 */
data class PurchaseBean(
    val addTime: String,
    val amount: Int,
    val createTime: String,
    val delivery: String,
    val desc: String,
    val name: String,
    val norms: String,
    val offer: Int,
    val phone: String,
    val purchaseId: String,
    val source: String,
    val time: String,
    val title: String,
    val typeFirst: Int,
    val typeSecond: Int,
    val typeThird: Int?,
    val unit: String,
    val userId: Int,
    val `varieties`:String,
    val state:Int,
    val headImage:String,
    val nickName:String,
    val re:Int,
    val updateTime:String,
    val typeFirstName:String,
    val typeSecondName:String,
    val typeThirdName:String
) :
    Serializable
