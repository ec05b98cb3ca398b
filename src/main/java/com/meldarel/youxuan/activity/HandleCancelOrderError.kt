/*
 * A suspend handler for an exception raised while cancelling an order; its body is empty, so
 * calling it has no effect.
 */
package com.meldarel.youxuan.activity

internal suspend fun handleCancelOrderError(e: Exception) {

}
