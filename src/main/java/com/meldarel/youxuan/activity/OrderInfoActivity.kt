/*
 * Shows the detail screen for one order. The order arrives in the intent and is fetched again
 * through request, and the result sets the header status, the bottom action buttons, the timeline
 * rows and a countdown hint. initView must run first: it fills the lateinit fields, attaches the
 * list adapter with its header and footer, and wires every reload path (the LoadSir retry, the
 * order_info_changed event, onActivityResult with RESULT_OK, and loginChange) to initData.
 * setOrderData copies the fetched state into orderBean before setOrderState picks a branch, and
 * the click handlers installed there hand orderBean to other screens or to the server calls
 * further down. Each server action that succeeds posts order_changed and closes the screen.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.OrderInfoAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.bean.OrderInfoBean
import com.meldarel.youxuan.dialog.KeyMapDailog
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.converToDate
import com.meldarel.youxuan.utils.dateDiff
import com.meldarel.youxuan.utils.dp2px
import com.meldarel.youxuan.utils.formatTime
import com.meldarel.youxuan.utils.jumpAfterSales
import com.meldarel.youxuan.utils.jumpCashierDesk
import com.meldarel.youxuan.utils.jumpEvaluate
import com.meldarel.youxuan.utils.jumpGoodsInfo
import com.meldarel.youxuan.utils.jumpGoodsReview
import com.meldarel.youxuan.utils.jumpKuaidi
import com.meldarel.youxuan.utils.jumpRefund
import com.meldarel.youxuan.utils.jumpSalesInfo
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_order_info.*
import kotlinx.android.synthetic.main.dialog_cancel_order.view.*
import java.util.Calendar

class OrderInfoActivity : BaseActivity() {

    /**
     * headView and footerView are inflated once in initView and attached to the adapter, so the
     * same two views stay in the list across every reload. All five lateinit fields throw
     * UninitializedPropertyAccessException if read before initView has set them.
     */
    lateinit var headView: View
    lateinit var footerView: View
    /**
     * Wraps ll_content. Its reload callback runs initData, the same path used by every other
     * refresh trigger in this class.
     */
    lateinit var mBaseLoadService: LoadService<Any>
    lateinit var adapter: OrderInfoAdapter
    /**
     * The order handed in by the caller. Every button handler and server call uses this object,
     * and setOrderData and setOrderState copy state and comment into it from each fetch.
     */
    lateinit var orderBean: OrderBean

    override fun getLayoutId(): Int {
        return R.layout.activity_order_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The cast throws if the MSG extra is missing or is not an OrderBean, so every caller must
        // put one in the intent.
        orderBean = intent.getSerializableExtra(MSG) as OrderBean
        // ImmersionBar sizes v_status to the status bar height, so the toolbar content starts
        // below the system bar.
        ImmersionBar.with(this).statusBarView(v_status).init();
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_title.text = getString(R.string.order_info)

        // register returns the service that shows load and error pages over ll_content. Its reload
        // lambda refetches through initData instead of keeping its own request logic.
        mBaseLoadService = LoadSir.getDefault().register(ll_content) {
            initData()
        }

        adapter = OrderInfoAdapter()
        // Only taps on R.id.rl_goods inside a row are handled. Any other child click falls through
        // the when and does nothing.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val orderInfoBean = adapter.data[position] as OrderInfoBean

            when (view.id) {

                R.id.rl_goods -> {
                    // type 3 opens the goods page with serve 2, and any other type uses 0. For
                    // example, a row with type 3 and goodsId "15" calls jumpGoodsInfo(this, 15,
                    // 2). A non-numeric goodsId makes toInt throw here.
                    val serve = if (orderInfoBean.type == 3) {
                        2
                    } else {
                        0
                    }
                    jumpGoodsInfo(this, orderInfoBean.goodsId.toInt(), serve)
                }
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Inflated with a null parent, so layout_ attributes on the XML root are not applied by
        // the inflater itself. The footer below is inflated the same way.
        headView = LayoutInflater.from(this).inflate(R.layout.item_order_info_header, null)
        adapter.addHeaderView(headView)

        footerView = LayoutInflater.from(this).inflate(R.layout.item_order_info_footer, null)
        adapter.addFooterView(footerView)

        initData()

        // Any post on order_changed closes this screen. That includes the posts this activity
        // makes itself after a confirm, delete or cancel succeeds, so those paths reach finish
        // twice. The observer is bound to this activity's lifecycle.
        LiveEventBus.get("order_changed", Boolean::class.java)
            .observe(this, Observer {
                finish()
            })

        // Unlike order_changed, this event refetches in place, so the screen stays open and shows
        // the new state.
        LiveEventBus.get("order_info_changed", Boolean::class.java)
            .observe(this, Observer {
                logd(TAG, "ORDER_INFO_STATE_CHANGED")
                initData()
            })
    }


    /**
     * The request code is not checked, so any child screen that returns RESULT_OK triggers a
     * refetch. A cancelled child leaves the current data as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            logd(TAG, "onActivityResult")
            initData()
        }
    }

    private fun initData() {
        loadOrderInfo()
    }

    private fun loadOrderInfo() {
        // The first lambda is the fetch and the second is the failure callback, which passes
        // through to loadOrderInfoErrorHandler.
        request({ loadOrderInfoDetail() }, { loadOrderInfoErrorHandler(it) })
    }

    /**
     * Appends one label and value row to llType for each field that is non-null and non-empty, in
     * the fixed order of the checks below; empty fields add nothing. Rows are only appended here,
     * so a caller that fills the same llType twice must clear it first, or every row appears
     * twice.
     */
    fun addStateViews(orderInfoBean: OrderInfoBean, llType: LinearLayout) {
        if (!orderInfoBean.updateTime.isNullOrEmpty()) {
            createStateView(
                "修改时间",
                orderInfoBean.updateTime, llType
            )
        }
        if (!orderInfoBean.payTime.isNullOrEmpty()) {
            createStateView(
                "支付时间",
                orderInfoBean.payTime, llType
            )
        }
        if (!orderInfoBean.way.isNullOrEmpty()) {
            // way is mapped to a display label. "AliPay" and "WeChat" each get their own text, and
            // any other non-empty value gets the fallback label.
            createStateView(
                "支付方式", if (orderInfoBean.way == "AliPay") {
                    "支付宝支付"
                } else if (orderInfoBean.way == "WeChat") {
                    "微信支付"
                } else {
                    "未知"
                }, llType
            )
        }
        if (!orderInfoBean.deliverTime.isNullOrEmpty()) {
            createStateView(
                "发货时间",
                orderInfoBean.deliverTime, llType
            )
        }
        if (!orderInfoBean.reason.isNullOrEmpty()) {
            createStateView(
                "取消原因",
                orderInfoBean.reason, llType
            )
        }
        if (!orderInfoBean.cancelTime.isNullOrEmpty()) {
            createStateView(
                "取消时间",
                orderInfoBean.cancelTime, llType
            )
        }

        if (!orderInfoBean.applyRefundTime.isNullOrEmpty()) {
            createStateView(
                "申请退款",
                orderInfoBean.applyRefundTime, llType
            )
        }

        if (!orderInfoBean.handleRefundTime.isNullOrEmpty()) {
            // The label follows refundState: 2, 3 and 4 each have their own text, and any other
            // value reuses the text shown for 3. handleRefundTime is the value in every case.
            createStateView(
                if (orderInfoBean.refundState == 2) {
                    "取消退款"
                } else if (orderInfoBean.refundState == 3) {
                    "拒绝退款"
                } else if (orderInfoBean.refundState == 4) {
                    "退款通过"
                } else {
                    "拒绝退款"
                },
                orderInfoBean.handleRefundTime, llType
            )
        }
        if (!orderInfoBean.applySaleTime.isNullOrEmpty()) {
            createStateView(
                "申请售后",
                orderInfoBean.applySaleTime, llType
            )
        }
        if (!orderInfoBean.handleSaleTime.isNullOrEmpty()) {
            // Same scheme as the refund row, keyed on saleState. Values 2, 3 and 4 have distinct
            // labels, and every other value falls back to the label for 3.
            createStateView(
                if (orderInfoBean.saleState == 2) {
                    "取消售后"
                } else if (orderInfoBean.saleState == 3) {
                    "拒绝售后"
                } else if (orderInfoBean.saleState == 4) {
                    "同意售后"
                } else {
                    "拒绝售后"
                },
                orderInfoBean.handleSaleTime, llType
            )
        }
        if (!orderInfoBean.receiptTime.isNullOrEmpty()) {
            createStateView(
                "收货时间",
                orderInfoBean.receiptTime, llType
            )
        }
        if (!orderInfoBean.sendTime.isNullOrEmpty()) {
            createStateView(
                "寄回时间",
                orderInfoBean.sendTime, llType
            )
        }
        if (!orderInfoBean.noSendTime.isNullOrEmpty()) {
            createStateView(
                "无法寄回时间",
                orderInfoBean.noSendTime, llType
            )
        }
    }

    /**
     * Builds one row in a plain LinearLayout, which is horizontal by default, with the label on
     * the left and the value after it. Both use color6, and the row is added to llType at full
     * width and wrapped height.
     */
    private fun createStateView(
        name: String,
        value: String,
        llType: LinearLayout
    ) {
        val row = LinearLayout(this)
        val rowParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val childParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )

        val labelView = TextView(this)
        labelView.text = name
        labelView.setTextColor(ContextCompat.getColor(this, R.color.color6))
        labelView.textSize = 14f
        // A copy of childParams is passed because childParams gets a left margin below for the
        // value view. Sharing one instance would shift the label by the same 12dp.
        row.addView(labelView, LinearLayout.LayoutParams(childParams))

        val valueView = TextView(this)
        valueView.setTextColor(ContextCompat.getColor(this, R.color.color6))
        valueView.text = value
        // dp2px turns 12dp into pixels, so the gap between label and value scales with screen
        // density.
        childParams.leftMargin = dp2px(12f)
        row.addView(valueView, childParams)

        llType.addView(row, rowParams)
    }

    /**
     * Shows a countdown hint for three groups of states, each measured from a different timestamp.
     * For any other state, or when the needed timestamp is empty, tv_hint_time is not touched and
     * keeps its earlier text and visibility. The 15 and 19 branch sets nothing.
     */
    fun promptTime(orderInfoBean: OrderInfoBean) {
        if (orderInfoBean.state == 4 || orderInfoBean.state == 16 || orderInfoBean.state == 17) {
            //待收货
            if (!orderInfoBean.deliverTime.isNullOrEmpty()) {
                // The timestamp must match the pattern passed here. The deadline is deliverTime
                // plus 10 days, rebuilt as a string in the same pattern and handed to dateDiff,
                // whose result is put at the start of the hint text.
                val date = converToDate(orderInfoBean.deliverTime, "yyyy-MM-dd HH:mm:ss")
                val calendar = Calendar.getInstance()
                calendar.time = date
                // Calendar is lenient by default, so adding days past the end of a month rolls
                // over. For example, day 25 plus 10 in a 30-day month gives day 5 of the next
                // month.
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 10)
                val deadline = formatTime(calendar.time, "yyyy-MM-dd HH:mm:ss")
                val dateDiff = dateDiff(deadline)
                logd(TAG, "dataStr==$dateDiff")
                tv_hint_time.text = "${dateDiff}后自动确认收货若未收到货品，请及时售后"
                tv_hint_time.visibility = View.VISIBLE
            }
        } else if (orderInfoBean.state == 0 || orderInfoBean.state == 11 || orderInfoBean.state == 12) {
            //待付款
            if (!orderInfoBean.createTime.isNullOrEmpty()) {
                // Same steps as the branch above, but counted from createTime with a 3-day window
                // instead of 10.
                val date = converToDate(orderInfoBean.createTime, "yyyy-MM-dd HH:mm:ss")
                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 3)
                val deadline = formatTime(calendar.time, "yyyy-MM-dd HH:mm:ss")
                val dateDiff = dateDiff(deadline)
                logd(TAG, "dataStr==$dateDiff")
                tv_hint_time.text = "${dateDiff}后自动取消该订单"
                tv_hint_time.visibility = View.VISIBLE
            }
        } else if (orderInfoBean.state == 8) {
            //退款中
            if (!orderInfoBean.applyRefundTime.isNullOrEmpty()) {
                // Same steps again, starting from applyRefundTime with a 3-day window.
                val date =
                    converToDate(orderInfoBean.applyRefundTime, "yyyy-MM-dd HH:mm:ss")
                val calendar = Calendar.getInstance()
                calendar.time = date
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 3)
                val deadline = formatTime(calendar.time, "yyyy-MM-dd HH:mm:ss")
                val dateDiff = dateDiff(deadline)
                logd(TAG, "dataStr==$dateDiff")
                tv_hint_time.text = "${dateDiff}后自动完成退款"
                tv_hint_time.visibility = View.VISIBLE
            }
        } else if (orderInfoBean.state == 15 || orderInfoBean.state == 19) {
            //售后中
            if (!orderInfoBean.applySaleTime.isNullOrEmpty()) {
            }
        }
    }

    /**
     * Only state is copied into orderBean here. setOrderState copies comment itself, and every
     * other field of orderBean stays as the intent supplied it.
     */
    fun setOrderData(orderInfoBean: OrderInfoBean) {
        logd(TAG, "setOrderData")
        // orderBean takes the fetched state, so orderBean and the bean passed to setOrderState
        // agree.
        orderBean.state = orderInfoBean.state
        setOrderState(orderInfoBean)
    }

    /**
     * Picks one branch by state and sets the status icon, the two status texts and the three
     * buttons tv, tv1 and tv2 with their click handlers. Each branch sets only the views it names,
     * and reloads reuse the same views. So a new or changed branch should set visibility, text,
     * style and listener on every button it relies on, or it will show values left by the layout
     * or an earlier call.
     */
    private fun setOrderState(orderInfoBean: OrderInfoBean) {

        // Copied before the when because states 5 and 23 read orderBean.comment twice: once to
        // pick the button text, and again inside the click handler when the tap happens.
        orderBean.comment = orderInfoBean.comment
        when (orderInfoBean.state) {

            // States 0 and 12 share one setup. tv1 opens the cancel-reason sheet, and tv2 sends
            // this one order to the cashier as a one-element list.
            0, 12 -> {
                iv_state.setImageResource(R.mipmap.ic_daizhifu)
                tv_state.text = "待付款"
                tv_state_content.text = "请确认金额后付款"

                tv1.text = getString(R.string.cancel_order)
                tv2.setBackgroundResource(R.drawable.shape_confirm_bg)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv2.text = getString(R.string.to_pay)

                tv1.setOnClickListener {
                    showBottomDialog()
                }
                tv2.setOnClickListener {
                    jumpCashierDesk(this, arrayListOf(orderBean))
                }
            }
            // tv2 is hidden. tv1 opens the refund screen, and tv calls remindDeliver.
            1 -> {
                iv_state.setImageResource(R.mipmap.ic_daifahuo)
                tv_state.text = getString(R.string.pending)
                tv_state_content.text = "买家已付款，等待卖家发货"

                tv2.visibility = View.GONE
                tv1.text = getString(R.string.refund)
                tv1.setOnClickListener {
                    jumpRefund(this, orderBean)
                }
                tv.visibility = View.VISIBLE
                tv.text = "提醒发货"
                tv.setOnClickListener {
                    remindDeliver()
                }
            }
            // Only a delete action is left on tv1. deleteOrder is called with position 0 here, as
            // in every call in this class.
            3 -> {
                iv_state.setImageResource(R.mipmap.ic_yiquxiao)
                tv_state.text = "已取消"
                tv_state_content.visibility = View.GONE

                tv1.text = getString(R.string.delete_order)
                tv2.visibility = View.GONE
                tv1.setOnClickListener {
                    deleteOrder(orderBean, 0)
                }
            }
            // tv2 confirms receipt through confirmOrder and tv1 opens after-sales. tv opens
            // tracking and is the only button here given orderInfoBean rather than orderBean.
            4 -> {
                iv_state.setImageResource(R.mipmap.ic_daishouhuo)
                tv_state_content.text = "请于收货前确认货品无误"
                tv_state.text = "待收货"

                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv2.text = "确认收货"

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.after_sales)

                tv2.setOnClickListener {
                    confirmOrder(orderBean)
                }
                tv1.setOnClickListener {
                    jumpAfterSales(this, orderBean)
                }

                tv.visibility = View.VISIBLE
                tv.text = "查看物流"
                tv.setOnClickListener {
                    jumpKuaidi(this, orderInfoBean)
                }
            }
            // tv deletes the order. tv1's text and action depend on comment: 2 selects the
            // review-viewing text and jumpGoodsReview, and any other value selects the evaluation
            // text and jumpEvaluate. tv2 reopens the goods page.
            5 -> {
                iv_state.setImageResource(R.mipmap.ic_jiaoyichenggong)
                tv_state.text = "交易成功"
                tv_state_content.visibility = View.VISIBLE

                tv.visibility = View.VISIBLE
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE

                tv.setBackgroundResource(R.drawable.shape_cancel_order)
                tv.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv.text = getString(R.string.delete_order)
                tv.setOnClickListener {
                    deleteOrder(orderBean, 0)
                }

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))

                if (orderBean.comment == 2) {
                    tv1.text = "查看评论"
                    tv_state_content.text = "感谢您对本次交易做出的评价！"
                } else {
                    tv1.text = "发布评论"
                    tv_state_content.text = "请您为本次交易做出评价"
                }

                tv1.setOnClickListener {
                    if (orderBean.comment == 2) {
                        try {
                            // Any exception from this call, including a non-numeric goodsId
                            // failing toInt, is caught and dropped, so the tap then has no visible
                            // effect.
                            jumpGoodsReview(this, orderInfoBean.goodsId.toInt())
                        } catch (e: Exception) {
                        }
                    } else {
                        jumpEvaluate(this, orderBean)
                    }


                }

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv2.text = "再来一单"
                tv2.setOnClickListener {
                    // No serve argument is passed here, unlike the list tap, which passes 0 or 2.
                    jumpGoodsInfo(this, orderInfoBean.goodsId.toInt())
                }
            }
            // Same button setup as state 3: only a delete action on tv1. The icon and status text
            // are the only differences.
            7 -> {
                iv_state.setImageResource(R.mipmap.ic_yiquxiao)
                tv_state.text = "已拒绝"
                tv_state_content.visibility = View.GONE

                tv1.text = getString(R.string.delete_order)
                tv2.visibility = View.GONE
                tv1.setOnClickListener {
                    deleteOrder(orderBean, 0)
                }
            }
            // tv1 opens jumpSalesInfo with the returns_sales string as its extra argument. tv2 is
            // hidden.
            8 -> {
                iv_state.setImageResource(R.mipmap.ic_tuikuanzhong)
                tv_state.text = "退款中"
                tv_state_content.visibility = View.GONE

                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.returns_sales)
                tv1.setOnClickListener {
                    jumpSalesInfo(this, orderBean, getString(R.string.returns_sales))
                }
            }
            // Same buttons and handler as state 8. Only the icon and the status texts differ.
            9 -> {
                iv_state.setImageResource(R.mipmap.ic_yituikuan)
                tv_state_content.text = "预计3个工作日内退回到支付账户"
                tv_state.text = "已退款"
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.returns_sales)
                tv1.setOnClickListener {
                    jumpSalesInfo(this, orderBean, getString(R.string.returns_sales))
                }
            }
            10 -> {
                // Hides the whole bottom bar, so none of tv, tv1 or tv2 can be reached in this
                // state.
                ll_bottom_state.visibility = View.GONE
            }
            //未付款已提交订单
            11 -> {
                // tv1's text is not set here, so it keeps whatever it already shows, but it now
                // opens the cancel sheet. tv calls remindShipping rather than remindDeliver.
                tv2.visibility = View.GONE
                iv_state.setImageResource(R.mipmap.ic_daizhifu)
                tv_state.text = getString(R.string.backlog)
                tv_state_content.text = "订单已提交，等待商家确认或修改"
                tv1.setOnClickListener {
                    showBottomDialog()
                }
                tv.visibility = View.VISIBLE
                tv.text = "提醒修改"
                tv.setOnClickListener {
                    remindShipping()
                }
            }
            // tv1 opens sales info with the returns_sales argument, tv2 reopens the refund screen,
            // and tv calls remindDeliver.
            13 -> {
                iv_state.setImageResource(R.mipmap.ic_daifahuo)
                tv_state.text = getString(R.string.pending)
                tv_state_content.text = "买家已付款，等待卖家发货"
                tv2.visibility = View.VISIBLE
                tv2.setBackgroundResource(R.drawable.shape_cancel_bg)
                tv2.text = getString(R.string.refund)
                tv1.text = getString(R.string.refund_info)
                tv1.setOnClickListener {
                    jumpSalesInfo(this, orderBean, getString(R.string.returns_sales))
                }
                tv2.setOnClickListener {
                    jumpRefund(this, orderBean)
                }
                tv.visibility = View.VISIBLE
                tv.text = "提醒发货"
                tv.setOnClickListener {
                    remindDeliver()
                }
            }
            // Same handlers as state 13, except that tv2 opens after-sales instead of refund.
            14 -> {
                iv_state.setImageResource(R.mipmap.ic_daifahuo)
                tv_state.text = getString(R.string.pending)
                tv_state_content.text = "退款已拒绝，卖家正常发货"
                tv2.visibility = View.VISIBLE
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.text = getString(R.string.refund_info)
                tv1.setOnClickListener {
                    jumpSalesInfo(this, orderBean, getString(R.string.returns_sales))
                }
                tv2.text = getString(R.string.after_sales)
                tv2.setOnClickListener {
                    jumpAfterSales(this, orderBean)
                }
                tv.visibility = View.VISIBLE
                tv.text = "提醒发货"
                tv.setOnClickListener {
                    remindDeliver()
                }
            }
            // tv1 opens jumpSalesInfo without the extra string argument that states 8, 9, 13 and
            // 14 pass.
            15 -> {
                iv_state.setImageResource(R.mipmap.ic_shouhouzhong)
                tv_state.text = "售后中"
                tv_state_content.visibility = View.GONE

                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv2.text = getString(R.string.after_sales)
                tv1.setOnClickListener {
                    jumpSalesInfo(this, orderBean)
                }
                tv2.setOnClickListener {
                    jumpAfterSales(this, orderBean)
                }
            }
            // Compared with state 4, after-sales moves to tv, tv1 opens sales info, and tv2 still
            // confirms receipt.
            16 -> {
                iv_state.setImageResource(R.mipmap.ic_daishouhuo)
                tv_state.text = "待收货"
                tv_state_content.visibility = View.VISIBLE
                tv_state_content.text = "售后已取消，请于收货前确认货品无误"

                tv.visibility = View.VISIBLE
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv2.text = "确认收货"

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)

                tv.setBackgroundResource(R.drawable.shape_cancel_order)
                tv.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv.text = getString(R.string.after_sales)

                tv1.setOnClickListener {
                    jumpSalesInfo(this, orderBean)
                }
                tv.setOnClickListener {
                    jumpAfterSales(this, orderBean)
                }

                tv2.setOnClickListener {
                    confirmOrder(orderBean)
                }
            }
            // Receipt confirmation sits on tv here, tv1 opens sales info, and tv2 is hidden.
            17 -> {
                tv.visibility = View.VISIBLE

                iv_state.setImageResource(R.mipmap.ic_daishouhuo)
                tv_state.text = "待收货"
                tv_state_content.text = "售后已拒绝，请于收货前确认货品无误"

                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)

                tv.setBackgroundResource(R.drawable.shape_cancel_order)
                tv.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv.text = "确认收货"

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv2.text = getString(R.string.refund)

                tv1.setOnClickListener {
                    jumpSalesInfo(this, orderBean)
                }
                tv2.setOnClickListener {
                    jumpRefund(this, orderBean)
                }
                tv.setOnClickListener {
                    confirmOrder(orderBean)
                }
            }
            // States 18 and 22 share this tv1 setup, as do 25 and 26 further down.
            18, 22 -> {
                iv_state.setImageResource(R.mipmap.ic_shouhouzhong)
                tv_state.text = "售后完成"
                tv_state_content.visibility = View.GONE

                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv2.text = getString(R.string.after_sales)
                tv1.setOnClickListener {
                    jumpSalesInfo(this, orderBean)
                }
                tv2.setOnClickListener {
                    jumpAfterSales(this, orderBean)
                }
            }
            // tv calls remindDeliver as in states 13 and 14. tv1 opens sales info and tv2 opens
            // after-sales.
            21 -> {
                iv_state.setImageResource(R.mipmap.ic_daifahuo)
                tv_state.text = getString(R.string.pending)
                tv_state_content.text = "售后已拒绝，卖家正常发货"

                tv.visibility = View.VISIBLE
                tv.text = "提醒发货"
                tv.setOnClickListener {
                    remindDeliver()
                }

                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv2.text = getString(R.string.after_sales)
                tv1.setOnClickListener {
                    jumpSalesInfo(this, orderBean)
                }
                tv2.setOnClickListener {
                    jumpAfterSales(this, orderBean)
                }
            }
            // Same as state 5 step for step, including the comment check both when choosing the
            // text and at tap time.
            23 -> {
                iv_state.setImageResource(R.mipmap.ic_jiaoyichenggong)
                tv_state.text = "交易成功"
                tv_state_content.visibility = View.VISIBLE

                tv.visibility = View.VISIBLE
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.VISIBLE

                tv.setBackgroundResource(R.drawable.shape_cancel_order)
                tv.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv.text = getString(R.string.delete_order)
                tv.setOnClickListener {
                    deleteOrder(orderBean, 0)
                }

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))

                if (orderBean.comment == 2) {
                    tv1.text = "查看评论"
                    tv_state_content.text = "感谢您对本次交易做出的评价！"
                } else {
                    tv1.text = "发布评论"
                    tv_state_content.text = "请您为本次交易做出评价"
                }

                tv1.setOnClickListener {
                    if (orderBean.comment == 2) {
                        try {
                            jumpGoodsReview(this, orderInfoBean.goodsId.toInt())
                        } catch (e: Exception) {
                        }
                    } else {
                        jumpEvaluate(this, orderBean)
                    }
                }

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv2.text = "再来一单"
                tv2.setOnClickListener {
                    jumpGoodsInfo(this, orderInfoBean.goodsId.toInt())
                }

            }
            // Only tv1 remains, opening sales info with no extra argument.
            24 -> {
                iv_state.setImageResource(R.mipmap.ic_shouhouzhong)
                tv_state.text = "售后中"
                tv_state_content.visibility = View.GONE

                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)
                tv1.setOnClickListener {
                    jumpSalesInfo(this, orderBean)
                }
            }
            25, 26 -> {
                iv_state.setImageResource(R.mipmap.ic_shouhouzhong)
                tv_state.text = "售后完成"
                tv_state_content.visibility = View.GONE

                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv2.text = getString(R.string.after_sales)

                tv1.setOnClickListener {
                    jumpSalesInfo(this, orderBean)
                }
                tv2.setOnClickListener {
                    jumpAfterSales(this, orderBean)
                }
            }
            // Same single tv1 setup as state 24, with a different status text.
            27 -> {
                iv_state.setImageResource(R.mipmap.ic_shouhouzhong)
                tv_state.text = "将货品寄回"
                tv_state_content.visibility = View.GONE

                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE

                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)

                tv1.setOnClickListener {
                    jumpSalesInfo(this, orderBean)
                }
            }
            else -> {
                // Any state value without a branch above hides the bottom bar, the same as state
                // 10.
                ll_bottom_state.visibility = View.GONE
            }
        }

    }

    /**
     * Sends receipt with the stored user's id and token and orderBean's orderId. The server's msg
     * is toasted on every reply, and only statusCode 1 posts order_changed and finishes. The
     * parameter shadows the field, but every call here passes the field itself.
     */
    fun confirmOrder(orderBean: OrderBean) {
        request({
            val user = UserHelper.getAuthUser()
            val receipt =
                httpApi.receipt(user.userId, user.token, orderBean.orderId)
            showToast(this, receipt.msg)
            if (receipt.statusCode == 1) {
                LiveEventBus.get("order_changed", Boolean::class.java).post(true)
                finish()
            }
        })
    }

    /**
     * Refetches when BaseActivity reports a login change, through the same initData path.
     */
    override fun loginChange() {
        initData()
    }

    /**
     * Same steps as confirmOrder, calling deleteOrder instead. On statusCode 1, the order_changed
     * post also reaches this activity's own observer, which calls finish too.
     */
    fun deleteOrder(orderBean: OrderBean, position: Int) {

        request({
            val user = UserHelper.getAuthUser()
            val result =
                httpApi.deleteOrder(user.userId, user.token, orderBean.orderId)
            showToast(this, result.msg)
            if (result.statusCode == 1) {
                LiveEventBus.get("order_changed", Boolean::class.java).post(true)
                finish()
            }
        })
    }

    /**
     * Each fixed reason option cancels using its own on-screen text as the reason, so changing one
     * of those labels changes what the server receives. tv_qita switches to free-text input, and
     * tv_kaolu only closes the sheet.
     */
    fun showBottomDialog() {
        val bottomDialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_cancel_order, null)

        view.tv_quehuo.setOnClickListener {
            bottomDialog.dismiss()
            cancelOrder((it as TextView).text.toString())
        }

        view.tv_xianxia.setOnClickListener {
            cancelOrder((it as TextView).text.toString())
            bottomDialog.dismiss()
        }

        view.tv_youwu.setOnClickListener {
            bottomDialog.dismiss()
            cancelOrder((it as TextView).text.toString())
        }

        view.tv_wuhuo.setOnClickListener {
            bottomDialog.dismiss()
            cancelOrder((it as TextView).text.toString())
        }

        view.tv_qita.setOnClickListener {
            bottomDialog.dismiss()
            showInputDialog()
        }

        view.tv_kaolu.setOnClickListener {
            bottomDialog.dismiss()
        }

        bottomDialog.setContentView(view)
        // ADJUST_PAN moves the window instead of resizing it when the keyboard opens.
        // FLAG_DIM_BEHIND dims the activity behind the sheet.
        bottomDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        bottomDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        bottomDialog.show()
    }

    /**
     * Cancels the field orderBean with the given reason text. Unlike the other calls here, it
     * passes an explicit empty failure lambda as the second argument to request.
     */
    private fun cancelOrder(content: String) {
        request({
            val user = UserHelper.getAuthUser()
            val result = httpApi.cancellationOrder(
                user.userId,
                user.token,
                orderBean.orderId,
                content
            )
            showToast(this, result.msg)
            if (result.statusCode == 1) {
                LiveEventBus.get("order_changed", Boolean::class.java).post(true)
                finish()
            }
        }, { })
    }

    /**
     * Only toasts the server's msg. No state change, reload or event follows, whatever statusCode
     * the server returns.
     */
    fun remindDeliver() {
        request({
            val user = UserHelper.getAuthUser()
            val result =
                httpApi.remindDeliver(user.userId, user.token, orderBean.orderId)
            showToast(this, result.msg)
        })
    }

    /**
     * Same steps as remindDeliver but calls remindShipping. Only state 11 wires a button to it.
     */
    fun remindShipping() {
        request({
            val user = UserHelper.getAuthUser()
            val result =
                httpApi.remindShipping(user.userId, user.token, orderBean.orderId)
            showToast(this, result.msg)
        })
    }

    /**
     * The listener dismisses the dialog first, then cancels with the typed text passed through
     * unchanged as the reason. The tag "inputDialog" names the fragment in supportFragmentManager.
     */
    private fun showInputDialog() {
        val keyMapDailog = KeyMapDailog().also {

            it.sendBackListener = object : KeyMapDailog.SendBackListener {
                override fun sendBack(inputText: String) {
                    it.dismiss()
                    cancelOrder(inputText)
                }
            }
        }
        keyMapDailog.show(supportFragmentManager, "inputDialog")
    }
}
