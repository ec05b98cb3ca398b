/*
 * Shows the publish search history as tappable tags in a flow layout, read from SearchHistoryStore
 * by initHot. initHot runs when the view is set up, after the clear button empties the stored
 * list, and whenever an activity result arrives. Tapping a tag passes its text to
 * PublishSearchActivity.search if that activity is the host. addSearchHistory moves an entry to
 * the front of the list and saves it.
 */
package com.meldarel.youxuan.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.meldarel.youxuan.R
import com.meldarel.youxuan.activity.PublishSearchActivity
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.store.SearchHistoryStore
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.fragment_search_history.*
import kotlinx.android.synthetic.main.item_hot_search.view.*

class PublishSearchHistoryFragment : BaseFragment() {
    companion object {
        fun newInstance(): PublishSearchHistoryFragment {
            return PublishSearchHistoryFragment()
        }
    }

    // Holds the list last read from the store; the adapter and the tag click listener both index
    // into this same list, and addSearchHistory edits it in place. Being lateinit, it throws if
    // addSearchHistory runs before initView has called initHot.
    lateinit var searchHistory: MutableList<String>

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_history
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        tv_commonly_classify.text=getString(R.string.search_history)
        // Clears every compound drawable on the header so only the title text is shown.
        tv_commonly_classify.setCompoundDrawables(null,null,null,null)
        initHot()
        ib_clear.setOnClickListener(object : View.OnClickListener {
        override fun onClick(view: View?) {
            // Empties the stored publish history, then initHot reloads it so the tags show the
            // cleared list.
            SearchHistoryStore.clearPublish()
            initHot()
        }

    })
    }
    private fun initHot(){
        searchHistory=SearchHistoryStore.getPublishSearchHistory()
        setHotwords(searchHistory)
    }
    private fun setHotwords(hotwords: MutableList<String>) {
        // A new adapter is built on every call around the given list, and each tag's view is
        // inflated against the parent without being attached to it.
        tflHotSearch.adapter = object : TagAdapter<String>(hotwords) {
            override fun getView(parent: FlowLayout?, position: Int, hotWord: String?): View {
                val view = LayoutInflater.from(parent?.context)
                    .inflate(R.layout.item_hot_search, parent, false)
                view.tvTag.text = hotWord
                return view
            }
        }

        // Position maps directly to the tapped text because hotwords is the same list instance the
        // adapter was built with.
        tflHotSearch.setOnTagClickListener { _, position, _ ->
            val hotWord = hotwords[position]
            // Only a PublishSearchActivity host receives the search; with any other host the tap
            // does nothing.
            if(activity is PublishSearchActivity){
                (activity as PublishSearchActivity).search(hotWord)
            }

            false
        }
    }

    /**添加到最上层**/
    fun addSearchHistory( content: String) {
        // Example: with history [a, b, c] and content b, the list becomes [a, c] and then [b, a,
        // c], so each entry appears once and the newest is first.
        if (searchHistory.contains(content)) searchHistory.remove(content)
        searchHistory.add(0, content)

        setHotwords(searchHistory)
        // Only the new content goes to the store, because the in-memory list has already been
        // reordered above.
        SearchHistoryStore.savePublishSearchHistory(content)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads from the store on every result, whatever the request or result code.
        initHot()
    }
}
