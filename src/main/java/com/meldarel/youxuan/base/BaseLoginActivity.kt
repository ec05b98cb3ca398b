/*
 * Login-related base screen that adds only an abstract loadData step to BaseActivity.
 */
package com.meldarel.youxuan.base

import android.os.Bundle

abstract class BaseLoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    abstract fun loadData()
}
