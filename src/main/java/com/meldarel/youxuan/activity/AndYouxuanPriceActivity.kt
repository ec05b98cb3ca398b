/*
 * Lets the user enter or edit one specification with its unit, price and freight, and returns it
 * to the caller as a SpecAndPriceBean under the MSG extra. Any bean passed in under MSG fills the
 * form first, and its normsId and position are carried into the result. The freight text comes
 * back from a separate screen through onActivityResult, keyed by ADD_YUNFEI. The unit comes from a
 * bottom picker that both unit views open. Touches outside the focused input close the soft
 * keyboard.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.SpecAndPriceBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.isShouldHideInput
import com.meldarel.youxuan.utils.jumpFreightType
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast

import kotlinx.android.synthetic.main.activity_and_youxuan_price.*

class AndYouxuanPriceActivity : BaseActivity() {

    // Request code for the freight screen; onActivityResult acts only on results that carry it.
    val ADD_YUNFEI = 1
    // Bean being edited, or null when adding a new entry. It is kept so the saved result reuses
    // its normsId and position.
    var currentBean: SpecAndPriceBean? = null

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = "添加规格与价格"
        // The cast is nullable, so a launch without a MSG extra opens an empty form.
        currentBean = intent.getSerializableExtra(MSG) as SpecAndPriceBean?
        setData(currentBean)
        ll_yunfei.setOnClickListener {
            val content = tv_yunfei.text.toString()
            // Passes the current freight text so the freight screen can start from it.
            jumpFreightType(this, ADD_YUNFEI, content)
        }
        ll_unit.setOnClickListener { selectUnit() }
        // Checks run in order: name, unit, price, freight. The first empty one shows its toast and
        // stops the save. Only name and unit are trimmed; price and freight are saved as typed.
        bt_save.setOnClickListener {
            val str = et_name.text.toString()
            val name = str.trim()
            val price = et_price.text.toString()
            val yunfei = tv_yunfei.text.toString()

            if (TextUtils.isEmpty(name)) {
                showToast("请输入规格名称")
                return@setOnClickListener
            }
            val unit = tv_unit.text.toString().trim()

            if (TextUtils.isEmpty(unit)) {
                showToast("请选择计量单位")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(price)) {
                showToast("请选择货品单价")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(yunfei)) {
                showToast("请设置运费")
                return@setOnClickListener
            }
            // For a new entry, normsId and position both fall back to 0.
            val bean = SpecAndPriceBean(name, unit, price, yunfei, normsId = currentBean?.normsId ?: 0)
            bean.position = currentBean?.position ?: 0
            val intent = Intent()
            intent.putExtra(MSG, bean)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        tv_unit.setOnClickListener { selectUnit() }
    }

    private fun setData(bean: SpecAndPriceBean?) {
        // A null bean leaves every field at its layout default.
        bean ?: return
        et_name.setText(bean.name)
        tv_unit.text = bean.unit
        et_price.setText(bean.price)
        tv_yunfei.text = bean.freight
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && requestCode == ADD_YUNFEI) {
            // An OK result without an Intent leaves the freight text unchanged.
            data ?: return
            val ext = data.getStringExtra(MSG)
            tv_yunfei.text = ext
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_and_youxuan_price
    }

    // Builds a new picker on every call. Choosing an entry writes that label into tv_unit, and
    // setSelectOptions(1, 1, 1) preselects the second label.
    fun selectUnit() {
        val options1Items = listOf("斤", "公斤", "克", "千克", "吨", "条", "尾", "只", "袋", "罐", "盒", "包", "箱")
        val optionsPickerView = OptionsPickerBuilder(
            this
        ) { options1, option2, option3, v ->
            tv_unit.text = options1Items[options1]
        }
            .setSubmitText("确定")
            .setCancelText("取消")
            .setTitleText("计量单位")
            .setSubCalSize(18)
            .setTitleSize(20)
            .setContentTextSize(18)
            .setCyclic(false, false, false)
            .setSelectOptions(1, 1, 1)
            .setOutSideCancelable(false)
            .build<String>()
        optionsPickerView.setPicker(options1Items)


        // Only runs when the picker has a dialog; it then sits at the bottom with a slide
        // animation and a 0.3 dim.
        val dialog = optionsPickerView.dialog
        if (dialog != null) {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM
            )
            val window = dialog.window
            if (window != null) {
                window.setWindowAnimations(R.style.picker_view_slide_anim)//修改动画样式
                window.setGravity(Gravity.BOTTOM)//改成Bottom,底部显示
                window.setDimAmount(0.3f)//设置灰色背景遮罩区域
            }
            params.leftMargin = 1
            params.rightMargin = 1
            optionsPickerView.getDialogContainerLayout().setLayoutParams(params)
        }
        optionsPickerView.show()

    }


    // Only ACTION_DOWN can hide the keyboard, and the event is always passed on to super, so views
    // still get their touches.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            if (it.action == MotionEvent.ACTION_DOWN) {
                if (isShouldHideInput(currentFocus, it)) {
                    currentFocus?.apply { hideSoftInput() };
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

}
