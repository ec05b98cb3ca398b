/*
 * Shows a checkout screen for one or more orders, with their summed price and the first order's
 * number, and lets the user choose WeChat or Alipay. The pay button reads payMode and asks the
 * server for payment data for the chosen channel. The WeChat path hands that data to PayHelper and
 * leaves the outcome to the "pay_change" observer. The Alipay path waits for the SDK result on an
 * IO coroutine and handles it on the main thread. Both paths open the success screen on success
 * and finish the activity whatever the outcome.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.os.Bundle

import androidx.lifecycle.Observer

import com.alipay.sdk.app.PayTask
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.BaseBean
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.bean.WechatBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.PayHelper
import com.meldarel.youxuan.utils.PayResult
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.add
import com.meldarel.youxuan.utils.jumpPaySuccess
import com.meldarel.youxuan.utils.showToast

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_cashier_desk.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CashierDeskActivity : BaseActivity() {

    /**
     * Written only by changePayMode and read by the pay button; any value other than 0 goes to
     * Alipay.
     */
    var payMode = 0 //0微信 1支付宝
    lateinit var orderBeanList: ArrayList<OrderBean>
    /**
     * With 0 the first order's secondaryId is sent to the server; with any other value its orderId
     * is sent.
     */
    var type = 0

    override fun initView(savedInstanceState: Bundle?) {
        // Expects the MSG extra to hold an ArrayList<OrderBean> with at least one element, because
        // index 0 is read later.
        orderBeanList = intent.getSerializableExtra(MSG) as ArrayList<OrderBean>
        type = intent.getIntExtra(MSG1, 0)
        ImmersionBar.with(this).statusBarColor(R.color.white)
            .autoStatusBarDarkModeEnable(true, 0.2f)
            .statusBarView(R.id.view).init()
        toolbar.setNavigationOnClickListener { finish() }

        ll_wechat.setOnClickListener { changePayMode(0) }
        ll_alipay.setOnClickListener { changePayMode(1) }
        bt_pay.setOnClickListener { if (payMode == 0) wechatPay() else aliPay() }
        initData()

        // Bound to this activity's lifecycle: statusCode 1 opens the success screen, other codes
        // only show the message, and the screen closes in both cases.
        LiveEventBus.get("pay_change", BaseBean::class.java)
            .observe(this, Observer {
                showToast(it.msg)
                if (it.statusCode == 1) {
                    jumpPaySuccess(this, orderBeanList)
                }
                finish()
            })

    }


    private fun wechatPay() {
        // Disabled to block repeated taps while the request runs; both the success path and the
        // error callback enable it again.
        bt_pay.isEnabled = false
        request({
            val userBean = UserHelper.getAuthUser()
            val secondaryId = if (type == 0) {
                if (orderBeanList.size == 1) orderBeanList[0].secondaryId
                else orderBeanList[0].secondaryId
            } else orderBeanList[0].orderId

            val wechatBean = httpApi.wechatPay(
                userBean.userId,
                userBean.token,
                secondaryId
            ).apiData()

            PayHelper.wechatPay(this, wechatBean)
            bt_pay.isEnabled = true
        }, { bt_pay.isEnabled = true })
    }


    private fun aliPay() {
        bt_pay.isEnabled = false
        request({
            val userBean = UserHelper.getAuthUser()
            val secondaryId = if (type == 0) {
                if (orderBeanList.size == 1) orderBeanList[0].secondaryId
                else orderBeanList[0].secondaryId
            } else orderBeanList[0].orderId
            val alipay = httpApi.aliPay(
                userBean.userId,
                userBean.token,
                secondaryId
            ).apiData()
            // Enabled again once the order string arrives, before the user finishes paying in the
            // Alipay SDK.
            bt_pay.isEnabled = true
            //发起线程
            GlobalScope.launch(Dispatchers.IO) {
                val alipayResultBean = PayHelper.aliPay(this@CashierDeskActivity, alipay)
                withContext(Dispatchers.Main) {
                    if (alipayResultBean.resultStatus == PayHelper.PAY_SUCCESS) {
                        showToast(getString(R.string.pay_success))
                        jumpPaySuccess(this@CashierDeskActivity, orderBeanList)
                    } else showToast(getString(R.string.pay_failed))
                    finish()
                }
            }
        }, { bt_pay.isEnabled = true })
    }

    suspend fun Activity.aliPay(content: String) =
        PayResult(PayTask(this).payV2(content, true))


    private fun changePayMode(mode: Int) {
        this.payMode = mode
        // Both icons are reset first so that exactly one shows as selected.
        iv_wechat.setImageResource(R.mipmap.ic_unselect)
        iv_alipay.setImageResource(R.mipmap.ic_unselect)
        if (payMode == 0) {
            iv_wechat.setImageResource(R.mipmap.ic_select)
        } else {
            iv_alipay.setImageResource(R.mipmap.ic_select)
        }
    }

    private fun initData() {
        // Starts as null so the first order sets the total. For example, price "10" with no
        // shipping plus price "5" with shipping "2" gives 10 + 7 = 17.
        var price: BigDecimal? = null
        orderBeanList.forEach {
            val bigPrice =
                if (it.shippingPrice.isNullOrEmpty()) BigDecimal(it.price) else
                    add(BigDecimal(it.price), BigDecimal(it.shippingPrice))
            if (price == null) price = bigPrice else price = add(price!!, bigPrice)
        }
        val orderBean = orderBeanList[0]

        tv_price.text = "$price"
        // Only the first order's id is shown, even when several orders are paid together.
        val orderNumber = String.format(getString(R.string.order_number_), orderBean.orderId)
        tv_order_number.text = orderNumber
    }

    override fun getLayoutId() = R.layout.activity_cashier_desk
}
