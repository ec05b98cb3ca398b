/*
 * Shows a screen with a toolbar whose back button closes it and a fixed title, with its views
 * taken from the layout returned by getLayoutId.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.utils.showDark
import kotlinx.android.synthetic.main.activity_add_spec_price.*

class AddSpecPriceActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_title.text = "添加规格与价格"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_spec_price
    }
}
