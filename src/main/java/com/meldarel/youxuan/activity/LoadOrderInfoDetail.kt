/*
 * Fetches the signed-in user's order detail and fills the activity's header and footer views with
 * receiver, logistics, price, id, time and message data. It then rebuilds the state actions and
 * gives the adapter a one-item list. It suspends on the network call, and any error from the call
 * or from apiData is thrown before a view is touched.
 */
package com.meldarel.youxuan.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.OrderInfoBean
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.utils.add
import com.meldarel.youxuan.utils.copyTextIntoClipboard
import com.meldarel.youxuan.utils.jumpKuaidi
import com.meldarel.youxuan.utils.multiply
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.UserHelper
import java.math.BigDecimal

internal suspend fun OrderInfoActivity.loadOrderInfoDetail() {
    val userBean: UserBean = UserHelper.getAuthUser()
    val httpResponse=httpApi.selOrderDetail(
        userBean.userId,
        userBean.token,
        orderBean.orderId
    )
    val orderInfoBean: OrderInfoBean = httpResponse.apiData()
    // The load service switches to its success view before the header and footer are filled.
    mBaseLoadService.showSuccess()
    setOrderData(orderInfoBean)

    headView.findViewById<TextView>(R.id.tv_name).text=orderInfoBean.receiptName
    headView.findViewById<TextView>(R.id.tv_phone).text=orderInfoBean.receiptPhone
    headView.findViewById<TextView>(R.id.tv_address).text=orderInfoBean.receiptAddr
    // The logistics row is hidden when no company is given. A null tracking number shows as "0".
    if (orderInfoBean.logisticsCompany.isNullOrEmpty()){
        headView.findViewById<LinearLayout>(R.id.ll_wuliu).visibility= View.GONE
    }else{
        headView.findViewById<LinearLayout>(R.id.ll_wuliu).visibility= View.VISIBLE
        headView.findViewById<TextView>(R.id.tv_wuliu).text=orderInfoBean.logisticsCompany
        headView.findViewById<TextView>(R.id.tv_bianhao).text=if (orderInfoBean.logisticsOrderNo==null){
            "0"
        }else{
            orderInfoBean.logisticsOrderNo
        }
        headView.findViewById<TextView>(R.id.tv_wuliu_fuzhi).setOnClickListener {
            // This copies the label's current text, so a missing number copies "0".
            copyTextIntoClipboard(headView.findViewById<TextView>(R.id.tv_bianhao).text)
            showToast("复制成功")
        }
        headView.findViewById<TextView>(R.id.tv_see_wuliu).setOnClickListener {
            jumpKuaidi(this@loadOrderInfoDetail, orderInfoBean)
        }
    }
    // For state 11 with shipping 2, the total and freight labels show the backlog text instead of
    // amounts.
    if (orderInfoBean.state ==11&&orderInfoBean.shipping==2) {
        footerView.findViewById<TextView>(R.id.tv_all_price).text = getString(R.string.backlog)
        footerView.findViewById<TextView>(R.id.tv_freight_price).text = getString(R.string.backlog)
    }else{
        // The freight label is set before the empty check, so an empty value shows only "￥".
        footerView.findViewById<TextView>(R.id.tv_freight_price).text="￥${orderInfoBean.shippingPrice}"
        // The check keeps an empty freight string away from BigDecimal, which rejects it.
        if (orderInfoBean.shippingPrice.isNullOrEmpty()){
            footerView.findViewById<TextView>(R.id.tv_all_price).text = "￥${orderInfoBean.price}"
        }else{
            footerView.findViewById<TextView>(R.id.tv_all_price).text = "￥${add(BigDecimal(orderInfoBean.price),BigDecimal(orderInfoBean.shippingPrice))}"
        }
    }
    footerView.findViewById<TextView>(R.id.tv_price).text= "￥${(multiply(orderInfoBean.goodsPrice,orderInfoBean.quantity)).toString()}"
    footerView.findViewById<TextView>(R.id.tv_order_id).text=orderInfoBean.orderId
    footerView.findViewById<TextView>(R.id.tv_copy).setOnClickListener {
        copyTextIntoClipboard(orderInfoBean.orderId)
        showToast("复制成功")
    }
    footerView.findViewById<TextView>(R.id.tv_time).text=orderInfoBean.createTime
    if (orderInfoBean.message.isNullOrEmpty()){
        footerView.findViewById<LinearLayout>(R.id.ll_message).visibility= View.GONE
    }else{
        footerView.findViewById<LinearLayout>(R.id.ll_message).visibility= View.VISIBLE
        footerView.findViewById<TextView>(R.id.tv_message).text=orderInfoBean.message
    }
    // tv_hint_time is looked up on the activity, not the header or footer, and is hidden before
    // promptTime runs.
    findViewById<TextView>(R.id.tv_hint_time).visibility= View.GONE
    promptTime(orderInfoBean)
    // Clearing first keeps a reload from stacking a second set of state views.
    footerView.findViewById<LinearLayout>(R.id.ll_type).removeAllViews()
    addStateViews(orderInfoBean,footerView.findViewById<LinearLayout>(R.id.ll_type))
    adapter.setList(listOf(orderInfoBean))
}
