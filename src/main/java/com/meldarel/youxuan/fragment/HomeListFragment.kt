/*
 * Shows goods in a two-column grid. initView fills the adapter once with the list from
 * getGoodsList, so no network request is made.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.HomeGoodsAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.utils.getGoodsList
import kotlinx.android.synthetic.main.fragment_home_list.view.*

class HomeListFragment : BaseFragment() {
    lateinit var adapter: HomeGoodsAdapter

    companion object {
        fun newInstance() = HomeListFragment()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        this.view!!.recyclerView.layoutManager = GridLayoutManager(context, 2)
        adapter = HomeGoodsAdapter()
        this.view!!.recyclerView.adapter = adapter

        // This runs on every initView, so each time the view is built the adapter's contents are
        // swapped for a fresh list.
        adapter.replaceData(getGoodsList())
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_list
    }

}
