/*
 * Shows the text passed in the MSG extra under a fixed title, and closes when the toolbar's
 * navigation icon is tapped; if the extra is missing, the content view is left empty.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle

import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.showLight
import kotlinx.android.synthetic.main.activity_text.*

/**
 * @ClassName TextActivity
 * @Description 文本展示
 */
class TextActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_text
    }

    override fun initView(savedInstanceState: Bundle?) {
        val content = intent.getStringExtra(MSG)
        showLight(this)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_title.text = "关于APP"
        tv_content.text = content
    }

}
