/*
 * Shows the refund or after-sales records of one order and offers the actions that fit the order's
 * state. initView reads a title and the order from the launching Intent, builds a list with a
 * header row, then loadSales fetches the records. Once they arrive, initInfo uses orderBean.state
 * to pick the status label and the bottom buttons' labels and click handlers. The handlers either
 * dial a number, open another screen with the order, or call cancelRefund, cancelSale or
 * notSendBack; those three post on the "order_changed" LiveEventBus channel and close this screen
 * when the server answers with statusCode 1. onActivityResult also closes the screen when a result
 * for request code 1 arrives with RESULT_OK.
 */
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
import com.meldarel.youxuan.bean.SalesInfoBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.callPhone
import com.meldarel.youxuan.utils.jumpAfterSales
import com.meldarel.youxuan.utils.jumpRefundInfo
import com.meldarel.youxuan.utils.jumpTuihhuoWuliu
import com.meldarel.youxuan.utils.showLight
import com.meldarel.youxuan.utils.showToast
import com.meldarel.youxuan.widget.LinearItemDecoration
import kotlinx.android.synthetic.main.activity_sales_info.*

class SalesInfoActivity : BaseActivity() {
    // Holds the records set by loadSales. Button handlers read adapter.data when tapped, not when
    // attached, so they see the list filled after initInfo ran.
    lateinit var adapter: SalesInfoAdapter
    // Order taken from the MSG extra. Its state selects both the button set and the request type.
    // The state 27 handler writes cancelId into it before handing it on.
    lateinit var orderBean: OrderBean
    // Header row added to the adapter. initInfo writes the status label and order number into it,
    // so it must exist before loadSales finishes.
    lateinit var headerView: View
    override fun initView(savedInstanceState: Bundle?) {
        showLight()
        val title = intent.getStringExtra(MSG1)
        toolbar.setNavigationOnClickListener { finish() }
        tv_title.text = title
        // Must be set before initData, because loadSales reads the order's state and orderId.
        orderBean = intent.getSerializableExtra(MSG) as OrderBean
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(LinearItemDecoration(5))
        adapter = SalesInfoAdapter()
        recyclerView.adapter = adapter
        // Inflated with no parent view, then given to the adapter as its header row.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_sales_info_header, null)
        adapter.addHeaderView(headerView)
        // Runs last, so the adapter and header already exist when the fetched records are handled.
        initData()
    }

    // Sets up the bottom bar from orderBean.state and returns the status label for the header.
    // Each branch labels tv1 and tv2 and attaches their handlers. Some branches also show tv as a
    // contact button, which asks for confirmation in a dialog before dialing. Only the confirm
    // button acts; both dialog buttons dismiss the dialog first.
    private fun initInfo(salesInfoBean: SalesInfoBean) {
        val state =
            when (orderBean.state) {
                8 -> {
                    tv1.text = "联系卖家"
                    tv2.text = "取消退款"
                    // The empty check runs on click. initInfo is called before adapter.setList, so
                    // the list may be empty here and filled by the time the user taps.
                    tv1.setOnClickListener {
                        if (!adapter.data.isNullOrEmpty()) {
                            callPhone(this, adapter.data!![0].sellerPhone)
                        }
                    }
                    tv2.setOnClickListener {
                        // Confirming leads to cancelRefund, which sends the first record's
                        // cancelId.
                        MyDialogHelper.showIOSDialog(
                            context = this,
                            title = "",
                            content = "是否确定取消退款",
                            confirm = "确定取消",
                            cancel = "考虑一下",
                            cancelListener = { it, v ->
                                it.dismiss()
                            },
                            sureListener = { it, v ->
                                it.dismiss()
                                cancelRefund()
                            }
                        )
                    }
                    "待卖家处理"
                }
                9 -> {
                    tv1.text = "联系卖家"
                    tv2.text = "查看退款"
                    tv1.setOnClickListener {
                        if (!adapter.data.isNullOrEmpty()) {
                            callPhone(this, adapter.data!![0].sellerPhone)
                        }
                    }
                    tv2.setOnClickListener {
                        // Opens the refund detail screen with the whole order.
                        jumpRefundInfo(this, orderBean)
                    }
                    "退款已通过"
                }
                24 -> {
                    tv1.text = "联系卖家"
                    tv2.text = "查看退款"
                    // Both regular buttons are hidden in this state, leaving tv as the only
                    // visible action.
                    tv2.visibility = View.GONE
                    tv1.visibility = View.GONE
                    tv2.setOnClickListener {
                        jumpRefundInfo(this, orderBean)
                    }
                    tv.visibility = View.VISIBLE
                    tv.text = "联系客服"
                    tv.setOnClickListener {
                        MyDialogHelper.showIOSDialog(
                            context = this,
                            title = "联系客服",
                            content = "13800000000",
                            confirm = "联系",
                            cancel = "取消",
                            cancelListener = { it, v ->
                                it.dismiss()
                            },
                            sureListener = { it, v ->
                                it.dismiss()
                                callPhone(this, "13800000000")
                            }
                        )
                    }
                    "退货中"
                }
                13 -> {
                    // Hides the whole bottom bar, so this state gets no button handlers.
                    ll_bottom.visibility = View.GONE
                    "退款已取消"
                }
                14 -> {
                    tv1.text = "联系卖家"
                    tv2.text = "申请售后"
                    tv1.setOnClickListener {
                        if (!adapter.data.isNullOrEmpty()) {
                            callPhone(this, adapter.data!![0].sellerPhone)
                        }
                    }
                    tv2.setOnClickListener {
                        // Opens the after-sales screen with the order, so a new request can follow
                        // a rejected refund.
                        jumpAfterSales(this, orderBean)
                    }
                    "退款已拒绝"
                }
                // States 16 and 17 share one branch and the same label.
                16  ,17 -> {
                    tv1.text = "联系卖家"
                    tv2.text = "申请售后"
                    tv.visibility = View.VISIBLE
                    tv.text = "联系客服"
                    tv.setOnClickListener {
                        MyDialogHelper.showIOSDialog(
                            context = this,
                            title = "联系客服",
                            content = "13800000000",
                            confirm = "联系",
                            cancel = "取消",
                            cancelListener = { it, v ->
                                it.dismiss()
                            },
                            sureListener = { it, v ->
                                it.dismiss()
                                callPhone(this, "13800000000")
                            }
                        )
                    }
                    tv1.setOnClickListener {
                        if (!adapter.data.isNullOrEmpty()) {
                            callPhone(this, adapter.data!![0].sellerPhone)
                        }
                    }
                    tv2.setOnClickListener {
                        jumpAfterSales(this, orderBean)
                    }
                    "售后已拒绝"
                }
                15 -> {
                    tv1.text = "联系卖家"
                    tv2.text = "取消售后"
                    tv1.setOnClickListener {
                        if (!adapter.data.isNullOrEmpty()) {
                            callPhone(this, adapter.data!![0].sellerPhone)
                        }
                    }
                    tv2.setOnClickListener {
                        // Same dialog text as state 8, but confirming calls cancelSale instead of
                        // cancelRefund.
                        MyDialogHelper.showIOSDialog(
                            context = this,
                            title = "",
                            content = "是否确定取消退款",
                            confirm = "确定取消",
                            cancel = "考虑一下",
                            cancelListener = { it, v ->
                                it.dismiss()
                            },
                            sureListener = { it, v ->
                                it.dismiss()
                                cancelSale()
                            }
                        )
                    }
                    "待卖家处理"
                }
                // Same buttons and label as the 16 and 17 branch, kept as its own branch.
                21 -> {
                    tv1.text = "联系卖家"
                    tv2.text = "申请售后"
                    tv.visibility = View.VISIBLE
                    tv.text = "联系客服"
                    tv.setOnClickListener {
                        MyDialogHelper.showIOSDialog(
                            context = this,
                            title = "联系客服",
                            content = "13800000000",
                            confirm = "联系",
                            cancel = "取消",
                            cancelListener = { it, v ->
                                it.dismiss()
                            },
                            sureListener = { it, v ->
                                it.dismiss()
                                callPhone(this, "13800000000")
                            }
                        )
                    }
                    tv1.setOnClickListener {
                        if (!adapter.data.isNullOrEmpty()) {
                            callPhone(this, adapter.data!![0].sellerPhone)
                        }
                    }
                    tv2.setOnClickListener {
                        jumpAfterSales(this, orderBean)
                    }
                    "售后已拒绝"
                }
                // States 25 and 26, like 4, 18 and 22 below, offer seller contact, the contact
                // dialog and the refund detail screen, with one shared label.
                25,26 -> {
                    tv1.text = "联系卖家"
                    tv2.text = "查看退款"
                    tv.visibility = View.VISIBLE
                    tv.text = "联系客服"
                    tv.setOnClickListener {
                        MyDialogHelper.showIOSDialog(
                            context = this,
                            title = "联系客服",
                            content = "13800000000",
                            confirm = "联系",
                            cancel = "取消",
                            cancelListener = { it, v ->
                                it.dismiss()
                            },
                            sureListener = { it, v ->
                                it.dismiss()
                                callPhone(this, "13800000000")
                            }
                        )
                    }
                    tv1.setOnClickListener {
                        if (!adapter.data.isNullOrEmpty()) {
                            callPhone(this, adapter.data!![0].sellerPhone)
                        }
                    }
                    tv2.setOnClickListener {
                        jumpRefundInfo(this, orderBean)
                    }
                    "售后完成"
                }
                4, 18 -> {
                    tv1.text = "联系卖家"
                    tv2.text = "查看退款"
                    tv.visibility = View.VISIBLE
                    tv.text = "联系客服"
                    tv.setOnClickListener {
                        MyDialogHelper.showIOSDialog(
                            context = this,
                            title = "联系客服",
                            content = "13800000000",
                            confirm = "联系",
                            cancel = "取消",
                            cancelListener = { it, v ->
                                it.dismiss()
                            },
                            sureListener = { it, v ->
                                it.dismiss()
                                callPhone(this, "13800000000")
                            }
                        )
                    }
                    tv1.setOnClickListener {
                        if (!adapter.data.isNullOrEmpty()) {
                            callPhone(this, adapter.data!![0].sellerPhone)
                        }
                    }
                    tv2.setOnClickListener {
                        jumpRefundInfo(this, orderBean)
                    }
                    "售后完成"
                }
                22 -> {
                    tv1.text = "联系卖家"
                    tv2.text = "查看退款"
                    tv.visibility = View.VISIBLE
                    tv.text = "联系客服"
                    tv.setOnClickListener {
                        MyDialogHelper.showIOSDialog(
                            context = this,
                            title = "联系客服",
                            content = "13800000000",
                            confirm = "联系",
                            cancel = "取消",
                            cancelListener = { it, v ->
                                it.dismiss()
                            },
                            sureListener = { it, v ->
                                it.dismiss()
                                callPhone(this, "13800000000")
                            }
                        )
                    }
                    tv1.setOnClickListener {
                        if (!adapter.data.isNullOrEmpty()) {
                            callPhone(this, adapter.data!![0].sellerPhone)
                        }
                    }
                    tv2.setOnClickListener {
                        jumpRefundInfo(this, orderBean)
                    }
                    "售后完成"
                }
                // The only branch whose buttons act on the record itself: tv1 calls notSendBack,
                // and tv2 opens the return-shipping screen.
                27 -> {
                    tv1.text = "无法寄回物品"
                    tv2.text = "发货填写单号"
                    tv1.setOnClickListener {
                       notSendBack()
                    }
                    tv2.setOnClickListener {
                        // Does nothing while no record is loaded. Otherwise it copies the first
                        // record's cancelId onto the order, so the order handed over carries that
                        // id.
                        if (adapter.data.isNullOrEmpty()) return@setOnClickListener
                        orderBean.cancelId = adapter.data!![0].cancelId
                        // onActivityResult below reacts only to requestCode 1, the same value
                        // passed here.
                        jumpTuihhuoWuliu(this,orderBean,1)
                    }
                    tv.visibility = View.VISIBLE
                    tv.text = "联系客服"
                    tv.setOnClickListener {
                        MyDialogHelper.showIOSDialog(
                            context = this,
                            title = "联系客服",
                            content = "13800000000",
                            confirm = "联系",
                            cancel = "取消",
                            cancelListener = { it, v ->
                                it.dismiss()
                            },
                            sureListener = { it, v ->
                                it.dismiss()
                                callPhone(this, "13800000000")
                            }
                        )
                    }
                    "售后中"
                }
                else -> {
                    // A state not listed above shows no actions, and the header gets an empty
                    // label.
                    ll_bottom.visibility = View.GONE
                    ""
                }
            }
        // The label chosen by the when expression goes into the header inflated in initView.
        headerView.findViewById<TextView>(R.id.tv_state).text = state
        headerView.findViewById<TextView>(R.id.tv_order_number).text = "订单编号：${orderBean?.orderId}"
    }


    // Tells the server the item will not be sent back, for the first record's cancelId. It returns
    // at once if no record is loaded. The server message is toasted in every case, but the event
    // is posted and the screen closed only on statusCode 1.
    private fun notSendBack() {
        if (adapter.data.isNullOrEmpty()) return
        request({
            val userBean = UserHelper.getAuthUser()
            // User id and token are read inside the request block, so they reflect the login at
            // the time of the call.
            val bean = httpApi.noSendBack(userBean.userId, userBean.token, adapter.data!![0].cancelId)
            showToast(bean.msg)
            if (bean.statusCode == 1) {
                LiveEventBus.get("order_changed", Boolean::class.javaObjectType).post(true)
                finish()
            }
        })
    }

    // Cancels the after-sales request of the first record. The record is captured before request
    // starts, so the cancelId sent is the one present at tap time.
    fun cancelSale() {
        if (adapter.data.isNullOrEmpty()) return
        val bean = adapter.data!![0]
        request({
            val userBean = UserHelper.getAuthUser()
            val result = httpApi.cancelSale(userBean.userId, userBean.token, bean.cancelId)
            showToast(result.msg)
            if (result.statusCode == 1) {
                // Posts true on "order_changed" before finish, so listeners on that channel hear
                // of the change even though this screen closes.
                LiveEventBus.get("order_changed", Boolean::class.javaObjectType).post(true)
                finish()
            }
        })
    }

    // Same flow as cancelSale, but it calls cancelRefund. It is reached from the state 8 dialog,
    // while cancelSale serves state 15.
    fun cancelRefund() {
        if (adapter.data.isNullOrEmpty()) return
        val bean = adapter.data!![0]
        request({
            val userBean = UserHelper.getAuthUser()
            val result = httpApi.cancelRefund(userBean.userId, userBean.token, bean.cancelId)
            showToast(result.msg)
            if (result.statusCode == 1) {
                LiveEventBus.get("order_changed", Boolean::class.javaObjectType).post(true)
                finish()
            }
        })
    }

    // Single loading entry, shared by initView and loginChange.
    private fun initData() {
        loadSales()
    }

    // Refetches after a login change, which sends the new user id and token. initInfo then
    // attaches all button handlers again.
    override fun loginChange() {
        initData()
    }

    private fun loadSales() {
        // The fetch runs through request with an empty second block.
        request(
            {
                val userBean = UserHelper.getAuthUser()
                // The request type follows the state: 8 or 9 ask with type 2, and any other state
                // asks with type 3. For example, state 27 sends 3.
                val type = if (orderBean.state == 8 || orderBean.state == 9) {
                    2
                } else {
                    3
                }
                val bean = httpApi.refundSaleDetail(userBean.userId, userBean.token, orderBean.orderId, type)
                val data = bean.apiData()
                // Header and buttons are set from orderBean before the list is filled. Handlers
                // read adapter.data only when tapped, so the order of these two calls holds.
                initInfo(data[0])
                adapter.setList(data)
            },
            {}
        )
    }


    // Layout whose views the synthetic imports refer to, such as toolbar, recyclerView and
    // ll_bottom.
    override fun getLayoutId(): Int {
        return R.layout.activity_sales_info
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 1 with RESULT_OK is passed on as RESULT_OK to this screen's
        // caller, and the screen closes. Any other result leaves the screen open.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
