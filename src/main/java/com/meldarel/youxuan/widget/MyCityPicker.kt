/*
 * Loads the province tree in init and flattens it into three parallel name lists for a
 * WheelOptions in a bottom sheet. On confirm, it maps the chosen wheel indices back to the beans.
 * The same cityList and districtList helpers build the names and resolve the choice, so each wheel
 * index picks the bean whose name it shows. init must run before showCityPicker; without it the
 * province list is empty and nothing is shown.
 */
package com.meldarel.youxuan.widget

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.bigkoo.pickerview.view.WheelOptions
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityParseHelper

import com.meldarel.youxuan.R

/**
 * Province / city / district picker over the bundled china_city_data.json, shown as a bottom
 * sheet with three linked wheels (the wheels of popu_city, without its location row). Confirm
 * reports the chosen beans; cancel, back or a tap outside reports onCancel.
 */
class MyCityPicker {

    private lateinit var activity: Activity
    private var listener: OnCityItemClickListener? = null
    /**
     * Copied from the parse helper in init and reused on every show.
     */
    private val provinces = ArrayList<ProvinceBean>()

    fun init(activity: Activity) {
        this.activity = activity
        val parseHelper = CityParseHelper()
        // initData parses the bundled data only while the helper's list is still empty.
        if (parseHelper.provinceBeanArrayList.isEmpty()) parseHelper.initData(activity)
        provinces.clear()
        provinces.addAll(parseHelper.provinceBeanArrayList)
    }

    fun setOnCityItemClickListener(listener: OnCityItemClickListener) {
        this.listener = listener
    }

    fun showCityPicker() {
        // The list is empty until init has run, which also keeps activity from being read before
        // it is set.
        if (provinces.isEmpty()) return
        val contentView = LayoutInflater.from(activity).inflate(R.layout.popu_city, null)
        (contentView.findViewById<View>(R.id.tv_location).parent as View).visibility = View.GONE

        // Parallel name lists: cities[p][c] and districts[p][c][d] belong to province p. A city
        // without districts gets one empty entry, so every wheel has an item to stop on.
        val provinceNames = ArrayList<String>()
        val cityNames = ArrayList<List<String>>()
        val districtNames = ArrayList<List<List<String>>>()
        for (province in provinces) {
            provinceNames.add(province.name)
            val cities = cityList(province)
            cityNames.add(cities.map { it.name })
            districtNames.add(cities.map { city -> districtList(city).map { it.name } })
        }

        val wheelOptions = WheelOptions<String>(contentView, false)
        wheelOptions.setCyclic(false)
        wheelOptions.setPicker(provinceNames, cityNames, districtNames)
        // Starts on the first province, its first city and that city's first district.
        wheelOptions.setCurrentItems(0, 0, 0)

        val dialog = BottomSheetDialog(activity)
        dialog.setContentView(contentView)
        // Set by confirm, so the dismiss listener can tell a choice from a cancel.
        var selected = false
        dialog.setOnDismissListener { if (!selected) listener?.onCancel() }
        contentView.findViewById<TextView>(R.id.tv_reset).apply {
            text = "取消"
            setOnClickListener { dialog.dismiss() }
        }
        contentView.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            // currentItems holds the three wheel positions, province first.
            val items = wheelOptions.currentItems
            val province = provinces[items[0]]
            val city = cityList(province)[items[1]]
            val district = districtList(city)[items[2]]
            // Set before dismiss, because dismissing runs the dismiss listener, which would
            // otherwise also report onCancel.
            selected = true
            dialog.dismiss()
            listener?.onSelected(province, city, district)
        }
        dialog.show()
    }

    /**
     * A placeholder bean with an empty name and id stands in for a missing list. It is what
     * onSelected receives when that level had no data.
     */
    private fun cityList(province: ProvinceBean): List<CityBean> =
        province.cityList.takeUnless { it.isNullOrEmpty() }
            ?: listOf(CityBean().apply { name = ""; id = "" })

    private fun districtList(city: CityBean): List<DistrictBean> =
        city.cityList.takeUnless { it.isNullOrEmpty() }
            ?: listOf(DistrictBean().apply { name = ""; id = "" })
}
