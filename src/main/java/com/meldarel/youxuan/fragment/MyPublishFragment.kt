/*
 * Shows the user's published items as three tabbed ViewPager pages: two PublishListFragment lists
 * and one MyCaigouFragment. newInstance stores the starting tab under MSG. initView reads that
 * tab, builds or reuses the pages, attaches MyPublishAdapter and the TabLayout, and then selects
 * the tab. Four text views also switch tabs through onClick and changeTab, and an "order_changed"
 * event makes the visible page reload.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.utils.MSG

/**
 *
 * @Description: 我发布的
 */
class MyPublishFragment : BaseFragment(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun newInstance(state: Int): MyPublishFragment {
            val fragment = MyPublishFragment()
            val bundle = Bundle()
            // This is read back in initView; with no arguments, the tab falls back to 0.
            bundle.putInt(MSG, state)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Assigned in initView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var fragmentList: List<BaseFragment>

    /**
     * Three titles for three pages, looked up by position in MyPublishAdapter.
     */
    val title = listOf("优选商城", "供应", "采购")

    override fun getLayoutId(): Int = R.layout.fragment_publish

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val state = arguments?.getInt(MSG) ?: 0
        requireView().findViewById<ImageView>(R.id.iv_more).setOnClickListener {

        }
        requireView().findViewById<TextView>(R.id.tv_all).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unpaid).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pending).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_wait_for_receiving).setOnClickListener(this)

        // Page order must match the title list, because getPageTitle looks titles up by the same
        // position.
        // After a recreation the pager shows the pages its fragment manager restored, so those are kept.
        fragmentList = listOf(
            PublishListFragment.newInstance(0),
            PublishListFragment.newInstance(1),
            MyCaigouFragment.newInstance(4)
        ).mapIndexed { i, page -> childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$i") as? BaseFragment ?: page }
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches RESUMED; the
        // others stop at STARTED.
        viewPager.adapter =
            MyPublishAdapter(fragmentList, childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        changeTab(state)
        // Tied to this view's lifecycle. On "order_changed", only the page currently shown
        // reloads; other pages are not refreshed here.
        LiveEventBus.get("order_changed", Boolean::class.java).observe(viewLifecycleOwner, Observer {
            //刷新当前页数据
            val fragment = fragmentList[requireView().findViewById<ViewPager>(R.id.viewPager).currentItem]
            // Pages of any other type are ignored by this refresh.
            when (fragment) {
                is PublishListFragment -> {
                    fragment.initData()
                }
                is MyCaigouFragment -> {
                    fragment.initData()
                }
            }
        })
    }

    /**
     * 切换tab
     */
    private fun changeTab(state: Int) {
        val viewPager = requireView().findViewById<ViewPager>(R.id.viewPager)
        // Each branch passes its own index to setCurrentItem with no animation; values outside 0
        // to 5 leave the current page unchanged.
        when (state) {
            0 -> viewPager.setCurrentItem(0, false)
            1 -> viewPager.setCurrentItem(1, false)
            2 -> viewPager.setCurrentItem(2, false)
            3 -> viewPager.setCurrentItem(3, false)
            4 -> viewPager.setCurrentItem(4, false)
            5 -> viewPager.setCurrentItem(5, false)
        }
    }

    /**
     * Maps the four text views to indexes 0 to 3 through changeTab.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_all -> changeTab(0)
            R.id.tv_unpaid -> changeTab(1)
            R.id.tv_pending -> changeTab(2)
            R.id.tv_wait_for_receiving -> changeTab(3)
        }
    }

    /**
     * An inner class, so getPageTitle can read the enclosing fragment's title list.
     */
    inner class MyPublishAdapter(fragmentList: List<BaseFragment>, fragmentManager: FragmentManager, behavior: Int) :
        FragmentPagerAdapter(fragmentManager, behavior) {
        val fragments = fragmentList
        /**
         * Returns the instance built in initView. FragmentPagerAdapter calls this only when its
         * fragment manager has no fragment under that position's tag.
         */
        override fun getItem(position: Int) = fragments[position]

        override fun getCount() = fragments.size

        override fun getPageTitle(position: Int) = title[position]
    }
}
