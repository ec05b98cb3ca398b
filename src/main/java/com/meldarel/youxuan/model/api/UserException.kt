/*
 * Runtime exception carrying an integer code, default 1, and a message.
 */
package com.meldarel.youxuan.model.api

class UserException(var code: Int = 1,override var message: String = "用户不存在") : RuntimeException()
