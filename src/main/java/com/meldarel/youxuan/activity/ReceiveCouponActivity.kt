/*
 * Shows the coupon screen over a window background set to the overlay colour, so it reads as a
 * layer. The back icon closes it.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle

import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import kotlinx.android.synthetic.main.activity_receive_coupon.*

class ReceiveCouponActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_receive_coupon

    override fun initView(savedInstanceState: Bundle?) {
        window.decorView.setBackgroundResource(R.color.black_overlay)
        iv_back.setOnClickListener { finish() }
    }
}
