// Stand-in for the unserved library citypicker (com.lljjcoder): CityBean, only what the app calls.
package com.lljjcoder.bean;

import java.util.ArrayList;

/**
 * Stand-in for the unserved library citypicker (com.lljjcoder): one city of the bundled
 * china_city_data.json, with its name and id and its list of districts.
 */
public class CityBean {
    private String id;
    private String name;
    private ArrayList<DistrictBean> cityList;

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<DistrictBean> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<DistrictBean> cityList) {
        this.cityList = cityList;
    }

    @Override
    public String toString() {
        return getName();
    }
}
