/*
 * Wraps CouponFragment in a screen with a fixed title and a back button that finishes the
 * activity; all coupon content comes from the fragment.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.fragment.CouponFragment
import com.meldarel.youxuan.utils.showDark
import kotlinx.android.synthetic.main.activity_coupon.*

/**
 * 优惠券: a toolbar over CouponFragment, which lists the coupons.
 */
class CouponActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_coupon

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = "优惠券"
        // On re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, CouponFragment.getInstance()).commit()
        }
    }
}
