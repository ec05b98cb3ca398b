/*
 * Lists the current user's purchase entries that match a search keyword, and lets each row be
 * toggled between states or opened for detail. A caller passes keywords to doSearch, which stores
 * them and runs initData. initData clears the list, queries selMyPurchase and then calls
 * changeFragment(0) on the host CaiGouSearchActivity on success or changeFragment(1) on failure.
 * Confirming a row's toggle sends the flipped state through updPurchase and reloads with the same
 * keywords. initView must run before doSearch because it creates the adapter.
 */
package com.meldarel.youxuan.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldarel.youxuan.R
import com.meldarel.youxuan.activity.CaiGouSearchActivity
import com.meldarel.youxuan.adapter.MyProcurementAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.PurchaseBean
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.jumpPurchase
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.widget.LinearItemDecoration
import kotlinx.android.synthetic.main.fragment_search_result.*

class CaigouSearchResultFragment : BaseFragment() {

    companion object {
        fun newInstance(): CaigouSearchResultFragment {
            return CaigouSearchResultFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        ll_empty.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(LinearItemDecoration(1, 20))
        adapter = MyProcurementAdapter()
        recyclerView.adapter = adapter
        // The cast assumes every adapter row is a PurchaseBean, since the adapter is only ever
        // filled from selMyPurchase results.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data[position] as PurchaseBean
            when (view.id) {
                R.id.tv1 -> {
                    // The prompt wording follows the same state == 1 check that updPurchase uses
                    // to pick the new state.
                    MyDialogHelper.showIOSDialog(
                        requireContext(),
                        "",
                        if (item.state == 1) "是否确定下架发布" else "是否确定上架发布",
                        "",
                        "",
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog?.dismiss()
                        },
                        DialogInterface.OnClickListener { dialog, which ->
                            dialog?.dismiss()
                            // Runs only from the confirming button, after the dialog is closed, so
                            // a cancel sends no request.
                            updPurchase(item)
                        })
                }
                R.id.rl_detail -> {
                    jumpPurchase(
                        activity,
                        1,
                        item
                    )
                }
            }
        }
        ll_empty.visibility = View.GONE
    }


    // Assigned in initView, so calling doSearch or initData before the view exists throws
    // UninitializedPropertyAccessException.
    lateinit var adapter: MyProcurementAdapter
    // Kept after a search so the reload that follows a successful state change repeats the same
    // query.
    var keywords: String = ""
    fun doSearch(searchWords: String) {
        keywords = searchWords
        initData()
    }

    private fun initData() {
        // Clearing before the request means old rows disappear at once and stay gone if the
        // request fails or reports an error.
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        request(
            block = {
                val user = UserHelper.getAuthUser()
                val result = httpApi.selMyPurchase(user.userId, 1, null, keywords)
                if (result.statusCode == 1) {
                    // On success the host is switched to index 0 before the new rows are set;
                    // other host activities get only the list update.
                    if (activity is CaiGouSearchActivity) {
                        (activity as CaiGouSearchActivity).changeFragment(0)
                    }
                    adapter.setList(result.data)
                } else {
                    // On a non-1 status the list stays empty from the earlier clear, and the host
                    // is switched to index 1.
                    showToast(result.msg)
                    if (activity is CaiGouSearchActivity) {
                        (activity as CaiGouSearchActivity).changeFragment(1)
                    }
                }
            }, error = {})
    }

    // The new state is 2 when the current state is 1, otherwise 1; for example state 2 becomes 1,
    // and state 0 also becomes 1.
    private fun updPurchase(purchaseBean: PurchaseBean) {
        request(
            block = {
                val user = UserHelper.getAuthUser()
                val result = httpApi.updPurchase(
                    user.userId,
                    user.token,
                    purchaseBean.purchaseId.toString(),
                    if (purchaseBean.state == 1) 2 else 1
                )
                showToast(result.msg)
                if (result.statusCode == 1) {
                    // Reloading rather than editing the row locally makes the list show the state
                    // as returned by the server.
                    initData()
                }
            }, error = {})
    }

    // Applies the same flip rule to a GoodsBean through updProducts, using its productsId, and
    // reloads the purchase list on success.
    private fun updProducts(goodsBean: GoodsBean) {
        request(
            block = {
                val user = UserHelper.getAuthUser()
                val result = httpApi.updProducts(
                    user.userId,
                    user.token,
                    goodsBean.productsId.toString(),
                    if (goodsBean.state == 1) 2 else 1
                )
                showToast(result.msg)
                if (result.statusCode == 1) {
                    initData()
                }
            }, error = {})
    }

}
