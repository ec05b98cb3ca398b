/*
 * Gives implementing classes Retrofit-backed API accessors and a coroutine request helper that
 * turns failures into user feedback. request runs a suspend block on the main dispatcher.
 * Exceptions it throws go to onError, which shows a toast chosen by exception type and, for login
 * failures, resets the stored user id. An expired token also posts false on the
 * "user_login_state_changed" bus, so observers can react to the logout. Implementers may override
 * onError, and request calls the overriding version.
 */
package com.meldarel.youxuan.model.api

import android.util.Log
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.google.gson.JsonParseException
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.BaseApp
import com.meldarel.youxuan.R
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.showToast
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.HttpException

interface HttpModel {
    /**
     * An interface cannot hold state, so this getter returns RetrofitClient.retrofit on every
     * access.
     */
    val httpApi: HttpApi
        get() = RetrofitClient.retrofit

    /**
     * Same HttpApi type, but taken from RetrofitClient.kuaidiRetrofit.
     */
    val kuaiApi: HttpApi
        get() = RetrofitClient.kuaidiRetrofit

    fun onError(e: Exception) {
        // Both log lines run only when the message is non-null, so an exception without a message
        // is not logged.
        e.message?.let { Log.e("onError", it) }
        e.message?.let { Log.e("onError", e.javaClass.simpleName) }
        when (e) {
            is UserException -> {
                // A UserException resets the user id to 0 and shows no toast.
                UserHelper.putUserId(0)
            }
            is ApiException -> {
                when (e.code) {
                    -1 -> {
                        showToast(BaseApp.context, e.message)
                    }
                    // Token expired: log the user out and broadcast the change
                    TOKEN_ERROR_CODE -> {
                        e.message?.let { showToast(BaseApp.context, it) }
                        UserHelper.putUserId(0)
                        LiveEventBus.get(
                            "user_login_state_changed",
                            Boolean::class.java
                        ).post(false)
                    }
                    else -> {
                        showToast(BaseApp.context, e.message)
                    }
                }
            }
            is ConnectException -> {
                showToast(
                    BaseApp.context,
                    BaseApp.context.getString(R.string.network_connection_failed)
                )
            }
            is SocketTimeoutException -> {
                showToast(
                    BaseApp.context,
                    BaseApp.context.getString(R.string.network_request_timeout)
                )
            }
            is JsonParseException -> {
                showToast(
                    BaseApp.context,
                    BaseApp.context.getString(R.string.api_data_parse_error)
                )
            }

            is ClientException, is ServiceException -> {
                showToast(BaseApp.context, BaseApp.context.getString(R.string.upload_error))
            }

            is HttpException -> {
                // A 500 response shows the generic service-error string instead of the raw
                // message, and only when the exception has a message.
                if (e.code() == 500) {
                    e.message?.let {
                        showToast(
                            BaseApp.context,
                            BaseApp.context.getString(R.string.service_error)
                        )
                    }
                } else {
                    e.message?.let { showToast(BaseApp.context, it) }
                }
            }
            else -> {
                // Any other exception shows its own message, and shows nothing when the message is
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

    // Runs block on the main dispatcher; cancellations go to cancel, other failures to onError and then error
    fun request(
        block: suspend () -> Unit,
        error: (suspend (Exception) -> Unit)? = null,
        cancel: (suspend (Exception) -> Unit)? = null
    ): Job = GlobalScope.launch(Dispatchers.Main) {
        // In GlobalScope the job is not tied to any screen's lifecycle, so only the returned Job
        // can cancel it.
        try {
            block()
        } catch (e: Exception) {
            when (e) {
                is CancellationException -> {
                    cancel?.let { onCancel ->
                        onCancel(e)
                    }
                }
                else -> {
                    // onError runs first, so its toast appears before the caller's error callback
                    // runs.
                    onError(e)
                    error?.let { onFailure ->
                        onFailure(e)
                    }
                }
            }

        }
    }

}
