/*
 * Thin wrappers over the error and debug levels of android.util.Log.
 */
package com.meldarel.youxuan.utils

import android.util.Log

/**
 * 重写log日志类
 */

fun loge(tag: String, str: String) {
    Log.e(tag, str)
}

fun logd(tag: String, str: String) {
    Log.d(tag, str)
}
