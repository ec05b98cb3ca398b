/*
 * Pages a fixed list of fragments, taking the page count from fragments and each title from
 * tabTitle at the same index. Both lists must therefore align.
 */
package com.meldarel.youxuan.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HomeCategoryAdapter(fm: FragmentManager, var fragments:List<Fragment>,var tabTitle: List<String>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]

    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitle[position]
    }

}
