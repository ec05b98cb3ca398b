/*
 * Shows a list of spec-and-price entries and lets the user add, edit and delete them, then hands
 * the edited list back as the activity result. The starting list comes from the serializable extra
 * MSG, and publishType (extra MSG1, default 0) decides which editor opens: jumpAndYouxuanPrice
 * when 0, jumpAddPifa otherwise. The adapter's data is the one working list: added results are
 * appended, edited results replace the row at the bean's stored position, and deletion removes the
 * selected rows. Leaving through finish or back copies adapter.data into the MSG extra with
 * RESULT_OK.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.SpecAndPriceAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.SpecAndPriceBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.jumpAddPifa
import com.meldarel.youxuan.utils.jumpAndYouxuanPrice
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.showDark
import kotlinx.android.synthetic.main.activity_spec_and_price.*

/**
 * 规格和价格
 */
class SpecAndPriceActivity : BaseActivity() {
    // Request codes passed to the editor screens and matched again in onActivityResult, where 2
    // means replace a row and 1 means append one.
    val EDIT_SPEC_PRICE = 2
    val ADD_SPEC_PRICE = 1
    // Nullable because the MSG extra may be absent, in which case setList is skipped and the
    // adapter starts empty.
    var specAndPriceBeanList: java.util.ArrayList<SpecAndPriceBean>? = null
    var publishType: Int = 0
    lateinit var adapter: SpecAndPriceAdapter
    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        // Unchecked cast, so the caller must put a list of SpecAndPriceBean under MSG.
        specAndPriceBeanList = intent.getSerializableExtra(MSG) as java.util.ArrayList<SpecAndPriceBean>?
        publishType = intent.getIntExtra(MSG1, 0)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_title.text = "规格和价格"
        tv_right.text = "删除"
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SpecAndPriceAdapter(publishType)
        recyclerView.adapter = adapter
        // On the first press deleteType goes from 0 to 1 and the label becomes 完成. On the second
        // press deleteData runs first and the mode then returns to 0. Because deleteData only
        // opens a dialog, the mode is already 0 when the user answers it.
        tv_right.setOnClickListener {
            if (deleteType == 1) {
                deleteData()
            }
            deleteType = if (deleteType == 0) 1 else 0
            tv_right.text = if (deleteType == 0) "删除" else "完成"
            adapter.deleteType = deleteType
            adapter.notifyDataSetChanged()
        }
        tv_add_guige.setOnClickListener {
            if (publishType == 0) {
                jumpAndYouxuanPrice(
                    this,
                    ADD_SPEC_PRICE
                )
            } else {
                jumpAddPifa(
                    this,
                    ADD_SPEC_PRICE
                )
            }
        }
        // The row index is written into the bean so that the edited copy coming back to
        // onActivityResult knows which row to replace.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            val specAndPriceBean = adapter.data[position] as SpecAndPriceBean
            specAndPriceBean.position = position
            if (publishType == 0)
                jumpAndYouxuanPrice(
                    this,
                    EDIT_SPEC_PRICE,
                    specAndPriceBean
                )
            else
                jumpAddPifa(
                    this,
                    EDIT_SPEC_PRICE,
                    specAndPriceBean
                )
        }
        // Taps flip a row's selected flag only in delete mode and are ignored otherwise.
        adapter.setOnItemClickListener { adapter, view, position ->
            if (deleteType == 1) {
                val specAndPriceBean = adapter.data[position] as SpecAndPriceBean
                if (specAndPriceBean.selected) {
                    specAndPriceBean.selected = false
                    adapter.notifyItemChanged(position)
                } else {
                    specAndPriceBean.selected = true
                    adapter.notifyItemChanged(position)
                }
            }
        }
        specAndPriceBeanList?.let {
            adapter.setList(it)
        }

    }

    // This value is copied into adapter.deleteType after each toggle so the rows can redraw for
    // the current mode.
    var deleteType = 0;

    /*1：展示删除，0：不展示删除*/

    fun deleteData() {
        // With nothing selected no dialog appears and the list stays as it is.
        val size = adapter.data.filter { it.selected == true }.size
        if (size == 0) return
        MyDialogHelper.showIOSDialog(this,
            content = "是否删除货品规格",
            confirm = "确定",
            cancel = "取消",
            cancelListener = DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // Cancelling clears every selection, so no row stays marked now that delete mode
                // has ended.
                adapter.data.forEach {
                    it.selected = false
                }
                adapter.notifyDataSetChanged()
            },
            sureListener = DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // Removal goes through the iterator because removing inside a for-each loop over
                // the same list throws ConcurrentModificationException.
                val iterator = adapter.data.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    if (next.selected == true)
                        iterator.remove()
                }
                adapter.notifyDataSetChanged()
            })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_spec_and_price
    }

    // Both finish and onBackPressed set the result, so the toolbar's back arrow and the system
    // back key each return the current list.
    override fun finish() {
        setResultData()
        super.finish()
    }

    private fun setResultData() {
        val intent = Intent()
        // The rows are copied into an ArrayList so the extra is a serializable list, matching how
        // initView reads MSG.
        val newList = ArrayList<SpecAndPriceBean>()
        newList.addAll(adapter.data)
        logd(TAG, "specAndPriceBeanList==${newList.size}")
        intent.putExtra(MSG, newList)
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onBackPressed() {
        setResultData()
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADD_SPEC_PRICE) {
                data?.let {
                    // The editor is expected to return the bean under MSG; the result is appended
                    // as a new row.
                    val specAndPriceBean = it.getSerializableExtra(MSG) as SpecAndPriceBean
                    adapter.addData(specAndPriceBean)
                }
            } else if (requestCode == EDIT_SPEC_PRICE) {
                data?.let {
                    val specAndPriceBean = it.getSerializableExtra(MSG) as SpecAndPriceBean
                    // For example, a bean opened from row 3 comes back with position 3 and
                    // overwrites adapter.data[3].
                    val position = specAndPriceBean.position
                    adapter.data[position] = specAndPriceBean
                    adapter.notifyItemChanged(position)
                }
            }
        }


    }
}
