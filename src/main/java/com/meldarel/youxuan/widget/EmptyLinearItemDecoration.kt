/*
 * Reserves a gap below every RecyclerView item, sized by dp2px of itemOffsets, and draws nothing
 * into it, so whatever lies behind the list shows through.
 */
package com.meldarel.youxuan.widget

import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.meldarel.youxuan.utils.dp2px

class EmptyLinearItemDecoration(itemOffsets: Int, edge: Int = 0) : RecyclerView.ItemDecoration() {

    val itemOffsets = dp2px(itemOffsets)

    var mOutBounds = Rect()

    val edge = dp2px(edge)

    val paint by lazy {
        Paint().apply {
            isAntiAlias = true
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the bottom offset is set, so the last item also gets the gap and no gap appears
        // above the first item.
        outRect.set(0, 0, 0, itemOffsets)
    }
}
