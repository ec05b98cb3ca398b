/*
 * Shows the cart as a list of shops, each holding goods rows, and keeps selection and delete marks
 * on the beans themselves. loadCart fetches every page, attaches each line's norm and derives each
 * shop's flags. Each tap changes goods flags; syncShop then recomputes the shop, and refreshBottom
 * recomputes the select-all icon, the total and the count. Quantities are saved per shop with
 * state 2, and deletions use state 3 followed by a reload. Checkout passes copies of the selected
 * shops to ConfirmOrderActivity, and on RESULT_OK the ordered lines are deleted from the cart.
 */
package com.meldarel.youxuan.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.GoodsCartAdapter
import com.meldarel.youxuan.adapter.ShoppingCartAdapter
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.AddShoppingCart
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.bean.ProductsBean
import com.meldarel.youxuan.dialog.MyDialogHelper
import com.meldarel.youxuan.utils.GsonUtil
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.jumpConfirmOrder
import com.meldarel.youxuan.utils.showDark
import com.meldarel.youxuan.utils.showToast
import kotlinx.android.synthetic.main.activity_shopping_cart.*
import java.math.BigDecimal

/**
 * 购物车: the cart lines grouped by seller (selBeforehand), selection, quantity and delete
 * (beforehand with state 2 = set quantity, 3 = delete), and checkout to ConfirmOrderActivity.
 */
class ShoppingCartActivity : BaseActivity() {

    private val CONFIRM_ORDER_CODE = 1 // jumpConfirmOrder's fixed request code

    // beforehand states: 1 add (GoodsInfoActivity), 2 set the line's quantity, 3 remove the line.
    private val STATE_SET_QUANTITY = 2
    private val STATE_DELETE = 3

    lateinit var adapter: ShoppingCartAdapter
    /**
     * While true, taps set isDelete instead of isSelect, and bt_settle deletes instead of checking
     * out.
     */
    var isDeleteMode = false

    override fun getLayoutId(): Int = R.layout.activity_shopping_cart

    override fun initView(savedInstanceState: Bundle?) {
        showDark()
        toolbar.setNavigationOnClickListener { finish() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = ShoppingCartAdapter()
        recyclerView.adapter = adapter

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener { loadCart() }

        // A tap on a shop row selects (or marks for deletion) all of its goods.
        adapter.setOnItemClickListener { _, _, position ->
            val shop = adapter.data[position]
            val goods = selectableGoods(shop)
            // Example: for a shop with goods in states 1, 2 and 1, selecting sets only the two
            // state-1 lines, while delete mode marks all three; mark is the opposite of the shop's
            // current flag, so a full shop clears.
            if (isDeleteMode) {
                val mark = !shop.isDelete
                shop.productsSimpleList.forEach { it.isDelete = mark }
            } else {
                val mark = !shop.isSelect
                goods.forEach { it.isSelect = mark }
            }
            syncShop(shop)
            adapter.notifyItemChanged(position)
            refreshBottom()
        }
        // The shop's "删除" (outer adapter) and the goods rows' select/+/- (inner adapter, already
        // applied by ShoppingCartAdapter; position is the shop's).
        adapter.setOnItemChildClickListener { ad, view, position ->
            if (position < 0 || position >= adapter.data.size) return@setOnItemChildClickListener
            val shop = adapter.data[position]
            // The outer adapter reports only the shop's delete button, and any other click from it
            // is ignored. Inner-adapter clicks fall through: only + and - are saved, but every
            // inner click resyncs the shop and the totals.
            if (ad is ShoppingCartAdapter) {
                if (view.id == R.id.tv_delete) {
                    confirmDelete(shop.productsSimpleList, "确定删除该店铺的全部商品吗？")
                }
                return@setOnItemChildClickListener
            }
            when (view.id) {
                R.id.iv_add, R.id.iv_subtract -> updateQuantity(shop)
            }
            syncShop(shop)
            adapter.notifyItemChanged(position)
            refreshBottom()
        }

        tv_manage.setOnClickListener {
            isDeleteMode = !isDeleteMode
            tv_manage.text = if (isDeleteMode) "完成" else "管理"
            bt_settle.text = if (isDeleteMode) "删除" else "结算"
            tv_total_price.visibility = if (isDeleteMode) View.INVISIBLE else View.VISIBLE
            // Switching mode clears every delete mark but keeps selections, so a later checkout
            // still sees the earlier picks.
            adapter.data.forEach { shop ->
                shop.isDelete = false
                shop.productsSimpleList.forEach { it.isDelete = false }
            }
            adapter.setMode(isDeleteMode)
            refreshBottom()
        }
        ll_all_select.setOnClickListener {
            // Example: with one shop not selected, isAllSelected is false, so the tap marks
            // everything; a second tap clears everything.
            val mark = !isAllSelected()
            adapter.data.forEach { shop ->
                if (isDeleteMode) {
                    shop.productsSimpleList.forEach { it.isDelete = mark }
                } else {
                    selectableGoods(shop).forEach { it.isSelect = mark }
                }
                syncShop(shop)
            }
            adapter.notifyDataSetChanged()
            refreshBottom()
        }
        bt_settle.setOnClickListener {
            if (isDeleteMode) {
                val goods = adapter.data.flatMap { shop -> shop.productsSimpleList.filter { it.isDelete } }
                if (goods.isEmpty()) {
                    showToast("请选择要删除的商品")
                    return@setOnClickListener
                }
                confirmDelete(goods, "确定删除选中的商品吗？")
            } else {
                settle()
            }
        }

        loadCart()
    }

    /**
     * Loads every cart page (10 lines a page; a shorter page is the last; at most 20 pages).
     */
    private fun loadCart() {
        swipeRefreshLayout.isRefreshing = true
        request({
            val user = UserHelper.getAuthUser()
            val list = arrayListOf<ProductsBean>()
            var page = 1
            while (true) {
                // Example: 23 lines arrive as pages of 10, 10 and 3, and the short third page ends
                // the loop; a cart of exactly 20 lines asks for a third page, which comes back
                // empty.
                val result = httpApi.selBeforehand(page, user.userId, user.token)
                // statusCode 0 is an empty page, not an error.
                if (result.statusCode != 1 || result.data.isNullOrEmpty()) break
                list.addAll(result.data)
                if (result.data.size < 10 || page >= 20) break
                page++
            }
            swipeRefreshLayout.isRefreshing = false
            list.forEach {
                // Attaches each line's chosen norm (with its discount price) now, as the rows do
                // when bound, so totals and checkout also see shops not yet on screen.
                GoodsCartAdapter(false).setList(it.productsSimpleList)
                syncShop(it)
            }
            // setList swaps in the freshly loaded beans, so marks held on the previous beans do
            // not carry over.
            adapter.setList(list)
            tv_empty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            refreshBottom()
        }, {
            // On failure the earlier list stays on screen; the empty text appears only if nothing
            // was loaded before.
            swipeRefreshLayout.isRefreshing = false
            tv_empty.visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
        })
    }

    // Goods that can be bought: off-shelf goods (state 2) can't be selected.
    private fun selectableGoods(shop: ProductsBean) = shop.productsSimpleList.filter { it.state != 2 }

    // The shop's own icon follows its goods.
    private fun syncShop(shop: ProductsBean) {
        val goods = selectableGoods(shop)
        // Example: goods in states 2 and 1, with the state-1 line selected, make the shop selected
        // because off-shelf lines are skipped; a shop with only off-shelf goods is never selected
        // but can be fully marked for deletion.
        shop.isSelect = goods.isNotEmpty() && goods.all { it.isSelect }
        shop.isDelete = shop.productsSimpleList.isNotEmpty() && shop.productsSimpleList.all { it.isDelete }
    }

    private fun isAllSelected(): Boolean {
        if (adapter.data.isEmpty()) return false
        return if (isDeleteMode) adapter.data.all { it.isDelete } else adapter.data.all { it.isSelect }
    }

    private fun refreshBottom() {
        iv_all_select.setImageResource(if (isAllSelected()) R.mipmap.ic_select else R.mipmap.ic_unselect)
        var total = BigDecimal.ZERO
        var count = 0
        adapter.data.forEach { shop ->
            selectableGoods(shop).filter { it.isSelect }.forEach { goods ->
                val norm = goods.productsNorm ?: return@forEach
                // Example: price 12.5 with buyNum 3 adds 37.5, which shows as 37.50 after half-up
                // rounding to two places.
                total = total.add(BigDecimal(norm.price).multiply(BigDecimal(norm.buyNum)))
                count++
            }
        }
        tv_total_price.text = "合计：￥${total.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}"
        if (!isDeleteMode) {
            // In delete mode the button keeps its 删除 label, so the count appears only when
            // checking out.
            bt_settle.text = if (count > 0) "结算($count)" else "结算"
        }
    }

    private fun cartLines(goods: List<GoodsInfoBean>) = GsonUtil.gsonString(goods.map {
        // Uses the chosen norm's id and buyNum, falling back to the bean's own normsId and
        // quantity when no norm is attached; the list is serialized to JSON.
        AddShoppingCart(it.productsId, it.productsNorm?.normsId ?: it.normsId, it.productsNorm?.buyNum ?: it.quantity)
    })

    // Saves the shop's current quantities; the changed line is among them.
    private fun updateQuantity(shop: ProductsBean) {
        val products = cartLines(shop.productsSimpleList)
        request({
            val user = UserHelper.getAuthUser()
            val result = httpApi.beforehand(user.userId, user.token, products, STATE_SET_QUANTITY)
            // A failed save only shows the message; the screen keeps the quantity it already
            // shows.
            if (result.statusCode != 1) showToast(result.msg)
        })
    }

    private fun confirmDelete(goods: List<GoodsInfoBean>, message: String) {
        MyDialogHelper.showIOSDialog(this, "提示", message, "确定", "取消",
            DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() },
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                deleteLines(goods, true)
            })
    }

    private fun deleteLines(goods: List<GoodsInfoBean>, toast: Boolean) {
        if (goods.isEmpty()) return
        val products = cartLines(goods)
        request({
            val user = UserHelper.getAuthUser()
            val result = httpApi.beforehand(user.userId, user.token, products, STATE_DELETE)
            if (toast) showToast(result.msg)
            // The cart reloads after every delete response, success or not, so the list follows
            // the server.
            loadCart()
        })
    }

    private fun settle() {
        val list = arrayListOf<ProductsBean>()
        // Off-shelf goods and lines without a norm never reach checkout, and each shop is copied
        // with only its chosen lines, so the cart's own beans keep all their goods.
        adapter.data.forEach { shop ->
            val goods = selectableGoods(shop).filter { it.isSelect && it.productsNorm != null }
            if (goods.isNotEmpty()) {
                list.add(shop.copy(productsSimpleList = ArrayList(goods)))
            }
        }
        if (list.isEmpty()) {
            showToast("请选择商品")
            return
        }
        jumpConfirmOrder(this, list)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CONFIRM_ORDER_CODE && resultCode == Activity.RESULT_OK) {
            // The ordered lines leave the cart.
            val ordered = data?.getSerializableExtra(MSG) as ArrayList<ProductsBean>?
            val goods = ordered?.flatMap { it.productsSimpleList } ?: emptyList()
            // If the result carries no lines the cart is just reloaded; otherwise the ordered
            // lines are deleted without a toast, and deleteLines reloads.
            if (goods.isEmpty()) loadCart() else deleteLines(goods, false)
        }
    }
}
