package com.meldarel.youxuan.activity

/**
 * Empty body: a failed cancel leaves the screen as it is, with no message.
 */
internal suspend fun OrderInfoActivity.cancelOrderErrorHandler(e:Exception) {
    // Failures while cancelling are ignored.
}
