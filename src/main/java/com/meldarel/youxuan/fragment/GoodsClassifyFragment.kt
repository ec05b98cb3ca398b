/*
 * Shows a two-pane category browser: a left list of top-level product types and a right list of
 * their sub types, grouped by name initials and linked to a side index bar. initView builds both
 * adapters and their listeners, then calls initData, which fetches the types inside request and
 * hands them to divideData. divideData fills firstMap and shows the first tab's groups. Tab clicks
 * later read firstMap, index touches scroll the right list, and scrolling updates the bar's
 * letter.
 */
package com.meldarel.youxuan.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.ClassifyTabAdapter
import com.meldarel.youxuan.adapter.ProductsTypeAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.bean.ProductsTypeItemBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.SideIndexBar
import com.meldarel.youxuan.utils.logd
import kotlinx.android.synthetic.main.fragment_goods_classify.*

class GoodsClassifyFragment :BaseFragment(){

    // newInstance stores startType under the MSG key, and initView reads it back.
    companion object {
        @JvmStatic
        fun newInstance(startType:Int) = GoodsClassifyFragment().apply {
            //设置参数及值
            arguments = Bundle().apply {
                putInt(MSG, startType)
            }
        }
    }


    lateinit var tabAdapter:ClassifyTabAdapter
    lateinit var adapter:ProductsTypeAdapter
    lateinit var itemLayoutManager:LinearLayoutManager

    var startType=0

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // This falls back to 0 when arguments or the key are missing.
        startType= arguments?.getInt(MSG, 0)?:0

        tabAdapter= ClassifyTabAdapter()
        tabAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                tabadapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                val data=tabadapter.data[i] as ProductsTypeBean
                tabAdapter.setSelected(i)
                // A type whose sub list was null or empty has no firstMap entry, so this lookup
                // yields null.
                val second=firstMap[data.typeId]
                logd(TAG,"second_size==${second?.size}")
                adapter.setList(second)

                requireView().findViewById<SideIndexBar>(R.id.side_index_bar).setCurrentIndex(-1)
            }
        })
        rv_tab.layoutManager=LinearLayoutManager(context)
        rv_tab.adapter=tabAdapter

        itemLayoutManager=LinearLayoutManager(context)
        rv_item.layoutManager=itemLayoutManager
        // startType is passed to the item adapter here as well as being used by divideData to add
        // the "全部" row.
        adapter= ProductsTypeAdapter(activity ?: throw NullPointerException(),startType)
        rv_item.adapter=adapter

        initData()

        requireView().findViewById<SideIndexBar>(R.id.side_index_bar)
            .setOnIndexChangedListener(object :SideIndexBar.OnIndexTouchedChangedListener{
                override fun onIndexChanged(s: String?, position: Int) {
                    logd(TAG,"index===$s"+"position==$position")
                    // Group names are the initials set in divideData, so this linear search stops
                    // at the first group whose initial equals the touched letter.
                    for (pos in 0 until adapter.data.size){
                        if( adapter.data[pos] .name==s){
                            rv_item.scrollToPosition(pos)
                            // An offset of 0 puts the matched group at the top of the list.
                            itemLayoutManager.scrollToPositionWithOffset(pos,0)
                            break
                        }
                    }
                }
            })

        rv_item.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                try {
                    // findFirstVisibleItemPosition returns -1 when nothing is visible, so the data
                    // lookup throws and the catch leaves the bar unchanged.
                    val first=itemLayoutManager.findFirstVisibleItemPosition()
                    val name=adapter.data[first]
                    requireView().findViewById<SideIndexBar>(R.id.side_index_bar).setCurrentLetter(name.name)
                }catch (e:Exception){
                }

            }
        })

    }

    // This map is keyed by top-level typeId and holds that type's grouped sub types. It is rebuilt
    // on every load.
    val firstMap=HashMap<Int,List<ProductsTypeItemBean>>()

    private fun initData(){
        request({
            val list=
            httpApi.selProductsTypeList(null,0,1).apiData()
            logd(TAG,list.toString())
            tabAdapter.setList(list)
            // The map is cleared before refilling, so stale types from an earlier load do not
            // stay.
            firstMap.clear()
            divideData(list)
        })
    }

    private fun divideData(list:List<ProductsTypeBean>){
        for (item in list){
            if (!item.productsTypeList.isNullOrEmpty()){
                val groups=ArrayList<ProductsTypeItemBean>()
                firstMap[item.typeId]=groups
                var second:ArrayList<ProductsTypeBean>?=null
                // The sorted copy replaces the bean's list, so equal initials end up next to each
                // other for the grouping loop.
                item.productsTypeList = item.productsTypeList!!.sortedWith(ProductsOrder())
                var initial:String?=""
                // group the sorted sub types by their name initials
                for (i in 0 until item.productsTypeList!!.size){
                    // A new group starts whenever the initial changes. For example, sorted
                    // initials A, A, B give the groups A:[1st, 2nd] and B:[3rd]. An empty initial
                    // starts a new group for each such item.
                    if (initial.isNullOrEmpty()||initial!=item.productsTypeList!![i].nameInitials){
                        initial=item.productsTypeList!![i].nameInitials
                        second=ArrayList()
                        second.add(item.productsTypeList!![i])
                        groups.add(ProductsTypeItemBean(initial,second))
                    }else{
                        second?.add(item.productsTypeList!![i])
                    }
                }
                // When startType is 1, an unnamed group holding one "全部" entry is put in front.
                // This entry carries the parent typeId.
                if (startType==1){
                    groups.add(0,ProductsTypeItemBean("",
                        listOf(ProductsTypeBean(name = "全部",typeId = item.typeId))))
                }


            }
        }
        // After grouping, tab 0 is marked selected and its groups are shown, matching the first
        // type in the list.
        tabAdapter.setSelected(0)
        val first=firstMap[list[0].typeId]

        adapter.setList(first)


        requireView().findViewById<SideIndexBar>(R.id.side_index_bar).setCurrentIndex(-1)
    }

    // Orders sub types by the natural ordering of nameInitials.
    inner class ProductsOrder :Comparator<ProductsTypeBean>{
        override fun compare(o1: ProductsTypeBean, o2: ProductsTypeBean): Int {

            return o1.nameInitials.compareTo(o2.nameInitials)

        }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_classify
    }
}
