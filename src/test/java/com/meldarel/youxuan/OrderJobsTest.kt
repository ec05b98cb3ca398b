/*
 * Drives the buying side end to end on Robolectric against the test server: spec sheet and cart,
 * placing and paying orders, the buyer's and seller's order lists, search, detail, logistics,
 * cancel, delete, receipt and reminders. Setup goes straight through HttpApi (order, paid, other)
 * and the server store's test hooks, while the step being tested is always taken through the
 * screens. Screen hops use nextParcelled, which checks the start queued on an activity and then
 * launches it with the copy of the intent captured when it was sent, so extras are what survived
 * parceling. Lists are read through row, which lays the whole window out at 1080 by 1920 so that
 * RecyclerViews create their rows.
 */
package com.meldarel.youxuan

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.test.runner.intent.IntentCallback
import androidx.test.runner.intent.IntentMonitorRegistry
import com.alipay.sdk.app.PayTask
import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.meldarel.youxuan.activity.CashierDeskActivity
import com.meldarel.youxuan.activity.ConfirmDeliveryActivity
import com.meldarel.youxuan.activity.ConfirmOrderActivity
import com.meldarel.youxuan.activity.GoodsInfoActivity
import com.meldarel.youxuan.activity.KuaidiActivity
import com.meldarel.youxuan.activity.OrderInfoActivity
import com.meldarel.youxuan.activity.OrderListActivity
import com.meldarel.youxuan.activity.OrderSearchActivity
import com.meldarel.youxuan.activity.PaySuccessActivity
import com.meldarel.youxuan.activity.SellerOrderInfoActivity
import com.meldarel.youxuan.activity.ShoppingCartActivity
import com.meldarel.youxuan.adapter.ShoppingCartAdapter
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.fragment.BuyerOrderFragment
import com.meldarel.youxuan.fragment.OrderFragment
import com.meldarel.youxuan.fragment.OrderSearchFragment
import com.meldarel.youxuan.fragment.SellerOrderFragment
import com.meldarel.youxuan.fragment.SellerOrderItemFragment
import com.meldarel.youxuan.fragment.SellerOrderSeachFragment
import com.meldarel.youxuan.model.api.HttpApi
import com.meldarel.youxuan.model.api.RetrofitClient
import com.meldarel.youxuan.utils.MSG
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs J16–J27: cart, order, pay and the buyer's orders, each from the screen the user opens. */
class OrderJobsTest : AppTest() {

    private val buyer = "13800000003" // 小李, default address 1 (浙江省杭州市西湖区文三路100号)
    private val seller = "13800000002" // 果园老张: goods 3 (norms 301 free freight, 302 freight to agree), 4 (norm 401, 49.90), 5 (batch 500)

    /**
     * Runs one suspend API call to completion on the test thread; the block's receiver is the
     * HttpApi, so callers write api { login(...) }.
     */
    private fun <T> api(block: suspend HttpApi.() -> T): T = runBlocking { RetrofitClient.retrofit.block() }

    /** Another account's token, without changing who is signed in to the app. */
    private fun other(phone: String): UserBean = api { login("phone", phone, password = "abc12345").apiData() }

    /** Setup: an unpaid order placed with the server's order call, as ConfirmOrderActivity sends it. */
    private fun order(me: UserBean, goodsId: Int = 4, normsId: Int = 401, quantity: Int = 1, addrId: Int = 1): OrderBean = api {
        // Builds the single goods line as the JSON array the order call takes and keeps the first
        // order of the answer, the only one for a single line.
        getOrders(me.userId, me.token, addrId, """[{"goodsId":$goodsId,"normsId":$normsId,"quantity":$quantity,"message":""}]""").apiData()[0]
    }

    /** Setup: paid (the test hook) and, with a waybill, shipped by the seller. */
    private fun paid(me: UserBean, company: String? = null, waybill: String = "SF" + System.nanoTime(), quantity: Int = 1): OrderBean {
        val o = order(me, quantity = quantity)
        // The hook must report one order changed, so a setup that changed nothing fails here and
        // not in a later step.
        assertEquals(1, server.store().markPaid(o.orderId, "AliPay"))
        // The seller ships through other, so the account signed in to the app is left unchanged.
        if (company != null) other(seller).let { s -> api { deliver(s.userId, s.token, o.orderId, company, waybill).apiData() } }
        return o
    }

    private fun detail(me: UserBean, orderId: String) = api { selOrderDetail(me.userId, me.token, orderId).apiData() }
    /**
     * Looks on page 1 with 6 per page for the order id; orEmpty turns a null answer into an empty
     * list, which is how a deleted order reads.
     */
    private fun listed(me: UserBean, orderId: String) = api { selOrder(me.userId, me.token, 1, 6, keyword = orderId).data.orEmpty() }
    /**
     * Flattens the cart's seller groups into their product lines.
     */
    private fun cart(me: UserBean) = api { selBeforehand(1, me.userId, me.token).data.orEmpty() }.flatMap { it.productsSimpleList }

    /**
     * Intent for a screen with its input in MSG; the input must be Serializable, such as an order
     * or a list of them.
     */
    private fun intent(cls: Class<*>, extra: java.io.Serializable) = Intent(app, cls).putExtra(MSG, extra)
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
    /**
     * Runs pending main-thread work first so a dialog posted by a tap exists, then lays its window
     * out so lists inside it have rows.
     */
    private fun dialog(): Dialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog().also { layout(it.window!!.decorView) }
    }
    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Lays the window out as a frame would, so lists create their rows. */
    private fun layout(v: View) {
        // Pending main-thread work runs first so views added by it are measured too.
        shadowOf(Looper.getMainLooper()).idle()
        // Measures the whole root at exactly 1080 by 1920 and lays it out as a frame would;
        // RecyclerView creates and binds rows only during layout.
        v.rootView.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY))
        v.rootView.layout(0, 0, 1080, 1920)
    }

    private fun row(rv: RecyclerView, position: Int): View {
        // Scrolls first so a row beyond the screen gets bound, then lays out; a row still unbound
        // fails with its position.
        rv.scrollToPosition(position)
        layout(rv)
        return rv.findViewHolderForAdapterPosition(position)?.itemView ?: error("row $position not shown")
    }

    /** Every started intent, written to a parcel and read back at the moment it is sent, as a phone does. */
    private val sent = mutableListOf<Intent>()
    /**
     * Parceling copies every extra, so the kept intent holds the values as they were when sent;
     * later changes the sender makes to those objects do not reach the copy.
     */
    private val onSent = IntentCallback { i ->
        val p = Parcel.obtain()
        i.writeToParcel(p, 0)
        p.setDataPosition(0)
        sent.add(Intent.CREATOR.createFromParcel(p))
        // The copy is already made, so the parcel goes back to the pool.
        p.recycle()
    }

    /**
     * Added before each test and removed after, so no callback outlives its test and adds intents
     * to another test's list.
     */
    @Before
    fun watchIntents() = IntentMonitorRegistry.getInstance().addIntentCallback(onSent)

    @After
    fun unwatchIntents() = IntentMonitorRegistry.getInstance().removeIntentCallback(onSent)

    /** Like next(), with the extras as they were when the screen was started. */
    private fun <T : Activity> nextParcelled(from: Activity, cls: Class<T>): T {
        // Takes the next queued start from from and requires it to target cls, so a start to
        // another screen fails here.
        assertEquals(cls.name, shadowOf(from).nextStartedActivity?.component?.className)
        // Launches with the newest sent copy for that class: if the screen was started twice, the
        // second start's copy is used.
        return launch(cls, sent.last { it.component?.className == cls.name })
    }

    /** The spec sheet that the buy (or add-to-cart) button opens. */
    private fun specSheet(goods: GoodsInfoActivity, buy: Boolean): Dialog {
        // Buy and add-to-cart open the same sheet; the flag picks which button opens it.
        goods.findViewById<View>(if (buy) R.id.ll_buy else R.id.ll_add_goods).performClick()
        return dialog()
    }

    /**
     * Waits for goodsInfoBean because the sheet and its rows are built from the loaded goods.
     */
    private fun openGoods(id: Int): GoodsInfoActivity =
        launch(GoodsInfoActivity::class.java, Intent(app, GoodsInfoActivity::class.java).putExtra(MSG, id)).also { g ->
            waitFor("goods $id") { g.goodsInfoBean != null }
        }

    /**
     * Rows of the sheet's spec list, one per norm.
     */
    private fun sheetRow(sheet: Dialog, position: Int) = row(sheet.findViewById(R.id.rv_type), position)

    // ---------------------------------------------------------------- J16 add to cart

    @Test
    fun addToCartFromSpecSheet() {
        val me = loginAs(buyer)
        // Counts what the cart already holds for this norm, so the check holds whatever earlier
        // tests left there; sumOf covers both a merged line and separate lines.
        val before = cart(me).filter { it.productsId == 4 && it.normsId == 401 }.sumOf { it.quantity }
        val goods = openGoods(4)
        val sheet = specSheet(goods, buy = false)
        sheetRow(sheet, 0).findViewById<View>(R.id.iv_add).performClick()
        // One unit of the chosen norm totals its unit price.
        assertEquals("￥49.90", sheet.findViewById<TextView>(R.id.tvTotalPrice).text.toString())
        sheet.tap(R.id.btnBuyNow)
        waitFor("added") { toast() == "加入购物车成功" }
        // Adding from the sheet adds exactly one unit to that norm in the cart.
        assertEquals(before + 1, cart(me).filter { it.productsId == 4 && it.normsId == 401 }.sumOf { it.quantity })
    }

    @Test
    fun specSheetKeepsBatchAndRefusesNothingOrOwnGoods() {
        loginAs(buyer)
        // + jumps to the batch (500) and then counts on; − below the batch drops to 0
        val sheet = specSheet(openGoods(5), buy = true)
        // nothing chosen yet: the header shows the goods' price range
        assertEquals("￥2.50-3.80元", sheet.findViewById<TextView>(R.id.tv_price).text.toString())
        // Each step taps and then reads the count: 0 to 500, 500 to 501, 501 to 500, 500 to 0.
        val counts = listOf(R.id.iv_add, R.id.iv_add, R.id.iv_subtract, R.id.iv_subtract).map {
            sheetRow(sheet, 0).findViewById<View>(it).performClick()
            sheetRow(sheet, 0).findViewById<TextView>(R.id.tv_buy_num).text.toString()
        }
        assertEquals(listOf("500", "501", "500", "0"), counts)
        sheet.tap(R.id.btnBuyNow)
        // The toast is read without waiting, so the refusal is made on the tap itself.
        assertEquals(app.getString(R.string.please_select_buy_num), toast())

        // Signed in as the seller of goods 4, buying one's own goods is refused.
        loginAs(seller)
        val own = openGoods(4)
        val mine = specSheet(own, buy = true)
        sheetRow(mine, 0).findViewById<View>(R.id.iv_add).performClick()
        mine.tap(R.id.btnBuyNow)
        waitFor("refused") { toast() == "不能购买自己产品" }
        // No confirm screen is queued after the refusal.
        assertEquals(null, shadowOf(own).nextStartedActivity)
    }

    // ---------------------------------------------------------------- J17 cart

    @Test
    fun cartChangesQuantitySettlesAndDeletes() {
        val me = loginAs(buyer)
        api {
            // The second call leaves the line at 2: one tap on + is then expected to make it 3.
            beforehand(me.userId, me.token, """[{"commodityId":3,"normsId":301,"quantity":1}]""", 3)
            beforehand(me.userId, me.token, """[{"commodityId":3,"normsId":301,"quantity":2}]""")
        }
        val cart = launch(ShoppingCartActivity::class.java)
        val adapter = cart.findViewById<RecyclerView>(R.id.recyclerView).adapter as ShoppingCartAdapter
        // The adapter fills only after the cart has been loaded from the server.
        waitFor("cart") { adapter.data.isNotEmpty() }
        assertEquals("果园老张", adapter.data[0].nickName)
        // Cart rows nest one RecyclerView per seller; this is the first product line of the first
        // seller.
        fun line() = row(row(cart.findViewById(R.id.recyclerView), 0).findViewById(R.id.rv_shopping), 0)
        assertEquals("蒲城酥梨 新鲜现摘", line().findViewById<TextView>(R.id.tv_name).text.toString())

        line().findViewById<View>(R.id.iv_add).performClick()
        // Each + is saved to the server, so the cart is polled until it holds 3.
        waitFor("quantity saved") { cart(me).any { it.productsId == 3 && it.normsId == 301 && it.quantity == 3 } }
        line().findViewById<View>(R.id.iv_del).performClick() // the line's select icon
        // Selecting the line counts one line and totals its 3 units: 75.00 in all, which is 25.00
        // each.
        assertEquals("结算(1)", cart.text(R.id.bt_settle))
        assertEquals("合计：￥75.00", (cart.findViewById<View>(R.id.bt_settle).parent as View).findViewById<TextView>(R.id.tv_total_price).text.toString())
        cart.findViewById<View>(R.id.bt_settle).performClick()
        val confirm = nextParcelled(cart, ConfirmOrderActivity::class.java)
        // The confirm screen receives the selected line and shows the same total.
        assertEquals("￥75.00", confirm.text(R.id.tv_all_price))

        // In manage mode the settle button deletes the selected lines after a confirm dialog.
        cart.findViewById<View>(R.id.tv_manage).performClick()
        line().findViewById<View>(R.id.iv_del).performClick()
        cart.findViewById<View>(R.id.bt_settle).performClick()
        dialog().tap(R.id.tv_confirm)
        waitFor("deleted") { cart(me).none { it.productsId == 3 && it.normsId == 301 } }
    }

    // ---------------------------------------------------------------- J18 place an order

    @Test
    fun buyNowPlacesOrderAndOpensCashier() {
        val me = loginAs(buyer)
        val goods = openGoods(4)
        val sheet = specSheet(goods, buy = true)
        // Two taps from 0 give 2 units of the 49.90 norm.
        repeat(2) { sheetRow(sheet, 0).findViewById<View>(R.id.iv_add).performClick() }
        sheet.tap(R.id.btnBuyNow)
        // The confirm screen starts only after the server answers, so the test waits for a queued
        // start.
        waitFor("confirm screen") { shadowOf(goods).peekNextStartedActivity() != null }
        val confirm = nextParcelled(goods, ConfirmOrderActivity::class.java)
        waitFor("address") { confirm.text(R.id.tv_username) == "小李" }
        assertEquals("浙江省杭州市西湖区文三路100号", confirm.text(R.id.tv_address))
        // 2 × 49.90 = 99.80.
        assertEquals("￥99.80", confirm.text(R.id.tv_all_price))
        // The message is typed into the goods row's own field and must reach the order.
        val leave = row(confirm.findViewById(R.id.recyclerView), 0).findViewById<EditText>(R.id.et_leave)
        leave.requestFocus()
        leave.setText("请挑大串的")
        confirm.findViewById<View>(R.id.bt_submit).performClick()
        waitFor("cashier") { shadowOf(confirm).peekNextStartedActivity() != null }
        val cashier = nextParcelled(confirm, CashierDeskActivity::class.java)
        assertEquals("99.80", cashier.text(R.id.tv_price))
        val placed = detail(me, cashier.orderBeanList[0].orderId)
        // The server holds the placed order unpaid at state 0, with quantity 2, the price as text
        // and the message.
        assertEquals(listOf(0, 2, "99.80", "请挑大串的"), listOf(placed.state, placed.quantity, placed.price, placed.message))
        // Submitting closes the confirm screen once the cashier opens.
        assertTrue(confirm.isFinishing)
    }

    @Test
    fun orderWithoutAnAddressIsRefused() {
        // A new phone from the clock's low eight digits, padded with zeros, so each run registers
        // an account with no address.
        val phone = "139" + (System.nanoTime() % 100_000_000).toString().padStart(8, '0')
        api { code("register", phone, "") }
        // Registration uses the code the server stored for this phone under the register purpose.
        api { userRegister(phone, "abc12345", "新买家", server.store().smsCode(phone, "register")!!).apiData() }
        loginAs(phone)
        val goods = openGoods(4)
        val sheet = specSheet(goods, buy = true)
        sheetRow(sheet, 0).findViewById<View>(R.id.iv_add).performClick()
        sheet.tap(R.id.btnBuyNow)
        waitFor("confirm screen") { shadowOf(goods).peekNextStartedActivity() != null }
        val confirm = nextParcelled(goods, ConfirmOrderActivity::class.java)
        // With no address the add-address prompt shows instead of an address.
        waitFor("no address") { confirm.findViewById<View>(R.id.tv_add_address).visibility == View.VISIBLE }
        confirm.findViewById<View>(R.id.bt_submit).performClick()
        // Submit is refused with a toast and the screen stays open.
        assertEquals(app.getString(R.string.please_select_address), toast())
        assertFalse(confirm.isFinishing)
    }

    @Test
    fun orderWithFreightToAgreeOpensItsDetailInstead() {
        val me = loginAs(buyer)
        val goods = openGoods(3)
        val sheet = specSheet(goods, buy = true)
        sheetRow(sheet, 1).findViewById<View>(R.id.iv_add).performClick() // 整箱15斤: freight agreed later
        sheet.tap(R.id.btnBuyNow)
        waitFor("confirm screen") { shadowOf(goods).peekNextStartedActivity() != null }
        val confirm = nextParcelled(goods, ConfirmOrderActivity::class.java)
        waitFor("address") { confirm.text(R.id.tv_username) == "小李" }
        // The freight column of the goods row shows that the seller still has to set the freight.
        assertEquals("待卖家修改", row(confirm.findViewById(R.id.recyclerView), 0).findViewById<TextView>(R.id.tv_yunfei_type).text.toString())
        confirm.findViewById<View>(R.id.bt_submit).performClick()
        waitFor("detail") { shadowOf(confirm).peekNextStartedActivity() != null }
        // Such an order opens its detail instead of the cashier.
        val info = nextParcelled(confirm, OrderInfoActivity::class.java)
        val total = info.footerView.findViewById<TextView>(R.id.tv_all_price)
        waitFor("detail loaded") { total.text.isNotEmpty() }
        // The total shows the backlog text in place of a price, and the server holds the order at
        // state 11.
        assertEquals(app.getString(R.string.backlog), total.text.toString())
        assertEquals(11, detail(me, info.orderBean.orderId).state)
    }

    // ---------------------------------------------------------------- J19 pay

    @Test
    fun cashierPaysOnlyWhenThePaymentAnswersPaid() {
        val me = loginAs(buyer)
        val o = order(me, quantity = 2)
        // WeChat: the request goes out, no WeChat app answers here, the order stays unpaid
        val desk = launch(CashierDeskActivity::class.java, intent(CashierDeskActivity::class.java, arrayListOf(o)))
        assertEquals("99.80", desk.text(R.id.tv_price))
        assertTrue(desk.text(R.id.tv_order_number).contains(o.orderId))
        tap(desk.findViewById(R.id.bt_pay))
        // Pay is disabled while a request runs; the button coming back enabled marks the request's
        // end.
        waitFor("wechat request") { desk.findViewById<View>(R.id.bt_pay).isEnabled }
        assertFalse(desk.isFinishing)
        // Alipay's stand-in answers unpaid; while the server holds the request, pay cannot be tapped again
        tap(desk.findViewById(R.id.ll_alipay))
        // Holding the store's monitor keeps the pay request from finishing, so the disabled button
        // is caught while the request is pending; the check runs before the lock is released.
        synchronized(server.store()) {
            tap(desk.findViewById(R.id.bt_pay))
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(desk.findViewById<View>(R.id.bt_pay).isEnabled)
        }
        // With no preset result the payment does not answer paid: the screen closes with the
        // failure toast and the order stays at state 0.
        waitFor("alipay") { desk.isFinishing }
        assertEquals(app.getString(R.string.pay_failed), toast())
        assertEquals(0, detail(me, o.orderId).state)

        // paid: Alipay answers 9000 and the server is told (test hooks)
        val again = launch(CashierDeskActivity::class.java, intent(CashierDeskActivity::class.java, arrayListOf(o)))
        tap(again.findViewById(R.id.ll_alipay))
        // Preset before the tap so the next PayTask call answers 9000.
        PayTask.setNextResult("9000", "", "")
        tap(again.findViewById(R.id.bt_pay))
        waitFor("paid") { again.isFinishing }
        // The server is told of the payment through the test hook, by the secondary id the cashier
        // paid with, and exactly one order must change.
        assertEquals(1, server.store().markPaid(o.secondaryId, "AliPay"))
        assertEquals(app.getString(R.string.pay_success), toast())
        val done = nextParcelled(again, PaySuccessActivity::class.java)
        // The success screen shows the price, the goods name and the secondary id as the order
        // number.
        assertEquals(listOf("99.80", o.body, o.secondaryId), listOf(done.text(R.id.tv_price), done.text(R.id.tv_goods_name), done.text(R.id.tv_order_number)))
        waitFor("recommended goods") { done.adapter.data.isNotEmpty() }
        // The main order now reads as paid, with AliPay as the way.
        assertEquals(listOf(1, "AliPay"), detail(me, o.orderId).let { listOf(it.state, it.way) })
    }

    // ---------------------------------------------------------------- J20 order list

    private fun currentOrders(list: OrderListActivity): OrderFragment {
        // The tab on screen is the fragment at the ViewPager's current item in the buyer page's
        // fragmentList.
        val buyerPage = list.data[0] as BuyerOrderFragment
        return buyerPage.fragmentList[buyerPage.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem]
    }

    private fun openList(state: Int, orderId: String): Pair<OrderFragment, View> {
        // Opens the list on the tab for this state and lays the window out so the pager builds its
        // pages.
        val list = launch(OrderListActivity::class.java, Intent(app, OrderListActivity::class.java).putExtra(MSG, state))
        layout(list.window.decorView)
        val page = currentOrders(list)
        waitFor("order $orderId listed") { page.adapter.data.any { it.orderId == orderId } }
        val rv = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // indexOfFirst cannot be -1 here because the wait above already saw the order.
        return page to row(rv, page.adapter.data.indexOfFirst { it.orderId == orderId })
    }

    @Test
    fun unpaidTabShowsCancelAndPayButtons() {
        val me = loginAs(buyer)
        val o = order(me)
        val (page, row) = openList(0, o.orderId)
        // State 0 opens the unpaid tab, which also lists states 11 and 12.
        assertEquals(0, page.orderState)
        assertEquals(listOf("待付款", "取消订单", "去付款"), listOf(R.id.tv_state, R.id.tv1, R.id.tv2).map { row.findViewById<TextView>(it).text.toString() })
        assertEquals("￥49.90", row.findViewById<TextView>(R.id.tv_all_price).text.toString())
        assertTrue(page.adapter.data.all { it.state in listOf(0, 11, 12) })
        // The pay button opens the cashier for this order.
        row.findViewById<View>(R.id.tv2).performClick()
        val desk = next(page.requireActivity(), CashierDeskActivity::class.java)
        assertEquals(o.orderId, desk.orderBeanList[0].orderId)
    }

    @Test
    fun allTabPagesOnAndTabsSwitchTheState() {
        val me = loginAs(buyer)
        val shipped = paid(me, company = "顺丰速运")
        val list = launch(OrderListActivity::class.java, Intent(app, OrderListActivity::class.java).putExtra(MSG, 6))
        layout(list.window.decorView)
        val all = currentOrders(list)
        // The first page holds 10 orders.
        waitFor("first page") { all.adapter.data.size == 10 }
        all.requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoLoadMore()
        // The clock is moved on by 50 ms at each check so the load-more request and its update can
        // run.
        waitFor("second page") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); all.adapter.data.size > 10 }
        // Loading more must add only new orders: every id stays distinct.
        assertEquals(all.adapter.data.size, all.adapter.data.map { it.orderId }.distinct().size)

        val buyerPage = list.data[0] as BuyerOrderFragment
        // Tab 3 selects the page for state 4, which also shows 16 and 17.
        buyerPage.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(3)!!.select()
        layout(list.window.decorView)
        val receiving = currentOrders(list)
        assertEquals(4, receiving.orderState)
        waitFor("receiving tab") { receiving.adapter.data.any { it.orderId == shipped.orderId } }
        assertTrue(receiving.adapter.data.all { it.state in listOf(4, 16, 17) })
    }

    @Test
    fun orderPagesReloadOnAnOrderChangeAfterTheScreenIsRecreated() {
        val me = loginAs(seller)
        // setup() creates, starts and resumes the activity.
        val screen = Robolectric.buildActivity(OrderListActivity::class.java, Intent(app, OrderListActivity::class.java).putExtra(MSG, 0)).setup()
        settle()
        // Recreating destroys and rebuilds the activity; fragments are restored by the manager, so
        // they are looked up only afterwards.
        screen.recreate()
        settle()
        layout(screen.get().window.decorView)
        val pages = screen.get().supportFragmentManager.fragments
        // The restored buyer page's unpaid tab and the seller page's tab for state 6, found by
        // state among the child fragments.
        val bought = pages.filterIsInstance<BuyerOrderFragment>().single().childFragmentManager.fragments
            .filterIsInstance<OrderFragment>().single { it.orderState == 0 }
        val sold = pages.filterIsInstance<SellerOrderFragment>().single().childFragmentManager.fragments
            .filterIsInstance<SellerOrderItemFragment>().single { it.orderState == 6 }
        // mine is an order by this account as a buyer, theirs one by the buyer account for this
        // seller's goods, so one order belongs on each side.
        val mine = order(me, goodsId = 1, normsId = 101, addrId = 3)
        val theirs = order(other(buyer))
        // the pages on screen, the buyer's and the seller's, both reload
        LiveEventBus.get("order_changed", Boolean::class.javaObjectType).post(true)
        waitFor("the new orders listed") {
            bought.adapter.data.any { it.orderId == mine.orderId } && sold.adapter.data.any { it.orderId == theirs.orderId }
        }
    }

    // ---------------------------------------------------------------- J21 search

    @Test
    fun searchFindsOrdersByKeywordForBuyerAndSeller() {
        val me = loginAs(buyer)
        val o = paid(me)
        val search = launch(OrderSearchActivity::class.java, Intent(app, OrderSearchActivity::class.java).putExtra(MSG, 0))
        val found = search.supportFragmentManager.fragments.filterIsInstance<OrderSearchFragment>().single()
        search.findViewById<EditText>(R.id.et_search).setText("   ")
        search.findViewById<View>(R.id.tv_search).performClick()
        layout(search.window.decorView)
        // A blank keyword is not searched and leaves the results empty.
        assertTrue(found.adapter.data.isEmpty())
        search.findViewById<EditText>(R.id.et_search).setText(o.orderId)
        search.findViewById<View>(R.id.tv_search).performClick()
        // The exact order id finds only that order.
        waitFor("buyer result") { found.adapter.data.map { it.orderId } == listOf(o.orderId) }

        loginAs(seller)
        // MSG 1 opens the seller's search fragment instead of the buyer's.
        val sellerSearch = launch(OrderSearchActivity::class.java, Intent(app, OrderSearchActivity::class.java).putExtra(MSG, 1))
        val sold = sellerSearch.supportFragmentManager.fragments.filterIsInstance<SellerOrderSeachFragment>().single()
        sellerSearch.findViewById<EditText>(R.id.et_search).setText(o.orderId)
        sellerSearch.findViewById<View>(R.id.tv_search).performClick()
        waitFor("seller result") { sold.adapter.data.map { it.orderId } == listOf(o.orderId) }
        val row = row(sold.requireView().findViewById(R.id.recyclerView), 0)
        // A paid order not yet shipped offers the ship button on the seller's row, and it opens
        // ConfirmDeliveryActivity.
        assertEquals("去发货", row.findViewById<TextView>(R.id.tv1).text.toString())
        row.findViewById<View>(R.id.tv1).performClick()
        next(sellerSearch, ConfirmDeliveryActivity::class.java)
    }

    // ---------------------------------------------------------------- J22 detail, J27 logistics

    @Test
    fun detailShowsReceiptLogisticsPricesAndTimeline() {
        val me = loginAs(buyer)
        val o = paid(me, company = "顺丰速运", waybill = "SF77001", quantity = 2)
        val info = launch(OrderInfoActivity::class.java, intent(OrderInfoActivity::class.java, o))
        // The head's name is filled only once the detail has loaded.
        waitFor("detail") { info.headView.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
        val head = info.headView
        val foot = info.footerView
        fun TextView.s() = text.toString()
        assertEquals(listOf("小李", "13800000003", "浙江省杭州市西湖区文三路100号", "顺丰速运", "SF77001"),
            listOf(R.id.tv_name, R.id.tv_phone, R.id.tv_address, R.id.tv_wuliu, R.id.tv_bianhao).map { head.findViewById<TextView>(it).s() })
        // These goods carry no freight, so the total equals the goods price: 2 × 49.90 = 99.80.
        assertEquals(listOf("￥99.80", "￥0.00", "￥99.80", o.orderId),
            listOf(R.id.tv_price, R.id.tv_freight_price, R.id.tv_all_price, R.id.tv_order_id).map { foot.findViewById<TextView>(it).s() })
        layout(info.window.decorView)
        // the goods row: unit price and quantity
        val goods = row(info.findViewById(R.id.recyclerView), 1)
        assertEquals(listOf("¥49.90/盒", "x2盒"), listOf(R.id.tv_price, R.id.tv_num).map { goods.findViewById<TextView>(it).s() })
        val timeline = texts(foot.findViewById(R.id.ll_type))
        // The timeline is the message, so a failure shows what was there.
        assertTrue(timeline.toString(), timeline.containsAll(listOf("支付时间", "支付方式", "支付宝支付", "发货时间")))
        assertEquals(listOf("待收货", "确认收货", "查看物流"), listOf(R.id.tv_state, R.id.tv2, R.id.tv).map { info.text(it) })
        // Only the end of the hint is fixed; its start holds the remaining time.
        assertTrue(info.text(R.id.tv_hint_time).endsWith("后自动确认收货若未收到货品，请及时售后"))

        head.findViewById<View>(R.id.tv_see_wuliu).performClick()
        val track = next(info, KuaidiActivity::class.java)
        val rv = track.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("tracking") { (rv.adapter?.itemCount ?: 0) > 0 }
        // The newest scan comes first in the tracking list.
        assertEquals("已揽件", row(rv, 0).findViewById<TextView>(R.id.tv_state).text.toString())
    }

    @Test
    fun sellerDetailFillsReceiptLogisticsAndFooter() {
        val me = loginAs(buyer)
        val o = paid(me, company = "顺丰速运", waybill = "SF77002", quantity = 2)
        loginAs(seller)
        val info = launch(SellerOrderInfoActivity::class.java, intent(SellerOrderInfoActivity::class.java, o))
        waitFor("detail") { info.text(R.id.tv_name) == "小李" }
        // The seller's screen shows the receipt and waybill in its own views rather than in a head
        // view.
        assertEquals(listOf("顺丰速运", "SF77002"), listOf(R.id.tv_wuliu, R.id.tv_bianhao).map { info.text(it) })
        assertEquals("￥99.80", info.footerView.findViewById<TextView>(R.id.tv_all_price).text.toString())
        layout(info.window.decorView)
        val goods = row(info.findViewById(R.id.recyclerView), 1)
        assertEquals(listOf("¥49.90/盒", "x2盒"), listOf(R.id.tv_price, R.id.tv_num).map { goods.findViewById<TextView>(it).text.toString() })
        assertTrue(texts(info.footerView.findViewById(R.id.ll_type)).contains("发货时间"))
    }

    @Test
    fun trackingScrolledBackStillLabelsTheLatestInTransitScan() {
        val me = loginAs(buyer)
        val o = paid(me, company = "顺丰速运", waybill = "SF77003")
        // The 30 scans added to the one already held give 31 rows, so the wait expects exactly 31.
        repeat(30) { server.store().addTrack("SF77003", "快件在途 $it", "在途", "杭州市") }
        val track = launch(KuaidiActivity::class.java, intent(KuaidiActivity::class.java, detail(me, o.orderId)))
        val rv = track.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("tracking") { (rv.adapter?.itemCount ?: 0) == 31 }
        // Scrolling far down and back makes the list reuse rows; row 0 must still show its label
        // afterwards and row 1 must not.
        listOf(10, 20, 30).forEach { row(rv, it) }
        val latest = row(rv, 0).findViewById<TextView>(R.id.tv_state)
        // Only the newest in-transit scan shows a state label, and it reads the in-transit label
        // rather than the raw status.
        assertEquals("运输中" to true, latest.text.toString() to latest.isShown)
        assertFalse(row(rv, 1).findViewById<View>(R.id.tv_state).isShown)
    }

    @Test
    fun logisticsOfAnUnknownCarrierIsRefused() {
        val me = loginAs(buyer)
        val o = paid(me, company = "某某快递", waybill = "MM1")
        launch(KuaidiActivity::class.java, intent(KuaidiActivity::class.java, detail(me, o.orderId)))
        // A carrier name the tracking lookup does not know ends in a toast.
        waitFor("refused") { toast() == "未找到该物流公司" }
    }

    // ---------------------------------------------------------------- J23 cancel, J24 delete

    @Test
    fun cancelFromDetailWithPresetReasonThenDelete() {
        val me = loginAs(buyer)
        val o = order(me)
        val info = launch(OrderInfoActivity::class.java, intent(OrderInfoActivity::class.java, o))
        waitFor("detail") { info.text(R.id.tv_state) == "待付款" }
        // The first button on an unpaid order opens the reasons sheet.
        info.findViewById<View>(R.id.tv1).performClick()
        val sheet = dialog()
        // The preset reason is read from the sheet, so the check does not depend on its wording.
        val reason = sheet.findViewById<TextView>(R.id.tv_quehuo).text.toString()
        sheet.tap(R.id.tv_quehuo)
        waitFor("cancelled") { info.isFinishing }
        // After cancelling, the server holds state 3 with the tapped reason's text.
        assertEquals(listOf(3, reason), detail(me, o.orderId).let { listOf(it.state, it.reason) })

        val closed = launch(OrderInfoActivity::class.java, intent(OrderInfoActivity::class.java, o))
        waitFor("detail") { closed.text(R.id.tv_state) == "已取消" }
        // A cancelled order's first button deletes it, with no confirm dialog on the detail
        // screen.
        assertEquals("删除订单", closed.text(R.id.tv1))
        closed.findViewById<View>(R.id.tv1).performClick()
        waitFor("deleted") { closed.isFinishing }
        assertTrue(listed(me, o.orderId).isEmpty())
    }

    @Test
    fun cancelFromListAsksFirstAndTakesFreeText() {
        val me = loginAs(buyer)
        val o = order(me)
        val (page, row) = openList(0, o.orderId)
        row.findViewById<View>(R.id.tv1).performClick()
        dialog().tap(R.id.tv_cancel) // "考虑一下" only closes
        assertEquals(0, detail(me, o.orderId).state)
        row.findViewById<View>(R.id.tv1).performClick()
        dialog().tap(R.id.tv_confirm) // "取消下单" opens the reasons
        dialog().tap(R.id.tv_qita)
        // The free-text choice opens another dialog, so dialog() now returns it.
        val input = dialog()
        input.findViewById<EditText>(R.id.et_content).setText("地址写错了")
        input.tap(R.id.tv_confirm)
        waitFor("cancelled") { detail(me, o.orderId).state == 3 }
        assertEquals("地址写错了", detail(me, o.orderId).reason)
        // The unpaid tab reloads and drops the cancelled order.
        waitFor("list reloaded") { page.adapter.data.none { it.orderId == o.orderId } }
    }

    @Test
    fun deleteFromListAfterConfirming() {
        val me = loginAs(buyer)
        val o = order(me)
        // Cancelled through the API, so delete is what the list offers on the order's row.
        api { cancellationOrder(me.userId, me.token, o.orderId, "不想要了").apiData() }
        // Tab 6 is the all tab, which still lists cancelled orders.
        val (page, row) = openList(6, o.orderId)
        assertEquals("删除订单", row.findViewById<TextView>(R.id.tv1).text.toString())
        row.findViewById<View>(R.id.tv1).performClick()
        dialog().tap(R.id.tv_confirm)
        waitFor("row removed") { page.adapter.data.none { it.orderId == o.orderId } }
        assertTrue(listed(me, o.orderId).isEmpty())
    }

    // ---------------------------------------------------------------- J25 confirm receipt, J26 remind

    @Test
    fun confirmReceiptFromTheReceivingTab() {
        val me = loginAs(buyer)
        val o = paid(me, company = "顺丰速运")
        val (page, row) = openList(4, o.orderId)
        // A shipped order on the receiving tab offers confirm receipt and after-sales.
        assertEquals(listOf("待收货", "确认收货", app.getString(R.string.after_sales)), listOf(R.id.tv_state, R.id.tv1, R.id.tv2).map { row.findViewById<TextView>(it).text.toString() })
        row.findViewById<View>(R.id.tv1).performClick()
        // Receipt needs the dialog's confirm; afterwards the server holds state 5.
        dialog().tap(R.id.tv_confirm)
        waitFor("received") { toast() == "确认收货成功" }
        assertEquals(5, detail(me, o.orderId).state)
        // The tab reloads and drops the received order.
        waitFor("list reloaded") { page.adapter.data.none { it.orderId == o.orderId } }
    }

    @Test
    fun remindSellerToShipOrToChangeThePrice() {
        val me = loginAs(buyer)
        val o = paid(me)
        val info = launch(OrderInfoActivity::class.java, intent(OrderInfoActivity::class.java, o))
        // A paid order not yet shipped offers the remind-to-ship button on its detail.
        waitFor("detail") { info.text(R.id.tv) == "提醒发货" }
        info.findViewById<View>(R.id.tv).performClick()
        waitFor("reminded") { toast() == "已提醒卖家发货" }

        // An unpaid order of norm 302, whose freight waits on the seller, shows the
        // remind-to-change button on its row.
        val pending = order(me, goodsId = 3, normsId = 302)
        val (_, row) = openList(0, pending.orderId)
        assertEquals("提醒修改", row.findViewById<TextView>(R.id.tv).text.toString())
        row.findViewById<View>(R.id.tv).performClick()
        waitFor("reminded") { toast() == "已提醒卖家修改" }
    }
}
