/*
 * Shows a pull-to-refresh, paged list of account detail records for one type. The type is read
 * from the arguments bundle and goes to the adapter, the request and the details screen opened on
 * item click. onResume and pull-to-refresh reset page to 1 through initData, and load-more
 * increments it. loadData then either replaces the adapter's data or appends to it, depending on
 * page.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.AccountListAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.AccountDetailsBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.jumpAccountDetails
import com.meldarel.youxuan.widget.LinearItemDecoration

class AccountListFragment : BaseFragment() {
    /**
     * A value of 0 requests kind 1 from accountDetails, and any other value requests kind 2.
     */
    var type = 0;

    lateinit var adapter: AccountListAdapter

    /**
     * A 1-based page number shared by loadData and both refresh callbacks. Page 1 replaces the
     * list, and any higher page appends to it.
     */
    var page = 1


    companion object {
        @JvmStatic
        fun newInstance(type : Int): AccountListFragment {
            return AccountListFragment().apply {
                arguments = Bundle().apply {
                    putInt(MSG,type)
                }
            }
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        type = arguments?.getInt(MSG) ?: 0
        adapter = AccountListAdapter(type)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(
                LinearItemDecoration(
                    1,
                    16
                )
            )
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            initData()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            // Incremented before the request. The failure branch in loadData decrements it again.
            page++
            loadData()
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            val bean  = adapter.data[position] as AccountDetailsBean
            jumpAccountDetails(context,bean,type )
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads from the first page each time the fragment resumes.
        initData()
    }

    private fun initData() {
        page = 1
        loadData()
    }

    private fun loadData() {
        request({
            val bean = UserHelper.getAuthUser()
            // Runs with the stored user's id and token. apiData unwraps the response into the list
            // of records.
            val list =httpApi.accountDetails(bean.userId,bean.token,if (type ==0) 1 else 2,page).apiData()
            if (page ==1){
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
                adapter.setList(list)
            }else{
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                adapter.addData(list)
            }
            // A page with fewer than 10 items is taken as the last one. For example, 7 items turns
            // load-more off, while 10 keeps it on.
            requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(list.size >=10)
        },{
            if (page ==1){
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishRefresh()
            }else{
                // Undoes the load-more increment, so a failed load of page 3 leaves page at 2.
                // Load-more stays off until a later successful response turns it back on.
                page --
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).finishLoadMore()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setEnableLoadMore(false)
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_account_list
}
