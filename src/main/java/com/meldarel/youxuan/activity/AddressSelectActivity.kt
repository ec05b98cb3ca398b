/*
 * Lets the user choose a province and then one of its cities from a bundled JSON list, or pick a
 * past choice or the located city, and returns the chosen MyCityBean as the MSG extra of an OK
 * result. initView wires the views, builds the history grid, loads the province list and starts
 * locating. The main grid is reused for both stages: currentType 0 shows provinces, and 1 shows
 * the tapped province's cities. On confirm, the chosen city is attached to the province as
 * childCityBean, saved to history and returned.
 */
package com.meldarel.youxuan.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lljjcoder.utils.utils
import com.permissionx.guolindev.PermissionX
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.CityAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.MyCityBean
import com.meldarel.youxuan.store.SearchHistoryStore
import com.meldarel.youxuan.utils.AddressLocation
import com.meldarel.youxuan.utils.GsonUtil
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast

/**
 * Desc:选择城市
 */
class AddressSelectActivity : BaseActivity() {

    /**
     * Shared by the province and city stages; what it holds depends on currentType.
     */
    lateinit var adapter: CityAdapter

    //当前类型 1城市 0省份
    var currentType = 0

    //当前省份
    var proBean: MyCityBean? = null

    //定位城市
    var locationBean: MyCityBean? = null

    /**
     * Parsed once in initPick and reused by every reset, so the selection flags on these same
     * objects must be cleared there.
     */
    lateinit var proList: MutableList<MyCityBean>

    lateinit var addressLocation: AddressLocation

    override fun getLayoutId(): Int {
        return R.layout.activity_address_select
    }

    override fun initView(savedInstanceState: Bundle?) {
        showDark(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { _ ->
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = "城市选择"

        adapter = CityAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // The adapter must already exist here, because initPick ends in resetCity, which fills it.
        initHistory()
        initPick()

        // Keeps a single selection by clearing every flag before setting the tapped one. In the
        // province stage a tap also switches to that province's cities; in the city stage it only
        // moves the highlight.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position] as MyCityBean
            adapter.data.forEach {
                it.selected = false
            }
            item.selected = true
            adapter.notifyDataSetChanged()
            if (currentType == 0) {
                currentType = 1
                proBean = item
                findViewById<LinearLayout>(R.id.ll_province).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_province).text = item.name
                findViewById<TextView>(R.id.tv_type).text = "城市选择"
                adapter.setList(item.cityList)
            }
        }

        findViewById<TextView>(R.id.bt_reset).setOnClickListener {
            resetCity()
        }

        findViewById<Button>(R.id.bt_confirm).setOnClickListener {
            // While provinces are still shown, confirm does nothing.
            if (currentType == 0) {
                return@setOnClickListener
            }

            val filter = adapter.data.filter {
                it.selected
            }

            if (filter.isEmpty()) {
                showToast(this,"请选择城市")
                return@setOnClickListener
            }
            // With single selection there is at most one match. proBean is set whenever
            // currentType is 1, because both are assigned in the same tap.
            val bean = filter[0]
            proBean?.childCityBean = bean

            SearchHistoryStore.saveAddressHistory(proBean!!)
            val intent = Intent()
            intent.putExtra(MSG, proBean)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        findViewById<TextView>(R.id.tv_refresh).setOnClickListener {
            refreshLocation()
        }

        // Only results with errorCode 0 are used. The province bean carries the city as
        // childCityBean, the same shape that confirm returns, and is kept in the label's tag.
        addressLocation = AddressLocation(this) {
            if (it != null && it.errorCode == 0) {
                val province = it.province
                val city = it.city

                locationBean = MyCityBean("", province, arrayListOf())
                locationBean?.childCityBean = MyCityBean("", city, arrayListOf())
                findViewById<TextView>(R.id.tv_current_location).text = city
                findViewById<TextView>(R.id.tv_current_location).tag = locationBean
            }
        }

        findViewById<TextView>(R.id.tv_current_location).setOnClickListener {
            // The tag stays null until a location result arrives, so taps before that return
            // nothing.
            locationBean = findViewById<TextView>(R.id.tv_current_location).tag as MyCityBean?
            if (locationBean != null) {
                val intent = Intent()
                intent.putExtra(MSG, locationBean)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        refreshLocation()
    }

    private fun refreshLocation() {

        // Asks for both location permissions; the callback then starts locating.
        PermissionX.init(this).permissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        ).request { _, _, _ ->
            addressLocation.start()
        }
    }

    override fun onStop() {
        super.onStop()
        // Locating is stopped whenever the screen is hidden; tv_refresh can start it again.
        addressLocation.stop()
    }


    override fun onDestroy() {
        super.onDestroy()

        addressLocation.onDestroy()
    }

    /**
     * 历史地址
     */
    private fun initHistory() {
        // The history section stays hidden unless at least one saved entry exists.
        findViewById<LinearLayout>(R.id.ll_location).visibility = View.GONE
        val addressHistory = SearchHistoryStore.getAddressHistory()

        if (addressHistory.size > 0) {
            // Clears selection flags that may have been saved with the entries.
            addressHistory.forEach {
                it.selected = false
            }
            findViewById<LinearLayout>(R.id.ll_location).visibility = View.VISIBLE

            findViewById<RecyclerView>(R.id.rv_city).layoutManager = GridLayoutManager(this, 3)
            val adapter = CityAdapter()
            findViewById<RecyclerView>(R.id.rv_city).adapter = adapter
            adapter.setList(addressHistory)

            // A history tap returns the stored bean as it is, without saving it to history again.
            adapter.setOnItemClickListener { adapter, view, position ->
                val item = adapter.data[position] as MyCityBean
                val intent = Intent()
                intent.putExtra(MSG, item)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * 读取城市
     */
    private fun initPick() {
        proList =
            GsonUtil.jsonToList(utils.getJson(this, "china_city_data.json"), MyCityBean::class.java)

        for (item in proList) {
            val cityItem = item.cityList
            // Prepends an "全部" entry with id "0", so cities [A, B] become [全部, A, B]; this runs
            // once because initPick runs once.
            cityItem.add(0, MyCityBean("0", "全部", arrayListOf()))
        }
        resetCity()
    }

    /**
     * Clears selections in every province and city, then returns to the province stage.
     */
    private fun resetCity() {
        proList.forEach {
            it.selected = false
            it.cityList.forEach { cityBean ->
                cityBean.selected = false
            }
        }
        adapter.setList(proList)
        currentType = 0
        findViewById<LinearLayout>(R.id.ll_province).visibility = View.GONE
        findViewById<TextView>(R.id.tv_type).text = "省份选择"
    }
}
