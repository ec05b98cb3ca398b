/*
 * Serves the given fragments by position; the count is the list size, and the behavior flag passes
 * straight to FragmentPagerAdapter.
 */
package com.meldarel.youxuan.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager adapter of the buyer and seller order pages: MyPublishFragment.MyPublishAdapter without the
 * titles, since the order tabs draw their own custom views.
 */
class OrderAdapter(val fragments: List<Fragment>, fragmentManager: FragmentManager, behavior: Int) :
    FragmentPagerAdapter(fragmentManager, behavior) {
    /**
     * Returns the stored instance; the pager asks only for positions it has no fragment for yet.
     */
    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size
}
