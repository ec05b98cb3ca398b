/*
 * Builds one form for two after-sales requests, picked by the MSG1 extra: the buyer's application
 * and the seller's refusal. initView reads the OrderBean from MSG. For a refusal it hides the
 * goods-state and amount rows; for an application it prefills the amount with maxPrice. The bottom
 * sheets from showSheet fill receive and the reason. submit checks goods state, reason, amount and
 * description in that order, uploads the voucher images, calls the matching API, and on success
 * writes the new state into orderBean. It then posts order_changed and returns the bean to the
 * caller.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.ItemAdapter
import com.meldarel.youxuan.adapter.NineImageAdapter
import com.meldarel.youxuan.adapter.OnItemClickListener
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.ItemBean
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.model.oss.UploadHelper
import com.meldarel.youxuan.utils.GsonUtil
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.jumpOrderInfo
import com.meldarel.youxuan.utils.keepTwoDecimal
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.image.showVoucherSheet
import kotlinx.android.synthetic.main.activity_after_sales.*
import java.math.BigDecimal

/**
 * 售后: type 0 = the buyer applies for after-sales (applySale), type 1 = the seller refuses the
 * application whose cancelId the caller put on the order (cancelSale with the seller's reason).
 * The same pattern as RefundActivity.
 */
class AfterSalesActivity : BaseActivity() {

    /**
     * Read from the intent in initView; on success submit changes its state and hands this same
     * object back through setResult.
     */
    lateinit var orderBean: OrderBean
    /**
     * Every branch tests type == 1 or type != 1, so any value other than 1 is handled as an
     * application.
     */
    var type = 0
    /**
     * Holds the picked voucher images; submit uploads adapter.itemData in list order.
     */
    lateinit var adapter: NineImageAdapter

    /**
     * Sent as applySale's receive: 1 = the buyer has the goods and returns them, 0 = goods not
     * received (refund only). SellerSalesInfoActivity agrees at once only when receive == 1 (the
     * buyer then sends the goods back) and otherwise goes through AgreeAfterActivity, where the
     * seller may keep the freight. -1 = not chosen yet.
     */
    var receive = -1

    // Not shipped yet (refund refused / after-sales cancelled or refused before shipping): there
    // are no goods to return.
    private val notShipped get() = orderBean.state == 14 || orderBean.state == 20 || orderBean.state == 21

    // Refundable total: price plus shipping when present.
    var maxPrice = BigDecimal.ZERO

    override fun getLayoutId(): Int {
        return R.layout.activity_after_sales
    }

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        orderBean = intent.getSerializableExtra(MSG) as OrderBean
        type = intent.getIntExtra(MSG1, 0)
        toolbar.setNavigationOnClickListener { finish() }
        if (type == 1) {
            tv_title.text = "拒绝售后"
            tv_hint.visibility = View.GONE
            ll_receive.visibility = View.GONE
            v_receive_line.visibility = View.GONE
            ll_price.visibility = View.GONE
            tv_max_price.visibility = View.GONE
            tv_reason_title.text = "拒绝原因"
            tv_reason.hint = "请选择拒绝原因"
            et_content.hint = "请详细描述拒绝售后原因，不少于10个字"
        } else {
            tv_title.text = getString(R.string.after_sales)
            if (notShipped) {
                receive = 0
                ll_receive.visibility = View.GONE
                v_receive_line.visibility = View.GONE
            }
            // Example: price "100" with shippingPrice "8.5" gives maxPrice 108.5; an unparsable
            // price counts as zero, and a null or unparsable shipping price adds nothing.
            maxPrice = orderBean.price.toBigDecimalOrNull() ?: BigDecimal.ZERO
            orderBean.shippingPrice?.toBigDecimalOrNull()?.let { maxPrice = maxPrice.add(it) }
            tv_max_price.text = "最多可退￥${maxPrice.toPlainString()}"
            et_price.setText(maxPrice.toPlainString())
            et_price.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    keepTwoDecimal(et_price)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }
            })
        }
        initRecyclerView()
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                // The button only needs non-empty text; the ten-character minimum is checked later
                // in submit.
                bt_submit.isEnabled = length > 0
                tv_num.text = "$length/200"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        ll_receive.setOnClickListener {
            it.hideSoftInput()
            // The sheet position becomes receive: the first item gives 0 and the second gives 1,
            // the codes applySale is sent.
            showSheet("货物状态", listOf(ItemBean("未收到货（仅退款）"), ItemBean("已收到货（退货退款）"))) { position, content ->
                receive = position
                tv_receive.text = content
            }
        }
        ll_reason.setOnClickListener {
            it.hideSoftInput()
            // The sheet title follows tv_reason_title, which initView changed for a refusal; only
            // the picked text is kept and the position is ignored.
            showSheet(tv_reason_title.text.toString(), getReasonData()) { _, content ->
                tv_reason.text = content
            }
        }
        bt_submit.setOnClickListener {
            it.hideSoftInput()
            submit()
        }
    }

    private fun submit() {
        // A refusal skips this check because its goods-state row is hidden; an unshipped order
        // already has receive 0 from initView.
        if (type != 1 && receive < 0) {
            showToast("请选择货物状态")
            return
        }
        val reason = tv_reason.text.toString()
        if (reason.isEmpty()) {
            showToast(if (type == 1) "请选择拒绝原因" else "请选择售后原因")
            return
        }
        var price = ""
        if (type != 1) {
            price = et_price.text.toString().trim()
            val value = price.toBigDecimalOrNull()
            // Example: with maxPrice 108.5, "0" or "abc" stops here, "120" stops at the next
            // check, and "108.50" passes because BigDecimal comparison ignores scale.
            if (value == null || value.signum() <= 0) {
                showToast("请输入退款金额")
                return
            }
            if (value > maxPrice) {
                showToast("退款金额不能大于￥${maxPrice.toPlainString()}")
                return
            }
        }
        val content = et_content.text.toString()
        // Counts the untrimmed text, so spaces count toward the ten characters.
        if (content.length < 10) {
            showToast("补充说明不能小于10字")
            return
        }

        showProgressDialog(R.string.uploading)
        request({
            val bean = UserHelper.getAuthUser()
            // Vouchers are uploaded in list order; their object keys go as a JSON array, or null
            // when there are none.
            val urls = adapter.itemData.mapTo(arrayListOf()) {
                // Uploads run one after another inside mapTo, so urls keeps the images' order.
                UploadHelper.upload(it.path, it.mimeType).putObjectRequest.objectKey
            }
            val json = if (urls.size < 1) null else GsonUtil.gsonString(urls)

            val result = if (type == 1) {
                // A refusal targets orderBean.cancelId, the application being refused, not
                // orderId; goods state and amount are not sent.
                httpApi.cancelSale(bean.userId, bean.token, orderBean.cancelId, reason, content, json)
            } else {
                httpApi.applySale(bean.userId, bean.token, orderBean.orderId, receive, price, reason, content, json)
            }
            hideProgressDialog()
            showToast(result.msg)
            // On any other statusCode the screen stays open with the server's message, so the user
            // can edit and submit again.
            if (result.statusCode == 1) {
                // Refused: 19 -> 21, 15 -> 17. Applied: orders not yet shipped go to 19, shipped ones to 15.
                orderBean.state = when {
                    // Example: refusing a state-19 order gives 21, and every other state, not only
                    // 15, gives 17; applying on state 14, 20 or 21 gives 19, anything else 15.
                    type == 1 -> if (orderBean.state == 19) 21 else 17
                    notShipped -> 19
                    else -> 15
                }
                LiveEventBus.get("order_changed", Boolean::class.java).post(true)
                setResult(Activity.RESULT_OK, Intent().putExtra(MSG, orderBean))
                // Only an application opens the order details before finishing; a refusal just
                // returns to the caller.
                if (type != 1) jumpOrderInfo(this, orderBean)
                finish()
            }
        }, {
            hideProgressDialog()
        })
    }

    /**
     * Builds a new sheet on each call; onPick gets the tapped row's position and text after the
     * sheet is dismissed, while the close button dismisses without calling it.
     */
    private fun showSheet(title: String, list: List<ItemBean>, onPick: (Int, String) -> Unit) {
        val bottomDialog = BottomSheetDialog(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.item_recycler_view, null)
        contentView.findViewById<TextView>(R.id.tv_title).text = title
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.rvReason).apply {
            layoutManager = LinearLayoutManager(this@AfterSalesActivity)
        }
        val itemAdapter = ItemAdapter()
        recyclerView.adapter = itemAdapter
        itemAdapter.setList(list)
        contentView.findViewById<ImageButton>(R.id.ib_close).setOnClickListener {
            bottomDialog.dismiss()
        }
        itemAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as ItemBean
            bottomDialog.dismiss()
            onPick(position, bean.content)
        }
        bottomDialog.setContentView(contentView)
        bottomDialog.show()
    }

    private fun getReasonData(): List<ItemBean> {
        return if (type == 1) {
            listOf(
                ItemBean("商品无质量问题"),
                ItemBean("买家未按要求退回商品"),
                ItemBean("双方已协商一致"),
                ItemBean("其他")
            )
        } else {
            listOf(
                ItemBean("商品质量问题"),
                ItemBean("商品与描述不符"),
                ItemBean("少件/漏发"),
                ItemBean("商品破损"),
                ItemBean("未收到货"),
                ItemBean("其他")
            )
        }
    }

    /**
     * Three columns; tapping an image opens showVoucherSheet on the same adapter that submit later
     * reads for upload.
     */
    private fun initRecyclerView() {
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter = NineImageAdapter()
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                recyclerView.hideSoftInput()
                showVoucherSheet(this@AfterSalesActivity, adapter)
            }
        })
    }
}
