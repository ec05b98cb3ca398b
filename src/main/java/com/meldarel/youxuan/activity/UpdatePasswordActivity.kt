/*
 * Sets a new password for the logged-in user, using a code passed in the launching intent under
 * the MSG key. The confirm button is enabled only while the field has text. On tap, the trimmed
 * input is checked with checkPassword, then the user's phone, the password and the code are sent
 * through httpApi.backCaptcha inside request. The button stays disabled during the call and is
 * re-enabled on the response or on an exception. The screen closes only on status 1.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.MotionEvent
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.checkPassword
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.isShouldHideInput
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_update_password.*

class UpdatePasswordActivity : BaseActivity() {

    // Filled from the intent in initView; if the extra is missing it stays empty and is sent as
    // is.
    var code = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_update_password
    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarView(v_status).autoStatusBarDarkModeEnable(true, 0.2f).init()
        toolbar.setNavigationOnClickListener {
            finish()
        }

        code = intent.getStringExtra(MSG) ?: ""
        // Checks only for emptiness, so spaces alone enable the button; the password rules are
        // applied later by checkPassword on the trimmed text.
        et_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty())
                    bt_confirm.isEnabled = false
                else
                    bt_confirm.isEnabled = s.toString().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // Checked shows the password as plain text; unchecked masks it again.
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked)
                et_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            else
                et_password.transformationMethod = PasswordTransformationMethod.getInstance()
        }

        bt_confirm.setOnClickListener {
            val password = et_password.text.toString().trim()
            if (!checkPassword(password)) {
                showToast(R.string.invalid_password)
                return@setOnClickListener
            }
            // Disabled before the request so repeated taps cannot send duplicate requests while
            // one is pending.
            bt_confirm.isEnabled = false
            request({
                val user = UserHelper.getAuthUser()
                val phone = user.phone
                val bean = httpApi.backCaptcha(phone, password, code)
                showToast(bean.msg)
                bt_confirm.isEnabled = true
                // Any other status keeps the screen open after the message, so the user can retry.
                if (bean.statusCode == 1){
                    finish()
                }
            },{ _: Exception ->
                bt_confirm.isEnabled = true
            })
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        // Runs only on ACTION_DOWN, and the event still goes to super so the touched view receives
        // it.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(currentFocus, ev)) {
                currentFocus?.hideSoftInput()
            }
        }

        return super.dispatchTouchEvent(ev)
    }
}
