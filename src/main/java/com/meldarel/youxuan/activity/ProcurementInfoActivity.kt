/*
 * Shows one purchase request in detail. initView reads a PurchaseBean from the intent under MSG
 * and then calls initData. initData fetches that purchaseId through httpApi.selPurchaseInfo and
 * fills the header and detail text views from the response. The contact button opens a two-button
 * dialog, and one of its buttons dials the phone number taken from the intent's bean.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.PurchaseBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.callPhone
import com.meldarel.youxuan.utils.showDark

/**
 * 采购详情
 */
class ProcurementInfoActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_procurement_info

    /**
     * Set in initView from the intent extra, and read later by initData and the contact button.
     */
    lateinit var bean : PurchaseBean

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        findViewById<Toolbar>(R.id.toolbar).apply {
            this.setNavigationOnClickListener {
                finish()
            }
        }
        findViewById<TextView>(R.id.tv_title).apply {
            this.text = "采购详情"
        }
        // This must be assigned before initData runs, because initData reads bean.purchaseId.
        bean = intent.getSerializableExtra(MSG)  as PurchaseBean
        initData()
        findViewById<Button>(R.id.bt_contract).setOnClickListener {
            if (bean!=null){
                // The first listener only closes the dialog. The second closes it and then dials
                // bean.phone.
                MyDialogHelper.showWithDescIOSDialog(
                    this,
                    "示例平台", bean.phone,
                    "联系后如需交易，请于供应大厅发布供应 \n\t\t\t\t为了资金安全，不建议线下交易。",
                    "确定","取消",
                    { dialog, which -> dialog.dismiss() },
                    { dialog, which ->
                        dialog.dismiss()
                        callPhone(this, bean.phone)
                    }
                )
            }
        }
    }

    private fun initData() {
        request({

            val result = httpApi.selPurchaseInfo(bean.purchaseId)
            // This local shadows the field. The views show the server copy, while the contact
            // button keeps the phone number from the intent's bean.
            val bean = result.apiData() as PurchaseBean


            val ivCover = findViewById<RoundedImageView>(R.id.cover)
            Glide.with(this).load(bean.headImage).into(ivCover)
            findViewById<TextView>(R.id.tv_name).apply {
                this.text = bean.nickName
            }
            findViewById<TextView>(R.id.tv_re).apply {
                // For example, a re value of 12 reads as 浏览次数：12次.
                this.text = "浏览次数：${bean.re}次"
            }
            findViewById<TextView>(R.id.tv_time).apply {
                this.text = "发布时间：${bean.createTime}"
            }
            findViewById<TextView>(R.id.tv_id).apply {
                this.text = "${bean.purchaseId}"
            }
            findViewById<TextView>(R.id.tv_variety).apply {
                this.text = "${bean.name} ${bean.title}"
            }
            findViewById<TextView>(R.id.tv_num).apply {
                // Amount and unit are joined with no space, so an amount of 500 with unit kg reads
                // 500kg.
                this.text = "${bean.amount}${bean.unit}"
            }
            findViewById<TextView>(R.id.tv_norms).apply {
                this.text = bean.norms
            }
            findViewById<TextView>(R.id.tv_qiwang_address).apply {
                this.text = bean.source
            }
            findViewById<TextView>(R.id.tv_address).apply {
                this.text = bean.delivery
            }
            findViewById<TextView>(R.id.tv_notes).apply {
                this.text = bean.desc
            }



        })
    }
}
