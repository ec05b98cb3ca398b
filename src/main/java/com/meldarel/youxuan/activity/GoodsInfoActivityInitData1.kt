package com.meldarel.youxuan.activity

import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.StringBannerAdapter
import com.meldarel.youxuan.adapter.StringNineImageAdapter
import com.meldarel.youxuan.bean.BaseBean
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.bean.ProductsNormsBean
import com.meldarel.youxuan.utils.GsonUtil
import com.meldarel.youxuan.utils.changeForegroundColor
import com.meldarel.youxuan.utils.compareTo
import com.meldarel.youxuan.utils.officialLabel
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.replaceName
import com.youth.banner.Banner
import kotlin.jvm.internal.Ref

/**
 * 加载商品详细信息
 * **/
suspend fun GoodsInfoActivity.loadGoodsInfo() {
    val baseBean: BaseBean<GoodsInfoBean> =
        httpApi.productsDetail(productsId)

    goodsInfoBean = baseBean.apiData()

   var imageList: List<String>?
    if (state==0) {
        findViewById<TextView>(R.id.tv_state).text = goodsInfoBean?.let { officialLabel(it.identity) }
    }else{
        findViewById<TextView>(R.id.tv_state).text = goodsInfoBean?.let { officialLabel(it.identity,1) }
    }
    // From here on goodsInfoBean is assumed non-null; a null result from apiData() throws at this
    // first !!.
    if (!goodsInfoBean!!.images.isNullOrEmpty()){

        imageList = GsonUtil.gsonToList(goodsInfoBean?.images, String::class.java)
        // If the images JSON cannot be parsed into a list, the banner falls back to the single
        // cover image.
        if (imageList==null){
            imageList = listOf(goodsInfoBean!!.cover)
        }

        if (imageList!= null){
            // The banner opens on its first page, so the indicator starts at "1 / n", e.g. "1 / 4"
            // for four images.
            findViewById<TextView>(R.id.tv_indicator).text =  "1 / ${imageList!!.size}"
            findViewById<Banner<String, StringBannerAdapter>>(R.id.banner).setAdapter(StringBannerAdapter(imageList!!))
            findViewById<Banner<String, StringBannerAdapter>>(R.id.banner).addOnPageChangeListener(PageIndicatorListener(this, Ref.ObjectRef<List<*>>().apply { element = imageList!! }))
        }

    }


    val builder = SpannableStringBuilder()
    // SpannableStringBuilder.append with a span exists only from API 21; older versions show a
    // full-size ￥.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        builder.append("￥", RelativeSizeSpan(0.7f), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    } else {
        builder.append("￥")
    }
    // Range 0..1 covers only the ￥ character.
    builder.setSpan(StyleSpan(Typeface.NORMAL), 0, 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    var price = goodsInfoBean?.priceDiscount
    // The discount price wins over the regular price, and stock is shown only for it. Otherwise
    // price is reassigned so the range check compares against the price actually displayed.
    if (!price.isNullOrEmpty()){
        builder.append(goodsInfoBean?.priceDiscount)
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
                // Only a result of exactly 1 appends "-maxPrice元"; any other result leaves a
                // single price with no 元 suffix.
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
    if (goodsInfoBean?.notice.isNullOrEmpty()){
        findViewById<TextView>(R.id.tv_notice).visibility = View.GONE

    }else
        findViewById<TextView>(R.id.tv_notice).text = goodsInfoBean?.notice
    var addr = goodsInfoBean?.addr
    if (!goodsInfoBean?.province.isNullOrEmpty()&&!goodsInfoBean?.city.isNullOrEmpty()){
        // When province and city are equal, the server addr is replaced by city plus district;
        // otherwise addr is shown as sent.
        if (goodsInfoBean?.province==goodsInfoBean?.city){
            addr = goodsInfoBean?.city+goodsInfoBean?.district
        }
    }
    findViewById<TextView>(R.id.tv_from).text = addr
    if (goodsInfoBean!!.productsNormsList.isNullOrEmpty()){
        findViewById<FrameLayout>(R.id.ll_specification_more).visibility = View.GONE
    }else{
        var data:MutableList<ProductsNormsBean> = ArrayList<ProductsNormsBean>()
        // A header row is prepended, so the adapter holds one more row than productsNormsList;
        // dataSize below excludes it.
        data.add(ProductsNormsBean(1,0,"规格",1,"价格",1,"斤",true))
        data.addAll(goodsInfoBean!!.productsNormsList)
        specificationAdapter.replaceData(data)
        val dataSize = goodsInfoBean!!.productsNormsList.size

        // Only more than three specifications show the "more" entry; e.g. 5 specifications give
        // 5-3 = 2 in the text.
        findViewById<FrameLayout>(R.id.ll_specification_more).visibility = if (dataSize > 3) View.VISIBLE else View.GONE

        if (dataSize > 3){
            val specificationNumString = String.format(getString(R.string.look_at_few_specification),dataSize-3)
            // The span starts at the first place the hidden count's digits appear in the formatted
            // text and covers one character.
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
    val premiumRateStringBuilder = changeForegroundColor(
        praiseRateString, goodsInfoBean!!.praiseRate,
        ContextCompat.getColor(this, R.color.colorPrimary)
    )
    findViewById<TextView>(R.id.tv_favorable_comments).text  = premiumRateStringBuilder

    val evaluateNum = String.format(getString(R.string.evluateNum),goodsInfoBean?.comment)
    findViewById<TextView>(R.id.tv_evaluate_num).text = evaluateNum
    if (goodsInfoBean!!.commentList.isNullOrEmpty()){
        findViewById<RelativeLayout>(R.id.rl_comment).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_comment_num).visibility = View.GONE
    }else{
        // Only the first comment of commentList is previewed.
        val commentBean = goodsInfoBean!!.commentList[0]
        Glide.with(this).load(commentBean.headImage).into(findViewById<RoundedImageView>(R.id.avatar))
        findViewById<TextView>(R.id.tv_comment_name).text = replaceName(commentBean.nickName)
        findViewById<TextView>(R.id.tv_comment_content).text = commentBean.content
        findViewById<RatingBar>(R.id.material_rating_bar).rating = commentBean.star.toFloat()
        val commentImages = commentBean.images
        val picList:ArrayList<String> = ArrayList()
        if (!commentImages.isNullOrEmpty()){
            // Comment images arrive as a JSON string; an unparsable value leaves picList empty.
            val pics  = GsonUtil.gsonToList(commentImages, String::class.java)
            if (pics!=null){
                picList.addAll(pics)
                logd("GoodsReviews==","images==${pics.size}")
            }
        }


        findViewById<RecyclerView>(R.id.rv_comment).layoutManager = GridLayoutManager(this,4)
        val stringNineImageAdapter = StringNineImageAdapter()
        findViewById<RecyclerView>(R.id.rv_comment).adapter = stringNineImageAdapter
        stringNineImageAdapter.setMaxCount(0)
        stringNineImageAdapter.setList(picList)


    }

    findViewById<TextView>(R.id.tv_content).text = goodsInfoBean?.desc
    if (!goodsInfoBean!!.descImages.isNullOrEmpty()){
        // An unparsable descImages leaves imageAdapter's list unchanged.
        val imageList = GsonUtil.gsonToList(goodsInfoBean?.descImages, String::class.java)
        if (imageList!=null)
            imageAdapter.setList(imageList)
    }

}
