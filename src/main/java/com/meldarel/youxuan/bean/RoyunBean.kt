/*
 * Mutable data record whose generated equals and copy cover all five fields.
 */
package com.meldarel.youxuan.bean

data class RoyunBean(
    var code: Int,
    var errorMessage: String,
    var reqBody: String,
    var token: String,
    var userId: String
)
