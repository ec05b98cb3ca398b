/*
 * Searches product types by keyword and lists the matches. Tapping a match either hands it back to
 * the calling activity or opens the goods list for it. newInstance stores the mode in the
 * arguments under MSG, and initView reads it and sets up the RecyclerView and click handling.
 * doSearch must run only after initView, since it uses the lateinit adapter. Each search first
 * clears the old results, then shows the empty view on a status other than 1 or on request
 * failure.
 */
package com.meldarel.youxuan.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.activity.ClassifySearchActivity
import com.meldarel.youxuan.adapter.SearchTypeAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.CategoryBean
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.jumpGoodsList
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.widget.LinearItemDecoration

class CategorySearchResultFragment : BaseFragment() {
    // 0: hand the picked type back to the caller; otherwise open the goods list
    var startType = 0
    /**
     * Holds the most recent search string, which is also passed to the adapter.
     */
    var keywords = ""
    lateinit var adapter: SearchTypeAdapter

    companion object {
        fun newInstance(type: Int): CategorySearchResultFragment {
            val fragment = CategorySearchResultFragment()
            val bundle = Bundle()
            bundle.putInt(MSG, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        this.view!!.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        // Missing arguments fall back to 0, so the picked type is returned to the caller.
        startType = arguments?.getInt(MSG, 0) ?: 0
        val recyclerView = this.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(LinearItemDecoration(1, 20))
        adapter = SearchTypeAdapter()
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as ProductsTypeBean
            // The picked name is saved to the host's search history only when the host is
            // ClassifySearchActivity; other hosts skip this.
            if(activity is ClassifySearchActivity){
                (activity as ClassifySearchActivity).saveSearch(item.name)
            }
            val categoryBean=CategoryBean(item.name, 0,item.typeId,item.superior)
           if(startType==0){
               val intent= Intent()
               // The caller gets the whole ProductsTypeBean back under the MSG extra, then this
               // activity closes.
               intent.putExtra(MSG,item)
               activity?.setResult(Activity.RESULT_OK,intent)
               activity?.finish()
           }else{
               jumpGoodsList(context,categoryBean)
           }
        }
        this.view!!.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
    }

    override fun getLayoutId(): Int = R.layout.fragment_search_result

    fun doSearch(searchWords: String) {
        view!!.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        keywords = searchWords
        // Old results are dropped before the request starts, so stale matches are not shown while
        // it runs.
        adapter.data.clear()
        adapter.setKeywords(keywords)
        adapter.notifyDataSetChanged()
        request({
            val result = httpApi.selProductsType(searchWords, null)
            // The server message is shown as a toast whether the search worked or not.
            showToast(result.msg)
            if (result.statusCode == 1) {
                adapter.setList(result.data)
            } else {
                view!!.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
            }
        }, {
            view!!.findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        })
    }
}
