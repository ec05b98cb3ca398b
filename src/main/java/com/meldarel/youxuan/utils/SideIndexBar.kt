/*
 * Custom view that divides its height, minus padding, into 26 equal rows, one per letter. onDraw
 * and onTouchEvent both take the row height from itemHeight, so a touched y maps to the letter
 * drawn there. currentIndex is shared: touches and setCurrentIndex both change it, but only
 * touches call the listener.
 */
package com.meldarel.youxuan.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.meldarel.youxuan.R

/**
 * Vertical A-Z index. Touching or sliding over a letter reports it with its position; the
 * current letter is drawn in the primary colour (-1: none).
 */
class SideIndexBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val indexItems = ('A'..'Z').map { it.toString() }
    /**
     * Any value outside 0..25, not just -1, highlights nothing in onDraw.
     */
    private var currentIndex = -1
    private var listener: OnIndexTouchedChangedListener? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, resources.displayMetrics)
    }
    private val normalColor = ContextCompat.getColor(context, R.color.color6)
    private val currentColor = ContextCompat.getColor(context, R.color.colorPrimary)

    fun setOnIndexChangedListener(listener: OnIndexTouchedChangedListener) {
        this.listener = listener
    }

    /**
     * Redraws only on a real change and never calls the listener. Once this marks a letter,
     * touching that same letter reports nothing, because the touch sees no change.
     */
    fun setCurrentIndex(index: Int) {
        if (currentIndex == index) return
        currentIndex = index
        invalidate()
    }

    // Marks the given letter; a string that is no letter of the bar clears the mark.
    fun setCurrentLetter(letter: String) {
        setCurrentIndex(indexItems.indexOf(letter))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemHeight = itemHeight()
        // The row height is zero or less before layout, or when padding takes the whole height;
        // nothing is drawn then.
        if (itemHeight <= 0f) return
        val fontMetrics = paint.fontMetrics
        // Centres the text in its row. top is negative, so with itemHeight 20, top -11 and bottom
        // 3 the baseline sits (20 - 3 + 11) / 2 = 14 below the row's top.
        val baselineOffset = (itemHeight - fontMetrics.bottom - fontMetrics.top) / 2
        for (i in indexItems.indices) {
            paint.color = if (i == currentIndex) currentColor else normalColor
            canvas.drawText(indexItems[i], width / 2f, paddingTop + itemHeight * i + baselineOffset, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val itemHeight = itemHeight()
                if (itemHeight <= 0f) return true
                // With height 520 and no padding, each row is 20 px, so y 45 gives 2 ("C"). A y
                // above or below the bar is clamped to A or Z, so sliding past either end keeps
                // the end letter.
                val index = ((event.y - paddingTop) / itemHeight).toInt().coerceIn(0, indexItems.size - 1)
                // Reports once per new letter, not on every move inside the same row.
                if (index != currentIndex) {
                    currentIndex = index
                    invalidate()
                    listener?.onIndexChanged(indexItems[index], index)
                }
            }
        }
        // Consuming DOWN keeps MOVE events coming to this view. UP and CANCEL leave the mark where
        // it is.
        return true
    }

    private fun itemHeight(): Float = (height - paddingTop - paddingBottom).toFloat() / indexItems.size

    interface OnIndexTouchedChangedListener {
        fun onIndexChanged(letter: String?, position: Int)
    }
}
