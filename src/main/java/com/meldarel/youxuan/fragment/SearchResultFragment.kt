/*
 * Lists product types that match a search term. initView sets up the RecyclerView with a
 * SearchTypeAdapter. doSearch clears the list and queries httpApi.selProductsType, then tells a
 * ClassifySearchActivity host to show fragment 0 when results come back or fragment 1 otherwise.
 * Tapping a row saves the row's name through that host and opens goods search for the row's
 * category.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.meldarel.youxuan.R
import com.meldarel.youxuan.activity.ClassifySearchActivity
import com.meldarel.youxuan.adapter.SearchTypeAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.CategoryBean
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.utils.jumpGoodsSearch
import com.meldarel.youxuan.widget.LinearItemDecoration
import kotlinx.android.synthetic.main.fragment_search_result.*

class SearchResultFragment : BaseFragment() {
    companion object {
        fun newInstance(): SearchResultFragment {
            return SearchResultFragment()
        }
    }

    // Last term passed to doSearch; it stays empty until the first search.
    var keywords: String = ""

    // Assigned in initView; calling doSearch before initView throws because the property is
    // lateinit.
    lateinit var adapter: SearchTypeAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        ll_empty.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(
            LinearItemDecoration(
                1,
                20
            )
        )
        adapter = SearchTypeAdapter()
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {

                // Assumes every item in the adapter is a ProductsTypeBean; the cast throws
                // otherwise.
                val data = adapter.data[i] as ProductsTypeBean
                if(activity is ClassifySearchActivity){
                    (activity as ClassifySearchActivity).saveSearch(data.name)
                }
                // Opens goods search by category, with superior as the type and typeId as the
                // child type, and passes no keyword.
                jumpGoodsSearch(activity, CategoryBean("", type = data.superior, childType = data.typeId))
            }

        })
        ll_empty.visibility = View.GONE
    }

    fun doSearch(searchWords: String) {
        keywords = searchWords
        // Old results are cleared and the adapter is redrawn before the request starts, so a stale
        // list never shows while the request is running.
        adapter.data.clear()
        adapter.setKeywords(keywords)
        adapter.notifyDataSetChanged()
        // The second lambda given to request is empty, so nothing in this fragment handles
        // whatever request sends to it.
        request({
            val bean = httpApi.selProductsType(searchWords)
            // A status code of 1 counts as success: the host switches to fragment 0 and the list
            // is filled. Any other code switches the host to fragment 1 and leaves the list empty
            // after the clear above.
            if (bean.statusCode == 1) {
                if(activity is ClassifySearchActivity){
                    (activity as ClassifySearchActivity).changeFragment(0)
                }
                adapter.setList(bean.data)
            } else {
                if(activity is ClassifySearchActivity){
                    (activity as ClassifySearchActivity).changeFragment(1)
                }
            }

        }, {})
    }

}
