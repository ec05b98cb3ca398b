/*
 * Activity that WeChat opens to deliver a payment result. It hands the intent to the WeChat API,
 * turns a pay response into a BaseBean posted on LiveEventBus, and then closes.
 */
package com.meldarel.youxuan.wxapi

import android.content.Intent
import android.os.Bundle
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.BaseBean
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat Pay answers here (<package>.wxapi.WXPayEntryActivity). The result goes to
 * CashierDeskActivity as the "pay_change" event: statusCode 1 = paid, 0 = failed or cancelled.
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    companion object {
        // The same app id PayHelper.wechatPay registers the request with.
        const val PAY_APP_ID = "YOUR_WECHAT_APP_ID"
    }

    private lateinit var api: IWXAPI

    override fun getLayoutId(): Int = R.layout.activity_wx_pay_entry

    override fun initView(savedInstanceState: Bundle?) {
        // handleIntent parses the intent and calls back onReq or onResp on this activity.
        api = WXAPIFactory.createWXAPI(this, PAY_APP_ID)
        // Not a WeChat answer: nothing to report.
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest answer when the running activity
        // receives another one.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Responses of other types post nothing, but the activity still closes.
        if (resp != null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val bean = when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> BaseBean<Any?>("", 1, "支付成功", null)
                BaseResp.ErrCode.ERR_USER_CANCEL -> BaseBean<Any?>("", 0, "支付已取消", null)
                else -> BaseBean<Any?>("", 0, resp.errStr.takeUnless { it.isNullOrEmpty() } ?: "支付失败", null)
            }
            LiveEventBus.get("pay_change", BaseBean::class.java).post(bean)
        }
        // Closes after every response, since the activity does nothing beyond relaying the result.
        finish()
    }
}
