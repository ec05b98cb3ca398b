package com.meldarel.youxuan.activity

/**
 * Empty body: a failed load runs no showSuccess and no view update.
 */
internal suspend fun OrderInfoActivity.loadOrderInfoErrorHandler(e:Exception) {
    // Failures while loading the order detail are ignored.
}
