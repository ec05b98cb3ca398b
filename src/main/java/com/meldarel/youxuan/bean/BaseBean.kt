/*
 * Response wrapper: apiData returns data only when statusCode equals 1, and otherwise throws
 * ApiException with msg.
 */
package com.meldarel.youxuan.bean

import com.meldarel.youxuan.model.api.ApiException
import com.meldarel.youxuan.model.api.TOKEN_CODE
import com.meldarel.youxuan.model.api.TOKEN_ERROR_CODE

data class BaseBean<T> constructor(
    var code: String,
    var statusCode: Int,
    var msg: String,
    val data: T
) {
    //获取data字段时的动作，拦截并检验data字段
    fun apiData(): T {
        return if (statusCode == 1) {
            data
        } else {
            // A TOKEN_CODE code overwrites statusCode before the throw, and that change stays in
            // the bean.
            if (code == TOKEN_CODE){
                statusCode = TOKEN_ERROR_CODE
            }
            throw ApiException(statusCode, msg)
        }
    }
}
