/*
 * Holds four string credential values, with data-class equality and copy.
 */
package com.meldarel.youxuan.bean

data class Credentials(val accessKeyId: String, val accessKeySecret: String, val expiration: String, val securityToken: String)
