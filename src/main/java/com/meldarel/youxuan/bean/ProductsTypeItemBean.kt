/*
 * Groups category beans under one name; unlike them, it isn't Serializable.
 */
package com.meldarel.youxuan.bean

data class ProductsTypeItemBean(
    var name:String,
    var productsTypeList:List<ProductsTypeBean>)
