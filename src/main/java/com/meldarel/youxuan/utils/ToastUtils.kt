/*
 * Toast helpers. Every form ends in Toast.makeText with LENGTH_SHORT; the Fragment and extension
 * forms only forward to the Context ones. From Java, the extension forms are called as toast.
 */
package com.meldarel.youxuan.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * Short toasts. The extension forms have their own JVM names, as they take the same parameters
 * as the plain forms.
 */
fun showToast(context: Context, msg: String?) {
    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
}

/**
 * resId is looked up in context's resources, and a missing id throws Resources.NotFoundException.
 */
fun showToast(context: Context, @StringRes resId: Int) {
    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
}

// A fragment that is no longer attached has no context, and shows nothing.
fun showToast(fragment: Fragment, msg: String?) {
    fragment.context?.let { showToast(it, msg) }
}

@JvmName("toast")
fun Context.showToast(msg: String?) = showToast(this, msg)

@JvmName("toast")
fun Context.showToast(@StringRes resId: Int) = showToast(this, resId)

@JvmName("toast")
fun Fragment.showToast(msg: String?) = showToast(this, msg)
