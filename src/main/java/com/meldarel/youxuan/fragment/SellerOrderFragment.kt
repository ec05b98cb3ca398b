/*
 * Hosts six seller order-list pages in a ViewPager, reachable from a TabLayout strip, a grid of
 * the same tabs that drops down from the more icon, and four shortcut text views. initView reads
 * the requested order state, builds the pages and sets the pager adapter. It then builds the grid,
 * then the tab strip, and only after that calls changeTab, which needs the adapter in place. Each
 * control ends in changeTab or a tab selection, and page changes flow back into the grid through
 * changeMoreTab. An order_changed event reloads only the page on screen.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.TabAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.sellerOrderBean

class SellerOrderFragment : BaseFragment(), View.OnClickListener {

    /**
     * Stores the order state under the MSG key, which initView reads back to pick the starting
     * page.
     */
    companion object {
        @JvmStatic
        fun newInstance(state: Int) =
                SellerOrderFragment().apply {
                    arguments = Bundle().apply {
                        putInt(MSG, state)
                    }
                }
    }



    override fun getLayoutId(): Int {
        return R.layout.fragment_seller_order
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {

        // getInt returns 0, not null, when the key is missing, so the fallback to 6 applies only
        // when the fragment has no arguments at all. A bundle without MSG gives state 0, which
        // opens page 1 rather than page 0.
        var state = arguments?.getInt(MSG)
        if (state == null) {
            state = 6
        }

        // The more-grid starts hidden. The more icon toggles it, and a tap on the panel itself
        // closes it.
        requireView().findViewById<LinearLayout>(R.id.ll_tab_more).visibility = View.GONE

        requireView().findViewById<ImageView>(R.id.iv_more).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                requireView().findViewById<LinearLayout>(R.id.ll_tab_more).visibility = if (requireView().findViewById<LinearLayout>(R.id.ll_tab_more).visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        })

        requireView().findViewById<LinearLayout>(R.id.ll_tab_more).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                requireView().findViewById<LinearLayout>(R.id.ll_tab_more).visibility = View.GONE
            }
        })

        // The four shortcuts go through onClick, which maps them to states 6, 0, 1 and 4 (pages 0
        // to 3).
        requireView().findViewById<TextView>(R.id.tv_all).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_unpaid).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_pending).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_wait_for_receiving).setOnClickListener(this)

        // The list order fixes the page index of each state: 6, 0, 1, 4, 7, 5 sit at pages 0 to 5.
        // changeTab and the sellerOrderBean entries must follow the same order.
        // After a recreation the pager shows the pages its fragment manager restored, so those are kept.
        fragmentList = listOf(
                SellerOrderItemFragment.newInstance(6),
                SellerOrderItemFragment.newInstance(0),
                SellerOrderItemFragment.newInstance(1),
                SellerOrderItemFragment.newInstance(4),
                SellerOrderItemFragment.newInstance(7),
                SellerOrderItemFragment.newInstance(5)
        ).mapIndexed { i, page -> childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$i") as? SellerOrderItemFragment ?: page }

        // With this behavior only the current page reaches the resumed state, and the pages on
        // either side stay merely started.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter =
                OrderAdapter(fragmentList, childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)

        // initMoreTab must run before changeTab, because a page change calls changeMoreTab, which
        // reads the lateinit tabAdapter.
        initMoreTab()

        initTab()

        // Without smooth scrolling, a jump to a different page still fires onPageSelected, so the
        // grid selection follows. The tab strip follows as well, because setupWithViewPager links
        // the two.
        changeTab(state)

        // Any "order_changed" event reloads only the page on screen. The observer stops with this
        // view's lifecycle.
        LiveEventBus.get("order_changed", Boolean::class.javaObjectType).observe(viewLifecycleOwner, Observer<Boolean> {
            // currentItem can index fragmentList directly because the list and the pager pages
            // share the same order.
            fragmentList[requireView().findViewById<ViewPager>(R.id.viewPager).currentItem].initData()
        })
    }

    /**
     * Replaces the default tab views with custom ones and keeps their colours in step with the
     * selection.
     */
    private fun initTab() {
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
            // getCustomView reads sellerOrderBean at the tab index, so sellerOrderBean needs at
            // least as many entries as there are pages.
            for (i in 0 until tabLayout.tabCount) {
                val tab = tabLayout.getTabAt(i)
                if (tab != null) {
                    tab.customView = getCustomView(i)
                }
            }
            // The first tab is already selected when the listener below is added, so its callback
            // never fires for it and it is styled here by hand.
            val tab = tabLayout.getTabAt(0)
            val firstTabView = tab?.customView
            if (firstTabView != null) {
                val tvTab = firstTabView.findViewById<TextView>(R.id.tv_tab)
                context?.let {
                    tvTab.setTextColor(ContextCompat.getColor(it, R.color.colorPrimary))
                }
                tvTab.setBackgroundResource(R.drawable.shape_order_select_bg)
            }
            // The unselect and select callbacks swap the text colour and background between the
            // grey and primary styles. Reselecting a tab changes nothing.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    val customView = tab?.customView
                    if (customView != null) {
                        val tvTab = customView.findViewById<TextView>(R.id.tv_tab)
                        context?.let {
                            tvTab.setTextColor(ContextCompat.getColor(it, R.color.color3))
                        }
                        tvTab.setBackgroundResource(R.drawable.shape_order_tab_unselect_bg)
                    }
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    val customView = tab?.customView
                    if (customView != null) {
                        val tvTab = customView.findViewById<TextView>(R.id.tv_tab)
                        context?.let {
                            tvTab.setTextColor(ContextCompat.getColor(it, R.color.colorPrimary))
                        }
                        tvTab.setBackgroundResource(R.drawable.shape_order_select_bg)
                    }
                }
            })
        }

        // Swipes and programmatic page changes alike update the more-grid selection.
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                changeMoreTab(position)
            }
        })
    }

    /**
     * Marks the grid entry whose id equals the page index. Ids therefore count pages, while state
     * carries the order state. Page 3, for example, selects the entry with id 3, and that entry's
     * state should be 4 so that changeTab returns to page 3.
     */
    private fun changeMoreTab(position: Int) {
        tabAdapter.data.forEach {
            it.isSelect = it.id == position
        }
        tabAdapter.notifyDataSetChanged()
    }

    /**
     * Inflated without a parent and styled as unselected. The selection listener restyles it
     * later.
     */
    private fun getCustomView(pos: Int): View {
        val customView = LayoutInflater.from(context).inflate(R.layout.item_tab, null)
        val tvTitle = customView.findViewById<TextView>(R.id.tv_tab)
        tvTitle.text = sellerOrderBean[pos].name
        context?.let {
            tvTitle.setTextColor(ContextCompat.getColor(it, R.color.color3))
        }
        tvTitle.setBackgroundResource(R.drawable.shape_order_tab_unselect_bg)
        return customView
    }


    /**
     * The index in this list is the pager page index.
     */
    lateinit var fragmentList: List<SellerOrderItemFragment>

    // Maps an order state to its page in the view pager
    private fun changeTab(state: Int) {
        // A state that is not listed, such as 2 or 3, falls through and leaves the pager on its
        // current page.
        when (state) {
            0 -> {
                requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1, false)
            }
            1 -> {
                requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(2, false)
            }
            4 -> {
                requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(3, false)
            }
            7 -> {
                requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(4, false)
            }
            6 -> {
                requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0, false)
            }
            5 -> {
                requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(5, false)
            }
        }
    }

    /**
     * Lateinit field, assigned in initMoreTab. changeMoreTab reads it on every page change.
     */
    lateinit var tabAdapter: TabAdapter

    /**
     * Builds the three-column grid from sellerOrderBean. A tap marks only that item and calls
     * changeTab with its state. The redraw comes later, from onPageSelected through changeMoreTab.
     */
    private fun initMoreTab() {
        requireView().findViewById<RecyclerView>(R.id.rv_tab).layoutManager = GridLayoutManager(context, 3)
        tabAdapter = TabAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_tab).adapter = tabAdapter
        tabAdapter.setList(sellerOrderBean)
        tabAdapter.setOnItemClickListener { adapter, view, position ->
            tabAdapter.data.forEach {
                it.isSelect = false
            }
            tabAdapter.data[position].isSelect = true
            changeTab(tabAdapter.data[position].state)
        }
    }

    /**
     * Only pages 0 to 3 have shortcuts. Pages 4 and 5 are reached through the tabs or the grid.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_all -> {
                changeTab(6)
            }
            R.id.tv_unpaid -> {
                changeTab(0)
            }
            R.id.tv_pending -> {
                changeTab(1)
            }
            R.id.tv_wait_for_receiving -> {
                changeTab(4)
            }
        }
    }
}
