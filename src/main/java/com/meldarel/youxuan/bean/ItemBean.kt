/*
 * Wraps a single text content string as an immutable data-class value.
 */
package com.meldarel.youxuan.bean

data class ItemBean(
    val content: String
)
