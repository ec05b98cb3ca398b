/*
 * A refund (type 0) or refund-refusal form for one order. The screen reads an OrderBean and a mode
 * flag from the intent, then stores the order total (price plus shipping) in currentPrice. A
 * watcher on et_shipping_price subtracts the typed amount from that total to show the actual
 * refund. On submit, the images chosen in the NineImageAdapter grid are uploaded one by one and
 * their object keys are sent with the note and the amount through httpApi.inspectionDamage. On
 * success the order is marked state 8, an "order_info_changed" event is posted, and the seller
 * order info screen opens.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import androidx.recyclerview.widget.GridLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.NineImageAdapter
import com.meldarel.youxuan.adapter.OnItemClickListener
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.model.oss.UploadHelper
import com.ypx.imagepicker.bean.ImageItem
import com.meldarel.youxuan.utils.GsonUtil
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.add
import com.meldarel.youxuan.utils.subtract
import com.meldarel.youxuan.utils.compareTo
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.hideSoftInput
import com.meldarel.youxuan.utils.jumpSellerOrderInfo
import com.meldarel.youxuan.utils.image.showVoucherSheet
import kotlinx.android.synthetic.main.activity_after_shouhou.*
import java.math.BigDecimal

class AfterSuihuaiActivity : BaseActivity() {
    lateinit var adapter: NineImageAdapter
    lateinit var orderBean: OrderBean
    var type = 0//0 是退款，其他是拒绝退款
    /**
     * Total of the order as a decimal string. It stays empty until the order fields are read
     * further down, and the amount watcher compares and subtracts against it.
     */
    var currentPrice = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_after_shouhou
    }

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        // The cast throws if the MSG extra is missing or is not an OrderBean.
        orderBean = intent.getSerializableExtra(MSG) as OrderBean
        type = intent.getIntExtra(MSG1,0)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_title.text = if(type == 0) getString(R.string.refund) else "拒绝退款"
        initRecyclerView()
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.apply {
                    if (s.toString().isEmpty()) {
                        tv_num.text = "0/200"
                    } else {
                        // Counts string length, so "abc" shows "3/200". This only displays the
                        // count and does not enforce the limit.
                        tv_num.text = s.toString().length.toString() + "/200"
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        et_shipping_price.apply {
            keyListener = DigitsKeyListener.getInstance("0123456789.")
            // inputFilter limits what can be typed after an existing decimal point.
            filters = arrayOf(inputFilter)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s == null || s.isEmpty()) {
                        // An empty amount means nothing is deducted, so the full total is shown.
                        tv_price.text = "实际退款额" + currentPrice
                        return
                    }
                    //如果第一个字符为. 默认添加为0.
                    if (s.length == 1 && s.toString() == ".") {
                        // setText runs this watcher again with "0.", which passes the checks below
                        // because its second character is ".".
                        et_shipping_price.setText("0.")
                        return
                    }
                    //如果第一个字符为0并且长度大于1 第二个字符不为. 现实第一个字符
                    if (s.toString().startsWith("0") && s.toString().trim().length > 1) {
                        if (s.toString().substring(1, 2) != ".") {
                            // For example "05" is cut to "0" and the cursor is moved after it, and
                            // setText re-enters this watcher.
                            et_shipping_price.setText(s.subSequence(0, 1))
                            et_shipping_price.setSelection(1)
                        }
                    }

                    s?.apply {
                        // If the amount is above the total, the field is reset to the total. The
                        // nested setText re-enters this watcher first, so the "0.0" text set next
                        // is what remains on screen.
                        if (compareTo(s, currentPrice) > 0) {
                            et_shipping_price.setText(currentPrice)
                            tv_price.text = "实际退款额0.0"
                        } else {
                            // The refund shown is the total minus the typed amount.
                            val refund = subtract(BigDecimal(currentPrice), BigDecimal(s.toString()))
                            tv_price.text = "实际退款额${refund}"
                        }
                    }


                }

                override fun afterTextChanged(s: Editable?) {

                }

            })
        }
        // currentPrice is set after the watcher is attached, before any user input. For example,
        // price "30" with shipping "5.5" gives "35.5", and an empty shipping price gives just
        // "30".
        orderBean?.apply {
            //运费为空时只计商品价格，否则加上运费
            currentPrice = if (shippingPrice.isNullOrEmpty()) {
                price
            } else {
                add(
                    BigDecimal(price),
                    BigDecimal(shippingPrice)
                ).toString()
            }
            tv_price.text = "实际退款额" + currentPrice

        }
        tv_agree_after.setOnClickListener {
            it.hideSoftInput()
            val content = et_content.text.toString()
            // Only the note is required. An empty amount is still sent, as an empty string.
            if (content.isEmpty()) {
                showToast("补充说明不能为空")
                return@setOnClickListener
            }
            val shippingPrice = et_shipping_price.text.toString()
            showProgressDialog(R.string.uploading)
            // The second block handles failure and only closes the progress dialog.
            request({
                val userBean = UserHelper.getAuthUser()
                val items: ArrayList<ImageItem> = adapter.itemData
                val attachUrls = ArrayList<String>()
                // Images are uploaded in list order, and each upload's object key is collected for
                // the request.
                if (items.size > 0) {
                    items.forEach {
                        val photoUrl = it.path
                        val mimeType = it.mimeType
                        val uploadResult = UploadHelper.upload(photoUrl, mimeType)
                        attachUrls.add(uploadResult.putObjectRequest.objectKey)
                    }
                }
                // With no images, imgs is null. Otherwise it is the keys serialized as a JSON
                // string.
                val imgs = if (attachUrls.size >= 1)
                    GsonUtil.gsonString(attachUrls)
                else
                    null

                val result = httpApi.inspectionDamage(userBean.userId,userBean.token,orderBean.cancelId,content,shippingPrice,content,imgs)
                hideProgressDialog()
                // State 8 is set on the local order before it is passed to the order info screen,
                // and the event lets listeners refresh their order data.
                if (result.statusCode == 1) {
                    orderBean?.apply {
                        state = 8
                    }
                    LiveEventBus.get("order_info_changed", Boolean::class.javaObjectType)
                        .post(true)
                    jumpSellerOrderInfo(this,orderBean)
                    finish()
                } else {
                    showToast(result.msg)
                }
            },{
                hideProgressDialog()
            })
        }
    }


    /**
     * Returning null keeps the typed text, while a returned subsequence replaces it. For example,
     * with dest "3.45" and the cursor at the end, typing "6" gives decimals "45", l = 3, i = 1, so
     * source.subSequence(0, 0) is returned and the digit is dropped. With dest "3.4", typing "5"
     * gives i = 0, so it is kept.
     */
    private val inputFilter =
        InputFilter { source, start, end, dest, _, dend ->
            if (TextUtils.isEmpty(source)) {
                return@InputFilter null
            }
            //已输入的字符串
            val dTemp = dest.toString()
            val str = dTemp.split("\\.".toRegex())
            //如果已有小数点
            if (str.size > 1) {
                val decimals = str[1]
                //光标在小数点之前时不限制
                if (dend <= dTemp.indexOf(".")) {
                    return@InputFilter null
                }
                val l = decimals.length + 1
                val u = 2
                val i = l - u//如果小于2 返回负数 null
                //如果大于0说明小数点后多余两位
                if (i > 0) {
                    source.subSequence(start, end - i)
                } else
                    null
            } else
                null
        }


    /**
     * The grid has three columns. Tapping any item opens the voucher sheet on this adapter, whose
     * itemData is the image list read on submit.
     */
    private fun initRecyclerView() {
        val layoutManager = GridLayoutManager(this, 3)
        recyclerView.layoutManager = layoutManager
        adapter = NineImageAdapter()
        recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(pos: Int) {
                recyclerView.hideSoftInput()
                showVoucherSheet(this@AfterSuihuaiActivity, adapter)
            }

        })

    }
}
