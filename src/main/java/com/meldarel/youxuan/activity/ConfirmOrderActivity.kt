/*
 * Shows a checkout screen for the product list passed in through the intent: it totals the chosen
 * quantities, picks a delivery address and submits the order. initView reads the list, wires the
 * toolbar, adapter and buttons, then computes the total and loads addresses, and changePrice runs
 * again whenever the adapter reports a plus or minus tap. currentAddress is shared state:
 * loadAddress and onActivityResult fill it through setAddress, and submit stops while it is null.
 * After submission the screen routes by order state, returns the product list to its caller with
 * RESULT_OK and closes.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.ConfirmOrderAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.AddressBean
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.bean.ProductsBean
import com.meldarel.youxuan.bean.SubmitGoodsBean
import com.meldarel.youxuan.model.api.UserException
import com.meldarel.youxuan.utils.ADD_ADDRESS
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.add
import com.meldarel.youxuan.utils.jumpAddAddress
import com.meldarel.youxuan.utils.jumpAddressList
import com.meldarel.youxuan.utils.jumpCashierDesk
import com.meldarel.youxuan.utils.jumpOrderInfo
import com.meldarel.youxuan.utils.jumpOrderList
import com.meldarel.youxuan.utils.multiply
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.utils.GsonUtil
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.logd

import java.math.BigDecimal

class ConfirmOrderActivity : BaseActivity() {
    /**
     * Request code given to both address screens, so onActivityResult can tell their result apart
     * and read the chosen address back.
     */
    val ADDRESS_CODE=1
    val LEAVE_CODE=2
    lateinit var adapter: ConfirmOrderAdapter
    lateinit var mItems:ArrayList<ProductsBean>
    /**
     * Stays null until loadAddress finds an address or the user picks one; the submit button
     * checks it first.
     */
    var currentAddress: AddressBean?=null
    override fun getLayoutId(): Int =R.layout.activity_confirm_order
    override fun initView(savedInstanceState: Bundle?) {
        // The caller must put an ArrayList of ProductsBean under MSG, or this cast fails when the
        // screen opens.
        mItems = intent.getSerializableExtra(MSG) as ArrayList<ProductsBean>
        ImmersionBar.with(this)
                .statusBarView(findViewById<View>(R.id.v_status))
                .init()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text=getString(R.string.confirm_order)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager= LinearLayoutManager(this)
        adapter= ConfirmOrderAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
        findViewById<TextView>(R.id.tv_add_address).setOnClickListener {
            jumpAddAddress(this,ADDRESS_CODE)
        }
        findViewById<RelativeLayout>(R.id.rl_address).setOnClickListener {
            jumpAddressList(this,0,currentAddress,ADDRESS_CODE)
        }
        findViewById<Button>(R.id.bt_submit).setOnClickListener {
            // With no address, the button shows a toast and does nothing else.
            currentAddress?: kotlin.run {
                showToast(this,R.string.please_select_address)
                return@setOnClickListener
            }
            // An empty list closes the screen without sending any request.
            if(mItems.size==0){
                finish()
                return@setOnClickListener
            }
            request({
                showProgressDialog(R.string.ordering)
                // Flattens the items into one SubmitGoodsBean per simple entry that has a norm,
                // copying the parent item's leave into each. For example, two products with two
                // and one entries, one of them without a norm, give two beans.
                val list = mutableListOf<SubmitGoodsBean>()
                for (bean in mItems){
                    for (simpleBean in bean.productsSimpleList){
                        val normBean =simpleBean.productsNorm?:continue
                        list.add(SubmitGoodsBean(simpleBean.productsId,normBean.normsId,normBean.buyNum,bean.leave))
                    }
                }
                val goodsJson =GsonUtil.gsonString(list)
                logd(TAG,"list==$goodsJson")
                val user = UserHelper.getAuthUser()
                // The address id comes from the address checked before the request started.
                val orders = httpApi.getOrders(user.userId,user.token,currentAddress!!.addrId,goodsJson).apiData()
                hideProgressDialog()
                var isPending=false
                // If any returned order has state 11, the buyer skips the cashier desk: several
                // orders open the order list, and a single order opens its own detail page.
                for (item in orders){
                    if(item.state==11){
                        isPending=true
                    }
                }
                if(isPending){
                   if(orders.size>1){
                       jumpOrderList(this,0)
                   }else{
                       jumpOrderInfo(this,orders[0])
                   }
                }else{
                    jumpCashierDesk(this,orders)
                }
                // The submitted items go back to the caller under MSG, whichever screen was opened
                // above.
                val intent = Intent()
                intent.putExtra(MSG,mItems)
                setResult(Activity.RESULT_OK,intent)
                finish()
            },{
                hideProgressDialog()
            })
        }
        // changePrice reads buyNum from the adapter's data, so after a plus or minus tap the total
        // follows whatever quantity the item now holds.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
               R.id.iv_add,R.id.iv_subtract->{
                   changePrice()
               }
            }
        }
        adapter.setList(mItems)
        changePrice()

        loadAddress()
    }
    /**
     * Adds price times buyNum over every entry with a positive quantity, using the multiply and
     * add helpers on BigDecimal. For example, entries priced 12.50 × 2 and 3 × 1 give a total of
     * 28.
     */
    private fun changePrice(){
        val data = adapter.data?:return
        var mPrice:BigDecimal?=null
        for (item in data){
            for (simple in item.productsSimpleList){
                val norms = simple.productsNorm!!
                Log.d("number","number--${norms.buyNum}")
                if(norms.buyNum>0){
                    val itemPrice = multiply(norms.price,norms.buyNum)
                    mPrice=if(mPrice==null){
                        itemPrice
                    }else{
                        add(mPrice,itemPrice)
                    }
                }
            }
        }
        // If no entry has a positive quantity, mPrice stays null and the label shows 0.00.
        val price = mPrice?.toString()?:"0.00"
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append("￥")
        spannableStringBuilder.append(price)
        findViewById<TextView>(R.id.tv_all_price).text=spannableStringBuilder
    }
    /**
     * Only RESULT_OK results are read; a null or missing AddressBean leaves the current address as
     * it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode==Activity.RESULT_OK){
            if(requestCode==ADDRESS_CODE){
                data?.run {
                    val addressBean = getSerializableExtra(ADD_ADDRESS)as AddressBean?
                    addressBean?.run {
                        setAddress(this)
                    }
                }
            }else if(requestCode==LEAVE_CODE){
                data?.run {
                    getStringExtra(MSG)
                }
            }
        }
    }
    /**
     * Fetches the user's addresses and shows one of them. It throws UserException when no user is
     * stored.
     */
    private fun loadAddress(){
        request({
            val user = UserHelper.getUser()?:throw UserException()
            val addressList = httpApi.selAddress(user.userId,user.token).apiData()
            addressList?.run {
                // The first address is the fallback, and the last address with isDefault equal to
                // 1 replaces it.
                var defAddress= this[0]
                for (item in this){
                    if(item.isDefault==1){
                        defAddress=item
                    }
                }
                setAddress(defAddress)
            }
        },{
            // Hides the address card and shows the add-address link; currentAddress stays null, so
            // submit remains blocked until an address is added.
            findViewById<RelativeLayout>(R.id.rl_address).visibility=View.GONE
            findViewById<TextView>(R.id.tv_add_address).visibility=View.VISIBLE
            findViewById<ImageView>(R.id.iv_tint).visibility=View.GONE
        })
    }
    /**
     * Shows the address card and stores the bean, which the submit request later reads for addrId.
     */
    private fun setAddress(bean:AddressBean){
        findViewById<RelativeLayout>(R.id.rl_address).visibility=View.VISIBLE
        findViewById<TextView>(R.id.tv_add_address).visibility=View.GONE
        currentAddress=bean
        findViewById<TextView>(R.id.tv_username).text=bean.name
        findViewById<TextView>(R.id.tv_phone).text=bean.phone
        var address = "${bean.province}${bean.city}${bean.district}${bean.street}"
        // When province and city are the same, the province is left out to avoid repeating it. For
        // example, province A, city A, district B, street C gives "ABC" rather than "AABC".
        if(bean.province==bean.city){
            address="${bean.city}${bean.district}${bean.street}"
        }
        findViewById<TextView>(R.id.tv_address).text=address
    }
}
