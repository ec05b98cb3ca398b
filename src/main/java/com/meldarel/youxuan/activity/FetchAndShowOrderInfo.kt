/*
 * Loads one seller order's detail for the signed-in user and writes it into the
 * SellerOrderInfoActivity screen. The suspend extension reads the auth user and requests the
 * detail by orderBean.orderId. It passes the parsed bean to setOrderData, then fills the receipt
 * and logistics views found on the activity and the price, id, time and message views inside
 * footerView. Last, it rebuilds the state buttons in ll_type and gives the adapter a list holding
 * only this bean. Because it touches views, the coroutine calling it must resume on the Android
 * main thread.
 */
package com.meldarel.youxuan.activity

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.add
import com.meldarel.youxuan.utils.copyTextIntoClipboard
import com.meldarel.youxuan.utils.jumpKuaidi
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.multiply
import com.meldarel.youxuan.utils.showToast
import java.math.BigDecimal

internal suspend fun SellerOrderInfoActivity.fetchAndShowOrderInfo() {
    val user = UserHelper.getAuthUser()
                val response =
                    httpApi.selOrderDetail(user.userId, user.token, orderBean.orderId)
                // If this or the request throws, no view below is touched, so the screen keeps
                // whatever it showed before.
                val orderInfoBean = response.apiData()
                // Set before any view is filled, so orderBean.state and the state buttons follow
                // this response.
                setOrderData(orderInfoBean)
                headView.run {
                    // 收货信息控件从 Activity 中查找
                    this@fetchAndShowOrderInfo.findViewById<TextView>(R.id.tv_name).text = orderInfoBean.receiptName
                    this@fetchAndShowOrderInfo.findViewById<TextView>(R.id.tv_phone).text = orderInfoBean.receiptPhone
                    this@fetchAndShowOrderInfo.findViewById<TextView>(R.id.tv_address).text = orderInfoBean.receiptAddr
                    //配送信息
                    if (orderInfoBean.logisticsCompany.isNullOrEmpty()) {
                        this@fetchAndShowOrderInfo.findViewById<LinearLayout>(R.id.ll_wuliu).visibility = View.GONE
                    } else {
                        this@fetchAndShowOrderInfo.findViewById<LinearLayout>(R.id.ll_wuliu).visibility = View.VISIBLE
                        this@fetchAndShowOrderInfo.findViewById<TextView>(R.id.tv_wuliu).text = orderInfoBean.logisticsCompany
                        // A missing tracking number shows as "0", and that shown text is what the
                        // copy button copies.
                        this@fetchAndShowOrderInfo.findViewById<TextView>(R.id.tv_bianhao).text = orderInfoBean.logisticsOrderNo ?: "0"
                        this@fetchAndShowOrderInfo.findViewById<TextView>(R.id.tv_wuliu_fuzhi).setOnClickListener {
                            // The text is read from tv_bianhao at click time, not captured when
                            // the listener is set.
                            this@fetchAndShowOrderInfo.copyTextIntoClipboard(
                                this@fetchAndShowOrderInfo.findViewById<TextView>(R.id.tv_bianhao).text
                            )
                            showToast(this@fetchAndShowOrderInfo,"复制成功")
                        }
                        this@fetchAndShowOrderInfo.findViewById<TextView>(R.id.tv_see_wuliu).setOnClickListener {
                            // The whole bean is passed, not just the tracking number.
                            jumpKuaidi(this@fetchAndShowOrderInfo, orderInfoBean)
                        }
                    }
                }

                //底部布局赋值
                footerView.run {
                    // When state is 11 and shipping is 2, both price fields show the
                    // R.string.backlog text instead of amounts.
                    if (orderInfoBean.state == 11 && orderInfoBean.shipping == 2) {
                        findViewById<TextView>(R.id.tv_all_price).text =
                            getString(R.string.backlog)
                        findViewById<TextView>(R.id.tv_freight_price).text =
                            getString(R.string.backlog)
                    } else {
                        // The total set here is provisional; the branch below overwrites
                        // tv_all_price with the price alone, or with price plus shippingPrice when
                        // that is present.
                        findViewById<TextView>(R.id.tv_all_price).text = "￥" + orderInfoBean.price
                        findViewById<TextView>(R.id.tv_freight_price).text = "￥" + orderInfoBean.shippingPrice
                        //配送费的显示在判断中
                        if (orderInfoBean.shippingPrice.isNullOrEmpty()) {
                            findViewById<TextView>(R.id.tv_all_price).text = "￥" + orderInfoBean.price
                        } else {
                            // price and shippingPrice must be decimal strings here, or
                            // BigDecimal's constructor throws NumberFormatException and every
                            // footer view after this stays unfilled.
                            findViewById<TextView>(R.id.tv_all_price).text =
                                "￥" + add(BigDecimal(orderInfoBean.price), BigDecimal(orderInfoBean.shippingPrice))
                        }
                    }
                    // The line price is goodsPrice times quantity from the multiply helper,
                    // independent of the backlog branch above.
                    findViewById<TextView>(R.id.tv_price).text =
                        "￥" + (orderInfoBean.goodsPrice.multiply(orderInfoBean.quantity))
                            .toString()
                    findViewById<TextView>(R.id.tv_order_id).text = orderInfoBean.orderId
                    findViewById<TextView>(R.id.tv_copy).setOnClickListener {
                        this@fetchAndShowOrderInfo.copyTextIntoClipboard(orderInfoBean.orderId)
                        showToast(this@fetchAndShowOrderInfo,"复制成功")
                    }
                    findViewById<TextView>(R.id.tv_time).text = orderInfoBean.createTime
                    //留言显示
                    if (orderInfoBean.message.isNullOrEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_message).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.ll_message).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.tv_message).text = orderInfoBean.message
                    }
                    //下单提示时间显示
                    try {
                        // Any exception from promptTime is only logged under TAG, so the state
                        // buttons and adapter below are still filled.
                        promptTime(orderInfoBean)
                    } catch (e: Exception) {
                        logd(TAG, "e==" + e.message)
                    }
                    // Clearing ll_type first keeps the buttons from a previous run from staying
                    // next to the new ones.
                    findViewById<LinearLayout>(R.id.ll_type).removeAllViews()
                    addStateViews(orderInfoBean, findViewById<LinearLayout>(R.id.ll_type))
                    //刷新adapter
                    val list = listOf(orderInfoBean)
                    // The adapter always receives a one-element list with this response's bean.
                    adapter.setList(list)

                }

}
