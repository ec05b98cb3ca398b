/*
 * Shows a purchase order list screen. The toolbar's back arrow finishes the activity. The title's
 * format string is filled with 3, and the right-hand text gets the management label. A vertical
 * list uses a `PurchaseOrderAdapter` built with no arguments.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.PurchaseOrderAdapter
import com.meldarel.youxuan.base.BaseActivity
import kotlinx.android.synthetic.main.activity_purchase_order.*

class PurchaseOrderActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_purchase_order

    override fun initView(savedInstanceState: Bundle?) {
        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = String.format(getString(R.string.purchase_order_num), 3)
        tv_right.text = getString(R.string.management)
        tv_right.setOnClickListener { }
        val adapter = PurchaseOrderAdapter()
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }
}
