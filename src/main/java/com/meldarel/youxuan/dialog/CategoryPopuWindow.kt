/*
 * Full-width, content-height popup that shows the popu_category layout, takes focus, closes on
 * touches outside it and has a transparent background.
 */
package com.meldarel.youxuan.dialog

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.fragment.app.FragmentActivity

import com.meldarel.youxuan.R
import com.meldarel.youxuan.fragment.GoodsClassifyFragment

class CategoryPopuWindow(context: FragmentActivity) : PopupWindow(context) {


    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.popu_category, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A color value of zero is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(ColorDrawable(0x0000000))
        isFocusable = true
        isOutsideTouchable = true
        context.supportFragmentManager.beginTransaction().replace(R.id.ll_container, GoodsClassifyFragment.newInstance(0))
    }

}
