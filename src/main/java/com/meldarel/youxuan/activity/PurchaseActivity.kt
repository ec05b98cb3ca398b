/*
 * Collects a purchase request (goods category, quantity, unit, spec, notes, source place and
 * delivery place) and publishes it through httpApi.purchase. When the intent carries a
 * PurchaseBean under MSG, initPur prefills every field and keeps its purchaseId, so publishing
 * sends that id; otherwise an empty id is sent. Places and category come from other screens opened
 * with request codes 1, 3 and 2, whose results land in onActivityResult and fill both the labels
 * and the shared fields that the publish handler reads. A successful publish posts true on the
 * "caigou_changed" bus key and closes the screen, while backing out with any input present asks
 * for confirmation first.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.MyCityBean
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.bean.PurchaseBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.isShouldHideInput
import com.meldarel.youxuan.utils.jumpAddressSelect
import com.meldarel.youxuan.utils.jumpGoodsClassify
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_purchase.*

class PurchaseActivity : BaseActivity() {

    // Set only from the delivery picker result; onBackPressed treats a non-null value as unsaved
    // input.
    var myCityBean: MyCityBean? = null                 //收货地
    // Set from the source picker result and used only to build the tv_source label.
    var mySourceBean: MyCityBean? = null               //供应地
    // Null unless the launching intent carried one; a non-null value makes initPur prefill the
    // form.
    var purchaseBean: PurchaseBean? = null
    // Request codes 1, 3 and 2 must stay distinct, since onActivityResult routes each returned
    // result by them alone.
    val ADD_ADDRESS = 1
    val SOURCE_ADDRESS = 3
    val SELECT_CLASSIFY = 2
    // Stays null for a new purchase and is sent as an empty string then.
    var purchaseId:String? = null
    // Publishing is refused while this is null; superior, typeId and childBean.typeId supply the
    // three category levels in the request.
    var productsTypeBean: ProductsTypeBean? = null //分类

    override fun getLayoutId() = R.layout.activity_purchase

    override fun initView(savedInstanceState: Bundle?) {
        showDark(this)
        // The nullable cast means a missing extra leaves purchaseBean null and the form starts
        // empty.
        purchaseBean = intent.getSerializableExtra(MSG) as PurchaseBean?
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        tv_title.text = "采购"

        tv_address.setOnClickListener {
            jumpAddressSelect(this,ADD_ADDRESS)
        }

        tv_source.setOnClickListener {
            jumpAddressSelect(this,SOURCE_ADDRESS)
        }

        ll_caigou_huopin.setOnClickListener {
            jumpGoodsClassify(this,SELECT_CLASSIFY) // 选择货品分类
        }

        // 货品规格
        et_content.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                // Publish is enabled only while the spec text is non-empty, so clearing the field
                // disables the button again.
                bt_publish.isEnabled = p0.toString().isNotEmpty()
                // Shows the typed length against 200, e.g. 12 characters gives "12/200".
                tv_content_number.text = p0.toString().length.toString()+"/200"
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })
        // 补充内容
        et_buchong.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(p0: Editable?) {
                tv_buchong_number.text = p0.toString().length.toString()+"/200"
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })
        // Checks run in order (category chosen, quantity typed, quantity at least 1, delivery
        // set); the first failure shows a toast and stops before any request.
        bt_publish.setOnClickListener {
            if(productsTypeBean == null){
                showToast(this,"请选择采购的货品")
                return@setOnClickListener
            }

            val number = et_num.text.toString()            // 采购数量
            val unit = tv_unit.text.toString()             // 计量单位
            val content = et_content.text.toString()       // 货品规格
            val buchong = et_buchong.text.toString()       // 补充内容
            val source = tv_source.text.toString()         // 供应地 source
            // Reads the label back into the field, so whatever is on screen at publish time is
            // what gets sent.
            delivery = tv_address.text.toString()          // 收货地


            if(number.isEmpty()){
                showToast(this,"请输入采购数量")
                return@setOnClickListener
            }

            // A quantity of "0" is rejected here; "1" passes.
            if(number.toInt() <1){
                showToast(this,"采购数量不能小于1")
                return@setOnClickListener
            }

            if(delivery.isEmpty()){
                showToast(this,"请设置收货地")
                return@setOnClickListener
            }

            // The progress dialog is hidden in both the success and the error callback, so it
            // cannot stay up after the request ends.
            showProgressDialog(R.string.uploading)
            request({
                val user = UserHelper.getAuthUser()
                // The third-level id is null when the chosen category has no childBean.
                val result = httpApi.purchase(user.userId, user.token,
                        purchaseId ?: "",
                    null, null,null,
                    source,
                    delivery,                   //   收货地
                    number.toInt(), unit, content, buchong,
                    productsTypeBean!!.superior,    // 当前货品的id ===》类别(第一层类别)
                    productsTypeBean!!.typeId,      //   第二层级id ===》分类id（次级）
                    productsTypeBean?.childBean?.typeId         // 第三层级id

                )
                hideProgressDialog()
                showToast(this, result.msg)
                // Only statusCode 1 counts as success; any other code shows the server message and
                // leaves the form open for retry.
                if (result.statusCode == 1) {
                    LiveEventBus.get("caigou_changed", Boolean::class.java).post(true)
                    finish()
                }
            }, {
                hideProgressDialog()
            })
        }


        // 设置单位
        tv_unit.setOnClickListener {
            selectUnit()
        }
        initPur()
    }

    private fun initPur() {
        if (purchaseBean != null){
            // The label precedence set below is: varieties, then the second-level name, then
            // "second third" when both names are present.
            productsTypeBean =ProductsTypeBean(superior = purchaseBean!!.typeFirst,
                typeId = purchaseBean!!.typeSecond)
            tv_huopin.text = purchaseBean!!.varieties
            et_num.setText(purchaseBean!!.amount.toString())
            tv_unit.text = purchaseBean!!.unit
            et_content.setText(purchaseBean!!.norms)
            delivery = purchaseBean!!.delivery
            tv_address.text = purchaseBean!!.delivery
            // A missing source is shown as "全国".
            tv_source.text = purchaseBean!!.source?:"全国"

            et_buchong.setText(purchaseBean!!.desc)
            purchaseId = purchaseBean!!.purchaseId

            // A missing third level becomes a child with name "" and id 0.
            val childBean = ProductsTypeBean(name = purchaseBean!!.typeThirdName ?: "",
                typeId = purchaseBean!!.typeThird ?: 0)
            productsTypeBean = ProductsTypeBean(superior = purchaseBean!!.typeFirst,
                typeId = purchaseBean!!.typeSecond,
                childBean = childBean)
            if(!purchaseBean!!.typeSecondName.isNullOrEmpty()){
                tv_huopin.text = purchaseBean!!.typeSecondName
            }

            if(!purchaseBean!!.typeSecondName.isNullOrEmpty()) {
                if(!purchaseBean!!.typeThirdName.isNullOrEmpty()) {
                    tv_huopin.text =
                        purchaseBean!!.typeSecondName + ' ' + purchaseBean!!.typeThirdName
                }
            }
        }
    }


    override fun onBackPressed() {
        val number = et_num.text.toString()                        // 采购数量
        val unit = tv_unit.text.toString()                        // 计量单位
        val content = et_content.text.toString()                   // 货品规格
        val buchong = et_buchong.text.toString()                   // 补充内容
        val source = tv_source.text.toString()                     // 供应地
        // Only category, delivery bean, quantity, spec and notes count as input here; unit and
        // source alone let the screen close without asking.
        if(productsTypeBean == null && myCityBean == null  && number.isEmpty() && content.isEmpty()  && buchong.isEmpty() ){
            super.onBackPressed()
        }else{
            showSave()
        }
    }

    // 是否退出采购
    private fun showSave() {
        // One button only dismisses and keeps the user on the form; the other dismisses and
        // finishes the activity.
        MyDialogHelper.showIOSDialog(this, "","是否确定退出采购", "确定", "取消",DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
        },DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            finish()
        })
    }

    // 选择计量单位
    fun selectUnit(){
        // The picker returns an index, so this list's order is what maps a selection back to its
        // unit text.
        val options1Items: List<String> = listOf(
            "斤", "公斤", "克", "千克", "吨", "条","尾", "只", "袋", "罐", "盒", "包", "箱"
        )
        // Only the first-column index is used, since the picker has a single column.
        val pvOptions = OptionsPickerBuilder(this) { options1, option2, options3, v ->
            tv_unit.text = options1Items[options1]
        }.setSubmitText("确定")
            .setCancelText("取消")
            .setTitleText("计量单位")
            .setSubCalSize(18)
            .setTitleSize(20)
            .build<String>()
        pvOptions.setPicker(options1Items)
        val dialog = pvOptions.dialog
        // Styling applies only when the picker built a dialog; the picker is shown either way.
        if (dialog != null) {
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                //修改动画样式
                dialogWindow.setWindowAnimations(com.meldarel.youxuan.R.style.picker_view_slide_anim)
                dialogWindow.setGravity(Gravity.BOTTOM)
                dialogWindow.setDimAmount(0.3f)
            }
            // Margins are in pixels, leaving a 2-pixel gap on each side of the bottom-anchored
            // picker.
            params.leftMargin = 2
            params.rightMargin = 2 //设置左右间距
            pvOptions.dialogContainerLayout.layoutParams = params
        }

        pvOptions.show()
    }

    //重写onActivityResult接口
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed returns are ignored, so earlier selections stay in place.
        if (resultCode == RESULT_OK){
            when(requestCode){
                ADD_ADDRESS ->{
                    //根据需要这里可以抽象成一个工具类处理不同requestCode请求过来的data
                    if (data != null) {
                         myCityBean = data.getSerializableExtra(MSG) as MyCityBean //获取返回的Bean
                        // Joins parent and child names, e.g. "广东" and "广州" give "广东广州"; a null
                        // name is rendered as the text "null". delivery keeps this full string
                        // even when the label below is shortened.
                        delivery = myCityBean?.name?.toString() + myCityBean?.childCityBean?.name?.toString()
                        tv_address.text = delivery
                        // When the child is "全部" or repeats the parent name, only the parent name
                        // is shown.
                        if(myCityBean?.childCityBean?.name.equals("全部")){
                            tv_address.text = myCityBean?.name
                        }else{
                            if(myCityBean?.name.equals(myCityBean?.childCityBean?.name)){
                                tv_address.text = myCityBean?.name
                            }
                        }
                    }
                }

                SOURCE_ADDRESS ->{
                    if (data != null) {
                        mySourceBean = data.getSerializableExtra(MSG) as MyCityBean //获取返回的Bean
                        // Same display rule as the delivery branch, but only the label is set;
                        // publish later reads this label as the source.
                        tv_source.text = mySourceBean?.name?.toString() + mySourceBean?.childCityBean?.name?.toString()
                        if(mySourceBean?.childCityBean?.name.equals("全部")){
                            tv_source.text = mySourceBean?.name
                        }else{
                            if(mySourceBean?.name.equals(mySourceBean?.childCityBean?.name)){
                                tv_source.text = mySourceBean?.name
                            }
                        }
                    }
                }

                SELECT_CLASSIFY ->{             // 货品分类
                    if (data != null) {
                        productsTypeBean = data.getSerializableExtra(MSG) as ProductsTypeBean //获取返回的Bean
                        // The category label shows only the returned bean's own name.
                        tv_huopin.text = productsTypeBean!!.name
                    }
                }
            }
        }
    }


    // On a press outside the focused input, as judged by isShouldHideInput, the keyboard is
    // hidden; every event is still passed on to super.
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN) {
            if (isShouldHideInput(this.currentFocus, event)) {
                currentFocus?.let {
                    hideSoftInput(it)
                }

            }
        }
        return super.dispatchTouchEvent(event)
    }

    // Written by initPur, onActivityResult and the publish handler; an empty value blocks
    // publishing.
    var delivery = ""
}
