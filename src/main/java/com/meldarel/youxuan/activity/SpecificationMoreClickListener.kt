/*
 * When tapped, expands GoodsInfoActivity's specification adapter and then hides the
 * ll_specification_more frame.
 */
package com.meldarel.youxuan.activity

import android.view.View
import android.widget.FrameLayout
import com.meldarel.youxuan.R

class SpecificationMoreClickListener(
    private val activity: GoodsInfoActivity,
) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.specificationAdapter.open(true)
        val llSpecificationMore = activity.findViewById<FrameLayout>(R.id.ll_specification_more)
        // GONE rather than INVISIBLE, so the frame also stops taking layout space.
        llSpecificationMore.visibility = View.GONE
    }

}
