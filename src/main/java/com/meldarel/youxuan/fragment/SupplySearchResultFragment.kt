/*
 * Shows product-type search results in a list and reacts to taps on them. doSearch clears the
 * list, hands the keywords to the adapter, fetches matching types through the inherited request
 * helper, and tells the hosting search activity which page to show. Tapping a row saves its name
 * as a search through the host activity and opens SupplyListActivity with that name under MSG.
 * initView must run before doSearch, because doSearch uses the lateinit adapter.
 */
package com.meldarel.youxuan.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.activity.SupplyListActivity
import com.meldarel.youxuan.activity.SupplySearchActivity
import com.meldarel.youxuan.adapter.SearchTypeAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.widget.LinearItemDecoration

class SupplySearchResultFragment : BaseFragment() {
    companion object {
        /**
         * The type goes into the arguments Bundle under MSG, so it is kept when the system
         * recreates the fragment.
         */
        fun newInstance(type: Int): SupplySearchResultFragment {
            val args = Bundle()
            args.putInt(MSG, type)
            val fragment =
                SupplySearchResultFragment()
            fragment.arguments = args
            return fragment
        }
    }

    var keywords = ""
    lateinit var adapter: SearchTypeAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result
    }

    override fun initView(root: View, savedInstanceState: Bundle?) {
        requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        val recyclerView: RecyclerView =
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            LinearItemDecoration(
                1,
                20
            )
        )
        adapter = SearchTypeAdapter()
        recyclerView.adapter = adapter
        // The lambda's adapter parameter shadows the field. Each row is cast to ProductsTypeBean,
        // so a row of any other type would throw here.
        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as ProductsTypeBean
            (activity as? SupplySearchActivity)?.saveSearch(bean.name)
            startActivity(
                Intent(
                    context,
                    SupplyListActivity::class.java
                ).putExtra(MSG, bean.name)
            )

        }
        requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE

    }

    fun doSearch(searchWords: String) {
        keywords = searchWords
        // The old results are cleared and redrawn at once, so they do not stay visible while the
        // new request runs.
        adapter.data.clear()
        adapter.setKeywords(keywords)
        adapter.notifyDataSetChanged()
        // The error callback is empty, so a failed request only gets onError's toast and the list
        // stays cleared.
        request({
            val bean = httpApi.selProductsType(searchWords)
            // Page 0 shows the results, page 1 the empty state
            if (bean.statusCode == 1) {
                (activity as? SupplySearchActivity)?.changeFragment(0)
                // setList replaces the adapter's rows with the response data.
                adapter.setList(bean.data)
            } else {
                (activity as? SupplySearchActivity)?.changeFragment(1)
            }
        }, {})
    }
}
