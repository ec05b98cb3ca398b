/*
 * Lets the user enter a new delivery address, or edit one passed in the intent, and submit it to
 * the server. initView copies any existing AddressBean into newAddressBean, the working copy, and
 * wires the text watchers, the default checkbox and a city picker that writes province, city and
 * district into that copy. The save button checks the fields in order, then sends them inside
 * request and hands the server's data back to the caller as the activity result. Back navigation
 * compares the form with the original and asks before leaving with unsaved edits.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.gyf.immersionbar.ImmersionBar
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.AddressBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.model.api.UserException
import com.meldarel.youxuan.utils.ADD_ADDRESS
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.isChinaPhone
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.widget.MyCityPicker

import kotlinx.android.synthetic.main.activity_add_address.*

import java.io.Serializable

class AddAddressActivity : BaseActivity(), TextWatcher {
    /**
     * 收货地址，用于修改地址界面点击地址条目跳转过来的时候
     */
    var oldAddressBean: AddressBean? = null
    /**
     * Working copy behind the form. The picker and the checkbox write into it at once, but name,
     * phone and street are copied into it only in onBackPressed; save reads them straight from the
     * fields.
     */
    lateinit var newAddressBean: AddressBean
    lateinit var cityPicker: MyCityPicker
    override fun initView(savedInstanceState: Bundle?) {
        oldAddressBean = intent.getSerializableExtra(MSG) as AddressBean?
        ImmersionBar.with(this).statusBarView(findViewById<View>(R.id.v_status)).init()
        toolbar.setNavigationOnClickListener { onBackPressed() }
        tv_title.text = getString(R.string.add_address)
        initCityPicker()
        tv_city.setOnClickListener {
            tv_city.hideSoftInput()
            cityPicker.showCityPicker()
        }
        newAddressBean = AddressBean()
        // Edit mode only. Copying leaves oldAddressBean untouched so onBackPressed can compare
        // against it. If copying or filling the form throws, the exception is swallowed and the
        // blank bean from the line above stays in use.
        if (oldAddressBean != null)try {
            newAddressBean = oldAddressBean!!.copy()
            setAddress()
            setButtonIsEnabled()
        } catch (e: Exception) {
        }
        // The watchers are registered after the form is prefilled, so those setText calls do not
        // reach afterTextChanged. That is why the edit branch calls setButtonIsEnabled itself.
        et_username.addTextChangedListener(this)
        et_address.addTextChangedListener(this)
        et_phone.addTextChangedListener(this)
        checkbox.setOnCheckedChangeListener { _, b -> newAddressBean.isDefault = if (b) 1 else 0 }
        bt_save.setOnClickListener {
            val name = et_username.text.toString().trim()
            val phone = et_phone.text.toString().trim()
            val street = et_address.text.toString()
            // Checks run top to bottom and only the first failure is shown. For example, an empty
            // name with a bad phone shows only the username prompt. The street is not trimmed, so
            // text made only of spaces passes.
            when {
                name.isEmpty() -> showToast(R.string.please_enter_the_username)
                !phone.isChinaPhone() -> showToast(R.string.incorrect_phone_number_format)
                street.isEmpty() -> showToast(R.string.please_enter_the_address)
                newAddressBean.province.isNullOrEmpty() -> showToast(R.string.please_select_address)
                newAddressBean.city.isNullOrEmpty() -> showToast(R.string.please_select_address)
                newAddressBean.district.isNullOrEmpty() -> showToast(R.string.please_select_address)
                else -> request({
                    val user = UserHelper.getUser() ?: throw UserException(1, getString(R.string.user_empty))
                    // A zero id is sent as null; any other id is passed on unchanged.
                    val addrId = if (newAddressBean.addrId == 0) null else newAddressBean.addrId
                    val addAddress = httpApi.addAddress(user.userId, user.token, addrId, name, phone, newAddressBean.province, newAddressBean.city, newAddressBean.district, street, newAddressBean.isDefault)
                    showToast(addAddress.msg)
                    // Only status code 1 closes the screen, returning RESULT_OK and the response
                    // data under ADD_ADDRESS. Any other code leaves the form open, and the toast
                    // with the server's message is all the feedback.
                    if (addAddress.statusCode == 1) {
                        val intent = Intent()
                        intent.putExtra(ADD_ADDRESS, addAddress.data as Serializable?)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }
                })
            }
        }
    }

    override fun onBackPressed() {
        val name = et_username.text.toString().trim()
        val phone = et_phone.text.toString().trim()
        val street = et_address.text.toString()
        // New-address mode. The screen closes without asking only when all three text fields are
        // blank and no region has been picked.
        if (oldAddressBean == null) {
            if (name.isEmpty() && phone.isEmpty() && street.isEmpty() && newAddressBean.province.isEmpty()) {
                super.onBackPressed()
            } else showSaveDialog()
        } else {
            // The current text is copied into the working bean so the toString comparison covers
            // the typed fields as well as the region and the default flag.
            newAddressBean.name = name
            newAddressBean.phone = phone
            newAddressBean.street = street
            if (TextUtils.equals(oldAddressBean.toString(), newAddressBean.toString())) {
                super.onBackPressed()
            } else {
                showSaveDialog()
            }
        }
    }

    /**
     * 是否保存修改的信息
     */
    private fun showSaveDialog() {
        // The confirm button closes the screen without saving. The cancel button only dismisses
        // the dialog and keeps the user on the form.
        MyDialogHelper.showDialog(
                this,
                sureListener = DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                    finish()
                },
                cancelListener = DialogInterface.OnClickListener { dialog, _ ->
                    dialog?.dismiss()
                }
        )
    }

    /**
     * 将地址信息显示在界面上
     */
    private fun setAddress() {
        et_username.setText(newAddressBean.name)
        et_phone.setText(newAddressBean.phone)
        et_address.setText(newAddressBean.street)
        checkbox.isChecked = newAddressBean.isDefault == 1
        var city = newAddressBean.province + newAddressBean.city + newAddressBean.district
        //直辖市的特殊情况
        if (TextUtils.equals(newAddressBean.province, newAddressBean.city)) {
            city = newAddressBean.city + newAddressBean.district
        }
        tv_city.text = city
    }

    /**
     * 初始化城市选择器
     */
    private fun initCityPicker() {
        cityPicker = MyCityPicker()
        cityPicker.init(this)
        cityPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onCancel() {}
            override fun onSelected(province: ProvinceBean, city: CityBean, district: DistrictBean) {
                province.name
                province.id
                city.name
                city.id
                district.name
                district.id
                /**
                 * [北京市, 北京市, 海淀区]
                 * [四川省, 绵阳市, 北川羌族自治县]
                 * [四川省, 绵阳市, 北川羌族自治县]
                 */
                var citystr = province.name + city.name + district.name
                //如果选的是直辖市
                if (TextUtils.equals(province.name, city.name))
                    citystr = city.name + district.name
                tv_city.text = citystr
                // All three names are always stored, even when the label above leaves out the
                // repeated province.
                newAddressBean.province = province.name
                newAddressBean.city = city.name
                newAddressBean.district = district.name
            }
        })
    }

    private fun setButtonIsEnabled() {
        val name = et_username.text.toString().trim()
        val phone = et_phone.text.toString().trim()
        val street = et_address.text.toString()
        // Enabled only when all three text fields are non-empty; name and phone are trimmed, the
        // street is not. Phone format and region are checked only when save is tapped.
        bt_save.isEnabled = !(name.isEmpty() || phone.isEmpty() || street.isEmpty())
    }


    override fun afterTextChanged(s: Editable?) {
        setButtonIsEnabled()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_add_address
    }
}
