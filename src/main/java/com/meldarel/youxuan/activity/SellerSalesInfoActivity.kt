package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.SalesInfoAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.callPhone
import com.meldarel.youxuan.utils.jumpAfterSales
import com.meldarel.youxuan.utils.jumpRefund
import com.meldarel.youxuan.utils.jumpRefundInfo
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.showLight
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.widget.LinearItemDecoration
import com.xiaojianjun.wanandroid.util.core.bus.Bus

class SellerSalesInfoActivity : BaseActivity() {

    lateinit var orderBean: OrderBean
    lateinit var headerView: View
    lateinit var adapter:SalesInfoAdapter
    override fun getLayoutId(): Int {
       return R.layout.activity_sales_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        showLight()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = intent.getStringExtra(MSG1)
        orderBean = intent.getSerializableExtra(MSG) as OrderBean
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(LinearItemDecoration(5))
        adapter = SalesInfoAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
        headerView = LayoutInflater.from(this).inflate(R.layout.item_sales_info_header, null)
        adapter.addHeaderView(headerView)
        Bus.observe<Boolean>(this, "order_changed", {
            if (orderBean.state==15){
                orderBean.state=17
            }
            initInfo()
            initData()
        })

        Bus.observe<Boolean>(this, "order_info_changed", {
             finish()
        })
        initInfo()
        initData()
        adapter.setOnItemClickListener { adapter, view, position ->

        }
    }


    private fun initInfo() {
        logd(TAG,"orderBean-state=="+orderBean.state)
        var state = "售后完成"
        findViewById<TextView>(R.id.tv).visibility=View.GONE
        when (orderBean.state) {
             8-> {
                 //待卖家处理
                 findViewById<TextView>(R.id.tv).visibility=View.VISIBLE
                state = "退款待处理"
                findViewById<TextView>(R.id.tv1)!!.text = "同意退款"
                findViewById<TextView>(R.id.tv2)!!.text ="联系买家"
                findViewById<TextView>(R.id.tv).text ="拒绝退款"
                findViewById<TextView>(R.id.tv1).setOnClickListener {
                    if (adapter.data==null||adapter.data.isEmpty())return@setOnClickListener
                    MyDialogHelper.showIOSDialog(this, "", "是否确定同意退款", "同意", "考虑一下", { dialog, _ ->
                        dialog.dismiss()
                    }, { dialog, _ ->
                        dialog.dismiss()

                        agreeRefund()
                    })

                }
                findViewById<TextView>(R.id.tv).setOnClickListener {
                    refuseRefund()
                }
                findViewById<TextView>(R.id.tv2).setOnClickListener {
                    callPhone(this, orderBean.receiptPhone)
                }
            }
            9 -> {
                findViewById<TextView>(R.id.tv1)!!.text = "联系买家"
                findViewById<TextView>(R.id.tv2)!!.text = "查看退款"
                findViewById<TextView>(R.id.tv2).visibility=View.GONE
                state = "退款已通过"
                findViewById<TextView>(R.id.tv1).setOnClickListener {
                    if (adapter.data==null||adapter.data.isEmpty())return@setOnClickListener
                    callPhone(this, orderBean.receiptPhone)
                }
                findViewById<TextView>(R.id.tv2).setOnClickListener {
                    jumpRefundInfo(this, orderBean)
                }
            }
            13 -> {
                findViewById<LinearLayout>(R.id.ll_bottom)!!.visibility = View.GONE
                state = "退款已取消"
            }
            14 -> {
                findViewById<TextView>(R.id.tv1)!!.text = "联系买家"
                findViewById<TextView>(R.id.tv2)!!.text = "申请售后"
                findViewById<TextView>(R.id.tv2).visibility=View.GONE
                findViewById<TextView>(R.id.tv1).setOnClickListener {
                    if (adapter.data==null||adapter.data.isEmpty())return@setOnClickListener
                    callPhone(this, orderBean.receiptPhone)
                }
                findViewById<TextView>(R.id.tv2).setOnClickListener {
                    jumpAfterSales(this,orderBean)
                }
                state = "退款已拒绝"
            }
            15 -> {

                //待卖家处理
                findViewById<TextView>(R.id.tv).visibility=View.VISIBLE
                state = "待卖家处理"
                findViewById<TextView>(R.id.tv1)!!.text = "同意售后"
                findViewById<TextView>(R.id.tv2)!!.text ="联系买家"
                findViewById<TextView>(R.id.tv).text ="拒绝售后"
                findViewById<TextView>(R.id.tv1).setOnClickListener {
                    if (adapter.data==null||adapter.data.isEmpty())return@setOnClickListener
                    orderBean.cancelId=adapter.data[0].cancelId
                    if (adapter.data[0].receive==1) {
                        MyDialogHelper.showIOSDialog(this, "", "是否确定同意售后", "确定", "考虑一下", { dialog, _ ->
                            dialog.dismiss()
                        }, { dialog, _ ->
                            dialog.dismiss()
                            agreeSale()

                        })
                    } else {
                        orderBean.price=adapter.data[0].price
                        val intent = Intent(this, AgreeAfterActivity::class.java)
                        intent.putExtra(MSG, orderBean)
                        startActivity(intent)
                    }
                }
                findViewById<TextView>(R.id.tv).setOnClickListener {
                    refuseAfter()
                }
                findViewById<TextView>(R.id.tv2).setOnClickListener {
                    if (adapter.data==null||adapter.data.isEmpty())return@setOnClickListener
                    callPhone(this, orderBean.receiptPhone)
                }
            }
            16 -> {
                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                state = "售后已取消"
                //已取消
            }
            17 -> {
                findViewById<TextView>(R.id.tv1)!!.text = "联系买家"
                findViewById<TextView>(R.id.tv2)!!.text = "申请售后"
                findViewById<TextView>(R.id.tv2).visibility=View.GONE
                findViewById<TextView>(R.id.tv1).setOnClickListener {
                    if (adapter.data==null||adapter.data.isEmpty())return@setOnClickListener
                    callPhone(this, orderBean.receiptPhone)
                }
                findViewById<TextView>(R.id.tv2).setOnClickListener {
                    jumpAfterSales(this,orderBean)
                }
                state = "售后已拒绝"
            }
            18,
            22 -> {
                findViewById<TextView>(R.id.tv1)!!.text = "联系买家"
                findViewById<TextView>(R.id.tv2)!!.text = "查看退款"
                findViewById<TextView>(R.id.tv2).visibility=View.GONE
                findViewById<TextView>(R.id.tv1).setOnClickListener {
                    if (adapter.data==null||adapter.data.isEmpty())return@setOnClickListener
                    callPhone(this, orderBean.receiptPhone)
                }
                findViewById<TextView>(R.id.tv2).setOnClickListener {
                    jumpRefundInfo(this, orderBean)
                }
            }
            19 -> {

                //待卖家处理
                findViewById<TextView>(R.id.tv).visibility=View.VISIBLE
                state = "待卖家处理"
                findViewById<TextView>(R.id.tv1)!!.text = "同意售后"
                findViewById<TextView>(R.id.tv2)!!.text ="联系买家"
                findViewById<TextView>(R.id.tv).text ="拒绝售后"
                findViewById<TextView>(R.id.tv1).setOnClickListener {
                    MyDialogHelper.showIOSDialog(this, "", "是否确定同意售后", "确定", "考虑一下", { dialog, _ ->
                        dialog.dismiss()
                    }, { dialog, _ ->
                        dialog.dismiss()
                        agreeSale()

                    })
                }
                findViewById<TextView>(R.id.tv).setOnClickListener {
                    refuseAfter()
                }
                findViewById<TextView>(R.id.tv2).setOnClickListener {
                    if (adapter.data==null||adapter.data.isEmpty())return@setOnClickListener
                    callPhone(this, orderBean.receiptPhone)
                }
            }
            21 -> {
                findViewById<TextView>(R.id.tv1)!!.text = "联系买家"
                findViewById<TextView>(R.id.tv2)!!.text = "申请售后"
                findViewById<TextView>(R.id.tv2).visibility=View.GONE
                findViewById<TextView>(R.id.tv1).setOnClickListener {
                    if (adapter.data==null||adapter.data.isEmpty())return@setOnClickListener
                    callPhone(this, orderBean.receiptPhone)
                }
                findViewById<TextView>(R.id.tv2).setOnClickListener {
                    jumpAfterSales(this,orderBean)
                }
                state = "售后已拒绝"
            }
            24 -> {
                findViewById<TextView>(R.id.tv).visibility=View.VISIBLE
                state = "售后中"
                findViewById<TextView>(R.id.tv).text = "验货成功，同意退款"
                findViewById<TextView>(R.id.tv1).text = "验货失败，拒绝退款"
                findViewById<TextView>(R.id.tv1).visibility=View.GONE
                findViewById<TextView>(R.id.tv2).text = "物品损坏，部分退款"
                findViewById<TextView>(R.id.tv).setOnClickListener {
                    successfulInspection()
                }
                findViewById<TextView>(R.id.tv1).setOnClickListener {
                    refuseAfter()
                }
                findViewById<TextView>(R.id.tv2).setOnClickListener {
                    if (adapter.data==null||adapter.data.isEmpty())return@setOnClickListener
                    orderBean.cancelId=adapter.data[0].cancelId
                    orderBean.price=adapter.data[0].price
                    val intent = Intent(this, AfterSuihuaiActivity::class.java)
                    intent.putExtra(MSG, orderBean)
                    startActivity(intent)
                }
                //验货中
            }
             25,26->{
                 findViewById<TextView>(R.id.tv1)!!.text = "联系买家"
                 findViewById<TextView>(R.id.tv2)!!.text = "查看退款"
                 findViewById<TextView>(R.id.tv2).visibility=View.GONE
                 findViewById<TextView>(R.id.tv1).setOnClickListener {
                     if (adapter.data==null||adapter.data.isEmpty())return@setOnClickListener
                     callPhone(this, orderBean.receiptPhone)
                 }
                 findViewById<TextView>(R.id.tv2).setOnClickListener {
                     jumpRefundInfo(this, orderBean)
                 }
             }
            27 -> {//退货中
                findViewById<TextView>(R.id.tv1).visibility=View.GONE
                findViewById<TextView>(R.id.tv2).text="联系买家"
                findViewById<TextView>(R.id.tv2).setOnClickListener {
                    if (adapter.data==null||adapter.data.isEmpty())return@setOnClickListener
                    callPhone(this, orderBean.receiptPhone)
                }
                state = "退货中"
            }
            else->{
                findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                state = ""
            }
        }

        headerView.findViewById<TextView>(R.id.tv_state).text = state
        headerView.findViewById<TextView>(R.id.tv_order_number).text = "订单编号：${orderBean.orderId}"
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text=when(orderBean.state) {
            8->"退款详情"
                9->"退款详情"
            15 -> "售后详情"
            19 -> "售后详情"
            24 -> "售后详情"
            25 -> "售后详情"
            26 -> "售后详情"
            27 -> "售后详情"
            17 -> "售后详情"
            21 -> "售后详情"
            14 -> "退款详情"
            13 -> "退款详情"
            else->"售后详情"
        }
    }

    private fun refuseRefund() {
            if (adapter.data==null)return
            if (adapter.data.size<1)return
            orderBean.cancelId = adapter.data[0].cancelId
            jumpRefund(this, orderBean,1)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK==resultCode&&requestCode==2){
           if (data!=null){
               val returnedOrder = data.getSerializableExtra(MSG) as OrderBean?
               if (returnedOrder!=null){
                   orderBean=returnedOrder
                   initInfo()
                   initData()
               }
           }
        }
    }


    private fun refuseAfter() {
        if (adapter.data==null)return
        if (adapter.data.size<1)return
        orderBean.cancelId = adapter.data[0].cancelId
        jumpAfterSales(this,orderBean,1,2)
    }

    fun agreeRefund(){
        if (adapter.data==null||adapter.data.isEmpty())return
          val salesInfoBean = adapter.data[0]
          request({
                val userBean = UserHelper.getAuthUser()
                val baseBean = httpApi.agreeRefund(userBean.userId, userBean.token, salesInfoBean.cancelId)
                showToast(baseBean.msg)
              if (baseBean.statusCode == 1) {
                  LiveEventBus.get("order_changed", Boolean::class.java).post(true)
                  finish()

              }
            })

    }
    fun successfulInspection(){
        if (adapter.data==null||adapter.data.isEmpty())return
        val salesInfoBean = adapter.data[0]
        request({
            val userBean = UserHelper.getAuthUser()
            val baseBean = httpApi.successfulInspection(userBean.userId, userBean.token, salesInfoBean.cancelId)
            showToast(baseBean.msg)
            if (baseBean.statusCode == 1) {
                LiveEventBus.get("order_changed", Boolean::class.java).post(true)
                finish()

            }
        })
    }

    fun agreeSale(){
        if (adapter.data==null||adapter.data.isEmpty())return
        val salesInfoBean = adapter.data[0]
        request({
            val userBean = UserHelper.getAuthUser()
            val baseBean = httpApi.agreeSale(userBean.userId, userBean.token, salesInfoBean.cancelId)
            showToast(baseBean.msg)
            if (baseBean.statusCode == 1) {
                LiveEventBus.get("order_changed", Boolean::class.java).post(true)
                finish()

            }
        })
    }

    private fun cancelSale() {
        if (adapter.data==null||adapter.data.isEmpty())return
        val salesInfoBean = adapter.data[0]

        request({
            val userBean = UserHelper.getAuthUser()
            val baseBean = httpApi.cancelSale(userBean.userId, userBean.token, salesInfoBean.cancelId)
            showToast(baseBean.msg)
            if (baseBean.statusCode==1){
                LiveEventBus.get("order_changed", Boolean::class.java).post(true)
                finish()

            }
        })

    }

    private fun cancelRefund() {
        if (adapter.data==null||adapter.data.isEmpty())return

        val salesInfoBean = adapter.data[0]

        request({
            val userBean = UserHelper.getAuthUser()
            val baseBean = httpApi.cancelRefund(userBean.userId, userBean.token, salesInfoBean.cancelId)
            showToast(baseBean.msg)
            if (baseBean.statusCode==1){
                LiveEventBus.get("order_changed", Boolean::class.java).post(true)
                finish()

            }


        })
    }

    private fun initData() {
        loadSales()
    }

    override fun loginChange() {
        initData()
    }
    private fun loadSales() {
        request({
            val userBean = UserHelper.getAuthUser()
            var type=3
            if (orderBean.state== 8||orderBean.state==9) {
                type=2
            }
            val salesList = httpApi.refundSaleDetail(userBean.userId,userBean.token,orderBean.orderId,type).apiData()
            adapter.setList(salesList)
        }) {

        }
    }



}
