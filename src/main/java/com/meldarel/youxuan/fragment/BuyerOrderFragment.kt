/*
 * Shows a buyer's orders as six pages of order lists, one per order state, in a view pager. The
 * page can be changed from the tab strip, from a grid of extra tabs that iv_more shows and hides,
 * or from four shortcut views. Each switch made by order state goes through changeTab, which turns
 * the state into a pager position. Page selections then come back through onPageSelected into
 * changeMoreTab, so the grid's highlight follows the pager. When an order changes, an event-bus
 * event makes the visible page reload.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.TabAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.getOrderBean
import kotlinx.android.synthetic.main.fragment_buyer_order.*

class BuyerOrderFragment : BaseFragment(), View.OnClickListener {

    // Pages in pager order, with states 6, 0, 1, 4, 7 and 5 at positions 0 to 5. changeTab depends
    // on this order.
    lateinit var fragmentList : List<OrderFragment>
    // Assigned in initMoreTab, which must run before any page selection reaches changeMoreTab.
    lateinit var tabAdapter: TabAdapter

    companion object{
        @JvmStatic
        fun newInstance(state: Int): BuyerOrderFragment {
            return BuyerOrderFragment().apply {
                arguments = (Bundle().apply {
                    putInt(MSG,state)
                })
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_buyer_order
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        var state = arguments?.getInt(MSG)?:0
        // The grid starts hidden. iv_more toggles it, and a tap on its container hides it again.
        ll_tab_more.visibility = View.GONE
        iv_more.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ll_tab_more.visibility = if (ll_tab_more.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        })
        ll_tab_more.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                ll_tab_more.visibility = View.GONE
            }
        })
        tv_all.setOnClickListener(this)
        tv_unpaid.setOnClickListener(this)
        tv_pending.setOnClickListener(this)
        tv_wait_for_receiving.setOnClickListener(this)

        // After a recreation the pager shows the pages its fragment manager restored, so those are kept.
        fragmentList = listOf(
            OrderFragment.newInstance(6),
            OrderFragment.newInstance(0),
            OrderFragment.newInstance(1),
            OrderFragment.newInstance(4),
            OrderFragment.newInstance(7),
            OrderFragment.newInstance(5)
        ).mapIndexed { i, page -> childFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:$i") as? OrderFragment ?: page }
        // Only the page on screen reaches the resumed state. The other pages stay created but not
        // resumed.
        viewPager.adapter = OrderAdapter(fragmentList,childFragmentManager,FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // initMoreTab comes first so that tabAdapter exists before initTab's page listener can use
        // it.
        initMoreTab()
        initTab()
        // Without arguments the state is 0, which opens the state-0 page at position 1, not the
        // first page. A state missing from changeTab leaves the pager where it is.
        changeTab(state)
        // Reload the currently shown order page whenever an order changes
        LiveEventBus.get("order_changed", Boolean::class.javaObjectType).observe(viewLifecycleOwner, Observer {
            // Only the visible page reloads. The observer is bound to this view's lifecycle,
            // so it stops when the view is destroyed.
            fragmentList.get(viewPager.currentItem).initData()
        })
    }
    private fun initTab() {
        tabLayout?.let {
            // Creates one tab per adapter page. The loop below then gives each tab a custom view
            // titled from getOrderBean.
            it.setupWithViewPager(viewPager)
            for (i in 0 until it.tabCount) {
                val tab = it.getTabAt(i)
                if (tab != null) {
                    tab.customView = getCustomView(i)
                }
            }
            // The selection listener is added only after setup, so it never hears about the first
            // tab that setup selects. That tab is styled as highlighted here by hand.
            it.getTabAt(0)?.customView?.let {
                val tvTab = it.findViewById<TextView>(R.id.tv_tab)
                context?.let {
                    tvTab.setTextColor(ContextCompat.getColor(it, R.color.colorPrimary))
                }
                tvTab.setBackgroundResource(R.drawable.shape_order_select_bg)
            }
            it.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.customView?.let {
                        val tvTab = it.findViewById<TextView>(R.id.tv_tab)
                        context?.let {
                            tvTab.setTextColor(ContextCompat.getColor(it, R.color.color3))
                        }
                        tvTab.setBackgroundResource(R.drawable.shape_order_tab_unselect_bg)
                    }
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.customView?.let {
                        val tvTab = it.findViewById<TextView>(R.id.tv_tab)
                        context?.let {
                            tvTab.setTextColor(ContextCompat.getColor(it, R.color.colorPrimary))
                        }
                        tvTab.setBackgroundResource(R.drawable.shape_order_select_bg)
                    }
                }
            })

        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps the grid highlight in step with swipes and with setCurrentItem calls made by
            // changeTab.
            override fun onPageSelected(position: Int) {
                changeMoreTab(position)
            }

        })
    }

    // Marks the grid item whose id equals the pager position. For example, position 3 highlights
    // the item with id 3, so bean ids are read as page positions, not states.
    private fun changeMoreTab(position: Int) {
        tabAdapter.data.forEach {
            it.isSelect = it.id == position
        }
        tabAdapter.notifyDataSetChanged()
    }

    private fun getCustomView(i: Int): View {
        var view = LayoutInflater.from(context).inflate(R.layout.item_tab,null)
        var tvTab = view.findViewById<TextView>(R.id.tv_tab)
        // Tab i takes the name of the i-th order bean, so getOrderBean must list its beans in the
        // same order as fragmentList.
        tvTab.text = getOrderBean().get(i).name
        context?.let {
            tvTab.setTextColor(ContextCompat.getColor(it, R.color.color3))
        }
        tvTab.setBackgroundResource(R.drawable.shape_order_tab_unselect_bg)
        return view
    }

    // Maps an order state to its page in the view pager
    private fun changeTab(state: Int) {
        when(state){
            // For example, state 4 (tv_wait_for_receiving) goes to position 3, the page built with
            // newInstance(4). With animation off, the jump happens at once.
            0-> viewPager.setCurrentItem(1,false)
            1-> viewPager.setCurrentItem(2,false)
            4-> viewPager.setCurrentItem(3,false)
            5-> viewPager.setCurrentItem(5,false)
            6-> viewPager.setCurrentItem(0,false)
            7-> viewPager.setCurrentItem(4,false)
        }
    }

    private fun initMoreTab() {
        rv_tab.layoutManager = GridLayoutManager(context,3)
        tabAdapter = TabAdapter()
        rv_tab.adapter = tabAdapter
        tabAdapter.setList(getOrderBean())
        tabAdapter.setOnItemClickListener { _, _, position ->
            tabAdapter.data.forEach {
                it.isSelect = false
            }
            tabAdapter.data.get(position).isSelect = true
            // Moves the pager by the bean's state, not by its place in the grid.
            changeTab(tabAdapter.data.get(position).state)
        }
    }

    // The shortcuts pass order states, which changeTab turns into positions. For example, tv_all
    // passes 6 and lands on position 0.
    override fun onClick(v: View) {
        when(v.id){
            R.id.tv_all->{
                changeTab(6)
            }
            R.id.tv_unpaid->{
                changeTab(0)
            }
            R.id.tv_pending->{
                changeTab(1)
            }
            R.id.tv_wait_for_receiving->{
                changeTab(4)
            }
        }
    }
}
