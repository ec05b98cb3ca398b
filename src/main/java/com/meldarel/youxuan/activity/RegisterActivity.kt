/*
 * Registration screen whose three click handlers each hand request a block that calls httpApi;
 * initView does nothing, so all behaviour lives in those handlers.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText

import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity

class RegisterActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    /**
     * Sends a "register" code request and logs the returned code field under the "http" tag.
     */
    fun onClick(view: View) {
        request({
            val result = httpApi.code("register", "13800000000", "13800000000")
            Log.d("http", "http==" + result.code)
        })
    }

    fun onClick1(view: View) {
        val editText = findViewById<EditText>(R.id.et_content)
        // The text is read before request is called, so its block gets a fixed string, which can
        // be empty.
        val captcha = editText.text.toString()
        request({
            httpApi.userRegister("13800000000", "123456", "123", captcha)
        })
    }
    fun login(view: View) {
        request({
            // The third and fifth parameters keep their default values
            httpApi.login("phone", "13800000000", password = "123456")
        })
    }
}
