/*
 * Shows supply search results under the same four filter tabs as SupplyFragment, plus a search box
 * whose keyword is sent with each request. The keyword comes from the arguments at start and later
 * from the search box, which also saves non-empty entries to the search history. initData restarts
 * at page 1 and calls loadData. When the filtered query returns a status code other than 1, the
 * empty hint appears and, on page 1 only, a second query without keyword or category fills the
 * list. Tab highlighting, filter popups and location updates work the same way as in
 * SupplyFragment.
 */
package com.meldarel.youxuan.fragment

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.BaseApp
import com.meldarel.youxuan.R
import com.meldarel.youxuan.activity.SupplyClassifyActivity
import com.meldarel.youxuan.adapter.SupplyAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.bean.PopuListBean
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.dialog.CityPopuWindow
import com.meldarel.youxuan.dialog.ListPopuWindow
import com.meldarel.youxuan.dialog.ScreenPopuWindow
import com.meldarel.youxuan.store.SearchHistoryStore
import com.meldarel.youxuan.utils.AddressLocation
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.jumpGoodsInfo
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.widget.LinearItemDecoration
import com.meldarel.youxuan.widget.OnSearchListener
import com.meldarel.youxuan.widget.SupplyScreenLayout

import kotlinx.android.synthetic.main.fragment_supply_list.*

class SupplyListFragment : BaseFragment() {

    companion object {
        /**
         * The keyword is stored under the MSG key, which initView reads back.
         */
        @JvmStatic
        fun newInstance(keyword: String?) =
            SupplyListFragment().apply {
                arguments = Bundle().apply {
                    putString(MSG, keyword)
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_supply_list
    }
    // Null means no keyword is sent. The value is set from the arguments and replaced by each
    // search.
    var keyword: String? = null
    override fun initView(view: View, savedInstanceState: Bundle?) {
        keyword=arguments?.getString(MSG)
        logd(TAG,"keyword=="+keyword)
        ib_back.setOnClickListener {
            activity?.finish()
        }
        // Prefills the search box with the keyword the screen was opened with.
        keyword?.let {
            search_view.setSearchContent(it)
        }
        ImmersionBar.with(this).statusBarView(v_status).init()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(LinearItemDecoration(1, 12))
        adapter = SupplyAdapter()
        recyclerView.adapter = adapter
        headView = LayoutInflater.from(context).inflate(
            R.layout.item_search_empty,
            null
        )
        // Pull-to-refresh restarts from page 1 and hides the empty hint.
        smartRefreshLayout.setOnRefreshListener {
            initData()
        }
        // The next page is requested here, and a failed request takes the increment back.
        smartRefreshLayout.setOnLoadMoreListener {
            page += 1
            loadData()
        }
        smartRefreshLayout.setEnableLoadMore(false)
        // The chosen province, city and district are stored, only the district is shown on the
        // tab, and the list reloads.
        ll_city.setOnClickListener {
            val popu= CityPopuWindow(requireContext(),object :CityPopuWindow.SelectAddressListener{
                override fun select(item1: String, item2: String, item3: String) {
                    province=item1
                    city=item2
                    district=item3
                    tv_nationwide.text=district
                    initData()
                }
            })
            popu.showAsDropDown(it)
            changeTab(0)
            // On dismiss, the region tab turns grey again and its arrow returns to 0 degrees.
            popu.setOnDismissListener(object :PopupWindow.OnDismissListener{
                override fun onDismiss() {
                    tv_nationwide.setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
                    setImageTint(iv_nationwide, R.color.color3)
                    changeTabView(0,true)
                }
            })
        }

        ll_variety.setOnClickListener {
            val intent= Intent(context,SupplyClassifyActivity::class.java)
            intent.putExtra(MSG,0)
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent,1)
            changeTab(1)
        }
        integratedList=listOf(
            PopuListBean("综合",1,true),
            PopuListBean("距离",6,false),
            PopuListBean("近期上新",4,false),
            PopuListBean("最多浏览",5,false)
        )
        // The chosen entry's id becomes sort, and id 6 makes loadData send the coordinates.
        ll_integrated.setOnClickListener {
            val popu= ListPopuWindow(requireActivity(),integratedList,object :ListPopuWindow.PopuItemListener{
                override fun onItemClick(bean: PopuListBean) {
                    sort =bean.id
                    tv_integrated.text=bean.name
                    initData()
                }
            })
            popu.setOnDismissListener(object :PopupWindow.OnDismissListener{
                override fun onDismiss() {
                    tv_integrated.setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
                    setImageTint(iv_integrated, R.color.color3)
                    changeTabView(0,true)
                }
            })
            popu.showAsDropDown(it)
            changeTab(2)

        }
        // The screening popup is built once and reused. Its callback copies the six values and
        // reloads.
        ll_filtrate.setOnClickListener {
            if (screenPopuWindow==null)
            {
                screenPopuWindow=ScreenPopuWindow(requireActivity(),object :SupplyScreenLayout.ScreenListener{
                    override fun screen(
                        minQujian: String?,
                        maxQujian: String?,
                        minPifa: String?,
                        maxPifa: String?,
                        baoyou: Int,
                        popuListBean: PopuListBean?
                    ) {
                        minPrice=minQujian
                        maxPrice=maxQujian
                        minBatch=minPifa
                        maxBatch=maxPifa
                        shipping=baoyou
                        newDay=popuListBean?.id
                        initData()
                    }
                })
            }
            screenPopuWindow?.showAsDropDown(it)
            changeTab(3)
        }
        adapter.setOnItemClickListener { adapter, view, position ->
            val bean=adapter.data[position] as GoodsBean
            jumpGoodsInfo(context,bean.productsId,2)
        }
        // order_changed and goods_changed both reload the results from page 1.
        LiveEventBus.get("order_changed",Boolean::class.java).observe(this, Observer {
            initData()
        })
        // Blank input clears the keyword and reloads. Otherwise the trimmed text becomes the
        // keyword, is saved to history, and the list reloads; "  tea " becomes "tea".
        search_view.setSearchListener(object : OnSearchListener {
            override fun onSearch(v: View, text: Editable) {
                if (text.trim().isEmpty()) {
                    keyword = null
                    initData()
                } else {
                    keyword = text.trim().toString()
                    SearchHistoryStore.saveSupplySearchHistory(keyword!!)
                    adapter.data.clear()
                    adapter.notifyDataSetChanged()
                    initData()
                }
            }
        })
        LiveEventBus.get("goods_changed",Boolean::class.java).observe(this, Observer {
            initData()
        })
        // Seeds the coordinates from BaseApp, and successful fixes replace them.
        lng = BaseApp.instance.lng
        lat = BaseApp.instance.lat
        // A local variable, so the fragment keeps no reference to the locator once initView
        // returns.
        var addressLocation: AddressLocation? = null
        context?.let {
            addressLocation= AddressLocation(it,object :AMapLocationListener{
                override fun onLocationChanged(aMapLocation: AMapLocation) {
                    if (aMapLocation.errorCode == 0) {
                        lng = aMapLocation.longitude.toString()
                        lat = aMapLocation.latitude.toString()
                    }
                }
            })
        }
        addressLocation?.stop()
        addressLocation?.start()
        initData()
    }
    var productsTypeBean:ProductsTypeBean?=null
    var typeFirst:Int?=null
    var typeSecond:Int?=null
    var typeThird:Int?=null
    var city:String?=null
    var district:String?=null
    var province:String?=null
    var minPrice:String?=null
    var maxPrice:String?=null
    var minBatch:String?=null
    var maxBatch:String?=null
    var shipping=0
    var newDay:Int? =1
    var lng:String?=null
    var lat:String?=null
    lateinit var adapter: SupplyAdapter
    lateinit var headView: View
    var page=1
    lateinit var integratedList:List<PopuListBean>
    var screenPopuWindow:PopupWindow?=null
    // Acts only on request 1 with RESULT_OK and data present. The local val shadows the field, so
    // the field is set through this. superior goes to typeFirst and typeId to typeSecond.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode== Activity.RESULT_OK&&requestCode==1&&data!=null)
        {
            val productsTypeBean=data.getSerializableExtra(MSG) as ProductsTypeBean
            this.productsTypeBean=productsTypeBean
            tv_variety.text=productsTypeBean.name
            this.typeFirst=productsTypeBean.superior
            this.typeSecond=productsTypeBean.typeId
            initData()
        }
    }
    // Holds the sort id from integratedList and defaults to 1. It is also reset for the fallback
    // query.
    var sort=1
    // Greys all four tabs and then highlights the one at pos: 0 region, 1 category, 2 sort, 3
    // screening. Positions 0 to 2 also turn the region arrow.
    fun changeTab(pos:Int)
    {
        tv_nationwide.setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
        setImageTint(iv_nationwide, R.color.color3)
        tv_variety.setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
        setImageTint(iv_variety, R.color.color3)
        tv_integrated.setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
        setImageTint(iv_integrated, R.color.color3)
        tv_filtrate.setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
        setImageTint(iv_filtrate, R.color.color3)
        when(pos)
        {
            0->{
                tv_nationwide.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                setImageTint(iv_nationwide, R.color.colorPrimary)
                changeTabView(0,false)
            }
            1->{
                tv_variety.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                setImageTint(iv_variety, R.color.colorPrimary)
                changeTabView(0,false)
            }
            2->{
                tv_integrated.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                setImageTint(iv_integrated, R.color.colorPrimary)
                changeTabView(0,false)
            }
            3->{
                tv_filtrate.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                setImageTint(iv_filtrate, R.color.colorPrimary)
            }
        }
    }
    // Only pos 0 maps to an icon. reset snaps it to 0 degrees; otherwise it rotates from the
    // current angle to 180 over 200 ms.
    fun changeTabView(pos:Int?,reset:Boolean)
    {
        var view: ImageView?=null
        when(pos)
        {
            0->{
                view=iv_nationwide
            }
            1->{

            }
            2->{

            }
        }
        view?.let {
            if (reset)
            {
                it.rotation = 0f
            }else{
                Log.d("objecAnimator","rotaion"+it.rotation)
                // The spread passes the two angles as the start and end values of the vararg.
                val objectAnimator=ObjectAnimator.ofFloat(it,"rotation",*floatArrayOf(it.rotation,180f))
                objectAnimator.duration=200
                objectAnimator.start()
            }

        }
    }
    fun setImageTint(v:ImageView,color:Int){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val tintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), color))
            v.imageTintList =tintList
        }
    }
    // Hides the empty hint left by a previous search before restarting from page 1.
    fun initData() {
        ll_empty.visibility=View.GONE
        page = 1
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        loadData()
    }

    // A status code of 1 means results: 10 or more items enable load more, page 1 replaces the
    // list and later pages append. Any other code shows the empty hint.
    private fun loadData() {
        request({
            var bean = httpApi.selSupply(page, 2,0,
                keyword,typeFirst,typeSecond,typeThird,
                sort,2,province,city,district,minPrice,maxPrice,
                minBatch,maxBatch,shipping,newDay,
                if(sort==6)lng else null,if(sort==6)lat else null)
            if (bean.statusCode == 1) {
                ll_empty.visibility=View.GONE
                val list = bean.data as List<GoodsBean>
                if (list.size >= 10) {
                    smartRefreshLayout.setEnableLoadMore(true)
                } else {
                    smartRefreshLayout.setEnableLoadMore(false)
                }
                if (page == 1) {
                    smartRefreshLayout.finishRefresh()
                    adapter.setList(list)
                }   else {
                    smartRefreshLayout.finishLoadMore()
                    adapter.addData(list)
                }
            }else{
                ll_empty.visibility=View.VISIBLE
                // The fallback query runs only when the first page came back without results.
                if (page==1)
                {
                    // nothing matched the filters: show the empty hint and load the unfiltered list
                    bean= httpApi.selSupply(page, 2,0,null,null,null,null,1,2)
                    if (bean.statusCode == 1) {
                        val list = bean.data as List<GoodsBean>
                        if (list.size >= 10) {
                            smartRefreshLayout.setEnableLoadMore(true)
                        } else {
                            smartRefreshLayout.setEnableLoadMore(false)
                        }
                        // page is always 1 inside this branch, so the fallback list replaces the
                        // content.
                        if (page == 1) {
                            smartRefreshLayout.finishRefresh()
                            adapter.setList(list)
                        }   else {
                            smartRefreshLayout.finishLoadMore()
                            adapter.addData(list)
                        }
                    }
                }

            }
        }, {
            // The failure block disables load more and ends the running refresh or load. After a
            // failed page, page returns to its previous value so that a retry asks for the same
            // page again.
            smartRefreshLayout.setEnableLoadMore(false)
            if (page == 1) {
                smartRefreshLayout.finishRefresh()
            } else {
                page -= 1
                smartRefreshLayout.finishLoadMore()
            }
        })
    }
}
