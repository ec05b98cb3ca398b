/*
 * A suspend handler for an exception raised while loading order info; its body is empty, so
 * calling it has no effect.
 */
package com.meldarel.youxuan.activity

internal suspend fun handleLoadOrderInfoError(e: Exception) {

}
