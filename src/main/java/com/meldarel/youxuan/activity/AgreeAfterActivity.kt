/*
 * Lets a seller agree to an after-sale request for the order passed in the intent, with an
 * optional amount typed in that is taken off the refund. The refundable total is the order price
 * plus any shipping price. As the amount field changes, a text watcher shows the total minus the
 * input, and an input filter keeps the field to two decimals. Confirming a dialog sends the
 * order's cancelId and the field text to the server; on statusCode 1 it posts order-change events
 * and closes.
 */
package com.meldarel.youxuan.activity

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.add
import com.meldarel.youxuan.utils.compareTo
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.subtract
import kotlinx.android.synthetic.main.activity_agree_after.*

class AgreeAfterActivity : BaseActivity() {
    // Read from the MSG extra in initView; a missing or differently typed extra makes the cast
    // throw.
    lateinit var orderBean: OrderBean

    // Refundable total as a decimal string, set later in initView; the watcher and the clamp both
    // read it.
    var price="" //价格

    override fun getLayoutId() = R.layout.activity_agree_after

    override fun initView(savedInstanceState: Bundle?) {
        showDark(this, toolbar.statusView)

        toolbar.setNavigationOnClickListener { finish() }

        orderBean = intent.getSerializableExtra(MSG) as OrderBean

        // Only digits and dots can be typed; the filter then caps the decimals, and the watcher
        // handles a leading dot or zero.
        et_shipping_price.keyListener = DigitsKeyListener.getInstance("0123456789.")
        et_shipping_price.filters = arrayOf(inputFilter)
        et_shipping_price.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if(s.isNullOrEmpty()){
                    tv_price.text="实际退款额${price}"
                }else{
                    // A lone dot becomes "0.", and that setText runs this watcher again with the
                    // new text.
                    if(s.length==1 && s.toString()=="."){
                        et_shipping_price.setText("0.")
                    }else{
                        //第一位输入0
                        if(s.toString().startsWith("0")&&s.toString().trim().length>1&&s.toString().substring(
                                1,
                                2
                            )!=".") {
                            // Text like "05" is cut back to "0"; "0.5" is kept because its second
                            // character is a dot.
                            et_shipping_price.setText(s.subSequence(0, 1))
                            et_shipping_price.setSelection(1)
                            // The setText above already showed the refund for the cut text.
                            return
                        }

                        if(s==null) return

                        // An input above the total is reset to the total, so the refund shows
                        // zero; that setText runs this watcher again with the total itself.
                        if(s > price){
                            et_shipping_price.setText(price)
                            tv_price.text="实际退款额0.0"
                        }else{
                            // For example, a total of 50 and an input of 10 shows 40.
                            val refund=subtract(price.toBigDecimal(), s.toString().toBigDecimal()).toString()
                            tv_price.text="实际退款额${refund}"
                        }



                    }
                }
            }
        })

        if(!orderBean.shippingPrice.isNullOrEmpty()){
            // For example, price 20 and shipping 5 give a total of 25; without shipping the price
            // alone is the total.
            price=add(orderBean.shippingPrice!!.toBigDecimal(), orderBean.price.toBigDecimal()).toString()
        }else{
            price=orderBean.price
        }

        tv_price.text="实际退款额${price}"

        tv_agree_after.setOnClickListener {
            MyDialogHelper.showIOSDialog(this, "", "是否确定同意售后", "确定", "考虑一下",
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                },
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()

                    // Only this second listener sends the request; the first one just closes the
                    // dialog.
                    agreeSale()
                })
        }
    }

    private val inputFilter =
        InputFilter { source, start, end, dest, dstart, dend ->

            if (TextUtils.isEmpty(source)) {
                // An empty source, as in a deletion, passes through unchanged.
                return@InputFilter null
            }
            val temp = dest.toString()
            val tempArray = temp.split(Regex("\\."), 0).toTypedArray()
            if (tempArray.size > 1) {
                // 小数点后最多两位
                val diff = tempArray[1].length + 1 - 2
                // For dest "12.34" with the cursor after the dot, diff is 1, so a typed "5" is cut
                // to nothing; for "12.3" diff is 0 and the input passes.
                if (dend > temp.indexOf(".") && (diff > 0)) {
                    return@InputFilter source.subSequence(start, end - diff)
                }
            }
            null
        }

    /**同意售后**/
    fun agreeSale(){
        request(
            {
                val user = UserHelper.getAuthUser()
                // Sends the raw field text, which may be empty, as the entered amount.
                val bean = httpApi.agreeSale(user.userId, user.token, orderBean.cancelId, et_shipping_price.text.toString())
                showToast(this,bean.msg)
                if(bean.statusCode==1){
                    // Both events carry true and are posted only on success; any other status
                    // leaves the screen open after the toast.
                    LiveEventBus.get("order_changed", Boolean::class.javaObjectType).post(true)
                    // closes SellerSalesInfoActivity too, which would otherwise show this agreed case as refused
                    LiveEventBus.get("order_info_changed", Boolean::class.javaObjectType).post(true)
                    finish()
                }
            }
        )
    }
}
