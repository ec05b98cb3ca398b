/*
 * Serializable tree node whose cityList holds nested MyCityBean children, plus mutable selection
 * state.
 */
package com.meldarel.youxuan.bean

import java.io.Serializable

data class MyCityBean(var id:String?,val name : String,val cityList : ArrayList<MyCityBean>) : Serializable{
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    var selected = false
    var childCityBean:MyCityBean?=null
}
