/*
 * Lets a user request a refund on an order, or lets the other side refuse one, depending on an
 * integer passed with the order in the launching intent. initView reads that mode and the
 * OrderBean, adjusts labels, and wires the reason picker, text counter, image grid and submit
 * button. On submit it uploads the chosen images, sends their object keys with the reason and
 * description to one of two endpoints, then broadcasts order-change events and opens an order
 * detail screen. The type field, set once in initView, decides the texts, reason list and
 * endpoint.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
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
import com.meldarel.youxuan.utils.add
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.jumpOrderInfo
import com.meldarel.youxuan.utils.jumpSellerOrderInfo
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.image.showVoucherSheet
import kotlinx.android.synthetic.main.activity_refund.*
import java.math.BigDecimal

class RefundActivity : BaseActivity() {

    /**
     * Read from the intent in initView; both endpoints and the price line depend on it, and its
     * state is overwritten on success before it is passed on.
     */
    lateinit var orderBean: OrderBean
    /**
     * 0 means applying for a refund through applyRefund; any other value uses cancelRefund with
     * cancelId. Only the value 1 hides tv_hint and swaps in the shorter reason list.
     */
    var type = 0
    /**
     * Holds the attached images; initRecyclerView assigns it, and the submit block reads its
     * itemData to build the upload list.
     */
    lateinit var adapter: NineImageAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_refund
    }

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        orderBean = intent.getSerializableExtra(MSG) as OrderBean
        type = intent.getIntExtra(MSG1, 0)
        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = if (type == 0) getString(R.string.refund) else "拒绝退款"
        tv_hint.visibility = if (type == 1) View.GONE else View.VISIBLE
        if (type != 0) {
            tv_tuikuan.text = "拒绝退款"
            et_content.hint = "请详细描述拒绝退款原因，不少于10个字"
        }
        initRecyclerView()
        // The counter shows the current length out of 200, e.g. typing "abc" gives "3/200". Any
        // non-empty text enables the button, so 5 characters enable it but a click still stops at
        // the 10-character check.
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (null == s) {
                    bt_submit.isEnabled = false
                } else {
                    if (s.isEmpty()) {
                        bt_submit.isEnabled = false
                        tv_num.text = "0/200"
                    } else {
                        bt_submit.isEnabled = true
                        tv_num.text = "${s.toString().length}/200"
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // With a shipping price, the label shows orderBean.price combined with shippingPrice
        // through add; with null or empty shipping, it shows price alone.
        val shippingPrice = orderBean.shippingPrice
        if (!shippingPrice.isNullOrEmpty()) {
            tv_price.text = "￥${add(
                BigDecimal(orderBean.price),
                BigDecimal(orderBean.shippingPrice)
            ).toString()}"
        } else {
            tv_price.text = "￥${orderBean.price}"
        }

        ll_reason.setOnClickListener {
            it.hideSoftInput()
            showReason()
        }
        bt_submit.setOnClickListener {
            it.hideSoftInput()
            // Filled only by picking an item in showReason, so an empty label means no reason was
            // chosen yet.
            val reason = tv_reason.text.toString() // 退款原因
            if (reason.isEmpty()) {
                showToast("请选择退款原因")
                return@setOnClickListener
            }
            val content = et_content.text.toString() // 退款说明
            if (content.length < 10) {
                showToast("补充说明不能小于10字")
                return@setOnClickListener
            }

            showProgressDialog(R.string.uploading)
            // The second block only hides the progress dialog, so the first must hide it on each
            // of its own exits.
            request({
                val user = UserHelper.getAuthUser()

                // 上传图片
                val list = adapter.itemData
                // Images upload one after another inside the request block, and each uploaded
                // object key is kept in the grid's order.
                val urls = list.mapTo(arrayListOf()) {
                    UploadHelper.upload(it.path, it.mimeType).putObjectRequest.objectKey
                }
                // With no images, null is sent instead of an empty JSON array.
                val json = if (urls.size < 1) null else GsonUtil.gsonString(urls)

                if (type != 0) {
                    val result = httpApi.cancelRefund(
                        user.userId,
                        user.token,
                        orderBean.cancelId,
                        reason,
                        content,
                        json
                    )
                    hideProgressDialog()
                    showToast(result.msg)
                    if (result.statusCode == 1) {
                        // Set before the events and the jump so the screen that is opened gets the
                        // order with its updated state.
                        orderBean.state = 8
                        LiveEventBus.get("order_changed", Boolean::class.java).post(true)
                        // closes SellerSalesInfoActivity, which would go on offering this refused refund
                        LiveEventBus.get("order_info_changed", Boolean::class.java).post(true)
                        // The refusing side goes to the seller order screen; the applicant path
                        // below goes to jumpOrderInfo instead.
                        jumpSellerOrderInfo(this, orderBean)
                        finish()
                    }
                } else {
                    val result = httpApi.applyRefund(
                        user.userId,
                        user.token,
                        orderBean.orderId,
                        reason,
                        content,
                        json
                    )
                    hideProgressDialog()
                    showToast(result.msg)
                    if (result.statusCode == 1) {
                        orderBean.state = 8
                        LiveEventBus.get("order_changed", Boolean::class.java).post(true)
                        jumpOrderInfo(this, orderBean)
                        finish()
                    }
                }
            }, {
                hideProgressDialog()
            })
        }

    }

    private fun showReason() {
        // A new dialog and adapter are built on every tap, so the list always matches the current
        // type.
        val bottomDialog = BottomSheetDialog(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.item_recycler_view, null)
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.rvReason).apply {
            layoutManager = LinearLayoutManager(this@RefundActivity)
        }
        val itemAdapter = ItemAdapter()
        recyclerView.adapter = itemAdapter
        val list = getReasonData()
        itemAdapter.setList(list) // 赋值

        contentView.findViewById<ImageButton>(R.id.ib_close).setOnClickListener {
            bottomDialog.dismiss()
        }

        // Picking a reason closes the sheet and writes the text into tv_reason, where the submit
        // check reads it.
        itemAdapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as ItemBean

            bottomDialog.dismiss()
            tv_reason.text = bean.content
        }

        bottomDialog.setContentView(contentView)
        bottomDialog.show()
    }

    private fun getReasonData(): List<ItemBean> {
        // Value 1 offers two refusal reasons; every other value, including 0, gets the five
        // applicant reasons.
        if (type == 1) {
            return listOf(
                ItemBean("已发货"),
                ItemBean("双方已协商一致")
            )
        } else {
            return listOf(
                ItemBean("不想要了"),
                ItemBean("一直未发货"),
                ItemBean("卖家无响应"),
                ItemBean("卖家无货"),
                ItemBean("其他")
            )
        }
    }

    private fun initRecyclerView() {
        // Lays images out three per row.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        // Must run before submit can read adapter.itemData, since the lateinit field is unset
        // until here; initView calls this before wiring the submit button.
        adapter = NineImageAdapter()
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                recyclerView.hideSoftInput()
                // Tapping any grid cell opens the voucher sheet on the same adapter, which
                // presumably adds or changes the images sent on submit.
                showVoucherSheet(this@RefundActivity, adapter)
            }
        })
    }

}
