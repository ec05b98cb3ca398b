// Stand-in for the unserved library citypicker (com.lljjcoder): DistrictBean, only what the app calls.
package com.lljjcoder.bean;

/**
 * Stand-in for the unserved library citypicker (com.lljjcoder): one district of the bundled
 * china_city_data.json, with its name and id.
 */
public class DistrictBean {
    private String id;
    private String name;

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

    @Override
    public String toString() {
        return getName();
    }
}
