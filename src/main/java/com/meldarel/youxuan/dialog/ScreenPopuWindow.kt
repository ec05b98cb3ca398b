/*
 * Wraps SupplyScreenLayout in a full-width, content-height popup that closes on outside touches.
 * It passes each confirmed set of filter values on to the listener given to the constructor.
 */
package com.meldarel.youxuan.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import com.meldarel.youxuan.bean.PopuListBean
import com.meldarel.youxuan.widget.SupplyScreenLayout

class ScreenPopuWindow(context: FragmentActivity, listener:SupplyScreenLayout.ScreenListener) : PopupWindow(context) {
    interface PopuItemListener {
        fun onItemClick(bean: PopuListBean)
    }



    init {
        val layout = SupplyScreenLayout(context)
        contentView = layout
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isFocusable = true
        isOutsideTouchable = true
        // Forwards all six filter values in their original order and then dismisses, so each
        // confirmed filter both notifies the caller and closes the popup.
        layout.setScreenListener {  minPrice, maxPrice, minBatch, maxBatch, shipping, time -> listener.screen(minPrice,maxPrice,minBatch,maxBatch,shipping,time);dismiss()}
    }


}
