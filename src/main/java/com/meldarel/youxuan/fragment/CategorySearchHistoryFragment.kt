/*
 * Shows the stored search history as tappable tags in a flow layout and lets the user wipe it.
 * initView loads the list from SearchHistoryStore, and loads it again after the clear button
 * empties the store. Each load builds a new TagFlowLayout adapter, so the tags always match what
 * the store returned. Tapping a tag opens the goods search for that word.
 */
package com.meldarel.youxuan.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.CategoryBean
import com.meldarel.youxuan.store.SearchHistoryStore
import com.meldarel.youxuan.utils.jumpGoodsSearch
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class CategorySearchHistoryFragment : BaseFragment() {

    /**
     * Replaced as a whole on each initHot call, never changed in place.
     */
    lateinit var searchHistory: List<String>

    companion object {
        fun newInstance(): CategorySearchHistoryFragment {
            return CategorySearchHistoryFragment()
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        initHot()
        this.view!!.findViewById<ImageButton>(R.id.ib_clear).setOnClickListener {
            // Clear first, then reload, so the empty list now read from the store leaves the
            // layout with no tags.
            SearchHistoryStore.clear()
            initHot()
        }
    }

    private fun initHot() {
        searchHistory = SearchHistoryStore.getSearchHistory()
        setHotwords(searchHistory)
    }

    private fun setHotwords(hotwords: List<String>) {
        val flowLayout = view!!.findViewById<TagFlowLayout>(R.id.tflHotSearch)
        // A new adapter is built each time instead of notifying the old one, because each load
        // brings a new list.
        flowLayout.adapter = object : TagAdapter<String>(hotwords) {
            override fun getView(parent: FlowLayout?, position: Int, hotWord: String?): View {
                val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_hot_search, parent, false)
                val tv = view.findViewById<TextView>(R.id.tvTag)
                tv.text = hotWord
                return view
            }
        }
        // position indexes the same hotwords list the adapter was built from, so the tapped tag
        // and the looked-up word always match.
        flowLayout.setOnTagClickListener { view, position, parent ->
            val searchStr = hotwords[position]
            // The tapped word goes in the last CategoryBean argument, with the other fields left
            // blank or zero.
            jumpGoodsSearch(activity as Activity, CategoryBean("", 0, 0, 0, searchStr))
            false
        }
    }

    fun addSearchHistory(content: String) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun getLayoutId(): Int = R.layout.fragment_search_history

}
