/*
 * Shows the saved supply search terms as tags and opens the supply search results for a tapped
 * term. initHot reads the list from SearchHistoryStore and rebuilds the tag adapter, and the clear
 * button empties the store and runs initHot again. addSearchHistory moves a term to the front of
 * the in-memory list, redraws the tags and saves the term to the store.
 */
package com.meldarel.youxuan.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.activity.SupplyListActivity
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.store.SearchHistoryStore
import com.meldarel.youxuan.utils.MSG
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class SupplySearchHistoryFragment : BaseFragment() {

    companion object {
        fun newInstance() = SupplySearchHistoryFragment()
    }

    /**
     * Set by initHot during initView, so addSearchHistory must not be called before the view
     * exists.
     */
    lateinit var searchHistory: MutableList<String>

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_history
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initHot()

        // The title view is reused for the history heading, and its compound drawables are
        // removed.
        requireView().findViewById<TextView>(R.id.tv_commonly_classify).text =
            getString(R.string.search_history)
        requireView().findViewById<TextView>(R.id.tv_commonly_classify)
            .setCompoundDrawables(null, null, null, null)

        requireView().findViewById<ImageButton>(R.id.ib_clear).setOnClickListener {
            SearchHistoryStore.clearSupply()
            initHot()
        }
    }

    private fun initHot() {
        searchHistory = SearchHistoryStore.getSupplySearchHistory()
        setHotwords(searchHistory)
    }

    private fun setHotwords(hotwords: List<String>) {
        // Each tag click reads hotwords at the tapped index, so the adapter and the click handler
        // must share the same list.
        val tagAdapter = object : TagAdapter<String>(hotwords) {
            override fun getView(parent: FlowLayout?, position: Int, hotWord: String?): View {
                val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_hot_search, parent, false)
                view.findViewById<TextView>(R.id.tvTag).text = hotWord
                return view
            }
        }

        val tflHotSearch = requireView().findViewById<TagFlowLayout>(R.id.tflHotSearch)

        tflHotSearch.adapter = tagAdapter

        tflHotSearch
            .setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
                override fun onTagClick(view: View?, i: Int, parent: FlowLayout?): Boolean {
                    val searchHotWord = hotwords[i]
                    startActivity(
                        Intent(
                            tflHotSearch.context,
                            SupplyListActivity::class.java
                        ).apply {
                            putExtra(MSG, searchHotWord)
                        })
                    return false
                }
            })
    }

    /**
     * Removes an existing copy first, so the term appears once, at index 0. For example, adding
     * "b" to ["a","b"] gives ["b","a"].
     */
    fun addSearchHistory(content: String) {
        if (searchHistory.contains(content)) {
            searchHistory.remove(content)
        }
        searchHistory.add(0, content)
        setHotwords(searchHistory)
        SearchHistoryStore.saveSupplySearchHistory(content)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
