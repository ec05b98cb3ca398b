package com.meldarel.youxuan.bean

/**
 * Immutable version record with an integer code and id, plus name, type, message, QR and URL
 * strings.
 */
data class VersionBean(
    val message: String,
    val type: String,
    val versionCode: Int,
    val versionId: Int,
    val versionName: String,
    val versionQr: String,
    val versionUrl: String
)
