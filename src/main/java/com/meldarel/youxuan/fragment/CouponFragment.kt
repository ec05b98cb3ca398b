/*
 * Shows a vertical coupon list whose items are spaced by EmptyLinearItemDecoration(6) and filled
 * in initView with five CouponBean items, each built from an empty string, with no request made.
 * The companion getInstance gives a new fragment with no arguments on each call.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.CouponAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.CouponBean
import com.meldarel.youxuan.widget.EmptyLinearItemDecoration

class CouponFragment:BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_coupon
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager= LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            EmptyLinearItemDecoration(6))
        val adapter= CouponAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
        // setList replaces any earlier data with these five items.
        adapter.setList(listOf(CouponBean(""),CouponBean(""),CouponBean(""),CouponBean(""),CouponBean("")))
    }
    companion object {
        fun getInstance():CouponFragment{
            return CouponFragment()
        }
    }

}
