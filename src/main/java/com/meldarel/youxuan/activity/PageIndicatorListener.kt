/*
 * Updates GoodsInfoActivity's tv_indicator counter whenever the banner settles on a page, using
 * imageList's size as the total; only selection is handled, so both scroll callbacks do nothing.
 */
package com.meldarel.youxuan.activity

import android.widget.TextView
import com.meldarel.youxuan.R
import com.youth.banner.listener.OnPageChangeListener

class PageIndicatorListener(
    private val activity: GoodsInfoActivity,
    private val imageList: List<*>,
) : OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // The TextView is looked up again on each selection rather than being held in a field.
        val tvIndicator = activity.findViewById<TextView>(R.id.tv_indicator)
        // Position is zero-based, so page 0 shows "1 / n".
        tvIndicator.text = "${(position + 1)} / ${imageList.size}"
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

}
