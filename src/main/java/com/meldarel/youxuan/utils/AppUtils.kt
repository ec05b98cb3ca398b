/*
 * Holds small app-wide helpers: the seller label chosen from identity and wording type, a cache
 * wipe that runs on the IO dispatcher, and an empty starting list for goods grids.
 */
package com.meldarel.youxuan.utils

import android.content.Context
import com.meldarel.youxuan.bean.GoodsBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Label of a seller: identity 1 (the official account, see OFFICIAL_PHONE) or another. type 0 is
 * the shop's wording (the home tabs "官方严选" / "商家优选"), type 1 the supply list's.
 */
fun officialLabel(identity: Int, type: Int = 0): String =
    if (type == 0) {
        // Only identity 1 takes the official wording; any other value, including 0 or a negative,
        // gets the merchant wording.
        if (identity == 1) "官方严选" else "商家优选"
    } else {
        // Any type other than 0, for example 2, takes the supply wording.
        if (identity == 1) "官方特供" else "商家供应"
    }

fun Int.officialLabel(): String = officialLabel(this, 0)

/**
 * Deletes the app's cached files (internal and external cache directories), off the main thread.
 */
suspend fun clearCache(context: Context) = withContext(Dispatchers.IO) {
    // Only the contents are removed. The cache directories themselves remain.
    deleteChildren(context.cacheDir)
    // externalCacheDir can be null when external storage is unavailable; deleteChildren then does
    // nothing.
    deleteChildren(context.externalCacheDir)
}

private fun deleteChildren(dir: File?) {
    // listFiles returns null for a missing directory. A failed deleteRecursively returns false, is
    // ignored, and the loop moves on to the next file.
    dir?.listFiles()?.forEach { it.deleteRecursively() }
}

/**
 * Rows a goods grid shows before its first page arrives: none, the list fills from the server.
 */
fun getGoodsList(): MutableList<GoodsBean> = mutableListOf()
