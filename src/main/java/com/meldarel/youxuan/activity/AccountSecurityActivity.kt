/*
 * Shows the user's phone number and opens verification for a password or phone change; the phone
 * row passes 1 to jumpVerify, while the password row uses its default. The number is reloaded in
 * every onResume, so it updates whenever this screen comes back into view.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.model.api.UserException
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.jumpVerify
import com.meldarel.youxuan.utils.replacePhone
import kotlinx.android.synthetic.main.activity_account_security.*

class AccountSecurityActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarView(findViewById(R.id.v_status))
            .autoStatusBarDarkModeEnable(true, 0.2f)
            .init()

        toolbar.setNavigationOnClickListener { finish() }

        tv_title.text = getString(R.string.account_security)

        rl_update_password.setOnClickListener { jumpVerify(this) }
        rl_update_phone.setOnClickListener { jumpVerify(this, 1) }
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    private fun initData() {
        request({
            // With no stored user, a UserException is thrown inside the request block and tv_phone
            // keeps its previous text.
            UserHelper.getUser()?.also {
                tv_phone.text = replacePhone(it.phone)
            } ?: throw UserException()
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_security
    }
}
