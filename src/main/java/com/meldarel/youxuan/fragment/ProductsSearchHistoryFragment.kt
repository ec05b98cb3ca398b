/*
 * Shows the saved product search history as tappable tags and keeps it in step with
 * SearchHistoryStore. Setup loads the stored list into searchHistory and binds it to the tag
 * layout. A tapped tag sends its word to the host ProductsSearchActivity, and each new search is
 * moved to the front of the list, redrawn and saved.
 */
package com.meldarel.youxuan.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.meldarel.youxuan.R
import com.meldarel.youxuan.activity.ProductsSearchActivity
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.store.SearchHistoryStore
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.fragment_search_history.*
import kotlinx.android.synthetic.main.item_hot_search.view.*

class ProductsSearchHistoryFragment : BaseFragment() {

    companion object {
        fun newInstance(): ProductsSearchHistoryFragment {
            return ProductsSearchHistoryFragment()
        }
    }

    // Only initHot fills this, so calling addSearchHistory before initView has run throws
    // UninitializedPropertyAccessException.
    lateinit var searchHistory: MutableList<String>

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initHot()
        tv_commonly_classify.text = getString(R.string.search_history)
        tv_commonly_classify.setCompoundDrawables(null, null, null, null)
        // Clears the stored history, then reloads it from the store so that searchHistory and the
        // tags show the emptied state.
        ib_clear.setOnClickListener {
            SearchHistoryStore.clearProducts()
            initHot()
        }
    }

    private fun initHot() {
        searchHistory = SearchHistoryStore.getProductsSearchHistory()
        setHotwords(searchHistory)
    }

    private fun setHotwords(hotwords: List<String>) {
        tflHotSearch.adapter = object : TagAdapter<String>(hotwords) {
            override fun getView(parent: FlowLayout?, position: Int, hotWord: String?): View {
                val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_hot_search, parent, false)
                view.tvTag.text = hotWord
                return view
            }
        }

        tflHotSearch.onTagClickListener = object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // Reads from the list captured when this listener was set, which matches the tags
                // on screen because both are set in the same call.
                val searchWord = hotwords[position]
                val parentActivity = activity
                // Nothing happens if the host is another activity or the fragment is detached.
                if (parentActivity is ProductsSearchActivity)
                    parentActivity.search(searchWord)
                return false
            }
        }
    }

    fun addSearchHistory(content: String) {
        // Moves an existing entry to the front instead of adding a duplicate: with [a, b, c],
        // adding b gives [b, a, c].
        if (searchHistory.contains(content)) {
            searchHistory.remove(content)
        }

        searchHistory.add(0, content)

        setHotwords(searchHistory)

        SearchHistoryStore.saveProductsSearchHistory(content)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_history
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
