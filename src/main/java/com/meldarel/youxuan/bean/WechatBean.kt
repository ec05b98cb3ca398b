package com.meldarel.youxuan.bean

/**
 * 微信支付请求返回
 */
data class WechatBean(val appid: String, val noncestr: String, val `package`: String, val packageValue: String, val partnerid: String, val prepayid: String, val sign: String, val timestamp: String) {
}
