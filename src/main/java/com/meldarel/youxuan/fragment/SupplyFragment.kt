/*
 * Shows a paged list of supply goods below four filter tabs (region, category, sort and
 * screening), plus a search entry. Every filter control writes into the fragment's filter fields
 * and then calls initData, which restarts at page 1, clears the list and calls loadData. loadData
 * sends all current fields to selSupply and replaces or extends the list depending on page.
 * changeTab and changeTabView only recolour the tab row and turn the region arrow, and popup
 * dismiss listeners undo that. Location fixes update lng and lat, which are sent only when the
 * sort id is 6.
 */
package com.meldarel.youxuan.fragment

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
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
import com.meldarel.youxuan.utils.AddressLocation
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.jumpGoodsInfo
import com.meldarel.youxuan.utils.jumpSupplySearch
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.widget.LinearItemDecoration
import com.meldarel.youxuan.widget.SupplyScreenLayout
import kotlinx.android.synthetic.main.fragment_supply.*

/**
 * 供应链
 */
class SupplyFragment : BaseFragment() {
    // The 1-based page number. Load more increments it before the request, and a failed request
    // rolls it back.
    var page = 1
    // Holds the id of the chosen integratedList entry and defaults to 1. A value of 6 makes
    // loadData send the coordinates.
    var sort=1
    var typeSecond:Int?=null//二级分类id
    var typeThird:Int?=null//三级分类id
    var typeFirst:Int?=null
    var city:String?=null
    var province:String?=null
    var district:String?=null
    lateinit var adapter:SupplyAdapter
    var productsTypeBean: ProductsTypeBean?=null
    // Created on the first tap of the screening tab and reused on later taps.
    var screenPopuWindow:PopupWindow?=null
    var minPrice:String?=null
    var maxPrice:String?=null
    var minBatch:String?=null
    var maxBatch:String?=null
    var shipping=0
    // The screening callback sets this to null when it returns no time choice.
    var newDay:Int?=1//发布时间
    lateinit var integratedList: List<PopuListBean>
    // Start from the values stored in BaseApp and are replaced by each successful location fix.
    var lng:String?=null
    var lat:String?=null
    var addressLocation:AddressLocation?=null
    companion object {
        @JvmStatic
        fun newInstance(): SupplyFragment {
            return SupplyFragment()
        }
    }

    override fun getLayoutId()=R.layout.fragment_supply

    override fun initView(view: View, savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarView(v_status).init()
        recyclerView.layoutManager=LinearLayoutManager(context)
        recyclerView.addItemDecoration(LinearItemDecoration(1,12))
        adapter=SupplyAdapter()
        recyclerView.adapter=adapter


        // Pull-to-refresh always restarts from page 1 through initData.
        smartRefreshLayout.setOnRefreshListener {

            initData()
        }
        // Asks for the next page. On failure, loadData's error block takes the increment back.
        smartRefreshLayout.setOnLoadMoreListener {
            page++
            loadData()
        }
        // Load more stays off until a response brings at least 10 items.
        smartRefreshLayout.setEnableLoadMore(false)

        //选择地区
        ll_city.setOnClickListener {
            // A new popup is built on every tap. A selection stores all three levels but shows
            // only the district on the tab.
            var cityPopuWindow=CityPopuWindow(requireContext(),object :CityPopuWindow.SelectAddressListener{
                override fun select(item1: String, item2: String, item3: String) {
                    province=item1
                    city=item2
                    district=item3
                    tv_nationwide.text=district
                    initData()
                }

            })
            cityPopuWindow.showAsDropDown(it)
            // Highlights the region tab and turns its arrow. The dismiss listener below greys the
            // tab again and turns the arrow back to 0.
            changeTab(0)

            cityPopuWindow.setOnDismissListener {
                tv_nationwide.setTextColor(ContextCompat.getColor(requireContext(),R.color.color3))
                setImageTint(iv_nationwide,R.color.color3)
                changeTabView(0,true)
            }

        }
        //品类
        ll_variety.setOnClickListener {
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(Intent(context,SupplyClassifyActivity::class.java).putExtra(MSG,0),1)
            changeTab(1)
        }

        // Each entry's id is copied into sort when the entry is chosen.
        integratedList= listOf(PopuListBean("综合",1,true),
                PopuListBean("距离",6,false),
                PopuListBean("近期上新",4,false),
                PopuListBean("最多浏览",5,false))

        //综合
        ll_integrated.setOnClickListener {
            var listPopuWindow=ListPopuWindow(requireActivity(),integratedList,object :ListPopuWindow.PopuItemListener{
                override fun onItemClick(bean: PopuListBean) {
                    sort=bean.id
                    tv_integrated.text=bean.name
                    initData()
                }

            })
            // The dismiss listener is attached before the popup is shown, so even an immediate
            // dismissal resets the tab.
            listPopuWindow.setOnDismissListener {
                tv_integrated.setTextColor(ContextCompat.getColor(requireContext(),R.color.color3))
                setImageTint(iv_integrated,R.color.color3)
                changeTabView(0,true)
            }

            listPopuWindow.showAsDropDown(it)
            changeTab(2)
        }



        // 筛选
        ll_filtrate.setOnClickListener {
            // Copies the six screening values into the filter fields and reloads from page 1.
            if(screenPopuWindow==null) {

                screenPopuWindow = ScreenPopuWindow(requireActivity(), object : SupplyScreenLayout.ScreenListener {
                    override fun screen(minQujian: String?, maxQujian: String?, minPifa: String?, maxPifa: String?, baoyou: Int, time: PopuListBean?) {
                        minPrice = minQujian
                        maxPrice = maxQujian
                        minBatch = minPifa
                        maxBatch = maxPifa
                        shipping = baoyou
                        newDay = time?.id

                        initData()
                    }
                })
            }
            screenPopuWindow?.showAsDropDown(it)
            changeTab(3)
        }


        adapter.setOnItemClickListener(object: OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Adapter items are cast to GoodsBean, and the product id opens the goods detail
                // page.
                var bean=adapter.data[position] as GoodsBean
                jumpGoodsInfo(context,bean.productsId,2)
            }

        })

        // order_changed and goods_changed both reload the list from page 1.
        LiveEventBus.get<Boolean>("order_changed", Boolean::class.javaObjectType)
                .observe(this, Observer {
                    initData()
                })
        fl_search.setOnClickListener {
            jumpSupplySearch(context)
        }


        LiveEventBus.get<Boolean>("goods_changed", Boolean::class.javaObjectType)
                .observe(this, Observer {
                    initData()
                })

        // Seeds the coordinates so that sorting by distance has values before the first fix
        // arrives.
        lng=BaseApp.instance.lng
        lat=BaseApp.instance.lat
        context?.let {  ctx->
            addressLocation= AddressLocation(ctx, object : AMapLocationListener {
                override fun onLocationChanged(aMapLocation: AMapLocation) {

                    // Only fixes with error code 0 replace the coordinates, and failures keep the
                    // previous values. A new fix does not reload the list; it takes effect on the
                    // next request.
                    if (aMapLocation.errorCode == 0) {
                        lng=aMapLocation.longitude.toString()
                        lat=aMapLocation.latitude.toString()
                        logd("SupplyFragment","lng=="+lng+"==="+"lat=="+lat)
                        logd("SupplyFragment","city"+aMapLocation.city)
                    } else {
                    logd("SupplyFragment","city 获取错误")
                    }
                }

            })

            addressLocation?.stop()
            addressLocation?.start()
        }
        // First load, with the default filters and page 1.
        initData()

    }


    // Acts only on request 1 with RESULT_OK and data present. The returned category sets typeFirst
    // from superior and typeSecond from typeId, leaves typeThird unchanged, and reloads.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK &&requestCode==1 &&data!=null) {
            productsTypeBean=data.getSerializableExtra(MSG) as ProductsTypeBean
            tv_variety.text=productsTypeBean?.name
            typeFirst=productsTypeBean!!.superior
            typeSecond=productsTypeBean!!.typeId
            initData()
        }
    }
    /**
     * 选中tab
     * @param pos   0 全国  1 品类  2 综合  3 筛选
     */
    internal fun changeTab(pos:Int){
        tv_nationwide.setTextColor(ContextCompat.getColor(requireContext(),R.color.color3))
        setImageTint(iv_nationwide,R.color.color3)
        tv_variety.setTextColor(ContextCompat.getColor(requireContext(),R.color.color3))
        setImageTint(iv_variety,R.color.color3)
        tv_integrated.setTextColor(ContextCompat.getColor(requireContext(),R.color.color3))
        setImageTint(iv_integrated,R.color.color3)
        tv_filtrate.setTextColor(ContextCompat.getColor(requireContext(),R.color.color3))
        setImageTint(iv_filtrate,R.color.color3)
        when(pos){
            0->{
                tv_nationwide.setTextColor(ContextCompat.getColor(requireContext(),R.color.colorPrimary))
                setImageTint(iv_nationwide,R.color.colorPrimary)
                changeTabView(0,false)
            }
            1->{
                tv_variety.setTextColor(ContextCompat.getColor(requireContext(),R.color.colorPrimary))
                setImageTint(iv_variety,R.color.colorPrimary)
                changeTabView(0 ,false)
            }
            2->{
                tv_integrated.setTextColor(ContextCompat.getColor(requireContext(),R.color.colorPrimary))
                setImageTint(iv_integrated,R.color.colorPrimary)
                changeTabView(0,false)
            }
            3->{
                tv_filtrate.setTextColor(ContextCompat.getColor(requireContext(),R.color.colorPrimary))
                setImageTint(iv_filtrate,R.color.colorPrimary)
            }
        }
    }

    /**
     * 改变控件
     * @param pos   0 全国  1 品类  2 综合  3 筛选
     * @param isback   是否是返回重置（true）  展开（false）
     */
    internal fun changeTabView(pos:Int?,isback:Boolean){
        var view:ImageView?=null
        when(pos){
            0->{
                view=iv_nationwide
            }
            1->{
            }
            2->{
            }
        }
        if(view!=null) {
            if (isback) {
                view.setRotation(0f)
            }else{
                Log.d("objecAnimator","rotaion"+view.rotation)
                val objectAnimator = ObjectAnimator.ofFloat(
                        view,
                        "rotation",//作用在View的rotation属性上
                        view.rotation,//从当前角度旋转到180度
                        180f)
                // 时长200毫秒
                objectAnimator.duration = 200
                objectAnimator.start()
            }
        }
    }
    // Sets a single-colour tint from a colour resource. Below API 21 it does nothing.
    fun setImageTint(v:ImageView, color:Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(),color))
        }
    }



    // Empties the list at once so that old results never show next to the new page 1. Page 1 also
    // makes loadData use setList and finishRefresh.
    internal fun initData() {
        page = 1
        adapter.data.clear()
        adapter.notifyDataSetChanged()
        loadData()

    }
    // Fetches one page for the current filters. A full page of 10 or more enables load more: 10
    // items turns it on, 7 items turns it off. Page 1 replaces the list and later pages append to
    // it.
    private fun loadData(){
        request(
                {
                    // lng and lat are sent only when sort is 6. For any other sort, both positions
                    // are null.
                    var response= httpApi.selSupply(page,2,1,null,typeFirst,typeSecond,typeThird,
                            sort,null,province,city,district,minPrice,maxPrice,minBatch,maxBatch,shipping,newDay,
                            if(sort==6)lng else null,if(sort==6)lat else null).apiData() as List<GoodsBean>
                    if(response.size>=10){
                        smartRefreshLayout.setEnableLoadMore(true)
                    }else{
                        smartRefreshLayout.setEnableLoadMore(false)
                    }
                    if(page==1){
                        smartRefreshLayout.finishRefresh()
                        adapter.setList(response)
                    }else{
                        smartRefreshLayout.finishLoadMore()
                        adapter.addData(response)
                    }
                },
                { t ->
                    if (smartRefreshLayout != null) {
                        smartRefreshLayout.setEnableLoadMore(false)
                        if(page==1){
                            smartRefreshLayout.finishRefresh()
                        }else{
                            page--
                            smartRefreshLayout.finishLoadMore()

                        }

                    }
                }
        )
    }

    // Restores every filter field to its declared default. When the views exist, it also greys the
    // tabs, restores the default labels and reloads; otherwise only the fields change.
    fun clearSetting(){
        sort=1
        typeSecond=null
        typeThird=null
        typeFirst=null
        province=null
        city=null
        district=null
        minPrice=null
        maxPrice=null
        minBatch=null
        maxBatch=null
        shipping=0
        newDay=1
        if(tv_nationwide!=null) {
            tv_nationwide.setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
            setImageTint(iv_nationwide, R.color.color3)
            tv_variety.setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
            setImageTint(iv_variety, R.color.color3)
            tv_integrated.setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
            setImageTint(iv_integrated, R.color.color3)
            tv_filtrate.setTextColor(ContextCompat.getColor(requireContext(), R.color.color3))
            setImageTint(iv_filtrate, R.color.color3)
            tv_nationwide.text = "全国"
            tv_variety.text = "品类"
            tv_integrated.text = "综合"
            initData()
        }
    }

}
