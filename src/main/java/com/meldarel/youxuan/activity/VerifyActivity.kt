/*
 * Verifies an SMS code before either a password reset or a phone-number change, chosen by the int
 * MSG extra. Type 1 selects the phone change and 0 the password reset. Requesting a code stores
 * the user's phone in the shared phone field and starts a 60-second resend countdown on the shared
 * handler. Submitting sends the code back for checking and passes it to the next screen. onDestroy
 * clears the handler so pending countdown ticks stop.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.model.api.UserException
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.jumpUpdatePassword
import com.meldarel.youxuan.utils.jumpUpdatePhone
import com.meldarel.youxuan.utils.replacePhone
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_verify.*

class VerifyActivity : BaseActivity(){
    override fun getLayoutId() = R.layout.activity_verify

    // Purpose strings sent to the server: type 1 uses REBINDING and every other type uses FORGET.
    val FORGET = "forget" //忘记密码
    val REBINDING = "rebinding" //更换手机号
    // Only the resend countdown posts to this handler.
    val handler = Handler()

    //类型，0.忘记密码，1.更换手机
    var type: Int = 0

    // Set when a code is requested; if still empty on submit, it is filled from the stored user.
    var phone: String = ""

    override fun initView(savedInstanceState: Bundle?) {
        type = intent.getIntExtra(MSG, 0)
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarView(v_status)
            .autoStatusBarDarkModeEnable(true, 0.2f).init()
        toolbar.setNavigationOnClickListener { finish() }

        initData()
        // The next button stays disabled while the code field is empty or its text is null.
        et_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null) {
                    bt_next.isEnabled = false
                } else {
                    bt_next.isEnabled = s.toString().isNotEmpty()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })

        bt_next.setOnClickListener {
            val code = et_code.text.toString()
            // The jump and finish below run only if apiData returns normally.
            request({
                // 手机号未知时先从用户信息中获取
                if (phone.isNullOrEmpty()) {
                    val user = UserHelper.getUser() ?: throw UserException()
                    phone = user.phone
                }
                val response = httpApi.codeChangePW(if(type==1){REBINDING}else{FORGET},code, phone)
                response.apiData()
                if (type == 0) {
                    jumpUpdatePassword(this, code)
                } else {
                    jumpUpdatePhone(this, code)
                }
                finish()
            })
        }

        tv_get_code.setOnClickListener {
            request({
                val purpose = if (type == 1) {
                    REBINDING
                } else {
                    FORGET
                }
                // Disabled before the network call so repeated taps send nothing extra. It is
                // re-enabled on a non-1 status, by the error callback, or when the countdown ends.
                tv_get_code.isEnabled = false
                val user = UserHelper.getUser() ?: throw UserException()
                phone = user.phone
                // The user's phone is passed for both phone arguments.
                val response = httpApi.code(purpose, user.phone,user.phone)
                showToast(response.msg)
                if (response.statusCode == 1) {
                    startCount()
                } else {
                    tv_get_code.isEnabled = true
                }
            }, { tv_get_code.isEnabled = true })

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    // Ticks once a second from 60. The label shows 60, 59 … 0, and one second after 0 it returns
    // to the normal text and the button is re-enabled, about 61 seconds after the start.
    private fun startCount() {
        var time = 60
        tv_get_code.text = "重新发送($time)"
        tv_get_code.setTextColor(ContextCompat.getColor(this, R.color.colorCA))
        handler.postDelayed(object : Runnable {
            override fun run() {
                // time is a captured local that each run of this same Runnable reduces.
                if (time == 0) {
                    tv_get_code.text = getString(R.string.get_code)
                    tv_get_code.setTextColor(ContextCompat.getColor(this@VerifyActivity, R.color.colorPrimary))
                    tv_get_code.isEnabled = true
                } else {
                    time--
                    tv_get_code.text = "重新发送($time)"
                    tv_get_code.setTextColor(ContextCompat.getColor(this@VerifyActivity, R.color.colorCA))
                    handler.postDelayed(this, 1000)
                }
            }
        }, 1000)
    }

    private fun initData() {
        // Raises UserException when no user is stored; otherwise it shows the masked phone in the
        // prompt.
        request({
            val user = UserHelper.getUser() ?: throw UserException()
            tv_phone_info.text = "请输入${replacePhone(user.phone)}收到的短信验证码"
        })
    }

}
