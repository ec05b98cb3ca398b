/*
 * Login screen that holds a code-login fragment and a password-login fragment in one container and
 * switches between them by showing and hiding them. It turns the agreement names inside
 * tv_protocol into clickable links. It keeps the consent checkbox in step with the CONSENT value
 * saved through putSpValue. loginRongyun fetches an IM token for a user and connects RongIMClient
 * with it; a successful connection closes the activity.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.RoyunBean
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.fragment.LoginCodeFragment
import com.meldarel.youxuan.fragment.LoginPasswordFragment
import com.meldarel.youxuan.utils.getSpValue
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.isShouldHideInput
import com.meldarel.youxuan.utils.jumpPrivacyAgreement
import com.meldarel.youxuan.utils.jumpUserAgreement
import com.meldarel.youxuan.utils.putSpValue
import com.meldarel.youxuan.utils.showToast
import io.rong.imlib.RongIMClient
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(){

    lateinit var codeFragment: LoginCodeFragment
    lateinit var passwordFragment: LoginPasswordFragment
    companion object{
        val PHONE = "phone"
        val CODE = "code"
    }

    val CONSENT = "consent"

    // Clickable span for the service agreement text; updateDrawState draws it in the primary color
    // without the default underline.
    val service = object : ClickableSpan() {
        override fun onClick(widget: View) {
            jumpUserAgreement(this@LoginActivity)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(this@LoginActivity, R.color.colorPrimary)
            ds.isUnderlineText = false
        }
    }

    val privacy = object : ClickableSpan() {
        override fun onClick(widget: View) {
            jumpPrivacyAgreement(this@LoginActivity)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = ContextCompat.getColor(this@LoginActivity, R.color.colorPrimary)
            ds.isUnderlineText = false
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        codeFragment = LoginCodeFragment.instance
        passwordFragment = LoginPasswordFragment.getInstance()
        // Both fragments stay added and only their visibility changes, so each keeps its state
        // while hidden; the password fragment starts hidden.
        supportFragmentManager.beginTransaction().add(R.id.flFragment,codeFragment)
            .add(R.id.flFragment,passwordFragment).show(codeFragment).hide(passwordFragment).commit()

        val content = tv_protocol.text.toString()
        val serviceText = getString(R.string.service_agreement)
        val privacyText = getString(R.string.privacy_agreement)

        val spannable = SpannableStringBuilder(content)
        val indexService = content.indexOf(serviceText)
        val indexPrivacy = content.indexOf(privacyText)
        // indexOf returns -1 when the resource text is absent from tv_protocol, and then no span
        // is set. Otherwise, e.g. a match at index 7 with a 6-character name gives a span from 7
        // up to 13, exclusive.
        if (indexService != -1){
            spannable.setSpan(service, indexService, indexService + serviceText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        if (indexPrivacy != -1){
            spannable.setSpan(privacy, indexPrivacy, indexPrivacy + privacyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without LinkMovementMethod, taps on the ClickableSpan text would not reach onClick.
        tv_protocol.movementMethod = LinkMovementMethod.getInstance()
        tv_protocol.text = spannable

        // Consent defaults to unchecked until a value is stored; every toggle is written back
        // immediately.
        val consented = getSpValue(key = CONSENT, default = false)
        checkbox.isChecked = consented
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            putSpValue(key = CONSENT, value = isChecked)
        }
    }

    // Type 0 shows the code fragment, and any other value shows the password fragment. initView
    // must have run first, since both fragments are lateinit.
    fun changeFragment(type:Int){
        if (type == 0){
            supportFragmentManager.beginTransaction().hide(passwordFragment).show(codeFragment).commit()
        }else{
            supportFragmentManager.beginTransaction().hide(codeFragment).show(passwordFragment).commit()
        }
    }
    // Checks only ACTION_DOWN and always passes the event on to super, so the touched view still
    // receives it.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        //点击edittext以外隐藏键盘
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN && isShouldHideInput(currentFocus, ev)) {
            currentFocus?.hideSoftInput()
        }
        return super.dispatchTouchEvent(ev)
    }

    fun isCheck():Boolean{
        return checkbox.isChecked
    }

    private fun connectRongYun(userBean: UserBean,data: RoyunBean) {
        //连接融云
        RongIMClient.connect(data.token, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userid: String?) {
                finish()
            }
            override fun onError(errorCode: RongIMClient.ConnectionErrorCode) {
                // A token-incorrect error produces no toast; any other connection error shows its
                // code.
                if (errorCode != RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT) {
                    showToast("连接融云服务器失败$errorCode")
                }
            }
            override fun onDatabaseOpened(status: RongIMClient.DatabaseOpenStatus?) {
            }

        })
    }

    // The token request runs inside request, and its result is passed straight to connectRongYun.
    fun loginRongyun(data: UserBean) {
        request({
            connectRongYun(data, httpApi.getRoyunToken(data.userId, data.token).apiData())
        })
    }

}
