/*
 * Bundles an assumed-role user, its credentials and the request id into one immutable value.
 */
package com.meldarel.youxuan.bean

data class OssBean(
    val assumedRoleUser: AssumedRoleUser,
    val credentials: Credentials,
    val requestId: String
)
