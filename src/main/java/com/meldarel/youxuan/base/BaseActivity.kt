/*
 * Base screen that inflates the subclass layout, reacts to login-state events, pins day mode and
 * font scale, and owns a reusable progress dialog. onCreate calls initView before subscribing to
 * the login bus, so the views exist before any event arrives. A lost login on the front activity
 * deletes the push alias and asks the user to log in again, while a new login calls loginChange.
 */
package com.meldarel.youxuan.base

import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.meldarel.youxuan.BaseApp
import com.meldarel.youxuan.R
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.dialog.ProgressDialogFragment
import com.meldarel.youxuan.model.api.HttpModel
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.jumpLogin
import com.meldarel.youxuan.widget.jpush.TagAliasOperatorHelper
import com.xiaojianjun.wanandroid.util.core.bus.Bus

abstract class BaseActivity : AppCompatActivity(), HttpModel {
    /**
     * Runtime subclass's simple name, so each screen gets its own log tag.
     */
    val TAG: String = javaClass.simpleName

    abstract fun getLayoutId(): Int
    abstract fun initView(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window.decorView.setBackgroundResource(R.color.white)
        initView(savedInstanceState)
        // Boolean payload: false means the login was lost, and true means a login took effect and
        // goes to loginChange.
        Bus.observe<Boolean>("user_login_state_changed", this) {
            if (!it) {
                // Only the newest activity (index 0 of the stack, the one in front) handles an
                // expired login
                if (BaseApp.instance.activityStack[0] == this) {
                    request({
                        // The stored user's push alias (its userId) is deleted.
                        val user = UserHelper.getAuthUser()
                        val tagAliasBean = TagAliasOperatorHelper.TagAliasBean().apply {
                            action = TagAliasOperatorHelper.ACTION_DELETE
                            alias = user.userId.toString()
                            isAliasAction = true
                        }
                        TagAliasOperatorHelper.getInstance().handleAction(
                            this,
                            0,
                            tagAliasBean
                        );
                    })
                    // The first listener only closes the dialog; the second also opens the login
                    // screen through jumpLogin.
                    MyDialogHelper.showIOSDialog(this, "", "登录失效是否重新登录", "", "",
                        DialogInterface.OnClickListener { dialog, _ -> dialog?.dismiss() },
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog?.dismiss();jumpLogin(this)
                        })
                }
            } else {
                loginChange()
            }
        }


    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Example: uiMode 0x21 (night yes) becomes 0x21 & ~0x30 = 0x01, then | 0x10 = 0x11, so
        // super sees day mode and the activity keeps light resources.
        val uiMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (uiMode == Configuration.UI_MODE_NIGHT_YES) {
            newConfig.uiMode = (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or Configuration.UI_MODE_NIGHT_NO
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Hook run on a true login event; it does nothing unless overridden.
     */
    open fun loginChange() = Unit

    fun isLogin() = UserHelper.isLogin()

    private lateinit var progressDialogFragment: ProgressDialogFragment
    fun showProgressDialog(@StringRes message: Int? = null) {
        // One fragment is created on first use and reused for every later show.
        if (!::progressDialogFragment.isInitialized) {
            progressDialogFragment = ProgressDialogFragment.newInstance()
        }
        progressDialogFragment.show(supportFragmentManager, message, false)
    }

    fun hideProgressDialog() {
        // Does nothing if the dialog was never shown or is not visible, so callers may call it at
        // any time.
        if (::progressDialogFragment.isInitialized) {
            if (progressDialogFragment.isVisible)
                progressDialogFragment.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        hideProgressDialog()
    }

    override fun createConfigurationContext(overrideConfiguration: Configuration): Context {
        // Forcing scale 1.0 makes contexts built here ignore the system font size setting.
        overrideConfiguration.fontScale = 1.0f
        return super.createConfigurationContext(overrideConfiguration)
    }
}
