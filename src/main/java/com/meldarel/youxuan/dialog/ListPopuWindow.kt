/*
 * Builds a full-width popup listing PopuListBean items in a RecyclerView and reports the one the
 * user taps. The constructor inflates the layout, sets size and dismissal behaviour, fills a
 * PopuListAdapter and wires its click handler to the caller's PopuItemListener.
 */
package com.meldarel.youxuan.dialog

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.PopuListAdapter
import com.meldarel.youxuan.bean.PopuListBean
import com.meldarel.youxuan.fragment.GoodsClassifyFragment

class ListPopuWindow(
    context: FragmentActivity,
    mItems: List<PopuListBean>,
    listener: PopuItemListener
) : PopupWindow(context) {

    /**
     * Gets the tapped bean after the selection flags are updated, while the popup is still
     * showing.
     */
    interface PopuItemListener {
        fun onItemClick(bean: PopuListBean)
    }

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.popu_list, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A transparent, non-null background together with the two flags below lets a touch
        // outside the popup dismiss it.
        setBackgroundDrawable(ColorDrawable(0x00000000))
        isFocusable = true
        isOutsideTouchable = true

        context.supportFragmentManager.beginTransaction().replace(R.id.frame_content, GoodsClassifyFragment.newInstance(0))

        val recyclerView: RecyclerView = contentView.findViewById(R.id.recyclerview_list)

        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = PopuListAdapter()
        recyclerView.adapter = adapter

        // The click handler indexes these items by adapter position.
        adapter.setList(mItems)
        // Single selection: clear every item, mark the clicked one, report it and close
        adapter.setOnItemClickListener { adapter, _, position ->
            for (bean in adapter.data) {
                (bean as PopuListBean).select = false
            }
            (adapter.data[position] as PopuListBean).select = true 
            // Rebinds every row so previously selected rows lose their mark too.
            adapter.notifyDataSetChanged()
            listener.onItemClick(adapter.data[position] as PopuListBean)
            dismiss()
        }
    }

}
