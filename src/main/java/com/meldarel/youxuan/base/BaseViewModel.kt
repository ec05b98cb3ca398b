/*
 * Runs coroutine work in the ViewModel scope and turns failures into toasts. request launches the
 * block and sends cancellations to the optional cancel callback. For other exceptions it calls
 * onError before the optional error callback, so the shared toast logic runs before the caller's
 * own handling.
 */
package com.meldarel.youxuan.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParseException
import com.meldarel.youxuan.BaseApp
import com.meldarel.youxuan.R
import com.meldarel.youxuan.model.api.ApiException
import com.meldarel.youxuan.model.api.TOKEN_ERROR_CODE
import com.meldarel.youxuan.utils.showToast
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class BaseViewModel : ViewModel() {

    fun request(
        block: suspend () -> Unit,
        error: (suspend (Exception) -> Unit)? = null,
        cancel: (suspend (Exception) -> Unit)? = null
    ): Job {
        // The Job is returned so callers can cancel the work; clearing the ViewModel cancels it
        // too.
        return viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                // Cancellation skips onError, so cancelled requests never show a toast.
                if (e is CancellationException) {
                    cancel?.let { it(e) }
                } else {
                    onError(e)
                    error?.let { it(e) }
                }
            }
        }
    }

    /**
     * 请求失败时回调，统一处理错误信息
     */
    fun onError(e: Exception) {
        // ApiException messages are shown as they are, for -1 and every other code except the
        // token error.
        if (e is ApiException) {
            when (e.code) {
                // A token error shows no toast here.
                TOKEN_ERROR_CODE -> {
                }
                -1 -> {
                    showToast(
                        BaseApp.context,
                        e.message
                    )
                }
                else -> {
                    showToast(
                        BaseApp.context,
                        e.message
                    )
                }
            }

        } else if (e is ConnectException) {
            // 连接错误
            showToast(
                BaseApp.context,
                BaseApp.context.getString(R.string.network_connection_failed)
            )

        } else if (e is SocketTimeoutException) {
            //连接超时错误
            showToast(
                BaseApp.context,
                BaseApp.context.getString(R.string.network_request_timeout)
            )

        } else if (e is JsonParseException) {
            //解析错误
            showToast(
                BaseApp.context,
                BaseApp.context.getString(R.string.api_data_parse_error)
            )

        } else {
            // Unrecognized exceptions toast their message, or show nothing when the message is
            // null.
            e.message?.let {
                showToast(
                    BaseApp.context,
                    it
                )
            }
        }
    }
}
