/*
 * Shows one order from the seller's side and lets the seller act on it. The screen takes an
 * OrderBean from the launching intent, builds a list with a header and a footer, and reloads the
 * order on every resume, on re-login, and whenever the order_changed event carries false.
 * setOrderData copies the fetched state into orderBean, and setOrderState maps that numeric state
 * to an icon, two texts and up to two buttons (tv1 and tv2). addStateViews appends timestamp rows,
 * and promptTime shows countdown hints. Confirm, delete and cancel each send a request with the
 * stored user id and token; on status code 1 they post true on order_changed and close the screen.
 */
package com.meldarel.youxuan.activity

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
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.SellerOrderInfoAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.bean.OrderInfoBean
import com.meldarel.youxuan.dialog.KeyMapDailog
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.converToDate
import com.meldarel.youxuan.utils.dateDiff
import com.meldarel.youxuan.utils.dp2px
import com.meldarel.youxuan.utils.jumpAfterSales
import com.meldarel.youxuan.utils.jumpConfirmDelivery
import com.meldarel.youxuan.utils.jumpGoodsReview
import com.meldarel.youxuan.utils.jumpSellerEvaluate
import com.meldarel.youxuan.utils.jumpSellerSalesInfo
import com.meldarel.youxuan.utils.jumpUploadOrder
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_seller_order_info.*
import kotlinx.android.synthetic.main.dialog_cancel_order.view.*
import java.util.Calendar

/**
 * 描述：卖家订单详情
 *
 */
class SellerOrderInfoActivity : BaseActivity(){

    /**
     * Footer of the order list, inflated and attached to the adapter in initView; being lateinit,
     * reading it before initView has run throws.
     */
    lateinit var footerView:View
    /**
     * Header of the order list, inflated in initView and added to the adapter before the footer.
     */
    lateinit var headView:View
    /**
     * Order handed in by the caller. initView fills it, setOrderData overwrites its state, and
     * every button handler in setOrderState passes this same object on to the next screen or
     * request.
     */
    lateinit var orderBean: OrderBean
    /**
     * List adapter created in initView; the header and footer views are added to it, not to the
     * RecyclerView directly.
     */
    lateinit var adapter: SellerOrderInfoAdapter

    override fun initView(savedInstanceState: Bundle?) {
        // The launching intent must carry an OrderBean under the MSG key; a missing or differently
        // typed extra makes this non-null cast throw before any view is set up.
        orderBean = intent.getSerializableExtra(MSG) as OrderBean
        // Gives ImmersionBar the v_status view for the status bar area, then init applies the
        // settings; this must run after the content layout exists because v_status comes from it.
        ImmersionBar.with(this).statusBarView(v_status).init()
        // The toolbar's navigation icon simply closes the screen; no result is returned to the
        // caller.
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_title.text = getString(R.string.order_info)

        // The adapter must exist before the header and footer can be added to it below.
        adapter = SellerOrderInfoAdapter()
        recyclerView.layoutManager= LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Inflated with a null parent, so the root layout attributes in item_order_info_header are
        // not applied from XML; the adapter decides how the header is laid out.
        headView = LayoutInflater.from(this).inflate(R.layout.item_order_info_header,null)
        adapter.addHeaderView(headView)

        // Same null-parent inflation for the footer, added after the header so the list reads
        // header, items, footer.
        footerView = LayoutInflater.from(this).inflate(R.layout.item_order_info_footer,null)
        adapter.addFooterView(footerView)
        // Tied to this activity's lifecycle, so events are only delivered while it is active.
        // Payload true closes the screen, false triggers a reload. confirmOrder, deleteOrder and
        // cancelOrder post true on this same key, so their success also reaches this observer.
        LiveEventBus.get("order_changed", Boolean::class.javaObjectType).observe(this, Observer { closed ->
            if (closed) {
                finish()
            } else {
                initData()
            }
        })


    }

    /**
     * Reloading here means the order is fetched on first show and again each time the screen comes
     * back to the front, for example after returning from the delivery or price screens opened by
     * the buttons.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }


    /**
     * Single refresh entry shared by onResume, the order_changed observer and loginChange;
     * changing how the screen loads only needs this one place.
     */
    private fun initData() {
       loadOrderInfo()
    }

    /**
     * 加载订单详情
     */
    private fun  loadOrderInfo(){
        // Hands the fetch to request with an empty second block, so this screen adds no handling
        // of its own when loading fails.
        request({ fetchAndShowOrderInfo() }, { })
    }

    /**
     *添加退款动态

     */
    private fun addRefundInfo(orderInfoBean: OrderInfoBean, llType: LinearLayout) {

        // Appends up to three label/value rows to llType: apply refund, refuse refund, cancel
        // refund. Each row appears only when its time field is neither null nor empty. Nothing is
        // removed first, so each call adds rows after whatever llType already holds.
        if(!orderInfoBean.applyRefundTime.isNullOrEmpty()){
            // Row container; a LinearLayout defaults to horizontal, so the label and the time sit
            // side by side.
            var llCommodity = LinearLayout(this)
            // The row itself takes the full width of llType and only the height it needs.
            var llCommodityParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            // Children of the row wrap their content.
            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvCommodity = TextView(this)
            tvCommodity.text = "申请退款"

            // The label gets color6 at 14sp; the time view below gets the same colour but keeps
            // the default text size.
            tvCommodity.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodity.textSize = 14f

            llCommodity.addView(tvCommodity, layoutParams)

            var tvCommodityPrice = TextView(this)
            tvCommodityPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodityPrice.text ="${orderInfoBean.applyRefundTime?:""}"
            // The 12dp gap, converted to pixels by dp2px, separates the time from its label.
            layoutParams.leftMargin = dp2px(12f)

            llCommodity.addView(tvCommodityPrice, layoutParams)
            // Each row is appended after the previous one, so the order of the if blocks is the
            // order seen on screen.
            llType.addView(llCommodity, llCommodityParams)
        }

        // Shows handleRefundTime under a fixed refuse-refund label; addStateViews picks the label
        // for the same field from refundState and state instead.
        if(!orderInfoBean.handleRefundTime.isNullOrEmpty()){
            var llCommodity = LinearLayout(this)
            var llCommodityParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvCommodity = TextView(this)
            tvCommodity.text = "拒绝退款"

            tvCommodity.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodity.textSize = 14f

            llCommodity.addView(tvCommodity, layoutParams)

            var tvCommodityPrice = TextView(this)
            tvCommodityPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodityPrice.text = "${orderInfoBean.handleRefundTime?:""}"
            layoutParams.leftMargin = dp2px(12f)

            llCommodity.addView(tvCommodityPrice, layoutParams)
            llType.addView(llCommodity, llCommodityParams)
        }
        // Here cancelTime is labelled as cancel refund, while addStateViews shows the same field
        // labelled as cancel time.
        if(!orderInfoBean.cancelTime.isNullOrEmpty()){
            var llCommodity = LinearLayout(this)
            var llCommodityParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvCommodity = TextView(this)
            tvCommodity.text = "取消退款"

            tvCommodity.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodity.textSize = 14f

            llCommodity.addView(tvCommodity, layoutParams)

            var tvCommodityPrice = TextView(this)
            tvCommodityPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodityPrice.text = "${orderInfoBean.cancelTime?:""}"
            layoutParams.leftMargin = dp2px(12f)

            llCommodity.addView(tvCommodityPrice, layoutParams)
            llType.addView(llCommodity, llCommodityParams)
        }
    }


    /**
     *添加订单状态动态
     */
    fun addStateViews(orderInfoBean: OrderInfoBean, ll_type: LinearLayout) {
        // Appends one label/value row per filled field, in this fixed order: update time, cancel
        // reason, cancel time, pay time, payment method, delivery time, refund applied, refund
        // handled, after-sale applied, after-sale handled, receipt time, send-back time,
        // cannot-send-back time. Empty or null fields add no row. ll_type is not cleared here.
        if(!orderInfoBean.updateTime.isNullOrEmpty()){
            var llUpdateTime = LinearLayout(this)
            var llUpdateTimeParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvUpdateTime = TextView(this)
            tvUpdateTime.text = "修改时间"
            tvUpdateTime.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvUpdateTime.textSize = 14f
            llUpdateTime.addView(tvUpdateTime, layoutParams)

            var tvUpdateTimePrice = TextView(this)
            tvUpdateTimePrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvUpdateTimePrice.text = "${orderInfoBean.updateTime?:""}"
            layoutParams.leftMargin = dp2px(12f)

            llUpdateTime.addView(tvUpdateTimePrice, layoutParams)
            ll_type.addView(llUpdateTime, llUpdateTimeParams)
        }
        // The reason row shows the raw reason text rather than a time.
        if(!orderInfoBean.reason.isNullOrEmpty()){
            var llReason= LinearLayout(this)
            var llCommodityParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvReason = TextView(this)
            tvReason.text = "取消原因"

            tvReason.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvReason.textSize = 14f

            llReason.addView(tvReason, layoutParams)

            var tvreasonPrice = TextView(this)
            tvreasonPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvreasonPrice.text = "${orderInfoBean.reason}"
            layoutParams.leftMargin = dp2px(12f)

            llReason.addView(tvreasonPrice, layoutParams)
            ll_type.addView(llReason, llCommodityParams)
        }

        // Cancel time row; the if guarantees cancelTime is non-empty, so the template prints it as
        // is.
        if(!orderInfoBean.cancelTime.isNullOrEmpty()){
            var llCommodity = LinearLayout(this)
            var llCommodityParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvCommodity = TextView(this)
            tvCommodity.text = "取消时间"
            tvCommodity.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodity.textSize = 14f

            llCommodity.addView(tvCommodity, layoutParams)

            var tvCommodityPrice = TextView(this)
            tvCommodityPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodityPrice.text = "${orderInfoBean.cancelTime}"
            layoutParams.leftMargin = dp2px(12f)

            llCommodity.addView(tvCommodityPrice, layoutParams)
            ll_type.addView(llCommodity, llCommodityParams)
        }
        // Pay time row, shown once payTime is filled.
        if(!orderInfoBean.payTime.isNullOrEmpty()){
            var llCommodity = LinearLayout(this)
            var llCommodityParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvCommodity = TextView(this)
            tvCommodity?.text = "支付时间"

            tvCommodity.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodity.textSize = 14f

            llCommodity.addView(tvCommodity, layoutParams)

            var tvCommodityPrice = TextView(this)
            tvCommodityPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodityPrice.text = "${orderInfoBean.payTime?:""}"
            layoutParams.leftMargin = dp2px(12f)

            llCommodity.addView(tvCommodityPrice, layoutParams)
            ll_type.addView(llCommodity, llCommodityParams)
        }
        // Payment method row, present whenever way has any non-empty value.
        if(!orderInfoBean.way.isNullOrEmpty()){
            var llCommodity = LinearLayout(this)
            var llCommodityParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvCommodity = TextView(this)
            tvCommodity?.text = "支付方式"

            tvCommodity.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodity.textSize = 14f

            llCommodity.addView(tvCommodity, layoutParams)

            var tvCommodityPrice = TextView(this)
            tvCommodityPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
            // The comparison is exact and case-sensitive. "AliPay" shows the Alipay label, and any
            // other non-empty value, even "alipay" or "ALIPAY", shows the WeChat Pay label.
            tvCommodityPrice.text =if(orderInfoBean.way.equals("AliPay")){
                "支付宝支付"
            }else{
                "微信支付"
            }
            layoutParams.leftMargin = dp2px(12f)

            llCommodity.addView(tvCommodityPrice, layoutParams)
            ll_type.addView(llCommodity, llCommodityParams)
        }
        // Delivery time row; the non-empty check lets deliverTime be assigned straight to the
        // TextView.
        if(!orderInfoBean.deliverTime.isNullOrEmpty()){
            var llCommodity = LinearLayout(this)
            var llCommodityParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvCommodity = TextView(this)
            tvCommodity?.text = "发货时间"
            tvCommodity.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodity.textSize = 14f

            llCommodity.addView(tvCommodity, layoutParams)

            var tvCommodityPrice = TextView(this)
            tvCommodityPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
           tvCommodityPrice.text =orderInfoBean.deliverTime
            layoutParams.leftMargin = dp2px(12f)

            llCommodity.addView(tvCommodityPrice, layoutParams)
            ll_type.addView(llCommodity, llCommodityParams)
        }

        // Refund application row, built the same way as the first row of addRefundInfo.
        if(!orderInfoBean.applyRefundTime.isNullOrEmpty()){
            var llCommodity = LinearLayout(this)
            var llCommodityParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvCommodity = TextView(this)
            tvCommodity?.text = "申请退款"

            tvCommodity.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodity.textSize = 14f
            llCommodity.addView(tvCommodity, layoutParams)

            var tvCommodityPrice = TextView(this)
            tvCommodityPrice.text = "申请退款"
            tvCommodityPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodityPrice.text ="${orderInfoBean.applyRefundTime?:""}"
            layoutParams.leftMargin = dp2px(12f)
            llCommodity.addView(tvCommodityPrice, layoutParams)
            ll_type.addView(llCommodity, llCommodityParams)
        }
        // Refund handling row; its label depends on refundState and state, while the value is
        // always handleRefundTime.
        if(!orderInfoBean.handleRefundTime.isNullOrEmpty()){
            var llCommodity = LinearLayout(this)
            var llCommodityParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvCommodity = TextView(this)
            // The first true branch wins, and refundState is checked before state. For example,
            // refundState 3 with state 9 gives the refuse label; refundState 0 with state 9 gives
            // the refund-passed label; no match at all falls back to the refuse label.
            when{
                orderInfoBean.refundState==2->{
                    tvCommodity?.text = "取消退款"
                }
                orderInfoBean.refundState==3->{
                    tvCommodity?.text = "拒绝退款"
                }
                orderInfoBean.refundState==4->{
                    tvCommodity?.text = "同意退款"
                }
                orderInfoBean.state==5 ||orderInfoBean.state==14->{
                    tvCommodity?.text = "拒绝退款"

                }
                orderInfoBean.state==9->{
                    tvCommodity?.text = "退款通过"

                }
                orderInfoBean.state==13||orderInfoBean.state==4->{
                    tvCommodity?.text = "取消退款"

                }
                else->{
                    tvCommodity?.text = "拒绝退款"


                }
            }
            tvCommodity.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodity.textSize = 14f
            llCommodity.addView(tvCommodity, layoutParams)
            var tvCommodityPrice = TextView(this)
            tvCommodityPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodityPrice.text = "${orderInfoBean.handleRefundTime?:""}"
            layoutParams.leftMargin = dp2px(12f)
            llCommodity.addView(tvCommodityPrice, layoutParams)
            ll_type.addView(llCommodity, llCommodityParams)
        }

        // After-sale application row, shown once applySaleTime is filled; the if already rules out
        // null.
        if(!orderInfoBean.applySaleTime.isNullOrEmpty()){
            var llCommodity = LinearLayout(this)
            var llCommodityParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvCommodity = TextView(this)
            tvCommodity?.text = "申请售后"

            tvCommodity.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodity.textSize = 14f
            llCommodity.addView(tvCommodity, layoutParams)

            var tvCommodityPrice = TextView(this)
            tvCommodityPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodityPrice.text = "${orderInfoBean.applySaleTime?:"2020-12-21"}"
            layoutParams.leftMargin = dp2px(12f)
            llCommodity.addView(tvCommodityPrice, layoutParams)
            ll_type.addView(llCommodity, llCommodityParams)
        }
        // After-sale handling row; label chosen from saleState first, then state.
        if(!orderInfoBean.handleSaleTime.isNullOrEmpty()){
            var llCommodity = LinearLayout(this)
            var llCommodityParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvCommodity = TextView(this)
            // Same precedence as the refund row. saleState 4 gives the agree label even when state
            // is 18; saleState 0 with state 16 gives the cancel label; state 18 or 22 gives the
            // completed label; anything unmatched gives the refuse label.
            when{
                orderInfoBean.saleState==2->{
                    tvCommodity?.text = "取消售后"
                }
                orderInfoBean.saleState==3->{
                    tvCommodity?.text = "拒绝售后"
                }
                orderInfoBean.saleState==4->{
                    tvCommodity?.text = "同意售后"
                }
                orderInfoBean.state==5 ||orderInfoBean.state==17->{
                    tvCommodity?.text = "拒绝售后"

                }
                orderInfoBean.state==16 ||orderInfoBean.state==20||orderInfoBean.state==21->{
                    tvCommodity?.text = "取消售后"

                }
                orderInfoBean.state==18 ||orderInfoBean.state==22->{
                    tvCommodity?.text = "完成售后"

                }
                else->{
                    tvCommodity?.text ="拒绝售后"


                }
            }
            tvCommodity.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodity.textSize = 14f

            llCommodity.addView(tvCommodity, layoutParams)

            var tvCommodityPrice = TextView(this)
            tvCommodityPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodityPrice.text = "${orderInfoBean.handleSaleTime?:"2020-12-21"}"
            layoutParams.leftMargin = dp2px(12f)

            llCommodity.addView(tvCommodityPrice, layoutParams)
            ll_type.addView(llCommodity, llCommodityParams)
        }
        // Receipt time row.
        if(!orderInfoBean.receiptTime.isNullOrEmpty()){
            var llCommodity = LinearLayout(this)
            var llCommodityParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            val layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            var tvCommodity = TextView(this)
            tvCommodity?.text = "收货时间"

            tvCommodity.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodity.textSize = 14f

            llCommodity.addView(tvCommodity, layoutParams)

            var tvCommodityPrice = TextView(this)
            tvCommodityPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
            tvCommodityPrice.text = "${orderInfoBean.receiptTime?:""}"
            layoutParams.leftMargin = dp2px(12f)

            llCommodity.addView(tvCommodityPrice, layoutParams)
            ll_type.addView(llCommodity, llCommodityParams)
        }
        // The last two rows reuse createStateView, which builds exactly the same row shape as the
        // inline blocks above.
        if(!orderInfoBean.sendTime.isNullOrEmpty()){
            createStateView("寄回时间",orderInfoBean?.sendTime,ll_type)
        }
        if(!orderInfoBean.noSendTime.isNullOrEmpty()){

            createStateView("无法寄回时间",orderInfoBean?.noSendTime,ll_type)

        }



    }

    /**
     * Builds one horizontal label/value row with color6 text and a 12dp gap, and appends it to
     * llType. stateTime may be null; assigning null to a TextView shows empty text, so the row
     * still appears with only its label.
     */
    private fun createStateView(stateName:String,stateTime:String?,llType:LinearLayout){
        var llCommodity = LinearLayout(this)
        var llCommodityParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        var tvCommodity = TextView(this)
        tvCommodity?.text = stateName
        tvCommodity.setTextColor(ContextCompat.getColor(this, R.color.color6))
        tvCommodity.textSize = 14f

        llCommodity.addView(tvCommodity, layoutParams)

        var tvCommodityPrice = TextView(this)
        tvCommodityPrice.setTextColor(ContextCompat.getColor(this, R.color.color6))
        tvCommodityPrice.text = stateTime
        layoutParams.leftMargin = dp2px(12f)

        llCommodity.addView(tvCommodityPrice, layoutParams)
        llType.addView(llCommodity, llCommodityParams)
    }

    /**
     * 设置订单状态数据
     */
    fun setOrderData(orderInfoBean: OrderInfoBean){
        // The state is copied into orderBean before setOrderState runs. Button handlers pass
        // orderBean to the next screen or request, so they see the freshly fetched state rather
        // than the one from the intent.
        orderBean.state = orderInfoBean.state
        setOrderState(orderInfoBean)
    }

    /**
     * 设置倒计时提示
     *
     */
    fun promptTime(orderInfoBean: OrderInfoBean){
        // Picks a start time and a day count by state, then writes how long is left until an
        // automatic action into tv_hint_time. States 4, 16 and 17 count 10 days from delivery; 11
        // and 0 count 3 days from creation; 8 counts 3 days from the refund application. No branch
        // hides tv_hint_time, so a hint shown once stays visible on later refreshes.
        when{
            orderInfoBean.state==4||orderInfoBean.state==16 ||orderInfoBean.state==17->{

                // No hint is shown when deliverTime is empty, because there is no start point to
                // count from.
                if(!orderInfoBean.deliverTime.isNullOrEmpty()){
                    // The stored time must match yyyy-MM-dd HH:mm:ss for converToDate to parse it.
                    var date = converToDate(orderInfoBean.deliverTime,"yyyy-MM-dd HH:mm:ss")
                    val calendar: Calendar = Calendar.getInstance() //得到日历
                    calendar.setTime(date)//把订单时间赋给日历
                    // Adds days through DAY_OF_MONTH and relies on Calendar's default lenient mode
                    // to carry over. Day 25 plus 10 becomes day 35, which lands on the 5th of the
                    // next month after a 30-day month; the time of day is unchanged.
                    calendar.set(
                        Calendar.DAY_OF_MONTH,
                        calendar.get(Calendar.DAY_OF_MONTH) + 10
                    )//设置为10天后
                    // dateDiff turns the deadline into the leading text of the hint, and the fixed
                    // suffix says receipt is confirmed automatically after it.
                    var dateStr=dateDiff(calendar.time)
                    logd(TAG, "dataStr==$dateStr")

                    tv_hint_time.text = "$dateStr"+"后自动确认收货"
                    tv_hint_time.visibility = View.VISIBLE
                }


            }
            // Unpaid or pending states: the countdown starts from createTime and ends in automatic
            // cancellation.
            orderInfoBean.state==11||orderInfoBean.state==0->{

                if(!orderInfoBean.createTime.isNullOrEmpty()){
                    var date = converToDate(orderInfoBean.createTime,"yyyy-MM-dd HH:mm:ss")
                    // date is nullable here, as the safe call shows; the log prints null when
                    // parsing yields no date.
                    logd(TAG, "converToDate"+date?.time.toString())

                    val calendar: Calendar = Calendar.getInstance() //得到日历
                    calendar.setTime(date)//把订单时间赋给日历
                    // Same lenient carry-over with 3 days: day 30 of a 31-day month plus 3 becomes
                    // day 33, which is the 2nd of the following month.
                    calendar.set(
                        Calendar.DAY_OF_MONTH,
                        calendar.get(Calendar.DAY_OF_MONTH) + 3
                    )//设置为3天后
                    logd(TAG, "dataStr==Time"+calendar.time.time.toString())

                    var dateStr=dateDiff(calendar.time)
                    logd(TAG, "dataStr==$dateStr")

                    // The suffix tells the seller the order is cancelled automatically once the
                    // countdown ends.
                    tv_hint_time.text = "$dateStr"+"后自动取消该订单"
                    tv_hint_time.visibility = View.VISIBLE
                }



            }
            orderInfoBean.state==15||orderInfoBean.state==19->{
                orderInfoBean.applySaleTime?.length

            }
            // Refund-pending state: 3 days from applyRefundTime, after which the hint says the
            // refund completes automatically.
            orderInfoBean.state==8->{
                if(!orderInfoBean.applyRefundTime.isNullOrEmpty()){
                    var date = converToDate(orderInfoBean.applyRefundTime,"yyyy-MM-dd HH:mm:ss")
                    val calendar: Calendar = Calendar.getInstance() //得到日历
                    calendar.setTime(date)//把订单时间赋给日历
                    calendar.set(
                        Calendar.DAY_OF_MONTH,
                        calendar.get(Calendar.DAY_OF_MONTH) + 3
                    )//设置为3天后
                        var dateStr=dateDiff(calendar.time)
                    logd(TAG, "dataStr==$dateStr")

                    tv_hint_time.text = "$dateStr"+"后自动完成退款"
                    tv_hint_time.visibility = View.VISIBLE
                }


            }

        }

    }




    /**
     * 设置订单状态
     *
     */
    private fun setOrderState(orderInfoBean: OrderInfoBean) {
        // Maps orderInfoBean.state to the icon iv_state, the heading tv_state, the detail
        // tv_state_content and the buttons tv1 and tv2. The same views are reused on every
        // refresh, and each branch sets only some of their properties. Anything a branch leaves
        // alone keeps its value from the layout or from an earlier call; for example, a button
        // hidden under one state stays hidden until a branch sets it VISIBLE. Unlisted states hide
        // the whole bottom bar, and state 10 changes nothing.
        when(orderInfoBean.state){
            //交易成功
            5-> {
                iv_state.setImageResource(R.mipmap.ic_jiaoyichenggong)
                tv_state.text = "交易成功"
                tv1.visibility=View.VISIBLE
                // The second button appears only when the order carries comment content.
                tv2.visibility=if (orderBean.commentContent==null) View.GONE else View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.delete_order)
                // Delete goes through a listener object constructed with this activity.
                tv1.setOnClickListener(SellerSuccessfulOrderDeleteClickListener(this))
              // Plain let runs even when comment is null. Only comment 1 shows the
              // waiting-for-review text; null or any other value shows the already-reviewed text.
              orderBean.comment.let {
                  if(it==1){
                      tv_state_content.text = "买家已确认收货，等待买家评价"
                  }else{
                      tv_state_content.text = "买家已确认收货，买家已评价"
                  }
              }

                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))
                // The safe call skips a null comment, leaving tv2 with whatever text it had.
                // Comment 3 shows the view-review label; any other value shows the reply label.
                orderBean.comment?.let {
                    if(it==3){
                        tv2.text = "查看评价"
                    }else{
                        tv2.text = "回复评价"
                    }
                }

                // The target is decided at click time from the current comment: 3 opens the goods
                // review page for goodsId converted to Int, and anything else, including null,
                // opens the seller evaluation screen for the whole order.
                tv2.setOnClickListener {
                    orderBean.comment?.let {
                        if(it==3){
                            jumpGoodsReview(this, orderBean.goodsId.toInt())
                        }else{
                            jumpSellerEvaluate(this, orderBean)
                        }
                    }

                }

            }
            //待发货
            1 ->{
                iv_state.setImageResource(R.mipmap.ic_daifahuo)
                tv_state.text = getString(R.string.pending)
                tv_state_content.text = "买家已付款，请及时发货"
                // Only tv1 is used, as the go-ship button opening the delivery confirmation
                // screen; its visibility comes from the layout or an earlier call.
                tv2.visibility = View.GONE
                tv1.text = "去发货"
                tv1.setOnClickListener {
                    jumpConfirmDelivery(this, orderBean)
                }
            }
            //待支付
            0,12->{
                iv_state.setImageResource(R.mipmap.ic_daizhifu)
                tv_state.text ="待付款"
                tv_state_content.text ="等待买家付款"

                // tv2 is styled and given the change-price handler but then set GONE, so in states
                // 0 and 12 only tv1, which opens the cancel reason sheet, can be tapped.
                tv1.text = getString(R.string.cancel_order)
                tv2.setBackgroundResource(R.drawable.shape_confirm_bg)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv2.text ="去改价"
                tv2.visibility =View.GONE

                tv1.setOnClickListener { showBottomDialog()  }
                tv2.setOnClickListener { jumpUploadOrder(this, orderBean) }
            }
            //待收货
            4->{
                // Here the detail line holds the shipped text and the heading holds the
                // waiting-for-receipt text.
                iv_state.setImageResource(R.mipmap.ic_daishouhuo)
                tv_state_content.text ="已发货"
                tv_state.text ="等待买家确认收货"
                // Both buttons are GONE in this state, so the confirm-receipt and after-sales
                // handlers attached below cannot be tapped until a later state shows the views
                // again.
                tv1.visibility = View.GONE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = "确认收货"
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv2.text =getString(R.string.after_sales)
                tv1.setOnClickListener {
                    confirmOrder(orderBean)
                }
                tv2.setOnClickListener { jumpAfterSales(this, orderBean) }
            }
            //已取消
            3,7 ->{
              iv_state.setImageResource(R.mipmap.ic_yiquxiao)
                tv_state_content.text = "订单已取消"
                tv_state.text = "已取消"
                // The detail text is assigned above but hidden here, so cancelled orders show only
                // the heading.
                tv_state_content.visibility = View.GONE
                tv1.text = getString(R.string.delete_order)
                tv2.visibility = View.GONE
                // Delete for cancelled orders uses its own listener type, also given this
                // activity.
                tv1.setOnClickListener(SellerCancelledOrderDeleteClickListener(this))
            }
            //退款中
            8->{
            iv_state.setImageResource(R.mipmap.ic_tuikuanzhong)
            tv_state_content.text ="买家已申请退款，请及时处理"
            tv_state.text ="退款待处理"
            tv_state_content.visibility = View.GONE
            tv1.visibility =View.VISIBLE
            tv2.visibility =View.GONE
            tv1.setBackgroundResource(R.drawable.shape_cancel_order)
            tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
            // tv1 opens the sales info screen with the refund_info string as the title argument;
            // states 9, 13 and 14 pass the same argument.
            tv1.text =getString(R.string.returns_sales)
            tv1.setOnClickListener {
                jumpSellerSalesInfo(this, orderBean,getString(R.string.refund_info))
            }
        }
            //已退款
            9->{
            // Same single button as the refund-pending state, with the refunded icon and texts.
            iv_state.setImageResource(R.mipmap.ic_yituikuan)
            tv_state_content.text ="买家已退款交易关闭"
            tv_state.text ="已退款"
            tv1.visibility=View.VISIBLE
            tv2.visibility=View.GONE
            tv1.setBackgroundResource(R.drawable.shape_cancel_order)
            tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
            tv1.text = getString(R.string.returns_sales)

            tv1.setOnClickListener {
                jumpSellerSalesInfo(this, orderBean,getString(R.string.refund_info))
            }

        }
            10->{

        }
            11->{
            // Unlike states 0 and 12, this branch makes tv2 visible, so the seller can open the
            // change-price screen with orderBean as well as cancel.
            tv2.visibility = View.VISIBLE
            iv_state.setImageResource(R.mipmap.ic_daizhifu)
            tv_state.text = getString(R.string.backlog)
            tv_state_content.text = "请修改运杂费金额后，再确认订单"
            tv1.text = getString(R.string.cancel_order)
            tv2.setBackgroundResource(R.drawable.shape_confirm_bg)
            tv2.setTextColor(ContextCompat.getColor(this, R.color.white))
            tv2.text ="去改价"
            tv1.setOnClickListener { showBottomDialog()  }
            tv2.setOnClickListener { jumpUploadOrder(this, orderBean) }
        }
            13->{
                // Shares the pending-delivery icon and heading with state 1; tv1 opens refund info
                // and tv2 opens delivery confirmation.
                iv_state.setImageResource(R.mipmap.ic_daifahuo)
                tv_state.text = getString(R.string.pending)
                tv_state_content.text = "买家已取消，等待卖家发货"
                tv2.visibility=View.VISIBLE
                tv2.setBackgroundResource(R.drawable.shape_confirm_bg)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.white))
                tv2.text ="去发货"
                tv1.text = getString(R.string.refund_info)
                tv1.setOnClickListener {
                    jumpSellerSalesInfo(this, orderBean,getString(R.string.refund_info))
                }
                tv2.setOnClickListener { jumpConfirmDelivery(this, orderBean) }
            }
            //售前退款已拒绝
            14->{
             iv_state.setImageResource(R.mipmap.ic_daifahuo)
               tv_state.text = "待发货"
                tv_state_content.text = "已拒绝退款，请及时发货"
            // Only the background of tv2 is changed here; its text colour and visibility come from
            // the layout or an earlier state.
            tv2.setBackgroundResource(R.drawable.shape_cancel_bg)
                tv1.text = getString(R.string.refund_info)
                tv1.setOnClickListener {
                    jumpSellerSalesInfo(this, orderBean,getString(R.string.refund_info))
                }
                tv2.text ="去发货"
                tv2.setOnClickListener { jumpConfirmDelivery(this, orderBean) }
            }
            18,22->{
                // After-sale completed. tv2 is given the after-sales text and handler but stays
                // GONE, so only the sales info button is reachable.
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
                // Calls jumpSellerSalesInfo without the refund_info title argument that the refund
                // states pass.
                tv1.setOnClickListener { jumpSellerSalesInfo(this, orderBean) }
                tv2.setOnClickListener { jumpAfterSales(this, orderBean) }

            }
            16,20->{
                // tv2 is hidden and only the sales info button remains.
                iv_state.setImageResource(R.mipmap.ic_daifahuo)
                tv_state.text = getString(R.string.pending)
                tv_state_content.text = "买家已取消售后，等待买家收货"
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)
                tv1.setOnClickListener { jumpSellerSalesInfo(this, orderBean) }
            }
            17->{
                // Refused after-sale while waiting for receipt: tv2 is configured for after-sales
                // but left GONE.
                iv_state.setImageResource(R.mipmap.ic_shouhouzhong)
                tv_state.text = "待收货"
                tv_state_content.text = "已拒绝售后，等待买家确认收货"
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv2.text = getString(R.string.after_sales)
                tv1.setOnClickListener { jumpSellerSalesInfo(this, orderBean) }
                tv2.setOnClickListener { jumpAfterSales(this, orderBean) }
            }
            //售后中
            15,19->{
                // After-sale in progress shows only the heading and the sales info button;
                // promptTime shows no countdown for 15 and 19.
                iv_state.setImageResource(R.mipmap.ic_shouhouzhong)
                tv_state.text = "售后中待处理"
                tv_state_content.visibility = View.GONE
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)
                tv1.setOnClickListener { jumpSellerSalesInfo(this, orderBean) }
            }
            21->{
                // Refused after-sale before shipping: the detail asks the seller to ship, but the
                // only button shown opens sales info.
                iv_state.setImageResource(R.mipmap.ic_daifahuo)
                tv_state.text = getString(R.string.pending)
                tv_state_content.text = "已拒绝售后，请及时发货"
                tv1.visibility=View.VISIBLE
                tv2.visibility=View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)
                tv1.setOnClickListener { jumpSellerSalesInfo(this, orderBean) }
            }
            24->{
                // Waiting for the goods to be sent back; detail hidden and only the sales info
                // button is shown.
                iv_state.setImageResource(R.mipmap.ic_shouhouzhong)
                tv_state.text = "待货品寄回"
                tv_state_content.visibility = View.GONE
                tv1.visibility=View.VISIBLE
                tv2.visibility=View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)
                tv1.setOnClickListener { jumpSellerSalesInfo(this, orderBean) }
            }
            //交易成功
            23->{
                // Mirrors state 5 except for the delete listener type and comment handling. Here
                // every comment check uses plain let, so a null comment still sets tv2 to the
                // reply label and opens the evaluation screen.
                iv_state.setImageResource(R.mipmap.ic_jiaoyichenggong)
                tv_state.text = "交易成功"
                tv1.visibility=View.VISIBLE
                tv2.visibility=if (orderBean.commentContent==null) View.GONE else View.VISIBLE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.delete_order)
                tv1.setOnClickListener(SellerCompletedOrderDeleteClickListener(this))
                orderBean.comment.let {
                    if(it==1){
                        tv_state_content.text = "买家已确认收货，等待买家评价"
                    }else{
                        tv_state_content.text = "买家已确认收货，买家已评价"
                    }
                }
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))

                orderBean.comment.let {
                    if(it==3){
                        tv2.text = "查看评价"
                    }else{
                        tv2.text = "回复评价"
                    }
                }


                tv2.setOnClickListener {
                    orderBean.comment.let {
                        if(it==3){
                            jumpGoodsReview(this, orderBean.goodsId.toInt())
                        }else{
                            jumpSellerEvaluate(this, orderBean)

                        }
                    }


                }

            }
            25,26->{
                // Same layout as the 18 and 22 after-sale completed branch.
                iv_state.setImageResource(R.mipmap.ic_shouhouzhong)
                tv_state.text = "售后完成"
                tv_state_content.visibility = View.GONE
                tv1.visibility=View.VISIBLE
                tv2.visibility=View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)
                tv2.setBackgroundResource(R.drawable.shape_cancel_order)
                tv2.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv2.text = getString(R.string.after_sales)
                tv1.setOnClickListener { jumpSellerSalesInfo(this, orderBean) }
                tv2.setOnClickListener { jumpAfterSales(this, orderBean) }
            }
            27->{
                // Same layout as the 15 and 19 in-progress branch.
                iv_state.setImageResource(R.mipmap.ic_shouhouzhong)
                tv_state.text = "售后中待处理"
                tv_state_content.visibility = View.GONE
                tv1.visibility = View.VISIBLE
                tv2.visibility = View.GONE
                tv1.setBackgroundResource(R.drawable.shape_cancel_order)
                tv1.setTextColor(ContextCompat.getColor(this, R.color.color3))
                tv1.text = getString(R.string.sales_info)
                tv1.setOnClickListener { jumpSellerSalesInfo(this, orderBean) }

            }
            else->{
                // No branch ever sets ll_bottom_state back to VISIBLE, so once an unlisted state
                // hides it, it stays hidden for the life of this screen.
                ll_bottom_state.visibility = View.GONE
            }
        }


    }

    /**
     * Confirms receipt for the given order with the current user's id and token. The server
     * message is shown whatever the outcome; only status code 1 posts order_changed and closes the
     * screen, and any other code leaves it open.
     */
    fun confirmOrder(orderBean: OrderBean){
        request({
            val userBean = UserHelper.getAuthUser()
            val data =httpApi.receipt(userBean.userId,userBean.token,orderBean.orderId)
            showToast(data.msg)
            if(data.statusCode==1){
                // This screen's own observer also receives true and finishes, and any other
                // observer of the key is notified as well.
                LiveEventBus.get("order_changed", Boolean::class.javaObjectType).post(true)
                finish()

            }
        })
    }

    /**
     * 重新登录
     */
    override  fun loginChange(){
        // After logging in again, the order is fetched with the new user's id and token.
        initData()

    }

    /**
     * Same request-then-close pattern as confirmOrder, calling the delete endpoint for the given
     * order.
     */
    fun deleteOrder(orderBean: OrderBean,position: Int=0){
        request({
            val userBean = UserHelper.getAuthUser()
            val data =httpApi.deleteOrder(userBean.userId,userBean.token,orderBean.orderId)
            showToast(data.msg)
            if(data.statusCode==1){
                LiveEventBus.get("order_changed", Boolean::class.javaObjectType).post(true)
                finish()
            }
        })
    }

    /**
     * Supplies the layout whose views the synthetic imports such as tv1, tv_state and recyclerView
     * refer to.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_seller_order_info
    }

    /**
     * Opens a bottom sheet of cancel reasons. Four preset entries send their own displayed label
     * as the reason, tv_qita switches to a free-text dialog, and tv_kaolu only closes the sheet.
     * The sheet is dismissed on every choice.
     */
    fun showBottomDialog(){
     val bottomDialog = BottomSheetDialog(this)
     val contentView: View =
         LayoutInflater.from(this).inflate(R.layout.dialog_cancel_order, null)
     //取消订单
     contentView.tv_quehuo.setOnClickListener {
         // The reason sent is the tapped view's current text, so rewording an entry in
         // dialog_cancel_order changes what the server receives.
         val textView = it as TextView
         bottomDialog.dismiss()
         cancelOrder(textView.text.toString())
     }
     contentView.tv_xianxia.setOnClickListener {
         val textView = it as TextView
         cancelOrder(textView.text.toString())
         bottomDialog.dismiss()
     }
     contentView.tv_youwu.setOnClickListener {
         bottomDialog.dismiss()
         val textView = it as TextView
         cancelOrder(textView.text.toString())
     }
     contentView.tv_wuhuo.setOnClickListener {
         bottomDialog.dismiss()
         val textView = it as TextView
         cancelOrder(textView.text.toString())
     }
     contentView.tv_qita.setOnClickListener {
         bottomDialog.dismiss()
         showInputDialog()
     }
     contentView.tv_kaolu.setOnClickListener { bottomDialog.dismiss() }
     bottomDialog.setContentView(contentView)
     // ADJUST_PAN keeps the sheet from being resized when a keyboard appears, and FLAG_DIM_BEHIND
     // darkens the screen behind it.
     bottomDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
     bottomDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
     bottomDialog.show()

 }
    /**
     * Sends the cancel request for the order held in orderBean, not one passed in, with content as
     * the reason. On status code 1 it posts order_changed and closes; otherwise only the server
     * message is shown, since the failure block is empty.
     */
    private fun cancelOrder(content:String){
        request({

            val userBean = UserHelper.getAuthUser()
            val data = httpApi.cancellationOrder(
                userBean.userId,
                userBean.token,
                orderBean.orderId,
                content
            )
            showToast(data.msg)
            if(data.statusCode==1){
                LiveEventBus.get("order_changed", Boolean::class.javaObjectType).post(true)
                finish()

            }

        }, { })
    }

    private fun showInputDialog() {
        // The free-text dialog is shown through the fragment manager under the tag inputDialog;
        // its listener must be set before the user can send.
        val inputDialog = KeyMapDailog()
        inputDialog.sendBackListener=object:KeyMapDailog.SendBackListener{
            // This listener forwards the typed text to cancelOrder unchanged and adds no length or
            // emptiness check of its own.
            override fun sendBack( inputText: String) {
                inputDialog.dismiss()
                cancelOrder(inputText)
            }
        }
        inputDialog?.show(supportFragmentManager, "inputDialog")
    }




}
