/*
 * Lets the signed-in user change their bound phone number in two steps: request a verification
 * code for a new number, then submit that code to rebind. The number is checked with isChinaPhone
 * and saved into phone when a code is requested. The submit handler later sends that saved value
 * along with the entered code and the current user's id, token and old phone. On a status code of
 * 1, the cached user's phone is updated through UserHelper and the screen closes. A Handler drives
 * a countdown on the get-code label, and its pending callbacks are cleared in onDestroy.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.REBINDING
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.isChinaPhone
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_update_phone.*

class UpdatePhoneActivity : BaseActivity() {
    // Shared by startCount, which posts the countdown ticks, and onDestroy, which removes them.
    val handler = Handler()
    var phone: String = ""
    var oldCode = ""

    override fun getLayoutId(): Int = R.layout.activity_update_phone

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarView(v_status)
            .autoStatusBarDarkModeEnable(true, 0.2f)
            .init()

        toolbar.setNavigationOnClickListener { finish() }

        oldCode = intent.getStringExtra(MSG) ?: ""

        ib_clear.setOnClickListener { et_phone.setText("") }
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The clear button is shown only while the phone field has text.
                ib_clear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                changeEnabled()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        et_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                changeEnabled()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // The keyboard's send action on the code field runs the same path as tapping submit and
        // consumes the event; other actions return false so default handling continues.
        et_code.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                bt_submit.performClick()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        tv_get_code.setOnClickListener {
            // Saved here so the later rebinding uses the number the code was sent to, even if the
            // field is edited afterwards.
            phone = et_phone.text.toString()
            if (!isChinaPhone(phone)) {
                showToast(this, getString(R.string.invalid_username))
                return@setOnClickListener
            }
            //获取验证码
            request({
                // Disabled before the request to block repeat taps; it is re-enabled on a status
                // other than 1 or in the error callback, and otherwise the countdown re-enables
                // it.
                tv_get_code.isEnabled = false
                val user = UserHelper.getAuthUser()
                val result = httpApi.code(REBINDING, phone, user.phone)
                showToast(this, result.msg)
                if (result.statusCode == 1) startCount()
                else tv_get_code.isEnabled = true
            }, error = { tv_get_code.isEnabled = true })
        }

        bt_submit.setOnClickListener {
            val code = et_code.text.toString()
            request({
                val user = UserHelper.getAuthUser()
                val result = httpApi.rebinding(
                    user.userId, user.token, user.phone, phone, code
                )
                showToast(this, result.msg)
                if (result.statusCode == 1) {
                    // The cached user is changed only after the server reports status 1.
                    user.phone = phone
                    UserHelper.updateUser(user)
                    finish()
                }
            })
        }
    }

    private fun startCount() {
        // Local to this call and captured by the Runnable. Trace: the label shows 60 at once, 59
        // after one second, and so on down to 0 after 60 seconds; the next tick, at 61 seconds,
        // restores the label and its colour and re-enables it.
        var time = 60
        tv_get_code.text = "重新发送($time)"
        tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.colorCA))
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (time == 0) {
                    tv_get_code.text = getString(R.string.get_code)
                    tv_get_code.setTextColor(ContextCompat.getColor(this@UpdatePhoneActivity, R.color.colorPrimary))
                    tv_get_code.isEnabled = true
                } else {
                    time--
                    tv_get_code.text = "重新发送($time)"
                    tv_get_code.setTextColor(ContextCompat.getColor(this@UpdatePhoneActivity, R.color.colorCA))
                    // Reposts the same Runnable every second until time reaches zero.
                    handler.postDelayed(this, 1000)
                }
            }
        }, 1000) //1秒发送一次
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping pending ticks keeps the countdown from touching the views after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    private fun changeEnabled() {
        // Called from both text watchers, so submit is enabled only while both fields are
        // non-empty; their content is not validated here.
        bt_submit.isEnabled = et_phone.text.isNotEmpty() && et_code.text.isNotEmpty()
    }
}
