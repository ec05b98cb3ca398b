/*
 * Serializable user address record; its computed properties join the address parts into display
 * text.
 */
package com.meldarel.youxuan.bean

import java.io.Serializable

data class AddressBean(
    var addrId: Int = 0,
    var city: String = "",
    var createTime: String? = "",
    var district: String = "",
    var isDefault: Int = 0,
    var name: String = "",
    var phone: String = "",
    var province: String = "",
    var street: String = "",
    var userId: Int = 0,
    var isDelete: Boolean = false,
    var isSelect: Boolean = false
) : Serializable {

    /**
     * Joins the parts with no separator, so an empty district simply drops out of the text.
     */
    val address: String
        get() = "$province$city$district$street"
    val provinceCity: String
        get() = "$province$city"
}
