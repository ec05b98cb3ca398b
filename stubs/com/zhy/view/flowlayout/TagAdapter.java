// Stand-in for the unserved library hongyang FlowLayout (com.zhy.view.flowlayout): TagAdapter, only what the app calls.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the unserved library hongyang FlowLayout (com.zhy.view.flowlayout): the adapter that
 * turns each item of a list into one tag view of a TagFlowLayout.
 */
public abstract class TagAdapter<T> {
    private final List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
