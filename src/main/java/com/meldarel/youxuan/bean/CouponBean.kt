package com.meldarel.youxuan.bean

/**
 * 优惠券bean
 */
data class CouponBean(val title:String="")
