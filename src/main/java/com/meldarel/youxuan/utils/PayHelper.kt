/*
 * Starts Alipay and WeChat payments from an Activity, using payment parameters prepared elsewhere.
 */
package com.meldarel.youxuan.utils

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.WechatBean

object PayHelper : IPay {

    /**
     * The Alipay result status that means success; only this object can reassign it.
     */
    var PAY_SUCCESS = "9000"
        private set

    /**
     * payV2 blocks until the Alipay flow ends, then returns its result map, which PayResult wraps.
     */
    override suspend fun aliPay(activity: Activity, content: String): PayResult = PayResult(PayTask(activity).payV2(content, true))

    fun wechatPay(activity: BaseActivity, wechatBean: WechatBean) {
        val PAY_APP_ID = "YOUR_WECHAT_APP_ID"
        //获取到api 注册 app_id
        val api: IWXAPI = WXAPIFactory.createWXAPI(activity, PAY_APP_ID)
        //获取到微信 sdk 的请求参数
        val request = PayReq().apply {
            appId = wechatBean.appid
            partnerId = wechatBean.partnerid
            prepayId = wechatBean.prepayid
            nonceStr =  wechatBean.noncestr
            timeStamp = wechatBean.timestamp
            packageValue = wechatBean.packageValue
            sign = wechatBean.sign
            extData = "app data"
        }
        //发送微信支付请求
        api.sendReq(request)
    }
}
