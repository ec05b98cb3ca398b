package com.meldarel.youxuan.activity

import android.widget.TextView
import com.meldarel.youxuan.R
import com.youth.banner.listener.OnPageChangeListener
import kotlin.jvm.internal.Ref

class PageIndicatorListener(
    private val activity: GoodsInfoActivity,
    private val imageList: Ref.ObjectRef<List<*>>,
) : OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        val tvIndicator = activity.findViewById<TextView>(R.id.tv_indicator)
        // Position is zero-based, so page 0 shows "1 / n". Size is reread from the shared ref on
        // every selection.
        tvIndicator.text = "${(position + 1)} / ${imageList.element.size}"
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

}
