/*
 * initView unpacks the OrderBean passed under MSG, fills the header, derives goodsTotal once and
 * then hooks the increase, discount and freight fields so every edit redraws the payable total.
 * goodsAmount() and showTotal() read the three fields live through amount(), so the figure on
 * screen and the one submit() checks come from the same text. submit() validates the amounts,
 * sends them with the order id and, on statusCode 1, announces the change and closes.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.bumptech.glide.Glide
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.keepTwoDecimal
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_upload_order.*
import java.math.BigDecimal

/**
 * 去改价: the seller raises or discounts the goods amount and sets the freight of an unpaid order
 * (states 0, 11, 12) through shipping(). The amounts are sent as typed, an empty field as "0";
 * the order then costs goodsPrice × quantity + increase − discount + freight.
 * "order_changed" = false makes SellerOrderInfoActivity reload and the order lists refresh.
 */
class UploadOrderActivity : BaseActivity() {

    lateinit var orderBean: OrderBean

    // goodsPrice × quantity, the amount the changes apply to.
    var goodsTotal = BigDecimal.ZERO

    override fun getLayoutId(): Int = R.layout.activity_upload_order

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        // A missing extra, or one that is not an OrderBean, fails here at once, since the cast is
        // to a non-null type.
        orderBean = intent.getSerializableExtra(MSG) as OrderBean
        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = "修改价格"
        if (orderBean.state == 11) {
            tv_hint.text = "买家已提交订单，请确认运费，确认后买家即可付款"
        }

        Glide.with(this).load(orderBean.cover).into(iv_cover)
        tv_name.text = orderBean.body
        tv_norms.text = orderBean.goodsNorms
        tv_goods_price.text = "￥${orderBean.goodsPrice} × ${orderBean.quantity}"
        tv_order_id.text = orderBean.orderId
        // Example: goodsPrice "12.5" and quantity 3 give 37.5. A goodsPrice that does not parse
        // falls back to the order price, and if that fails too the base is 0.
        goodsTotal = orderBean.goodsPrice.toBigDecimalOrNull()?.multiply(BigDecimal(orderBean.quantity))
            ?: orderBean.price.toBigDecimalOrNull() ?: BigDecimal.ZERO
        tv_goods_total.text = "￥${goodsTotal.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}"
        // The freight is filled in before the watchers exist, so it triggers no recalculation; the
        // showTotal() call below picks it up.
        orderBean.shippingPrice?.let { et_shipping.setText(it) }

        listOf(et_increase, et_discount, et_shipping).forEach { watch(it) }
        showTotal()

        bt_submit.setOnClickListener {
            it.hideSoftInput()
            submit()
        }
    }

    private fun watch(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                keepTwoDecimal(editText)
                showTotal()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    // An empty or unfinished field ("", ".") counts as 0.
    private fun amount(editText: EditText): BigDecimal =
        editText.text.toString().trim().toBigDecimalOrNull() ?: BigDecimal.ZERO

    /**
     * Example: goodsTotal 37.5 with increase 5 and discount 10 gives 32.5.
     */
    private fun goodsAmount(): BigDecimal = goodsTotal.add(amount(et_increase)).subtract(amount(et_discount))

    private fun showTotal() {
        val total = goodsAmount().add(amount(et_shipping))
        // Rounding half-up to two places is for display only: 32.5 plus freight 8 shows as 40.50.
        tv_total.text = "实付金额：￥${total.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}"
    }

    private fun submit() {
        // For state 11 the freight must be typed, even as 0; other states accept an empty field
        // and send 0.
        if (orderBean.state == 11 && et_shipping.text.toString().trim().isEmpty()) {
            showToast("请输入运费")
            return
        }
        // Freight is left out of this check: goodsTotal 37.5 with discount 37.5 gives 0 and is
        // refused even when freight is set.
        if (goodsAmount().signum() <= 0) {
            showToast("优惠金额不能大于商品金额")
            return
        }
        // The amounts are fixed as plain strings before the request starts, so edits made while it
        // runs are not sent and no exponent form such as 1E+2 reaches the server.
        val increase = amount(et_increase).toPlainString()
        val discount = amount(et_discount).toPlainString()
        val shipping = amount(et_shipping).toPlainString()
        showProgressDialog()
        request({
            val user = UserHelper.getAuthUser()
            val result = httpApi.shipping(user.userId, user.token, orderBean.orderId, increase, discount, shipping)
            hideProgressDialog()
            showToast(result.msg)
            // On any other status the toast shows the server's message and the form stays open for
            // another try.
            if (result.statusCode == 1) {
                LiveEventBus.get("order_changed", Boolean::class.java).post(false)
                finish()
            }
        }, {
            hideProgressDialog()
        })
    }
}
