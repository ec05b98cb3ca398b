/*
 * Both Int forms share one Float implementation, and none of the forms needs a Context.
 */
package com.meldarel.youxuan.utils

import android.content.res.Resources

/**
 * dp to px with the system display density, so no context is needed. The Int results are
 * rounded to the nearest pixel.
 */
fun dp2px(dp: Int): Int = dp2px(dp.toFloat())

/**
 * Adding 0.5f before truncating rounds the result: 10 dp at density 2.625 is 26.25, plus 0.5 is
 * 26.75, which gives 26.
 */
fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

// Same conversion without the rounding; callers take toInt() of it.
fun dip2px(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
