/*
 * View and window helpers: closing the keyboard, setting up a transparent status bar through
 * ImmersionBar, and copying text. Each extension form forwards to its plain form. Each carries a
 * JvmName because it would otherwise compile to the same Java signature as the plain form.
 */
package com.meldarel.youxuan.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * Hides the soft keyboard opened for view's window. A null view does nothing.
 */
fun hideSoftInput(view: View?) {
    if (view == null) return
    // The nullable cast lets a missing service be skipped instead of throwing.
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideSoftInputOf")
fun View.hideSoftInput() = hideSoftInput(this)

/**
 * Transparent status bar with dark text and icons, for light pages. statusView, when given, is
 * sized to the status bar so the content below it starts under the bar.
 */
fun showDark(activity: FragmentActivity, statusView: View? = null) = statusBar(activity, statusView, true)

/**
 * Transparent status bar with light text and icons, for dark or coloured pages.
 */
fun showLight(activity: FragmentActivity, statusView: View? = null) = statusBar(activity, statusView, false)

@JvmName("showDarkOf")
fun FragmentActivity.showDark(statusView: View? = null) = showDark(this, statusView)

@JvmName("showLightOf")
fun FragmentActivity.showLight(statusView: View? = null) = showLight(this, statusView)

private fun statusBar(activity: FragmentActivity, statusView: View?, darkFont: Boolean) {
    // The 0.2f is the alpha ImmersionBar darkens the bar with on devices that cannot show dark
    // status text.
    val bar = ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(darkFont, 0.2f)
    if (statusView != null) bar.statusBarView(statusView)
    // ImmersionBar applies nothing until init, so the status view is set before it.
    bar.init()
}

/**
 * Puts text on the clipboard as plain text.
 */
fun Context.copyTextIntoClipboard(text: CharSequence?, label: String = "") {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
}
