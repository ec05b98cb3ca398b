/*
 * A title bar made from an inflated layout that holds a Toolbar, a title TextView and a status
 * view. XML attributes, read once in init, choose a light or dark look. Light gives a white title
 * and a white back icon; any other mode gives a dark title and a black back icon. When immersion
 * is on and the host is a FragmentActivity, init also calls showLight or showDark. Callers then
 * set the title and the navigation click handler, and can reach the status view through either
 * accessor.
 */
package com.meldarel.youxuan.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.meldarel.youxuan.R
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showLight

class MyToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var LIGHT = 0
        private set
    val DARK = 1

    /**
     * mode and isImmerse are only read during init, so changing them afterwards restyles nothing.
     */
    var mode = LIGHT
    var isImmerse = true
    val toolbar: Toolbar
    val tvTitle: TextView
    val vStatus: View

    init {
        LayoutInflater.from(context).inflate(R.layout.item_my_toolbar, this)
        toolbar = findViewById(R.id.bar)
        tvTitle = findViewById(R.id.tv_title)
        vStatus = findViewById(R.id.v_status)
        // Clearing the toolbar's background lets whatever lies behind this layout show through.
        toolbar.background = null
        val array = context.obtainStyledAttributes(attrs, R.styleable.MyToolbar, defStyleAttr, 0)
        // The indexes follow the attribute order in R.styleable.MyToolbar: 2 is the title text, 1
        // the mode and 0 the immersion flag. A missing attribute falls back to LIGHT and true.
        val text = array.getText(2)
        mode = array.getInt(1, LIGHT)
        isImmerse = array.getBoolean(0, true)
        // Any mode value other than 0 takes the dark branch, not just DARK.
        if (mode == LIGHT) {
            findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(context, R.color.white))
            toolbar.setNavigationIcon(R.mipmap.ic_back_white)
            if (isImmerse) {
                if (context is FragmentActivity) {
                    showLight(context)
                }
            }
        } else {
            findViewById<TextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(context, R.color.color3))
            toolbar.setNavigationIcon(R.mipmap.ic_back_black)
            if (isImmerse) {
                if (context is FragmentActivity) {
                    showDark(context)
                }
            }
        }
        // Without mt_title the title stays empty.
        text?.let { setTitle(it) }
    }

    /**
     * Wraps the Kotlin lambda in a View click listener; the clicked view is not passed on.
     */
    fun setNavigationOnClickListener(listener: () -> Unit) {
        toolbar.setNavigationOnClickListener { listener.invoke() }
    }

    fun setTitle(title: CharSequence) {
        tvTitle.text = title
    }

    fun setTitle(@StringRes resId: Int) {
        tvTitle.setText(resId)
    }

    fun getStatusView(): View {
        return vStatus
    }

    // Property form of getStatusView, for the callers that read it that way.
    val statusView: View
        /**
         * JvmName keeps this getter from clashing with getStatusView() above on the JVM.
         */
        @JvmName("statusView") get() = vStatus
}
