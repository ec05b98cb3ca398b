/*
 * Shows one product's detail page and lets the user buy, add to the cart or manage the listing.
 * initView reads a product id, a display state and an optional GoodsBean from the Intent, wires
 * the lists and click handlers, then calls initData, which runs loadGoodsInfo to fetch the details
 * and fill the banner, price, specifications, first review and description images. The fetched
 * goodsInfoBean is the shared state: it is null until that load finishes, so click handlers reach
 * it through let. It also carries selectPrice, which calculatePrice writes and the buy dialog's
 * price header reads. The details reload on an "order_changed" event and on an OK result for
 * request code 1.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.NormsAdapter
import com.meldarel.youxuan.adapter.SpecificationAdapter
import com.meldarel.youxuan.adapter.StringBannerAdapter
import com.meldarel.youxuan.adapter.StringNineImageAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.AddShoppingCart
import com.meldarel.youxuan.bean.BaseBean
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.bean.GoodsImageAdapter
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.bean.ProductsNormsBean
import com.meldarel.youxuan.dialog.BottomDialog
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.MSG2
import com.meldarel.youxuan.utils.GsonUtil
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.changeForegroundColor
import com.meldarel.youxuan.utils.compareTo
import com.meldarel.youxuan.utils.officialLabel
import com.meldarel.youxuan.utils.jumpLogin
import com.meldarel.youxuan.utils.jumpClassifySearch
import com.meldarel.youxuan.utils.jumpShoppingCart
import com.meldarel.youxuan.utils.jumpGoodsReview
import com.meldarel.youxuan.utils.jumpWuliuShuoMing
import com.meldarel.youxuan.utils.jumpYouXuan
import com.meldarel.youxuan.utils.jumpConfirmOrder
import com.meldarel.youxuan.utils.callPhone
import com.meldarel.youxuan.utils.multiply
import com.meldarel.youxuan.utils.add
import com.meldarel.youxuan.utils.replaceName
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.widget.LinearItemDecoration
import com.youth.banner.Banner
import kotlinx.android.synthetic.main.activity_goods_info.*
import java.math.BigDecimal

class GoodsInfoActivity : BaseActivity() {
    /**
     * Read from the MSG extra; it stays 0 when the extra is absent, and initView then calls
     * finish().
     */
    var productsId = 0
    /**
     * Display mode from the MSG1 extra. 0 shows the buy bar, 1 the publish bar, and 2 the buy bar
     * marked "特供". It also picks which officialLabel variant loadGoodsInfo uses.
     */
    var state = 0
    /**
     * Listing passed by the caller. Its own state field drives the quick on/off-shelf buttons in
     * initBottomView, and when it is null that setup is skipped.
     */
    var goodsBean: GoodsBean? = null
    /**
     * Set by loadGoodsInfo. Its selectPrice field is rewritten by calculatePrice on every quantity
     * change.
     */
    var goodsInfoBean: GoodsInfoBean? = null
    /**
     * Both adapters must exist before initData runs, because loadGoodsInfo fills them.
     */
    lateinit var specificationAdapter: SpecificationAdapter
    lateinit var imageAdapter: GoodsImageAdapter

    override fun initView(savedInstanceState: Bundle?) {
        // The three extras are read before anything else, because later setup depends on
        // productsId, state and goodsBean.
        productsId = intent.getIntExtra(MSG, 0)
        state = intent.getIntExtra(MSG1, 0)
        goodsBean = intent.getSerializableExtra(MSG2) as GoodsBean?

        if (productsId == 0) finish()
        // 设置通知栏
        ImmersionBar.with(this)
                .statusBarView(v_status)
                .init()

        ib_back.setOnClickListener { this.finish() }

        // 产品规格
        rv_specification.layoutManager = LinearLayoutManager(this)
        rv_specification.addItemDecoration(LinearItemDecoration(1))
        specificationAdapter = SpecificationAdapter()
        rv_specification.adapter = specificationAdapter

        // 商品详情
        rv_image.layoutManager = LinearLayoutManager(this)
        imageAdapter = GoodsImageAdapter()
        rv_image.adapter = imageAdapter

        // Removes the banner's own indicator. Page position is shown in the tv_indicator text
        // instead, which loadGoodsInfo sets.
        initBanner()

        // Buying needs a logged-in user, otherwise the login screen opens. Adding to the cart has
        // no such check here.
        ll_buy.setOnClickListener {
            if (!isLogin()) {
                jumpLogin(this)
                return@setOnClickListener
            }
            showBuyDialog(true)
        }
        ll_add_goods.setOnClickListener { showBuyDialog(false) }

        fl_search.setOnClickListener { jumpClassifySearch(this) }

        ib_shopping_cart.setOnClickListener { jumpShoppingCart(this) }

        // 好评
        tv_favorable_comments.setOnClickListener {
            // Does nothing until the details have loaded.
            goodsInfoBean?.let { jumpGoodsReview(this, it.productsId) }
        }

        // 联系买家
        tv_lainximaijia.setOnClickListener {
            goodsInfoBean?.let { callPhone(this, it.phone) }
        }

        // 物流说明
        tv_wuliu.setOnClickListener {
            goodsInfoBean?.let {
                jumpWuliuShuoMing(this, it)
            }
        }

        initData()

        // Both bars start hidden, so a state other than 0, 1 or 2 leaves neither bar visible.
        // changeBottomView then reveals one of them.
        ll_bottom_publish.visibility = View.GONE
        ll_bottom_buy.visibility = View.GONE

        // 默认值
        initBottomView(goodsBean)

        // The observer is bound to this activity's lifecycle. Any "order_changed" post refetches
        // the details, whatever Boolean it carries.
        LiveEventBus.get("order_changed", Boolean::class.javaObjectType).observe(this) {
            logd(TAG, "ORDER_INFO_STATE_CHANGED")
            initData()
        }
    }

    /**
     * Only toggles visibility and the label. Values other than 0, 1 and 2 change nothing.
     */
    private fun changeBottomView() {
        when (state) {
            0 -> {
                ll_bottom_publish.visibility = View.GONE
                ll_bottom_buy.visibility = View.VISIBLE
            }
            1 -> {
                ll_bottom_publish.visibility = View.VISIBLE
                ll_bottom_buy.visibility = View.GONE
                tv_state.text = "特供"
            }
            2 -> {
                ll_bottom_publish.visibility = View.GONE
                ll_bottom_buy.visibility = View.VISIBLE
                tv_state.text = "特供"
            }
        }
    }

    /**
     * Failures go to initDataError, which ignores them, so a failed load leaves the views as they
     * were.
     */
    private fun initData() {
        request({ loadGoodsInfo() }, initDataError)
    }

    /**
     * 加载商品详细信息
     * **/
    suspend fun loadGoodsInfo() {
        val baseBean: BaseBean<GoodsInfoBean> =
            httpApi.productsDetail(productsId)

        // The later !! reads need this result to be non-null.
        goodsInfoBean = baseBean.apiData()

       var imageList: List<String>?
        if (state==0) {
            // State 0 uses the plain officialLabel for the identity. Every other state passes the
            // extra argument 1.
            findViewById<TextView>(R.id.tv_state).text = goodsInfoBean?.let { officialLabel(it.identity) }
        }else{
            findViewById<TextView>(R.id.tv_state).text = goodsInfoBean?.let { officialLabel(it.identity,1) }
        }
        // The banner is filled only when images is non-empty. It is parsed as a JSON list of
        // strings, and the single cover image is used when parsing returns null.
        if (!goodsInfoBean!!.images.isNullOrEmpty()){

            imageList = GsonUtil.gsonToList(goodsInfoBean?.images, String::class.java)
            if (imageList==null){
                imageList = listOf(goodsInfoBean!!.cover)
            }

            if (imageList!= null){
                // The indicator starts on the first page, for example "1 / 3" for three images.
                findViewById<TextView>(R.id.tv_indicator).text =  "1 / ${imageList!!.size}"
                findViewById<Banner<String, StringBannerAdapter>>(R.id.banner).setAdapter(StringBannerAdapter(imageList!!))
                findViewById<Banner<String, StringBannerAdapter>>(R.id.banner).addOnPageChangeListener(PageIndicatorListener(this, imageList!!))
            }

        }


        // Builds the price text: a "￥" shrunk to 0.7 size on API 21 and above, then the discount
        // price if present, otherwise the list price. A "-maxPrice元" tail is added only when
        // compareTo(maxPrice, price) returns 1. For example, with price "10" and maxPrice "15",
        // that gives "￥10-15元", while a single price gets no "元".
        val builder = SpannableStringBuilder()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.append("￥", RelativeSizeSpan(0.7f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            builder.append("￥")
        }
        // Spans just index 0 to 1, which is the currency sign.
        builder.setSpan(StyleSpan(Typeface.NORMAL), 0, 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Holds whichever price was displayed, so the range check compares maxPrice with the shown
        // price.
        var price = goodsInfoBean?.priceDiscount
        if (!price.isNullOrEmpty()){
            builder.append(goodsInfoBean?.priceDiscount)
            // The stock line is written only when a discount price exists, and it uses
            // discountNum.
            findViewById<TextView>(R.id.tv_kucun).text = "库存：${goodsInfoBean?.discountNum}件"
        }else {
            builder.append(goodsInfoBean?.price)
            price = goodsInfoBean?.price
        }
        var maxPrice = goodsInfoBean?.maxPrice
        if (maxPrice != null){
            if (maxPrice.isNotEmpty()){
                if (!price.isNullOrEmpty()){
                    val result:Int = compareTo(maxPrice, price)
                    if (result==1){
                        if (maxPrice.isNotEmpty()){
                            builder.append("-")
                            builder.append(maxPrice)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                builder.append("元", RelativeSizeSpan(0.7f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                            }else{
                                builder.append("元")

                            }
                        }
                    }
                }
            }
        }

        findViewById<TextView>(R.id.tv_price).text = builder
        findViewById<TextView>(R.id.tv_sales).text = String.format(getString(R.string.has_seized),goodsInfoBean?.sales)
        findViewById<TextView>(R.id.tv_read).text = String.format(getString(R.string.how_have_seen),goodsInfoBean?.re)
        findViewById<TextView>(R.id.tv_name).text = goodsInfoBean?.name
        // An empty notice hides its view. Otherwise the text is set.
        if (goodsInfoBean?.notice.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_notice).visibility = View.GONE

        }else
            findViewById<TextView>(R.id.tv_notice).text = goodsInfoBean?.notice
        // The server's addr is used unless province and city are both non-empty and equal. In that
        // case the city followed by the district replaces it.
        var addr = goodsInfoBean?.addr
        if (!goodsInfoBean?.province.isNullOrEmpty()&&!goodsInfoBean?.city.isNullOrEmpty()){
            if (goodsInfoBean?.province==goodsInfoBean?.city){
                addr = goodsInfoBean?.city+goodsInfoBean?.district
            }
        }
        findViewById<TextView>(R.id.tv_from).text = addr
        // With no specification rows, the "more" box is hidden and the adapter is left untouched.
        if (goodsInfoBean!!.productsNormsList.isNullOrEmpty()){
            findViewById<FrameLayout>(R.id.ll_specification_more).visibility = View.GONE
        }else{
            var data:MutableList<ProductsNormsBean> = ArrayList<ProductsNormsBean>()
            // A fixed header row is put ahead of the server rows before they reach the adapter.
            data.add(ProductsNormsBean(1,0,"规格",1,"价格",1,"斤",true))
            data.addAll(goodsInfoBean!!.productsNormsList)
            specificationAdapter.replaceData(data)
            val dataSize = goodsInfoBean!!.productsNormsList.size

            // The "more" box appears only when the server sends more than three rows.
            findViewById<FrameLayout>(R.id.ll_specification_more).visibility = if (dataSize > 3) View.VISIBLE else View.GONE

            if (dataSize > 3){
                // The hidden count is the row count minus three, so 5 rows give 2. The colour span
                // covers one character, starting where that count's text first appears in the
                // formatted string.
                val specificationNumString = String.format(getString(R.string.look_at_few_specification),dataSize-3)
                val indexOf = specificationNumString.indexOf((dataSize-3).toString())

                val specificationNumStringBuilder = SpannableStringBuilder(specificationNumString)
                specificationNumStringBuilder.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorPrimary)),
                    indexOf, indexOf + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.tv_specification_num).text = specificationNumStringBuilder
                findViewById<FrameLayout>(R.id.ll_specification_more).setOnClickListener(SpecificationMoreClickListener(this))

            }

        }

        //好评率
        val praiseRateString = String.format(getString(R.string.high_praise_rate), goodsInfoBean?.praiseRate)
        // The praise rate fills the format string and is also the text whose colour is changed.
        val praiseRateStringBuilder = changeForegroundColor(
            praiseRateString, goodsInfoBean!!.praiseRate,
            ContextCompat.getColor(this, R.color.colorPrimary)
        )
        findViewById<TextView>(R.id.tv_favorable_comments).text  = praiseRateStringBuilder

        val evaluateNum = String.format(getString(R.string.evluateNum),goodsInfoBean?.comment)
        findViewById<TextView>(R.id.tv_evaluate_num).text = evaluateNum
        // With no reviews, both the review block and the count row are hidden. Otherwise only the
        // first review is shown.
        if (goodsInfoBean!!.commentList.isNullOrEmpty()){
            findViewById<RelativeLayout>(R.id.rl_comment).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_comment_num).visibility = View.GONE
        }else{
            val commentBean = goodsInfoBean!!.commentList[0]
            Glide.with(this).load(commentBean.headImage).into(findViewById<RoundedImageView>(R.id.avatar))
            findViewById<TextView>(R.id.tv_comment_name).text = replaceName(commentBean.nickName)
            findViewById<TextView>(R.id.tv_comment_content).text = commentBean.content
            // The integer star count becomes the bar's float rating.
            findViewById<RatingBar>(R.id.material_rating_bar).rating = commentBean.star.toFloat()
            val commentImages = commentBean.images
            val picList:ArrayList<String> = ArrayList()
            // Review images are a JSON string list. An empty or unparseable value leaves the grid
            // with an empty list.
            if (!commentImages.isNullOrEmpty()){
                val pics  = GsonUtil.gsonToList(commentImages, String::class.java)
                if (pics!=null){
                    picList.addAll(pics)
                    logd("GoodsReviews==","images==${pics.size}")
                }
            }


            // The review images appear in a four-column grid.
            findViewById<RecyclerView>(R.id.rv_comment).layoutManager = GridLayoutManager(this,4)
            val stringNineImageAdapter = StringNineImageAdapter()
            findViewById<RecyclerView>(R.id.rv_comment).adapter = stringNineImageAdapter
            stringNineImageAdapter.setMaxCount(0)
            stringNineImageAdapter.setList(picList)


        }

        findViewById<TextView>(R.id.tv_content).text = goodsInfoBean?.desc
        // Description images are parsed the same way. When they are empty or unparseable,
        // imageAdapter keeps its previous list.
        if (!goodsInfoBean!!.descImages.isNullOrEmpty()){
            val imageList = GsonUtil.gsonToList(goodsInfoBean?.descImages, String::class.java)
            if (imageList!=null)
                imageAdapter.setList(imageList)
        }

    }

    /**
     * 加载商品详细信息失败时的处理：异常被忽略
     * **/
    val initDataError: suspend (Exception) -> Unit = { }


    /**
     * Sets up the management buttons. It runs changeBottomView first so the correct bar shows even
     * when goodsBean is null.
     */
    private fun initBottomView(item: GoodsBean?) {
        // 切换页面
        changeBottomView()

        // 数据为空就return
        if (goodsBean == null) return

        // 根据传过来的参数判断是发布到商品还是快速出售
        when (item?.state) {
            // 发布中就显示快速下架
            1 -> {
                // A listing in state 1 hides tv, and tv1 offers taking it off sale. Any other
                // state shows tv, and tv1 offers putting it on sale.
                tv.visibility = View.GONE
                tv1.text = "快速下架"
            }
            else -> {
                tv.visibility = View.VISIBLE
                tv1.text = "快速上架"
            }
        }

        // tv calls the two-argument updProducts, which always sends status 3.
        tv.setOnClickListener {
            item?.let { updProducts(it, 3) }
        }
        tv1.setOnClickListener {
            // 可售就改成不可售反之则相反
            item?.let { updProducts(it) }
        }
        // Opens the publish screen with type 1 when the loaded goods have type 2, and type 0
        // otherwise. It does nothing before the details load.
        tv2.setOnClickListener {
            goodsInfoBean?.let {
                val type = if (it.type == 2) 1 else 0
                jumpYouXuan(this, type, it)
            }
        }
    }

    /**
     * 快速上下架商品
     * @param item GoodsBean
     */
    fun updProducts(item: GoodsBean) {
        // Sends status 2 when the listing's state is 1, and 1 otherwise. The server message is
        // always toasted, and the screen closes only on statusCode 1. Errors reach an empty
        // handler.
        request({
            val user = UserHelper.getAuthUser()
            val result = httpApi.updProducts(user.userId, user.token, item.productsId.toString(), if (item.state == 1) 2 else 1)
            showToast(this, result.msg)
            // 跳转到主页面
            if (result.statusCode == 1) finish()
        }, {
        })
    }

    /**
     * 更改商品状态
     * @param item GoodsBean
     * @param state Int
     */
    fun updProducts(item: GoodsBean, state: Int) {
        // The server message is toasted whatever the statusCode, and errors are ignored by the
        // empty handler.
        request({
            val user = UserHelper.getAuthUser()
            // Sends status 3 (deleted) and, on success, closes this screen.
            val result = httpApi.updProducts(user.userId, user.token, item.productsId.toString(), 3)
            showToast(this, result.msg)
            if (result.statusCode == 1) finish()
        }, {
        })
    }

    /**
     * 展示选择规格dialog
     * @param isBuy Boolean
     */
    private fun showBuyDialog(isBuy: Boolean) {
        // A new dialog and adapter are built on every call, so nothing in the dialog's views is
        // reused between openings.
        val dialog = BottomDialog(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_goods_info, null)
        dialog.setContentView(contentView)
        // These !! lookups require dialog_goods_info to contain each of these ids.
        val recycler = dialog.findViewById<RecyclerView>(R.id.rv_type)!!
        val tvProductsName = dialog.findViewById<TextView>(R.id.tv_products_name)!!
        val tvPrice = dialog.findViewById<TextView>(R.id.tv_price)!!
        val tvTotalPrice = dialog.findViewById<TextView>(R.id.tvTotalPrice)!!
        recycler.layoutManager = LinearLayoutManager(this)
        val adapter = NormsAdapter()
        recycler.adapter = adapter
        // The buy button's listener gets the dialog, the buy-or-cart flag and the adapter that
        // holds the chosen quantities.
        contentView.findViewById<Button>(R.id.btnBuyNow).setOnClickListener(BuyDialogClickListener(this, dialog, isBuy, adapter))

        // Before the details load, the dialog opens with an empty header.
        goodsInfoBean?.let { goodsInfoBean ->
            Glide.with(this).load(goodsInfoBean.cover).into(dialog.findViewById<ImageView>(R.id.iv_image))
            tvProductsName.text = goodsInfoBean.name
            goodsInfoBean.productsNormsList?.let { adapter.setList(it) }

            val builder = SpannableStringBuilder()
            if (Build.VERSION.SDK_INT >= 21)
                builder.append("￥", RelativeSizeSpan(0.7f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            else builder.append("￥")
            // With no stored selection, the header shows the discount or list price followed by
            // "-" and maxPrice. Otherwise it shows the selectPrice kept from the last calculation.
            if (goodsInfoBean.selectPrice.isNullOrEmpty()) {
                builder.setSpan(StyleSpan(Typeface.NORMAL), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                if (goodsInfoBean.priceDiscount.isNullOrEmpty()) {
                    builder.append(goodsInfoBean.price)
                } else {
                    builder.append(goodsInfoBean.priceDiscount!!)
                }
                builder.append("-")
                goodsInfoBean.maxPrice?.let { builder.append(it) }
            } else {
                builder.append(goodsInfoBean.selectPrice)
            }
            if (Build.VERSION.SDK_INT >= 21)
                builder.append("元", RelativeSizeSpan(0.7f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            else builder.append("元")
            tvPrice.text = builder
        }

        // Applies any quantities already set on the rows. With none chosen, the total reads ￥0.00
        // and the header stays as built above.
        calculatePrice(adapter.data, tvPrice, tvTotalPrice)

        // Runs for every child click. The price is recalculated after the when, even for ids it
        // does not handle.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            (adapter.data[position] as ProductsNormsBean).let { item ->
                when (view.id) {
                    // Adding from below the minimum batch jumps straight to it. For example, with
                    // batch 5, 0 becomes 5 and then 6.
                    R.id.iv_add -> {
                        // 判断批发和起批
                        if (item.buyNum < item.batch) {
                            item.buyNum = item.batch
                        } else {
                            item.buyNum += 1
                        }
                        adapter.notifyItemChanged(position)
                    }
                    // Subtracting at 0 does nothing. Going below the batch drops to 0, so with
                    // batch 5, 6 becomes 5 and 5 becomes 0.
                    R.id.iv_subtract -> {
                        // 判断大于零
                        if (item.buyNum != 0) {
                            // 判断批发和起批
                            if (item.buyNum - 1 < item.batch) {
                                item.buyNum = 0
                            } else {
                                item.buyNum -= 1
                            }
                            adapter.notifyItemChanged(position)
                        }
                    }
                }
            }

            // The adapter's generic data list is cast back to the bean type that calculatePrice
            // expects.
            calculatePrice(adapter.data as MutableList<ProductsNormsBean>, tvPrice, tvTotalPrice)
        }

        dialog.show()
    }

    /**
     * Only requestCode 1 with RESULT_OK triggers a reload. Other results are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1) initData()
    }

    /**
     * 计算默认选择价格
     * @param data MutableList<ProductsNormsBean>
     * @param textView TextView
     * @param tvTotalPrice TextView
     */
    private fun calculatePrice(data: MutableList<ProductsNormsBean>, textView: TextView, tvTotalPrice: TextView) {
        // 为空就return
        if (goodsInfoBean == null) {
            return
        }
        // minPrice and maxPrice hold the lowest and highest list price among chosen rows. The total
        // uses the discount when present. Example: 2 × price 10 plus 1 × price 15 with discount 12
        // gives total 32 and selectPrice "10.0-15.0".
        var minPrice = 0.0
        var maxPrice = 0.0
        // A null total means no row has been chosen yet. It is also the first-row test inside the
        // loop.
        var totalPrice: BigDecimal? = null
        data.forEach {
            if (it.buyNum > 0) {
                val result = if (it.priceDiscount.isNullOrEmpty()) {
                    multiply(it.price, it.buyNum)
                } else {
                    multiply(it.priceDiscount!!, it.buyNum)
                }
                // The first chosen row seeds min, max and the total. Later rows widen the bounds
                // and are added with the BigDecimal add helper.
                if (totalPrice == null) {
                    minPrice = it.price.toDouble()
                    maxPrice = it.price.toDouble()
                    totalPrice = result
                } else {
                    if (minPrice > it.price.toDouble()) {
                        minPrice = it.price.toDouble()
                    }
                    if (maxPrice < it.price.toDouble()) {
                        maxPrice = it.price.toDouble()
                    }
                    totalPrice = add(totalPrice!!, result)
                }
            }
        }
        // Equal bounds show one price. With nothing chosen, selectPrice is emptied and the header
        // keeps what it shows (at opening, the goods' price range).
        if (totalPrice == null) {
            goodsInfoBean?.selectPrice = ""
        } else if (minPrice == maxPrice || minPrice > maxPrice) {
            goodsInfoBean?.selectPrice = minPrice.toString()
        } else {
            goodsInfoBean?.selectPrice = "$minPrice-$maxPrice"
        }
        val builder = SpannableStringBuilder()
        if (Build.VERSION.SDK_INT >= 21)
            builder.append("￥", RelativeSizeSpan(0.7f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        else builder.append("￥")
        builder.setSpan(StyleSpan(Typeface.NORMAL), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(goodsInfoBean?.selectPrice)
        if (Build.VERSION.SDK_INT >= 21)
            builder.append("元", RelativeSizeSpan(0.7f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        else builder.append("元")
        // The header is replaced only when something is chosen. Clearing every quantity leaves the
        // previous header text in place.
        if (totalPrice != null) textView.text = builder

        // With nothing chosen, the total shows "0.00". Otherwise it is the BigDecimal's own string
        // form.
        val result: String = (totalPrice ?: "0.00").toString()

        val totalBuilder = SpannableStringBuilder()
        if (Build.VERSION.SDK_INT >= 21)
            totalBuilder.append("￥", RelativeSizeSpan(0.7f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        else totalBuilder.append("￥")
        totalBuilder.append(result)

        tvTotalPrice.text = totalBuilder
    }

    /**
     * 加入购物车
     * @param item List<GoodsInfoBean>
     */
    fun addShoppingCart(item: List<GoodsInfoBean>) {
        // Each item must have a non-null productsNorm, because the !! below throws otherwise. Its
        // normsId and buyNum become the cart line.
        val list = mutableListOf<AddShoppingCart>()

        item.forEach {
            val productsNorm = it.productsNorm
            logd(TAG, "buyNum===${productsNorm?.buyNum}")
            list.add(AddShoppingCart(
                    commodityId = it.productsId,
                    normsId = productsNorm!!.normsId,
                    quantity = productsNorm.buyNum
            ))
        }
        // The whole list is sent as one JSON string to beforehand, and only the returned message
        // is shown as a toast.
        val gsonString = GsonUtil.gsonString(list)
        logd(TAG, "list==$gsonString")
        request({
            val user = UserHelper.getAuthUser()
            val beforehand = httpApi.beforehand(user.userId, user.token, gsonString)
            showToast(this, beforehand.msg)
        })
    }

    /**
     * Called once, from initView, before any adapter is set on the banner.
     */
    private fun initBanner() {
        banner.removeIndicator()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_goods_info
    }
}
