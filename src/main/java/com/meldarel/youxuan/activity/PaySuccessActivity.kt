/*
 * Shows a payment-success screen for the orders passed in the intent. initView reads the order
 * list, sets up a two-column product grid and wires its buttons, then calls initData. initData
 * sums goodsPrice times quantity over every order and shows the first order's body and
 * secondaryId. It then calls loadData, which fills the grid from selProducts. Tapping a product
 * opens its details. The two buttons jump to the main screen or the order list.
 */
package com.meldarel.youxuan.activity

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.GoodsAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.add
import com.meldarel.youxuan.utils.dip2px
import com.meldarel.youxuan.utils.jumpGoodsInfo
import com.meldarel.youxuan.utils.jumpMain
import com.meldarel.youxuan.utils.jumpOrderList
import com.meldarel.youxuan.utils.multiply
import com.meldarel.youxuan.widget.GridItemDecoration
import kotlinx.android.synthetic.main.activity_pay_success.*
import java.math.BigDecimal

class PaySuccessActivity : BaseActivity() {
    lateinit var adapter: GoodsAdapter

    /**
     * 订单
     */
    lateinit var orderBeanList: ArrayList<OrderBean>

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_success
    }

    override fun initView(savedInstanceState: Bundle?) {

        // The unchecked cast throws if the extra is missing or is not an ArrayList of OrderBean.
        orderBeanList = intent.getSerializableExtra(MSG) as ArrayList<OrderBean>

        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .autoStatusBarDarkModeEnable(true, 0.2f)
                .init()

        recyclerView.layoutManager = GridLayoutManager(this, 2)
        // The 2 given to the decoration matches the layout manager's span count. The 12dp spacing
        // is converted to pixels first.
        recyclerView.addItemDecoration(
                GridItemDecoration(
                        2,
                        dip2px(12f).toInt(), true
                )
        )

        adapter = GoodsAdapter()
        // The lambda's adapter parameter shadows the field, and each item is cast to GoodsBean.
        adapter.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.data[position] as GoodsBean
            jumpGoodsInfo(this, bean.productsId)
        }
        recyclerView.adapter = adapter

        // This runs after recyclerView.adapter is set, so the list loaded by loadData has an
        // adapter to land in.
        initData()

        tv_back_home.setOnClickListener {
            jumpMain(this)
        }

        tv_look_order.setOnClickListener {
            jumpOrderList(this,6)
        }
    }

    private fun initData() {
        // The total starts as null so that the first order's product seeds it instead of a zero
        // value. Later orders are combined with add.
        var totalPrice: BigDecimal? = null
        orderBeanList.forEach {
            val price = multiply(it.goodsPrice, it.quantity)
            totalPrice = if (totalPrice == null) {
                price
            } else {
                add(totalPrice!!, price)
            }
        }

        // An empty order list leaves totalPrice null, and indexing element 0 then throws
        // IndexOutOfBoundsException.
        val first = orderBeanList[0]
        tv_price.text = totalPrice.toString()
        String.format(getString(R.string.order_number_), first.orderId)

        tv_goods_name.text = first.body
        tv_order_number.text = first.secondaryId

        loadData()
    }

    private fun loadData() {
        request({
            val response =
                httpApi.selProducts(1, null, null, null, null, null, null)
            // When apiData() returns null, the grid is left unchanged.
            response.apiData()?.let { list ->
                adapter.setList(list)
            }
        }, {
        })
    }
}
