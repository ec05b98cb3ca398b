/*
 * Holds one product listing: prices and discount window, spec list, seller, quantity, sales and
 * location fields. Implementing Serializable lets an instance be written with Java serialization
 * as one object.
 */
package com.meldarel.youxuan.bean

import java.io.Serializable

/**
 * Being a data class, equality and copy cover every constructor field; only state, unit, notice
 * and identity are var, so only they can change after construction.
 */
data class GoodsBean(
    val addTime: String,
    val userId: Int,
    val cover: String,
    val createTime: String,
    val discount: String,
    val discountPercentage: String,
    val freightDetails: Int,
    val headImage: String,
    val maxPrice: String,
    val name: String,
    val nickName: String,
    val norms: String,
    val normsId: Int,
    val normsPrice: String,
    val payment: String,
    val price: String,
    val productsId: Int,
    val productsNormsList: List<ProductsNormsBean>,
    val province: String,
    val city:String?,
    val district:String?,
    val quantity: Int,
    val sales: Int,
    val sellerId: Int,
    var state: Int,
    var unit: String,
    var notice: String?,
    val type: Int,
    val discountStart: String?,
    val discountEnd: String?,
    val discountNum: String?,
    var identity:Int?
):Serializable{

}
