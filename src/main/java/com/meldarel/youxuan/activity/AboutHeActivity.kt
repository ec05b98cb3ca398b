/*
 * Builds an about screen: it styles the status bar, fills in the title and app version, and wires
 * up the agreement and description links. It then fetches version data over the network and shows
 * a QR image. initData reads the current auth user on every call, so loginChange can rerun it to
 * repeat the fetch with the new id and token.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.BaseBean
import com.meldarel.youxuan.bean.VersionBean
import com.meldarel.youxuan.model.api.checkToken
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.getVersionName
import com.meldarel.youxuan.utils.jumpPrivacyAgreement
import com.meldarel.youxuan.utils.jumpText
import com.meldarel.youxuan.utils.jumpUserAgreement
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_about_he.*

class AboutHeActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarView(findViewById(R.id.v_status))
            .autoStatusBarDarkModeEnable(true, 0.2f)
            .init()

        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = getString(R.string.about_hedongli_app)

        // The version resource is used as a format string, filled with the name returned by
        // getVersionName(this).
        tv_version_name.text = String.format(
            getString(R.string.hedongli_version_name), getVersionName(this)
        )

        initData()

        ll_user.setOnClickListener { jumpUserAgreement(this) }
        ll_privacy.setOnClickListener { jumpPrivacyAgreement(this) }
        tv_about_app.setOnClickListener {
            jumpText(this, getString(R.string.about_app_desc))
        }
    }

    private fun initData() {
        request({
            val authUser = UserHelper.getAuthUser()
            httpApi.version(authUser.userId, authUser.token).also {
                // A response without data shows its msg as a toast instead of an image; the status
                // check below runs either way.
                if (it.data != null) {
                    Glide.with(this).load(it.data.versionQr).into(iv_qr_code)
                } else {
                    showToast(it.msg)
                }

                // Only a statusCode of 0 passes the response to checkToken; any other code skips
                // that call.
                if (it.statusCode == 0) {
                    checkToken(it as BaseBean<VersionBean?>)
                }
            }
        })
    }

    override fun loginChange() {
        initData()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about_he
    }
}
