/*
 * checkToken throws an ApiException with TOKEN_ERROR_CODE when a response's code equals
 * TOKEN_CODE.
 */
package com.meldarel.youxuan.model.api

import com.meldarel.youxuan.bean.BaseBean

val TOKEN_CODE = "202032"
val TOKEN_ERROR_CODE = -1001
fun <T> checkToken(baseBean: BaseBean<T?>) {
    if (baseBean.code == TOKEN_CODE) {
        throw ApiException(TOKEN_ERROR_CODE, baseBean.msg)
    }
}
