/*
 * onStart runs on every show, so each time the window is made transparent, pinned to the bottom at
 * screen width and given the slide animation.
 */
package com.meldarel.youxuan.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup

import com.meldarel.youxuan.R

/**
 * Dialog docked to the bottom of the screen at full width, sliding in and out; the caller sets the
 * content view and finds its views.
 */
class BottomDialog(context: Context) : Dialog(context) {

    override fun onStart() {
        super.onStart()
        window?.let {
            // The transparent background lets the content view's own shape show instead of the
            // default dialog frame.
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.setGravity(Gravity.BOTTOM)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setWindowAnimations(R.style.picker_view_slide_anim)
        }
    }
}
