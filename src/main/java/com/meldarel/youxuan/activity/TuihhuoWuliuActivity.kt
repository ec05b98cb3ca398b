/*
 * Lets the user record the return shipment for a cancelled order. It shows the order id from the
 * OrderBean passed under MSG and collects a courier company and a tracking number. It submits
 * them, with the order's cancelId, through httpApi.sendBack. The company can be typed, or picked
 * from a bottom sheet built from the keys of wuliu, and a picked name overrides the typed one.
 * When the status code is 1, it posts true on the order_changed and order_info_changed
 * LiveEventBus channels, sets RESULT_OK and finishes. A touch outside the focused input hides the
 * soft keyboard.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.isShouldHideInput
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.wuliu
import com.meldarel.youxuan.utils.UserHelper
import kotlinx.android.synthetic.main.activity_confirm_delivery.*

class TuihhuoWuliuActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        showDark(this)
        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = "确认退货"
        // The caller must pass an OrderBean as a Serializable extra under MSG, because a missing
        // extra makes this non-null cast throw when the screen opens.
        val orderBean = intent.getSerializableExtra(MSG) as OrderBean
        tv_order_id.text = orderBean.orderId
        // Any edit in either field runs changeEnabled, which enables the confirm button.
        et_company.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeEnabled()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        et_company_id.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeEnabled()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
        bt_confirm.text = "确认退货"
        bt_confirm.setOnClickListener {
            var company = et_company.text.toString()
            val companyId = et_company_id.text.toString()
            // The picked name in tv_selete_wuliugongsi wins over the typed text whenever it is
            // non-empty: if "abc" is typed and a company X was picked, X is sent.
            val companyString = tv_selete_wuliugongsi.text.toString()
            if (companyString.isNotEmpty()) {
                company = companyString
            }
            // The checks run in order (company first, then tracking number), and only the first
            // failing one is reported before the click returns.
            if (company.isEmpty()) {
                showToast(this, "请选择物流公司")
                return@setOnClickListener
            }
            if (companyId.isEmpty()) {
                showToast(this, "请输入物流单号")
                return@setOnClickListener
            }
            // The server's msg is toasted whatever the outcome, and only statusCode 1 is treated
            // as success. The second lambda passed to request is empty.
            request({
                val user = UserHelper.getAuthUser()
                val result = httpApi.sendBack(
                    user.userId, user.token, orderBean.cancelId,
                    company, companyId
                )
                showToast(this, result.msg)
                if (result.statusCode == 1) {
                    // Observers of these two channels receive true before this screen sets its
                    // result and closes.
                    LiveEventBus.get("order_changed", Boolean::class.java).post(true)
                    LiveEventBus.get("order_info_changed", Boolean::class.java).post(true)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }, {})
        }
        ll_select_wuliu.setOnClickListener {
            showBottomDialog()
        }
    }

    // Builds a new bottom sheet on each call, listing the courier names plus a final manual-entry
    // row. A tap on a name copies it into tv_selete_wuliugongsi, and any tap closes the sheet.
    private fun showBottomDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.item_recycler_view, null)
        val dialog = BottomSheetDialog(this)
        dialog.setContentView(view)
        view.findViewById<ImageButton>(R.id.ib_close).setOnClickListener { dialog.dismiss() }
        view.findViewById<TextView>(R.id.tv_title).text = "请选择物流公司"
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager = LinearLayoutManager(this@TuihhuoWuliuActivity)
        }
        val adapter = DeliveryAdapter()
        recyclerView.adapter = adapter
        val list = ArrayList<String>()
        // Only the keys of wuliu are listed. The manual-entry text is appended after them, so its
        // index is always list.size - 1.
        for (item in wuliu) {
            list.add(item.key)
        }
        list.add("其他快递请自行填写")

        adapter.setList(list)
        adapter.setOnItemClickListener { adapter, view, position ->
            // 最后一项表示手动填写，不回填公司名
            if (list.size - 1 != position) {
                tv_selete_wuliugongsi.text = list[position]
            }
            dialog.dismiss()
        }

        dialog.show()
    }

    private fun changeEnabled() {
        bt_confirm.isEnabled = true
    }

    // On each ACTION_DOWN, hides the keyboard from the focused view when isShouldHideInput says
    // the touch calls for it. The event is always passed on to super, so normal touch handling
    // still happens.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val v = this.currentFocus
            if (isShouldHideInput(v, ev)) {
                val currentFocus = currentFocus
                if (currentFocus != null) {
                    hideSoftInput(currentFocus)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun getLayoutId() = R.layout.activity_confirm_delivery
    // Binds each courier string to the tv_title view of an item_text row.
    inner class DeliveryAdapter() : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_text) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(R.id.tv_title, item)
        }

    }
}
