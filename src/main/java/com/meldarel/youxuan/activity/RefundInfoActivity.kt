/*
 * Shows refund details for an order handed in through the intent. `initView` reads that order
 * before loading, because the request needs its id. The request fetches the refund for the
 * signed-in user and writes each field into the views. The service icon opens a two-button dialog
 * that can dial a fixed number.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle

import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.bean.RefundBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.callPhone
import com.meldarel.youxuan.utils.showDark
import kotlinx.android.synthetic.main.activity_refund_info.*

class RefundInfoActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_refund_info
    lateinit var orderBean: OrderBean
    override fun initView(savedInstanceState: Bundle?) {
        showDark(this)
        toolbar.setNavigationOnClickListener { finish() }
        // Callers must put an `OrderBean` under `MSG`. The non-null cast throws if the extra is
        // absent.
        orderBean = intent.getSerializableExtra(MSG) as OrderBean
        // This must follow the assignment above, since `initData` reads `orderBean.orderId`.
        initData()
        iv_right.setImageResource(R.mipmap.ic_service)
        iv_right.setOnClickListener {
            // The first handler, for the second button, only dismisses. The second handler, for
            // the first button, dismisses and then dials.
            MyDialogHelper.showIOSDialog(this, "联系客服", "12345678900",
                "联系",
                "取消",
                { dialog, _ -> dialog.dismiss() },
                { dialog, _ ->
                    dialog.dismiss()
                    callPhone(this, "12345678900")
                })
        }
    }

    private fun initData() {
        request({
            val user = UserHelper.getAuthUser()
            val data =
                httpApi.refundDetail(user.userId, user.token, orderBean.orderId)
            val apiData = data.apiData()
            tv_price.text = "+${apiData.price}"
            // A `refund_state` of 1 gives the in-progress labels. Any other value gives the
            // completed labels, and the bottom one also names the payment account.
            tv_state.text = if (apiData.refund_state == 1) "退款中" else "已退款"
            tv_bottom_state.text = if (apiData.refund_state == 1) "退款中" else "已退款至支付账户"
            tv_name.text = apiData.name
            tv_total_price.text = "￥${apiData.orderPrice}"
            // `price` appears twice: with "+" in the header and with "￥" here, beside the order
            // total.
            tv_tuikuan.text = "￥${apiData.price}"
            // The order id comes from the intent's order, not from the response.
            tv_order_id.text = orderBean.orderId
            tv_time.text = apiData.refundTime
            tv_notes.text = apiData.notes
        })
    }
}
