/*
 * Immutable pair of strings, arn and assumedRoleId, with no defaults.
 */
package com.meldarel.youxuan.bean

data class AssumedRoleUser(
    val arn: String,
    val assumedRoleId: String
)
