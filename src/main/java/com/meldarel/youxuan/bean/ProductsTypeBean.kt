/*
 * Models a category node that nests child categories through productsTypeList and can go through
 * Java serialization.
 */
package com.meldarel.youxuan.bean

import java.io.Serializable

data class ProductsTypeBean(var createTime:String="",var image:String="", var level:Int=0, var name:String="",var nameInitials:String="",
                            var productsTypeList:List<ProductsTypeBean>?=null, var state:Int=0, var superior:Int?=null, var typeId:Int=0,
                            var childBean:ProductsTypeBean?=null): Serializable {
    /**
     * Declared outside the constructor, so equals, hashCode, copy and toString ignore it.
     */
    var selected = false
}
