/*
 * Payment entry point: aliPay suspends until the payment ends, then resumes with a PayResult.
 */
package com.meldarel.youxuan.utils

import android.app.Activity

/**
 * Payment channels: Alipay hands back its result, which the caller checks against
 * PayHelper.PAY_SUCCESS.
 */
interface IPay {
    suspend fun aliPay(activity: Activity, content: String): PayResult
}
