/*
 * Caps typed text at a weighted length of max_count, where characters with a code above 255 weigh
 * two and all others weigh one. filter weighs the kept destination text plus the incoming source.
 * When that total is over the limit, it rejects the input if the kept text already fills the
 * limit; otherwise it trims the source with getValidIndex to the longest prefix that fits the
 * remaining budget.
 */
package com.meldarel.youxuan.activity

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

/**
 * Limits input length, counting characters above U+00FF as two.
 */
class ChineseInputFilter constructor(private var max_count: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        try {
            // The range being replaced (dstart until dend) no longer counts.
            val destLength = getTextLengthContainsChinese(dest.toString().removeRange(dstart, dend))
            val sourceLength = getTextLengthContainsChinese(source.toString())
            val destTotalLength = destLength + sourceLength
            val maxLength = max_count

            if (destTotalLength > maxLength) {
                // For example, with max_count 10 and kept text already weighing 10, the empty
                // result rejects the typed input.
                return if (destLength >= maxLength) {
                    ""
                } else {
                    if (destLength == 0) {
                        // For example, with max 5, kept "abc" (3) and source "中文" (4), the budget
                        // is 2, getValidIndex returns 1, and only "中" is inserted.
                        source.toString().substring(0, getValidIndex(maxLength - destLength, source.toString()))
                    } else {
                        source.toString().substring(0, getValidIndex(maxLength - destLength, source.toString()))
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        // This line is reached when the total fits or any step above throws; returning null keeps
        // the source as typed.
        return null
    }

    /**
     * This is called only when the source alone is over the budget, so the loop returns before it
     * reaches the end.
     */
    private fun getValidIndex(sourceLength: Int, source: String): Int {
        if (TextUtils.isEmpty(source)) {
            return 0
        }
        var count = 0
        for (i in source.indices) {
            count += if (source[i].toInt() > 255) {
                2
            } else {
                1
            }
            if (count == sourceLength) {
                return i + 1
            }
            if (count > sourceLength) {
                // A double-weight character that would overshoot is left out; with a budget of 1,
                // "中a" yields 0 characters.
                return i
            }
        }
        return 0
    }

    private fun getTextLengthContainsChinese(text: String): Int {
        if (TextUtils.isEmpty(text)) {
            return 0
        }
        var count = 0
        for (element in text) {
            count += if (element.toInt() > 255) {
                2
            } else {
                1
            }
        }
        return count
    }

}
