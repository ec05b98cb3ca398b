package com.meldarel.youxuan.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan

fun changeForegroundColor(content: String, format: String, color: Int): SpannableStringBuilder {
    val index = content.indexOf(format, startIndex = 0, ignoreCase = false)
    val spannableStringBuilder = SpannableStringBuilder(content)
    if (index != -1) {
        // Only the first match is coloured, and text with no
        // match comes back plain.
        spannableStringBuilder.setSpan(ForegroundColorSpan(color), index, index + format.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    return spannableStringBuilder
}
