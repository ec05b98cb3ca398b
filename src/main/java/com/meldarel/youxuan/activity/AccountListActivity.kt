/*
 * Shows account details as two swipeable tabs, each an AccountListFragment built with index 0 or
 * 1. The pager adapter hands out fixed fragment instances and titles by position, and the
 * TabLayout reads those titles when it is bound to the pager.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.fragment.AccountListFragment
import com.meldarel.youxuan.utils.showDark
import kotlinx.android.synthetic.main.activity_account_list.*

class AccountListActivity : BaseActivity() {

    override fun initView(savedInstanceState: Bundle?) {
        showDark()

        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = "账户明细"

        initViewPager()
    }

    private fun initViewPager() {
        val fragments = listOf<BaseFragment>(
            AccountListFragment.newInstance(0), AccountListFragment.newInstance(1)
        )

        // Titles must keep the same length and order as fragments, because getPageTitle indexes
        // this array with each pager position.
        val titles = arrayOf("卖家明细", "买家明细")

        // With this behavior only the visible page is moved to RESUMED; the other fragment stays
        // at most STARTED.
        val pageAdapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }

        view_pager.adapter = pageAdapter

        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(view_pager)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_list
    }
}
