/*
 * Adds a gap below each RecyclerView item and paints it a solid color. getItemOffsets reserves the
 * space; onDraw then fills, for each attached child, the last itemOffsets pixels of its decorated
 * bounds, inset horizontally by edge. The color is a resource id, resolved through BaseApp.context
 * the first time paint is used.
 */
package com.meldarel.youxuan.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.meldarel.youxuan.BaseApp
import com.meldarel.youxuan.R
import com.meldarel.youxuan.utils.dp2px

class LinearItemDecoration(itemOffsets: Int, edge: Int = 0, color: Int = R.color.background) : RecyclerView.ItemDecoration() {

    val itemOffsets = dp2px(itemOffsets)

    var mOutBounds = Rect()

    val edge = dp2px(edge)

    val paint by lazy {
        Paint().apply {
            isAntiAlias = true
            this.color = ContextCompat.getColor(BaseApp.context, color)
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, itemOffsets)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val childCount = parent.childCount
        c.save()
        val left: Int
        val right: Int

        // With clipToPadding, the fill starts inside the parent's padding; otherwise it starts at
        // the parent's left and runs to its full width.
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
        } else {
            left = parent.left
            right = parent.width
        }

        val fillLeft = left + edge + parent.paddingLeft

        val fillRight = right - edge - parent.paddingRight
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, mOutBounds)
            // Adding translationY keeps the strip under a child that is being animated, so the
            // strip moves with it instead of staying at the laid-out position.
            val bottom = mOutBounds.bottom + Math.round(child.translationY)
            // For example, a bounds bottom of 300 with itemOffsets 20 gives a strip from 280 to
            // 300, which is exactly the space getItemOffsets added.
            val top = bottom - itemOffsets

            c.drawRect(Rect(fillLeft, top, fillRight, bottom), paint)
        }
        c.restore()
    }
}
