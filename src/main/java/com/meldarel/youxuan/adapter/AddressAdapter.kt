/*
 * Binds address rows. The left icon reflects either selection or delete marking, depending on
 * mode, and taps on the icon and the edit text are reported as child clicks.
 */
package com.meldarel.youxuan.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.bean.AddressBean
import kotlinx.android.synthetic.main.item_delete.view.*

class AddressAdapter(
) : BaseQuickAdapter<AddressBean, BaseViewHolder>(R.layout.item_delete) {
    // Mode 0 shows isSelect on the icon; any other value shows isDelete.
    var mode = 0

    init {
        // Registering these ids routes taps on them to the adapter's child-click listener instead
        // of the row click.
        addChildClickViewIds(R.id.iv_select, R.id.tv_editors)
    }

    override fun convert(helper: BaseViewHolder, item: AddressBean) {
        with(helper.itemView) {
            if (mode == 0) {
                if (item.isSelect) {
                    iv_select.setImageResource(R.mipmap.ic_select)
                } else {
                    iv_select.setImageResource(R.mipmap.ic_unselect)
                }
            } else {
                if (item.isDelete) {
                    iv_select.setImageResource(R.mipmap.ic_select)
                } else {
                    iv_select.setImageResource(R.mipmap.ic_unselect)
                }
            }

            // Only isDefault equal to 1 shows this label.
            tv_more.visibility = if (item.isDefault == 1) View.VISIBLE else View.GONE
            tv_username.text = item.name
            tv_phone.text = item.phone
            var address = item.province + item.city + item.district + item.street
            // When province and city are equal, the province is dropped so the same name is not
            // printed twice.
            if (item.province == item.city) {
                address  = item.city + item.district + item.street
            }
            tv_address.text = address
        }
    }
}
