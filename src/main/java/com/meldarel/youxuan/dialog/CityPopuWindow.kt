/*
 * Popup for picking a province, a city and, optionally, a district, either from wheels or from the
 * device's current location; it reports the choice through SelectAddressListener. Construction
 * inflates the layout, builds the wheels, loads the region names and starts locating. The OK
 * button maps the wheel indexes back to names in three parallel option lists, and tapping the
 * location text reports the last successful fix. With isCity set, the district wheel is left out
 * and the district is reported as an empty string.
 */
package com.meldarel.youxuan.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.bigkoo.pickerview.view.WheelOptions
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.lljjcoder.citywheel.CityParseHelper
import com.meldarel.youxuan.R
import com.meldarel.youxuan.utils.AddressLocation
import com.meldarel.youxuan.utils.logd

class CityPopuWindow(val context: Context, var listener: SelectAddressListener, val isCity: Boolean = false) : PopupWindow(context) {

    /**
     * Three index-aligned levels: options2Items[p] holds the cities of province p and
     * options3Items[p][c] the districts of city c in province p, where p is also the index into
     * options1Items.
     */
    val options1Items = arrayListOf<String>()
    val options2Items = arrayListOf<ArrayList<String>>()
    val options3Items = arrayListOf<ArrayList<ArrayList<String>>>()
    /**
     * These are filled only by a successful location fix and stay null until one arrives.
     */
    var province: String? = null
    var city: String? = null
    var district: String? = null
    lateinit var wheelOption: WheelOptions<String>

    init {
        // The layout must be inflated before initPopView, which looks up its views.
        contentView = LayoutInflater.from(context).inflate(R.layout.popu_city, null)
        initPopView()
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(0x0000000))
        isFocusable = true
        //点击外部消失
        isOutsideTouchable = true
    }

    private fun initPopView() {

        // The wheels are created before initData because initData calls setPicker on them.
        wheelOption = WheelOptions<String>(contentView, false)
        wheelOption.setCyclic(false)
        wheelOption.setOptionsSelectChangeListener { options1, option2, options3 ->

        }
        //初始化数据
        initData()
        contentView.findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            // 重置
            wheelOption.setCurrentItems(0, 0, 0)
        }
        // Reloading clears and refills the option lists and sets the picker again.
        contentView.findViewById<TextView>(R.id.tv_reset).setOnClickListener {
            // 重置，重新加载数据
           initData()
        }

        val tv_location = contentView.findViewById<TextView>(R.id.tv_location)
        val tv_current_location = contentView.findViewById<TextView>(R.id.tv_current_location)

        // 开启定位
        val locate = AddressLocation(context, AMapLocationListener {
            // A failed fix changes nothing, so earlier values and text stay as they were.
            if (it.errorCode == AMapLocation.LOCATION_SUCCESS) {
                province = it.province
                city = it.city
                district = it.district
                if (!isCity) tv_current_location.text = city + district
                else tv_current_location.text = city
            }
        })

        // Locating begins as soon as the popup is built, and tapping tv_location asks again.
        locate.start()
        // 定位
        tv_location.setOnClickListener {
            // 定位
            locate.start()
        }
        // The address is reported only when the needed parts are known; the district is ignored
        // and sent as "" when isCity is set. The popup is dismissed in every case.
        tv_current_location.setOnClickListener {
            if (isCity) {
                if (province != null && city != null)
                    listener.select(province!!, city!!, "")
            } else
                if (province != null && city != null && district != null) listener.select(province!!, city!!, district!!)
            dismiss()
        }

    }

    private fun initData() {
        val parseHelper = CityParseHelper()
        if (parseHelper.provinceBeanArrayList.isEmpty()) {
            //数据不存在，重新初始化数据
            parseHelper.initData(context)
        }

        options1Items.clear()
        options2Items.clear()
        options3Items.clear()

        var provinceList = parseHelper.provinceBeanArrayList
        //添加全国
        val country = ProvinceBean().apply {
            name = "全国"
            cityList = arrayListOf(CityBean().apply {
                name = "全国"
                cityList = arrayListOf(DistrictBean().apply {
                    name = "全国"
                })
            })
        }
        // Inserted at index 0, the 全国 entry, with one city and one district of the same name, is
        // the wheel position (0, 0, 0).
        provinceList.add(0, country)


        val provinceNames = ArrayList<String>()
        for (a in 0 until provinceList.size) {
            provinceNames.add(provinceList.get(a).name)
            logd("province--", "province==" + provinceList.get(a).name)
            val cityNames = ArrayList<String>()
            val districtNamesByCity = ArrayList<ArrayList<String>>()
            for (b in 0 until provinceList.get(a).cityList.size) {
                // 地区
                val city = provinceList.get(a).cityList[b].name
                cityNames.add(city)
                logd("city--", "city==$city")
                // 无区县数据时填入空项
                val districtNames = ArrayList<String>()
                val areaList = provinceList.get(a).cityList[b].cityList
                // A single empty district keeps every city's district list non-empty. Index 0
                // therefore stays valid, and OK reports "" as the district for such a city.
                if (areaList == null || areaList.size == 0) {
                    logd("city--", "city==$city----")
                    districtNames.add("")
                } else {
                    logd("city--", "city==$city===")
                    for (c in 0 until areaList.size) {
                        //该城市对应地区所有数据
                        val districtName = areaList.get(c).name
                        districtNames.add(districtName)
                        logd("city--", "city==$city===${districtName}")
                    }
                }

                districtNamesByCity.add(districtNames)
            }

            /**
             * 添加该省所有地区数据
             */
            options2Items.add(cityNames)
            options3Items.add(districtNamesByCity)
        }
        options1Items.addAll(provinceNames)
        if (!isCity)
            // Passing null for the third level leaves only the province and city wheels when
            // isCity is set.
            wheelOption.setPicker(provinceNames, options2Items, options3Items)
        else
            wheelOption.setPicker(provinceNames, options2Items, null)

        contentView.findViewById<Button>(R.id.btn_ok).setOnClickListener {
            val items = wheelOption.getCurrentItems()
            logd("CityPopuWindow", "currentItems" + items[0] + items[1] + items[2])

            // Example: items (2, 1, 0) give options1Items[2], options2Items[2][1] and
            // options3Items[2][1][0]; with isCity the district is always "".
            listener.select(options1Items[items[0]], options2Items[items[0]][items[1]], if (isCity) "" else options3Items[items[0]][items[1]][items[2]])
            dismiss()
        }
    }

    /**
     * Replaces the listener given to the constructor, so later selections go to the new one.
     */
    fun setSelectAddress(listener: SelectAddressListener) {
        this.listener = listener
    }

    interface SelectAddressListener {
        fun select(province: String, city: String, district: String)
    }
}
