/*
 * Lists the signed-in user's published products that match a search keyword, and lets the user
 * toggle each one's listing state or open its details. doSearch stores the keyword and calls
 * initData. initData empties the list, fetches the matches and tells the hosting
 * PublishSearchActivity which fragment to show. A successful state toggle calls initData again
 * with the same keyword. initView must run before doSearch, because the adapter is only created
 * there.
 */
package com.meldarel.youxuan.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.activity.PublishSearchActivity
import com.meldarel.youxuan.adapter.PublishAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.jumpGoodsInfo
import com.meldarel.youxuan.utils.jumpYouXuan
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.widget.LinearItemDecoration

class PublishSearchResultFragment : BaseFragment() {
    /**
     * Last search term; initData and the reload after a state change both reuse it, so doSearch
     * sets it before the first load.
     */
    var keywords: String = ""
    /**
     * Assigned in initView; using doSearch or updProducts earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: PublishAdapter

    companion object {
        fun newInstance(): PublishSearchResultFragment {
            return PublishSearchResultFragment()
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The empty layout is kept hidden; whether results exist is reported to the activity
        // through changeFragment instead.
        requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@PublishSearchResultFragment.context)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            LinearItemDecoration(
                1, 20
            )
        )
        adapter = PublishAdapter(1)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Tapping a row opens goods info by productsId and also passes the tapped GoodsBean.
        adapter.setOnItemClickListener { adapter, view, position ->
            val goods = adapter.data[position] as GoodsBean
            jumpGoodsInfo(context, goods.productsId, 1, goods)
        }
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val goods = adapter.data[position] as GoodsBean
            when (view.id) {
                // A state of 1 is treated as currently listed, so the prompt offers to take it
                // down; any other state offers to list it. Only the confirm button calls
                // updProducts.
                R.id.tv1 -> {
                    MyDialogHelper.showIOSDialog(
                        requireContext(),
                        content = if (goods.state == 1) "是否确定下架发布" else "是否确定上架发布",
                        cancelListener = DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int -> dialog?.dismiss() },
                        sureListener = DialogInterface.OnClickListener { dialog, which ->
                            dialog?.dismiss()
                            updProducts(goods)
                        }
                    )
                }
                // Fetches the full product detail before jumping. A type of 2 is passed on as 1,
                // and any other type as 0. The progress dialog is hidden in the success lambda and
                // again in the second lambda.
                R.id.tv2 -> {
                    val baseActivity = activity  as BaseActivity
                    baseActivity.showProgressDialog(R.string.loading)
                    request(
                        {
                            val result = httpApi.productsDetail(goods.productsId)
                            val bean = result.apiData()
                            jumpYouXuan(getActivity(), if (bean.type == 2) 1 else 0, bean)
                            baseActivity.hideProgressDialog()
                        },
                        {
                            baseActivity.hideProgressDialog()
                        }
                    )
                }
            }
        }

        requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result
    }

    fun doSearch(searchWords: String) {
        keywords = searchWords
        initData()
    }

    private fun initData() {
        // The old results disappear at once, before the request runs. The second lambda is empty,
        // so a failed request leaves the list blank.
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        request(
            {
                val user = UserHelper.getAuthUser()
                val result =
                    httpApi.selProductsPublish(user.userId, 1, null, 0, keywords)
                // A statusCode of 1 shows fragment 0 and fills the list; any other code shows
                // fragment 1 and leaves the list empty. The activity type is checked each time
                // because the fragment may be hosted elsewhere.
                if (result.statusCode == 1) {
                    if (activity is PublishSearchActivity) {
                        (activity as PublishSearchActivity).changeFragment(0)
                    }
                    adapter.setList(result.data)
                } else {
                    if (activity is PublishSearchActivity) {
                        (activity as PublishSearchActivity).changeFragment(1)
                    }
                }
            },
            {

            }
        )
    }

    /**
     * Flips the listing state: 1 is sent as 2, and any other value is sent as 1, so a state of 2
     * becomes 1. The server message is toasted whatever the status. Only a statusCode of 1 reloads
     * the list with the current keywords.
     */
    fun updProducts(goodsBean: GoodsBean) {
        request(
            {
                val user = UserHelper.getAuthUser()
                val bean = httpApi.updProducts(
                    user.userId,
                    user.token,
                    goodsBean.productsId.toString(),
                    if (goodsBean.state == 1) 2 else 1
                )
                showToast(bean.msg)
                //刷新页面
                if (bean.statusCode == 1) {
                    initData()
                }
            },
            {

            }
        )
    }
}
