/*
 * Lets the user fill in a product listing in either of two modes and then uploads its images and
 * submits it through httpApi.products. When the intent carries a GoodsInfoBean, initGoodsBean
 * fills every field from it and sets productsId, so the same submit call edits that product
 * instead of creating one. Images, specs and category come back from other screens through
 * onActivityResult and are stored in fields. The publish click checks each field in turn, uploads
 * only images that lack a remote URL, converts the specs to JSON and posts an event on success.
 * onBackPressed compares the screen with the loaded or empty state to decide whether to ask before
 * leaving.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lljjcoder.Interface.OnCityItemClickListener
import com.lljjcoder.bean.CityBean
import com.lljjcoder.bean.DistrictBean
import com.lljjcoder.bean.ProvinceBean
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.ImageItemBannerAdapter
import com.meldarel.youxuan.adapter.YouXuanRuleAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.AddressBean
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.bean.SpecAndPriceBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.model.oss.UploadHelper
import com.meldarel.youxuan.utils.ADD_ADDRESS
import com.meldarel.youxuan.utils.GsonUtil
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.isShouldHideInput
import com.meldarel.youxuan.utils.jumpGoodsClassify
import com.meldarel.youxuan.utils.jumpPublishImage
import com.meldarel.youxuan.utils.jumpSpecAndPrice
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.widget.MyCityPicker
import com.youth.banner.Banner
import com.ypx.imagepicker.bean.ImageItem

/**
 * Also acts as the TextWatcher for the title and subtitle fields, so editing either one re-runs
 * changeEnabled.
 */
class YouXuanActivity : BaseActivity(), TextWatcher {

    //优选发布图片code
    val ADD_IMAGE_CODE = 1

    //发布优选规格和价格
    val SPEC_AND_PRICE = 2

    //货物分类
    val SELECT_CLASSIFY = 3

    //选择地址
    val ADDRESS_CODE = 4


    /**
     * Assigned in initCityPicker, which initView calls before the address row can be clicked.
     */
    lateinit var cityPicker: MyCityPicker

    /**
     * Filled by the city picker, by initGoodsBean or by an address result. Publish refuses to run
     * while it is null and reads its province, city and district.
     */
    var currentAddress: AddressBean? = null

    /**
     * Top images. They become the images JSON, and the first one becomes the cover, so their order
     * matters.
     */
    var topImageList: ArrayList<ImageItem>? = null

    /**
     * Description images, sent as descImages. Publish needs both this list and topImageList to be
     * non-empty.
     */
    var bottomImageList: ArrayList<ImageItem>? = null

    /**
     * 0 means the first mode, with its title and tv_gongying hidden. Any other value means the
     * second mode. Submit sends type 1 for 0 and type 2 for anything else.
     */
    var publishType: Int = 0

    /**
     * Non-null only when the screen was opened to edit an existing product. onBackPressed uses it
     * as the baseline for detecting changes.
     */
    var oldGoodsBean: GoodsInfoBean? = null

    // The address text initGoodsBean showed for oldGoodsBean
    var oldAddress = ""

    /**
     * Selected category. superior, typeId and childBean?.typeId are sent as typeFirst, typeSecond
     * and typeThird.
     */
    var productsTypeBean: ProductsTypeBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_you_xuan
    }

    /**
     * Stays null for a new product. initGoodsBean copies it from the edited product so the same
     * request updates that product.
     */
    var productsId: Int? = null

    /**
     * Spec rows from the spec screen or the edited product. Each row becomes one map in normsList.
     */
    var specAndPriceBeanList: ArrayList<SpecAndPriceBean>? = null

    override fun initView(savedInstanceState: Bundle?) {
        showDark(this)
        publishType = intent.getIntExtra(MSG, 0)
        // The nullable cast yields null when no MSG1 extra was passed, which selects create mode.
        oldGoodsBean = intent.getSerializableExtra(MSG1) as GoodsInfoBean?

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.tv_title).text =
            if (publishType == 0) "发布优选商品" else "发布供应"
        findViewById<TextView>(R.id.tv_gongying).visibility =
            if (publishType == 0) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_publish_image).setOnClickListener {
            logd(TAG, "imageUrl==${topImageList?.getOrNull(0)?.imageUrl}")
            jumpPublishImage(this, ADD_IMAGE_CODE, topImageList, bottomImageList)
        }

        initCityPicker()

        initBanner()

        findViewById<LinearLayout>(R.id.ll_edit).setOnClickListener {
            jumpPublishImage(this, ADD_IMAGE_CODE, topImageList, bottomImageList)
        }
        findViewById<ImageButton>(R.id.ib_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_content).setText("")
        }
        findViewById<LinearLayout>(R.id.ll_guige_price).setOnClickListener {
            jumpSpecAndPrice(
                this,
                specAndPriceBeanList,
                SPEC_AND_PRICE,
                publishType
            )
        }

        findViewById<LinearLayout>(R.id.ll_fenlei).setOnClickListener {
            jumpGoodsClassify(this, SELECT_CLASSIFY)
        }

        findViewById<LinearLayout>(R.id.ll_address).setOnClickListener {
            hideSoftInput(findViewById<TextView>(R.id.tv_address))
            cityPicker.showCityPicker()
        }

        // The adapter must exist before initGoodsBean runs further down, because that method calls
        // adapter.setList.
        findViewById<RecyclerView>(R.id.rv_rule).layoutManager = LinearLayoutManager(this)
        adapter = YouXuanRuleAdapter()
        findViewById<RecyclerView>(R.id.rv_rule).adapter = adapter

        findViewById<Button>(R.id.bt_publish).setOnClickListener {
            // Images are checked first. The text, category, spec, content and address checks then
            // run in that order, and the first failing check shows its toast and stops.
            if (topImageList.isNullOrEmpty() || bottomImageList.isNullOrEmpty()) {
                showToast(this, "请上传图片")
            } else {
                val title = findViewById<EditText>(R.id.et_title).text.toString()
                val subTitle = findViewById<EditText>(R.id.et_sub_title).text.toString()
                val content = findViewById<EditText>(R.id.et_content).text.toString()

                if (title.isEmpty()) {
                    showToast(this, "请输入货品标题")
                    return@setOnClickListener
                }
                if (subTitle.isEmpty()) {
                    showToast(this, "请输入货品副标题")
                    return@setOnClickListener
                }
                if (productsTypeBean == null) {
                    showToast(this, "请选择货品分类")
                    return@setOnClickListener
                }
                if (specAndPriceBeanList.isNullOrEmpty()) {
                    showToast(this, "请设置规格和价格")
                    return@setOnClickListener
                }
                logd(TAG, "specAnd==${specAndPriceBeanList?.size}")
                if (content.isEmpty()) {
                    showToast(this, "请输入内容")
                    return@setOnClickListener
                }
                if (currentAddress == null) {
                    showToast(this, "请选择发货地址")
                    return@setOnClickListener
                }
                // request takes two blocks. The first uploads and submits. The second only hides
                // the progress dialog.
                showProgressDialog(R.string.uploading)
                request({
                    val authUser = UserHelper.getAuthUser()
                    val topImageUrlList = ArrayList<String>()
                    val bottomUrlList = ArrayList<String>()
                    // Images without a remote URL are uploaded first; already uploaded ones keep their URL
                    topImageList!!.forEach {
                        if (it.imageUrl.isNullOrEmpty()) {
                            val uploadInfo = UploadHelper.upload(it.path, it.mimeType)
                            // Only the upload's object key is recorded for a new image, while
                            // already uploaded images keep their stored imageUrl. Each URL list
                            // keeps the order of its image list.
                            topImageUrlList.add(uploadInfo.putObjectRequest.objectKey)
                        } else {
                            topImageUrlList.add(it.imageUrl)
                        }
                    }
                    bottomImageList!!.forEach {
                        if (it.imageUrl.isNullOrEmpty()) {
                            val uploadInfo = UploadHelper.upload(it.path, it.mimeType)
                            bottomUrlList.add(uploadInfo.putObjectRequest.objectKey)
                        } else {
                            bottomUrlList.add(it.imageUrl)
                        }
                    }

                    val mapList = ArrayList<HashMap<String, Any>>()
                    // Each spec becomes a map whose freightDetails code comes from the freight
                    // label. The three known labels map to 1, 2 and 3 in the order written, and
                    // any other label keeps the default 1. For example, the second label gives 2.
                    specAndPriceBeanList!!.forEach {
                        val map = HashMap<String, Any>()
                        map["norms"] = it.name
                        map["unit"] = it.unit
                        map["batch"] = it.batch
                        map["price"] = it.price
                        map["normsId"] = it.normsId
                        var freightDetails = 1
                        when (it.freight) {
                            "全国包邮" -> {
                                freightDetails = 1
                            }

                            "运费暂不确定，待双方协商" -> {
                                freightDetails = 2
                            }

                            "除港澳台、新疆、西藏地区包邮" -> {
                                freightDetails = 3
                            }
                        }
                        map["freightDetails"] = freightDetails
                        logd(TAG, "Map==$map")
                        mapList.add(map)
                    }
                    // The three lists are serialized to JSON strings because the API takes them as
                    // text fields.
                    val normsJson = GsonUtil.gsonString(mapList)
                    val topImages = GsonUtil.gsonString(topImageUrlList)
                    val descImages = GsonUtil.gsonString(bottomUrlList)
                    logd(TAG, "normsJson==$normsJson")
                    // For a new product productsId is null. typeThird is null when the category
                    // has no child.
                    val result = httpApi.products(
                        userId = authUser.userId, token = authUser.token,
                        productsId = productsId, name = title, cover = topImageUrlList[0],
                        images = topImages, notice = subTitle, province = currentAddress!!.province,
                        city = currentAddress!!.city, district = currentAddress!!.district,
                        street = "", promised = "", type = if (publishType == 0) 1 else 2,
                        typeFirst = productsTypeBean!!.superior, typeSecond = productsTypeBean!!.typeId,
                        typeThird = productsTypeBean?.childBean?.typeId, desc = content,
                        descImages = descImages, normsList = normsJson
                    )
                    hideProgressDialog()
                    showToast(this, result.msg)
                    // Only statusCode 1 posts the "order_changed" event and closes the screen. Any
                    // other status leaves the form open after showing the server message.
                    if (result.statusCode == 1) {
                        LiveEventBus.get("order_changed", Boolean::class.java).post(true)
                        finish()
                    }
                }, {
                    hideProgressDialog()
                })
            }
        }

        // This runs before the text watchers below are attached, so its setText calls do not
        // trigger changeEnabled. That is why it enables the button itself.
        initGoodsBean(oldGoodsBean)
        findViewById<EditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The condition is true when s is null or empty, which shows "0/500". For example,
                // "abc" shows "3/500". This code only displays the count and does not limit the
                // length.
                if (s?.toString()?.isEmpty() != false) {
                    findViewById<TextView>(R.id.tv_content_number).text = "0/500"
                } else {
                    findViewById<TextView>(R.id.tv_content_number).text = "${s.toString().length}/500"
                }
                changeEnabled()
            }
        })
        findViewById<EditText>(R.id.et_title).addTextChangedListener(this)
        findViewById<EditText>(R.id.et_sub_title).addTextChangedListener(this)


    }

    /**
     * The button stays disabled only while all five inputs are empty at once. Typing a single
     * character in the title enables it. The publish click does the full validation.
     */
    private fun changeEnabled() {
        val title = findViewById<EditText>(R.id.et_title).text.toString()
        val subTitle = findViewById<EditText>(R.id.et_sub_title).text.toString()
        val content = findViewById<EditText>(R.id.et_content).text.toString()
        findViewById<Button>(R.id.bt_publish).isEnabled =
            !(title.isEmpty() && subTitle.isEmpty() && productsTypeBean == null && (specAndPriceBeanList.isNullOrEmpty()) && content.isEmpty())
    }

    /**
     * Does nothing for a null bean, so create mode keeps the empty form.
     */
    private fun initGoodsBean(goodsInfoBean: GoodsInfoBean?) {
        if (goodsInfoBean != null) {
            findViewById<Button>(R.id.bt_publish).isEnabled = true
            productsId = goodsInfoBean.productsId
            findViewById<EditText>(R.id.et_title).setText(goodsInfoBean.name)
            findViewById<EditText>(R.id.et_sub_title).setText(goodsInfoBean.notice)
            if (goodsInfoBean.desc != null) {
                findViewById<EditText>(R.id.et_content).setText(goodsInfoBean.desc)
                findViewById<TextView>(R.id.tv_content_number).text = "${goodsInfoBean.desc.length}/500"
            }

            // Stored image URLs are a JSON list of strings. If gsonToList returns null, the lists
            // stay empty and no banner is shown.
            val images =
                GsonUtil.gsonToList(goodsInfoBean.images, String::class.java)

            topImageList = ArrayList()
            bottomImageList = ArrayList<ImageItem>()
            // Top images get the URL as both imageUrl and path, while description images get only
            // imageUrl. A non-empty imageUrl makes publish reuse the URL instead of uploading
            // again.
            images?.forEach {
                topImageList?.apply {
                    val imageBean = ImageItem()
                    imageBean.imageUrl = it
                    imageBean.path = it
                    add(imageBean)
                }
            }
            val descImages =
                GsonUtil.gsonToList(goodsInfoBean.descImages, String::class.java)
            descImages?.forEach {
                bottomImageList?.apply {
                    val imageBean = ImageItem()
                    imageBean.imageUrl = it
                    add(imageBean)
                }
            }

            // The banner shows top images first, then description images, in the same way as after
            // an image-screen result.
            val bannerList = ArrayList<ImageItem>()
            bannerList.addAll(topImageList!!)
            bannerList.addAll(bottomImageList!!)
            setBanner(bannerList)

            val typeFirst = goodsInfoBean.typeFirst
            val typeSecond = goodsInfoBean.typeSecond
            val typeThirdName = goodsInfoBean.typeThirdName
            val typeThird = goodsInfoBean.typeThird
            // The category is rebuilt from the stored ids so the publish check passes and the same
            // ids are sent back. Only superior, typeId and childBean are given.
            val childBean = ProductsTypeBean(
                name = typeThirdName ?: "",
                typeId = typeThird
            )
            productsTypeBean = ProductsTypeBean(
                superior = typeFirst, typeId = typeSecond, childBean = childBean
            )


            specAndPriceBeanList = ArrayList<SpecAndPriceBean>()
            val productsNormsList = goodsInfoBean.productsNormsList
            productsNormsList.forEach {
                // This reverses the publish mapping. Codes 2 and 3 get their labels, and any other
                // code gets the first label. An unknown code is therefore sent back as 1.
                val freight = when (it.freightDetails) {
                    2 -> {
                        "运费暂不确定，待双方协商"
                    }

                    3 -> {
                        "除港澳台、新疆、西藏地区包邮"
                    }

                    else -> {
                        "全国包邮"
                    }
                }

                specAndPriceBeanList?.apply {
                    add(
                        SpecAndPriceBean(
                            name = it.norms, unit = it.unit,
                            price = it.price, freight = freight, batch = it.batch, normsId = it.normsId
                        )
                    )
                }
            }
            adapter.setList(specAndPriceBeanList)
            // An empty list shows the set-up prompt in color9. Otherwise the modify prompt shows
            // in colorPrimary. onActivityResult repeats this for spec results.
            if (specAndPriceBeanList.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_rule_price).text = "去设置"
                findViewById<TextView>(R.id.tv_rule_price).setTextColor(
                    ContextCompat.getColor(this, R.color.color9)
                )
            } else {
                findViewById<TextView>(R.id.tv_rule_price).text = "去修改"
                findViewById<TextView>(R.id.tv_rule_price).setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorPrimary
                    )
                )
            }
            var addressString = ""
            var province = goodsInfoBean.province ?: ""
            var city = goodsInfoBean.city ?: ""
            val district = goodsInfoBean.district ?: ""
            // Null parts become empty strings, so currentAddress is non-null in edit mode even
            // when the product has no address.
            currentAddress = AddressBean(province = province, city = city, district = district)
            var cityText = ""
            // City plus district is shown only when province and city are both non-empty and
            // equal. For example, province "A", city "A" and district "B" show "AB". Otherwise
            // addr is shown, or an empty string.
            if (!goodsInfoBean.province.isNullOrEmpty() && !goodsInfoBean.city.isNullOrEmpty()) {
                if (goodsInfoBean.province == goodsInfoBean.city) {
                    logd(TAG, "province==${goodsInfoBean.province}==city==${goodsInfoBean.city}")
                    cityText = "${goodsInfoBean.city}${goodsInfoBean.district}"
                }
            }
            if (cityText.isNotEmpty()) {
                addressString = cityText
            } else {
                addressString = goodsInfoBean.addr ?: ""
            }
            findViewById<TextView>(R.id.tv_address).text = addressString
            oldAddress = addressString

            findViewById<TextView>(R.id.tv_goods_type).text = goodsInfoBean.typeSecondName
        }
    }

    /**
     * In create mode, leaving without a prompt needs an empty title and subtitle, no category and
     * no specs. Content, images and address are not checked there.
     */
    override fun onBackPressed() {
        val title = findViewById<EditText>(R.id.et_title).text.toString()
        val subTitle = findViewById<EditText>(R.id.et_sub_title).text.toString()
        val content = findViewById<EditText>(R.id.et_content).text.toString()
        val address = findViewById<TextView>(R.id.tv_address).text.toString()
        // In edit mode, leaving without a prompt requires only name, notice and desc (null as
        // empty) and the address shown at load to match the displayed text. Type, specs and
        // images are not compared.
        if (oldGoodsBean != null) {
            if (oldGoodsBean?.name == title &&
                oldGoodsBean?.notice.orEmpty() == subTitle &&
                oldGoodsBean?.desc.orEmpty() == content &&
                oldAddress == address
            ) {
                super.onBackPressed()
            } else {
                showSaveDialog()
            }

        } else if (title.isEmpty() && subTitle.isEmpty() && productsTypeBean == null
            && (specAndPriceBeanList.isNullOrEmpty())
        ) {
            super.onBackPressed()
        } else {
            showSaveDialog()
        }
    }

    /**
     * Confirming discards the form and finishes the activity. Cancelling only closes the dialog
     * and stays on the screen.
     */
    private fun showSaveDialog() {
        MyDialogHelper.showDialog(this,
            sureListener = DialogInterface.OnClickListener { dialog, _ ->
                dialog?.dismiss()
                finish()
            },
            cancelListener = DialogInterface.OnClickListener { dialog, _ ->
                dialog?.dismiss()
            }
        )
    }

    private fun initCityPicker() {
        cityPicker = MyCityPicker()
        cityPicker.init(this)
        // onCancel does nothing, so the previous address and its label stay in place.
        cityPicker.setOnCityItemClickListener(object : OnCityItemClickListener() {
            override fun onSelected(
                province: ProvinceBean,
                city: CityBean,
                district: DistrictBean
            ) {

                val proName = province.name
                val cityName: String = city.name
                val ditName = district.name
                val address = "$proName${cityName}$ditName"
                // When the province and city names are equal, the province is left out. For
                // example, "A", "A" and "B" show "AB", while "P", "C" and "D" show "PCD".
                val addressStr = if (proName == cityName) "$cityName$ditName" else address

                findViewById<TextView>(R.id.tv_address).text = addressStr
                // The city, district and province names are passed by position, with zeros, empty
                // strings and false in the other places. Publish reads only province, city and
                // district.
                currentAddress = AddressBean(
                    0, cityName, "", ditName, 0, "", "", proName, "", 0, false, false
                )
            }

            override fun onCancel() {

            }
        })
    }

    private fun initBanner() {
        // Automatic looping is turned off, so the banner changes only when swiped.
        findViewById<Banner<*, *>>(R.id.banner).isAutoLoop(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results are handled, and a null data intent is ignored in every branch.
        // Cancelled screens leave the current state unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ADD_IMAGE_CODE) {
                if (data != null) {
                    // Both lists are replaced together. Images with an imageUrl are reused at
                    // publish, and the rest are uploaded.
                    topImageList =
                        data.getSerializableExtra("top_image_list") as ArrayList<ImageItem>
                    bottomImageList =
                        data.getSerializableExtra("bottom_image_list") as ArrayList<ImageItem>
                    val bannerList = ArrayList<ImageItem>()
                    bannerList.addAll(topImageList!!)
                    bannerList.addAll(bottomImageList!!)
                    setBanner(bannerList)
                }
            } else if (requestCode == SPEC_AND_PRICE) {
                if (data != null) {
                    // The result may be null. In that case the adapter gets null and the label
                    // falls back to the set-up prompt.
                    specAndPriceBeanList = data.getSerializableExtra(MSG) as ArrayList<SpecAndPriceBean>?
                    logd(TAG, "specAndPriceBeanList==${specAndPriceBeanList?.size}")
                    adapter.setList(specAndPriceBeanList)
                    if (specAndPriceBeanList.isNullOrEmpty()) {
                        findViewById<TextView>(R.id.tv_rule_price).text = "去设置"
                        findViewById<TextView>(R.id.tv_rule_price).setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.color9
                            )
                        )
                    } else {
                        findViewById<TextView>(R.id.tv_rule_price).text = "去修改"
                        findViewById<TextView>(R.id.tv_rule_price).setTextColor(
                            ContextCompat.getColor(
                                this,
                                R.color.colorPrimary
                            )
                        )
                    }
                }
            } else if (requestCode == SELECT_CLASSIFY) {
                if (data != null) {
                    productsTypeBean = data.getSerializableExtra(MSG) as ProductsTypeBean
                    // The label joins the category name and its child name with a space.
                    findViewById<TextView>(R.id.tv_goods_type).text =
                        "${productsTypeBean!!.name} ${productsTypeBean?.childBean?.name}"
                }
            } else if (requestCode == ADDRESS_CODE) {
                if (data != null) {
                    currentAddress = data.getSerializableExtra(ADD_ADDRESS) as AddressBean
                    findViewById<TextView>(R.id.tv_address).text = currentAddress!!.provinceCity
                }
            }
        }
    }

    /**
     * Assigned in initView before initGoodsBean and onActivityResult use it.
     */
    lateinit var adapter: YouXuanRuleAdapter

    /**
     * Only a non-empty list swaps the placeholder for the banner. A null or empty list leaves both
     * views as they were.
     */
    private fun setBanner(bannerList: ArrayList<ImageItem>?) {
        if (bannerList != null) {
            if (bannerList.size > 0) {
                findViewById<FrameLayout>(R.id.fl_banner).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_publish_image).visibility = View.GONE
                findViewById<Banner<ImageItem, ImageItemBannerAdapter>>(R.id.banner)
                    .setAdapter(ImageItemBannerAdapter(bannerList))
            }
        }
    }


    /**
     * On each ACTION_DOWN, the keyboard is hidden for the focused view when isShouldHideInput
     * allows it. The event is always passed on, so the touch still reaches its target.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                //获得当前焦点所在的View
                val view = currentFocus
                if (isShouldHideInput(view, ev)) {
                    if (view != null) {
                        hideSoftInput(view)
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * The content field has its own watcher, so this one only serves the title and subtitle
     * fields.
     */
    override fun afterTextChanged(s: Editable?) {
        changeEnabled()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
