// Stand-in for the unserved library citypicker (com.lljjcoder): CityParseHelper, only what the app calls.
package com.lljjcoder.citywheel;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.utils.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the unserved library citypicker (com.lljjcoder.citywheel.CityParseHelper): parses
 * the asset china_city_data.json ([{name, id, cityList: [{name, id, cityList: [{name, id}]}]}])
 * into province beans.
 */
public class CityParseHelper {
    public static final String CITY_DATA = "china_city_data.json";

    private ArrayList<ProvinceBean> mProvinceBeanArrayList = new ArrayList<ProvinceBean>();

    public ArrayList<ProvinceBean> getProvinceBeanArrayList() {
        return mProvinceBeanArrayList;
    }

    public void setProvinceBeanArrayList(ArrayList<ProvinceBean> provinceBeanArrayList) {
        mProvinceBeanArrayList = provinceBeanArrayList;
    }

    public void initData(Context context) {
        String json = utils.getJson(context, CITY_DATA);
        List<ProvinceBean> provinces = new Gson().fromJson(json, new TypeToken<ArrayList<ProvinceBean>>() {
        }.getType());
        mProvinceBeanArrayList = new ArrayList<ProvinceBean>();
        if (provinces != null) mProvinceBeanArrayList.addAll(provinces);
    }
}
