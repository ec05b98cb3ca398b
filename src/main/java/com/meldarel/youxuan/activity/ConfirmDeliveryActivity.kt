/*
 * Lets a seller mark the order passed in the launching intent as shipped by entering a logistics
 * company and a tracking number. The company can be typed, or picked from a bottom sheet listing
 * the keys of wuliu plus a final manual-entry item, and a picked name overrides the typed one. On
 * confirm, both values are checked for emptiness and sent through httpApi.deliver with the
 * signed-in user's id and token. A statusCode of 1 broadcasts on order_changed and closes the
 * screen.
 */
package com.meldarel.youxuan.activity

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
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.isShouldHideInput
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.wuliu
import kotlinx.android.synthetic.main.activity_confirm_delivery.*

class ConfirmDeliveryActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        showDark(this)
        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = "确认发货"
        // The launcher must put an OrderBean under MSG; the cast throws if the extra is absent or
        // of another type.
        val orderBean = intent.getSerializableExtra(MSG) as OrderBean
        tv_order_id.text = orderBean.orderId

        et_company.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        et_company_id.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeEnabled()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        bt_confirm.setOnClickListener {
            var company = et_company.text.toString()
            val companyId = et_company_id.text.toString()
            val wuliuName = tv_selete_wuliugongsi.text.toString()
            // A company picked from the list takes precedence over the typed one
            if (wuliuName.isNotEmpty()) {
                company = wuliuName
            }
            // Example: typed "A" and picked "B" sends "B"; after the manual-entry item clears the
            // pick, "A" is sent; both empty stops here.
            if (company.isEmpty()) {
                showToast(this, "请选择物流公司")
                return@setOnClickListener
            }
            if (companyId.isEmpty()) {
                showToast(this, "请输入物流单号")
                return@setOnClickListener
            }
            request({
                val user = UserHelper.getAuthUser()
                val bean = httpApi.deliver(
                    userId = user.userId,
                    token = user.token,
                    orderId = orderBean.orderId,
                    logisticsCompany = company,
                    logisticsOrderNo = companyId
                )
                // The server message is shown for every status, but only statusCode 1 closes the
                // screen, so other codes leave the inputs in place for another try.
                showToast(this, bean.msg)
                if (bean.statusCode == 1) {
                    //发货成功
                    LiveEventBus.get("order_changed", Boolean::class.javaObjectType).post(true)
                    finish()
                }
            }, {

            })
        }
        ll_select_wuliu.setOnClickListener {
            showBottomDialog()
        }
    }

    private fun showBottomDialog() {
        val contentView = LayoutInflater.from(this).inflate(R.layout.item_recycler_view, null)
        val bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setContentView(contentView)
        contentView.findViewById<ImageButton>(R.id.imbBack).setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        // The title id is resolved through io.rong.imkit.R, so it must match the id in
        // item_recycler_view or findViewById returns null here.
        contentView.findViewById<TextView>(io.rong.imkit.R.id.tv_title).text = "请选择物流公司"
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = DeliveryAdapter()
        recyclerView.adapter = adapter
        val list = ArrayList<String>()
        // Items follow wuliu's key iteration order, with the manual-entry text appended last; with
        // 3 keys, positions 0–2 are companies and 3 is manual entry.
        for (map in wuliu) {
            list.add(map.key)
        }
        list.add("其他快递请自行填写")
        adapter.setList(list)
        adapter.setOnItemClickListener { baseQuickAdapter, view, pos ->
            // The last entry means the company is typed in by hand: it clears any earlier pick,
            // so the typed company is the one sent.
            tv_selete_wuliugongsi.text = if (list.size - 1 != pos) list[pos] else ""
            bottomSheetDialog.dismiss()
        }
        bottomSheetDialog.show()
    }

    // Runs after every edit in either field and always enables the confirm button, so the empty
    // checks in the click handler are what stop incomplete input.
    private fun changeEnabled() {
        val company = et_company.text.toString()
        val companyId = et_company_id.text.toString()
        bt_confirm.isEnabled = true
    }

    // On each finger-down, the keyboard is hidden when isShouldHideInput reports the touch as
    // outside the focused view; the event is still passed to super, so the touched view keeps
    // working.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(currentFocus, ev)) {
                currentFocus?.let { hideSoftInput(it) }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun getLayoutId(): Int = R.layout.activity_confirm_delivery

    // Binds each company name into tv_title of item_text, again using the id from io.rong.imkit.R.
    inner class DeliveryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_text) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.setText(io.rong.imkit.R.id.tv_title, item)
        }
    }
}
