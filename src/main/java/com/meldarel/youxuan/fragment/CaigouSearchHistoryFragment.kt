/*
 * Keeps a list of past purchase searches and shows it as tags the user can tap. The list is loaded
 * from SearchHistoryStore into searchHistory and drawn by setHotwords. It is loaded again after
 * the user clears it or an activity result comes back. addSearchHistory updates the in-memory list
 * and the store together. Tapping a tag sends its word to the host's search, but only when the
 * host is a CaiGouSearchActivity.
 */
package com.meldarel.youxuan.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.activity.CaiGouSearchActivity
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.store.SearchHistoryStore
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.fragment_search_history.*

class CaigouSearchHistoryFragment: BaseFragment()  {

    // Set only by initHot, which runs from initView. Calling addSearchHistory before the view is
    // built throws UninitializedPropertyAccessException.
    lateinit var searchHistory:MutableList<String>
    companion object{
        fun newInstance(): CaigouSearchHistoryFragment {
            return CaigouSearchHistoryFragment().apply {

            }
        }
    }
    override fun getLayoutId(): Int {
        return  R.layout.fragment_search_history
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        tv_commonly_classify.text = getString(R.string.search_history)
        tv_commonly_classify.setCompoundDrawables(null,null,null,null)
        initHot()
        ib_clear.setOnClickListener {
            // Clears the store, then reloads from it so the tags on screen match the empty
            // history.
            SearchHistoryStore.clearCaigou()
            initHot()
        }

    }

    private fun initHot() {
        searchHistory = SearchHistoryStore.getCaigouSearchHistory()
        setHotwords(searchHistory)
    }

    private fun setHotwords(hotwords: List<String>) {
        // Builds a new adapter on every call. The click listener below uses the same list, so tag
        // positions line up with its entries.
        tflHotSearch.setAdapter(object : TagAdapter<String>(hotwords) {
            override fun getView(parent: FlowLayout?, position: Int, hotWord: String?): View {
                val inflater = LayoutInflater.from(parent?.context)
                val view = inflater.inflate(R.layout.item_hot_search, parent, false)
                val tv = view.findViewById<TextView>(R.id.tvTag)
                tv.text = hotWord
                return view
            }
        })


        tflHotSearch.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                val hotWord = hotwords.get(position)
                when(activity){
                    is CaiGouSearchActivity->{
                        (activity as CaiGouSearchActivity).search(hotWord)
                    }
                }
                // Returning false reports the tap as not consumed.
                return false
            }
        })

    }

    fun addSearchHistory(content:String){
        // Moves a repeated term to the front instead of listing it twice. For example, adding "b"
        // to ["a","b"] gives ["b","a"].
        if(searchHistory.contains(content)){
            searchHistory.remove(content)
        }
        searchHistory.add(0,content)
        setHotwords(searchHistory)
        SearchHistoryStore.saveCaigouSearchHistory(content)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        initHot()
    }
}
