/*
 * Hosts a two-page order screen, with a buyer order fragment at index 0 and a seller order
 * fragment at index 1. The user switches pages by swiping the ViewPager or by tapping the tv_buyer
 * and tv_seller labels. initView fills the fragment list before attaching the adapter, so the
 * adapter's count and items read a complete list. Swipes and label taps both end in changeTab,
 * which resets both labels and then highlights the selected one. The search button passes the
 * current page index on to jumpOrderSearch.
 */
package com.meldarel.youxuan.activity

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.fragment.BuyerOrderFragment
import com.meldarel.youxuan.fragment.SellerOrderFragment
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.jumpOrderSearch

class OrderListActivity : BaseActivity(), View.OnClickListener {

    /**
     * Backing list for OrderAdapter; list indices are page positions, so the order of adds decides
     * which page is buyer and which is seller.
     */
    val data = arrayListOf<BaseFragment>()

    override fun initView(savedInstanceState: Bundle?) {
        // type is forwarded only to the buyer fragment, and page chooses the starting page; both
        // default to 0 when the extra is absent.
        val type = intent.getIntExtra(MSG,0)
        val page = intent.getIntExtra(MSG1,0)
        ImmersionBar.with(this)
            .statusBarColor(R.color.white)
            .statusBarView(findViewById<View>(R.id.v_status))
            .autoStatusBarDarkModeEnable(true,0.2f)
            .init()
        findViewById<ImageButton>(R.id.ib_back).setOnClickListener { finish() }

        // Cleared before filling, so a repeat call to initView cannot leave more than two pages in
        // the list.
        data.clear()
        data.add(BuyerOrderFragment.newInstance(type))
        // The seller fragment always gets a fixed 6 instead of the intent's type.
        data.add(SellerOrderFragment.newInstance(6))

        val pager = findViewById<ViewPager>(R.id.view_pager)
        pager.adapter = OrderAdapter()
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps the label styling in step with swipes as well as with programmatic page
                // changes.
                changeTab(position)
            }

        })
        pager.setCurrentItem(page,false)
        findViewById<TextView>(R.id.tv_buyer).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_seller).setOnClickListener(this)

        findViewById<ImageButton>(R.id.iv_seach).setOnClickListener {
            // Reads the pager at click time, so the search receives the page shown then: 0 for
            // buyer, 1 for seller.
            val pager = findViewById<ViewPager>(R.id.view_pager)
            jumpOrderSearch(this,pager.currentItem)
        }
    }

    override fun getLayoutId() = R.layout.activity_order_list

    /**
     * Tapping the label of the page already shown does nothing. Otherwise the labels are restyled
     * first, and then the pager moves. That move fires onPageSelected, so changeTab runs a second
     * time with the same index.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_buyer -> {
                val pager = findViewById<ViewPager>(R.id.view_pager)
                if (pager.currentItem != 0) {
                    changeTab(0)
                    findViewById<ViewPager>(R.id.view_pager).setCurrentItem(0)
                }
            }
            R.id.tv_seller -> {
                val pager = findViewById<ViewPager>(R.id.view_pager)
                if (pager.currentItem != 1) {
                    changeTab(1)
                    findViewById<ViewPager>(R.id.view_pager).setCurrentItem(1)
                }

            }
        }
    }

    /**
     * Treats 0 as buyer and any other value as seller. Both labels are first reset to 16sp, normal
     * weight, color9 and no drawables; the chosen one then gets 18sp, bold, color3 and
     * ic_indicator at its bottom.
     */
    private fun changeTab(i: Int) {
        findViewById<TextView>(R.id.tv_buyer).setCompoundDrawables(
                null,
                null,
                null,
                null
        )
        findViewById<TextView>(R.id.tv_seller).setCompoundDrawables(
                null,
                null,
                null,
                null
        )
        findViewById<TextView>(R.id.tv_buyer).setTextColor(ContextCompat.getColor(this, R.color.color9))
        findViewById<TextView>(R.id.tv_seller).setTextColor(ContextCompat.getColor(this, R.color.color9))
        findViewById<TextView>(R.id.tv_buyer).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        findViewById<TextView>(R.id.tv_seller).setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL))
        findViewById<TextView>(R.id.tv_buyer).textSize = 16f
        findViewById<TextView>(R.id.tv_seller).textSize = 16f
        if (i == 0) {
            findViewById<TextView>(R.id.tv_buyer).textSize = 18f
            // The intrinsic-bounds variant gives the indicator a size; the earlier
            // setCompoundDrawables calls only clear drawables.
            findViewById<TextView>(R.id.tv_buyer).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    resources.getDrawable(R.mipmap.ic_indicator)
            )
            findViewById<TextView>(R.id.tv_buyer).setTypeface(Typeface.DEFAULT_BOLD)
            findViewById<TextView>(R.id.tv_buyer).setTextColor(ContextCompat.getColor(this, R.color.color3))
        } else {
            findViewById<TextView>(R.id.tv_seller).textSize = 18f
            findViewById<TextView>(R.id.tv_seller).setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    resources.getDrawable(R.mipmap.ic_indicator)
            )
            findViewById<TextView>(R.id.tv_seller).setTypeface(Typeface.DEFAULT_BOLD)
            findViewById<TextView>(R.id.tv_seller).setTextColor(ContextCompat.getColor(this, R.color.color3))

        }
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state,
     * and neighbouring pages stop at started.
     */
    inner class OrderAdapter : FragmentPagerAdapter(supportFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
        /**
         * Returns the prebuilt instance from data instead of creating a new one, so each position
         * maps straight to the list built in initView.
         */
        override fun getItem(position: Int): Fragment = data[position]

        override fun getCount() = data.size
    }
}
