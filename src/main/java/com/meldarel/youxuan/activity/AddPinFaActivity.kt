/*
 * Edits one spec-and-price entry and hands it back to the caller. The form is filled from a
 * SpecAndPriceBean passed in the launching intent under MSG. The unit comes from a bottom picker,
 * and the freight comes back from another screen through onActivityResult into tv_yunfei, which
 * save later reads. On save the fields are checked in order and the batch is converted by unit for
 * a minimum test. A new bean is then returned with RESULT_OK, keeping currentBean's normsId and
 * position.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.SpecAndPriceBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.compareTo
import com.meldarel.youxuan.utils.divide
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.isShouldHideInput
import com.meldarel.youxuan.utils.jumpFreightType
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.multiply
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_add_pin_fa.*

class AddPinFaActivity : BaseActivity() {
    // Stays null when no bean was passed, so the form starts blank and normsId and position fall
    // back to 0.
    var currentBean: SpecAndPriceBean? = null
    // Request code for the freight screen; onActivityResult accepts freight only when this same
    // code comes back.
    val ADD_YUNFEI = 1

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_title.text = "添加规格与价格"

        currentBean = intent.getSerializableExtra(MSG) as SpecAndPriceBean?

        setData(currentBean)

        ll_yunfei.setOnClickListener {
            // The current freight text is passed along so the freight screen receives the existing
            // value.
            val freight: String = tv_yunfei.text.toString()
            jumpFreightType(this, ADD_YUNFEI, freight)
        }
        ll_unit.setOnClickListener {
            selectUnit()
        }
        bt_save.setOnClickListener {
            // Only name and unit are trimmed, so a price or batch made of spaces passes its empty
            // check.
            val name = et_name.text.toString().trim()
            val price = et_price.text.toString()
            val freight = tv_yunfei.text.toString()
            val batch = et_batch.text.toString()

            // Checks run name, unit, batch, minimum, price, freight; the first failure shows its
            // message and stops the save.
            if (name.isEmpty()) {
                showToast("请输入规格名称")
                return@setOnClickListener
            }

            val unit = tv_unit.text.toString().trim()

            if (unit.isEmpty()) {
                showToast("请选择计量单位")
                return@setOnClickListener
            }

            if (batch.isEmpty()) {
                showToast("请设置起批量")
                return@setOnClickListener
            }

            // Batch converted to jin for the minimum check
            var amount = batch
            if (unit == "斤") {
            }
            // The unit check runs first because the batch conversion depends on it. For example, 5
            // 公斤 gives multiply(5, 2), compared as 10, 4000 克 gives divide(4000, 500),
            // compared as 8, and 1 吨 gives multiply(1, 2000), compared as 2000.
            if (unit == "公斤" || unit == "千克") {
                amount = multiply(batch, 2).toString()
            }

            if (unit == "克") {
                amount = divide(batch, 500).toString()
                logd(TAG, "unit===$amount")
            }
            if (unit == "吨") {
                amount = multiply(batch, 2000).toString()
            }
            if (amount == "-1") {
            }
            // A -1 result from compareTo against "10" blocks saving; both dialog buttons only
            // dismiss it, leaving the form open for correction.
            if (compareTo(amount, "10") == -1) {
                //提示 不能小于十斤
                MyDialogHelper.showIOSDialog(
                    this, "提示", "批发量不能小于10", "确定",
                    "取消", { dialog, _ ->

                        dialog.dismiss()
                    }, { dialog, _ ->

                        dialog.dismiss()
                    })
                return@setOnClickListener
            }

            if (price.isEmpty()) {
                showToast("请选择货品单价")
                return@setOnClickListener
            }
            if (freight.isEmpty()) {
                showToast("请设置运费")
                return@setOnClickListener
            }

            // The batch is stored as entered, not as the converted amount, which only feeds the
            // minimum check.
            val bean = SpecAndPriceBean(name, unit, price, freight, batch.toInt(), currentBean?.normsId ?: 0)


            // Copying position back lets the caller put the edited entry in the same slot it came
            // from.
            bean.position = currentBean?.position ?: 0
            val intent = Intent()
            intent.putExtra(MSG, bean)
            setResult(Activity.RESULT_OK, intent)
            finish()

        }

    }

    // When bean is null the apply block is skipped and every field keeps its layout default.
    private fun setData(bean: SpecAndPriceBean?) {
        bean?.apply {
            et_name.setText(bean.name)
            tv_unit.text = bean.unit
            et_price.setText(bean.price)
            tv_yunfei.text = bean.freight
            et_batch.setText(bean.batch.toString())
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled freight screen or another request code leaves the previous freight text
        // unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_YUNFEI) {
            if (data != null) {
                val stringExtra = data.getStringExtra(MSG)
                tv_yunfei.text = stringExtra
            }
        }
    }

    /**
     * 选择计量单位
     */
    fun selectUnit() {
        // Picker indices map straight into this list, so its order decides which unit each row
        // returns.
        val options1Items = listOf<String>("斤", "公斤", "克", "千克", "吨", "条", "尾", "只", "袋", "罐", "盒", "包", "箱")

        // Only the first level is used; setSelectOptions(1, 1, 1) preselects index 1, "公斤".
        val pvOptions = OptionsPickerBuilder(this, { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置

            tv_unit.text = options1Items[options1]

        })
            .setSubmitText("确定")
            .setCancelText("取消")
            .setTitleText("计量单位")
            .setSubCalSize(18)
            .setTitleSize(20)
            .setContentTextSize(18)
            .setCyclic(false, false, false)
            .setSelectOptions(1, 1, 1)  //设置默认选中项
            .setOutSideCancelable(false)
            .isDialog(true)

            .build<String>()


        pvOptions.setPicker(options1Items)

        // With isDialog(true) the picker shows inside a dialog; the null check skips the window
        // and layout tweaks if it has none.
        val dialog = pvOptions.dialog

        if (dialog != null) {
            // Full width, wrapped height and bottom gravity, with 1 pixel side margins, are set on
            // the picker's container so it sits at the screen bottom.
            val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )

            var dialogWindow = dialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim)//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f)
            }

            params.leftMargin = 1   //设置左边间距
            params.rightMargin = 1  //设置右边间距
            pvOptions.dialogContainerLayout.layoutParams = params

        }
        pvOptions.show()
    }

    // On ACTION_DOWN the keyboard is hidden when isShouldHideInput says so for the focused view;
    // every event still reaches super so taps go through.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(currentFocus, ev)) {
                currentFocus?.hideSoftInput()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_pin_fa
    }
}
