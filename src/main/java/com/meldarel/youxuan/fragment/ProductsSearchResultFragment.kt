/*
 * Lists purchase requests that match a search term and opens the details of a tapped entry.
 * newInstance stores a type under the MSG argument key, and initView reads it into startType with
 * 0 as the fallback. initView must run before doSearch because doSearch uses the adapter that
 * initView creates. Each doSearch empties the list, requests the current page for the words, and
 * fills the list from the reply.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.ProcurementAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.PurchaseBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.jumpProcurementInfo
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.widget.LinearItemDecoration
import kotlinx.android.synthetic.main.fragment_search_result.*

class ProductsSearchResultFragment : BaseFragment() {

    companion object {
        fun newInstance(type: Int): ProductsSearchResultFragment {
            return ProductsSearchResultFragment().apply {
                val args = Bundle()
                args.putInt(MSG, type)
                arguments = args
            }
        }
    }

    lateinit var adapter: ProcurementAdapter

    var startType = 0
    var page = 1
    var keywords = ""

    override fun initView(view: View, savedInstanceState: Bundle?) {
        ll_empty.visibility = View.GONE
        startType = arguments?.getInt(MSG, 0) ?: 0
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(LinearItemDecoration(1, 20))
        adapter = ProcurementAdapter()
        recyclerView.adapter = adapter
        // Each row's data is cast to PurchaseBean, so the adapter must hold only PurchaseBean
        // items.
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as PurchaseBean
            jumpProcurementInfo(context, bean)
        }
        ll_empty.visibility = View.GONE
    }

    fun doSearch(searchWords: String) {
        ll_empty.visibility = View.GONE
        keywords = searchWords
        // Old results are removed before the request, so an empty or failed search leaves an empty
        // list rather than stale rows.
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        request({
            // Only the page and the search words are passed; the other filters keep their defaults
            val bean = httpApi.selPurchase(page, keyword = searchWords)
            // The server message is shown whatever the status, but rows are set only when
            // statusCode is 1.
            showToast(bean.msg)
            if (bean.statusCode == 1) {
                adapter.setList(bean.data)

            }
        }, {

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result
    }
}
