/*
 * Shows one group of home product categories as a five-column grid, chosen by the index stored in
 * the fragment arguments. initView sets up the adapter, then requests the home category data.
 * setData turns the chosen group's entries into CategoryBean cells and adds one last catch-all
 * cell. Tapping that last cell opens the classify screen, and tapping any other cell opens the
 * goods list for that category.
 */
package com.meldarel.youxuan.fragment

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.CategoryAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.CategoryBean
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.utils.jumpGoodsList
import com.meldarel.youxuan.utils.jumpGoodsClassify
import kotlinx.android.synthetic.main.fragment_home_category.view.*

class HomeCategoryFragment : BaseFragment() {
    lateinit var adapter: CategoryAdapter
    // newInstance writes the index under this key and initView reads it back.
    private val TYPE = "type"

    companion object {
        @JvmStatic
        fun newInstance(type: Int) =
            HomeCategoryFragment().apply {
                arguments = Bundle().apply {
                    putInt(TYPE, type)
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_category
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        this.view!!.recyclerView.layoutManager = GridLayoutManager(context, 5)
        adapter = CategoryAdapter()
        this.view!!.recyclerView.adapter = adapter

        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as CategoryBean
            // The last cell is the trailing "all" entry
            if (position == adapter.data.size - 1) {
                jumpGoodsClassify(activity as Activity, 1, 1)
            } else {
                jumpGoodsList(context, bean)
            }
        }
        // With no arguments the index falls back to 0. It picks bean.data[type], so it must fall
        // inside the response's data list.
        val type = arguments?.getInt(TYPE) ?: 0

        request({
            val bean = httpApi.selHomeProductsType()
            // Only a statusCode of 1 fills the grid. Any other code leaves it unchanged.
            if (bean.statusCode == 1) {
                setData(bean.data[type].productsTypeList)
            }
        })
    }

    fun setData(productsTypeList: List<ProductsTypeBean>?) {
        // A null list leaves the adapter untouched.
        productsTypeList?.let {
            val list = arrayListOf<CategoryBean>()
            for (bean in it) {
                list.add(CategoryBean(bean.name, 0, bean.typeId, bean.superior, "", bean.image))
            }
            // Because this cell is added last, the click listener's position check finds it. With
            // 4 categories there are 5 cells, and position 4 opens the classify screen.
            list.add(CategoryBean("全部", R.mipmap.ic_all_fruits, null, 0))
            adapter.setList(list)
        }
    }


}
