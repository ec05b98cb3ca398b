/*
 * Gives the MD5 of the string's bytes as 32 uppercase hex characters, two per byte.
 */
package com.meldarel.youxuan.utils

import java.security.MessageDigest

fun String.md5(): String {
    return MessageDigest.getInstance("MD5")
        .digest(this.toByteArray())
        .hex()
}

fun ByteArray.hex(): String {
    return joinToString(separator = "") {
        "%02X".format(it)
    }
}
