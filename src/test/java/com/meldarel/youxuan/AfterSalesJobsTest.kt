/*
 * Runs the buyer's refund, after-sales and review screens and the seller's order, freight,
 * shipping, refund and inspection screens end to end against the backend server. Each test first
 * moves an order to the state it needs through direct API calls. The helpers build on one another:
 * newOrder, paid, shipped, then refunding, afterSale, returning and inspecting. The test then logs
 * the acting user into the app with use, opens the screen with the order as the server now holds
 * it, taps through it, and checks both the screen and the server's order.
 */
package com.meldarel.youxuan

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.meldarel.youxuan.activity.AfterSalesActivity
import com.meldarel.youxuan.activity.AfterSuihuaiActivity
import com.meldarel.youxuan.activity.AgreeAfterActivity
import com.meldarel.youxuan.activity.ConfirmDeliveryActivity
import com.meldarel.youxuan.activity.EvaluateActivity
import com.meldarel.youxuan.activity.EvaluateSuccessActivity
import com.meldarel.youxuan.activity.OrderInfoActivity
import com.meldarel.youxuan.activity.OrderListActivity
import com.meldarel.youxuan.activity.RefundActivity
import com.meldarel.youxuan.activity.RefundInfoActivity
import com.meldarel.youxuan.activity.SalesInfoActivity
import com.meldarel.youxuan.activity.SellerEvaluateActivity
import com.meldarel.youxuan.activity.SellerOrderInfoActivity
import com.meldarel.youxuan.activity.SellerSalesInfoActivity
import com.meldarel.youxuan.activity.TuihhuoWuliuActivity
import com.meldarel.youxuan.activity.UploadOrderActivity
import com.meldarel.youxuan.bean.BaseBean
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.fragment.SellerOrderFragment
import com.meldarel.youxuan.model.api.RetrofitClient
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.ypx.imagepicker.ImagePicker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Refunds, after-sales and reviews of the buyer (J28-J33) and the seller's side of orders (J34-J42). */
@Config(qualifiers = "h1600dp")
class AfterSalesJobsTest : AppTest() {

    private val buyer = "13800000003"
    private val seller = "13800000002"
    private val api get() = RetrofitClient.retrofit
    /**
     * Set-up logins keyed by phone. who fills this lazily and use overwrites an entry. JUnit
     * builds a new instance for each test, so sessions are never carried from one test to the
     * next.
     */
    private val sessions = HashMap<String, UserBean>()

    // ---------------------------------------------------------------- orders set up through the server's calls
    private fun who(phone: String) =
        sessions.getOrPut(phone) { runBlocking { api.login("phone", phone, password = "abc12345").apiData() } }

    /** The app's user from here on; the set-up calls go on with the same token. */
    private fun use(phone: String) = loginAs(phone).also { sessions[phone] = it }

    /**
     * call runs one API call as the phone's cached session and returns apiData's value. act does
     * the same for calls whose value is never read. Both block on runBlocking, so the server
     * changes in exactly the order the helpers are called.
     */
    private fun <T> call(phone: String, f: suspend (UserBean) -> BaseBean<T>): T = runBlocking { f(who(phone)).apiData() }
    private fun act(phone: String, f: suspend (UserBean) -> BaseBean<*>) { runBlocking { f(who(phone)).apiData() } }

    /** A new order of user 3 for seller 2's grapes (49.90, free freight), or of his pears whose freight the seller sets (302). */
    private fun newOrder(goods: Int = 4, norms: Int = 401) = call(buyer) {
        // One line with quantity 1 and an empty message. The reply is a list of orders, and the
        // new order is taken as its first entry.
        api.getOrders(it.userId, it.token, 1, """[{"goodsId":$goods,"normsId":$norms,"quantity":1,"message":""}]""")
    }[0].orderId

    /**
     * Payment is written straight into the server's store with markPaid, not through an API call.
     * The id returned is the one newOrder made.
     */
    private fun paid() = newOrder().also { server.store().markPaid(it, "WeChat") }
    /**
     * Each helper takes the same order one step further and returns its id. The seller ships it
     * with a tracking number made from the id, and the buyer confirms receipt.
     */
    private fun shipped() = paid().also { id -> act(seller) { api.deliver(it.userId, it.token, id, "顺丰速运", "SF$id") } }
    private fun received() = shipped().also { id -> act(buyer) { api.receipt(it.userId, it.token, id) } }
    /**
     * The refund carries a reason and notes but no voucher (null). The buyer's and seller's sales
     * screens are later expected to show these notes.
     */
    private fun refunding() =
        paid().also { id -> act(buyer) { api.applyRefund(it.userId, it.token, id, "不想要了", "拍错了规格，想重新下单", null) } }

    /**
     * receive is 1 for goods sent back and 0 for refund only. The amount asked for is always the
     * full 49.90.
     */
    private fun afterSale(receive: Int) = shipped().also { id ->
        act(buyer) { api.applySale(it.userId, it.token, id, receive, "49.90", "商品质量问题", "收到的葡萄有很多软烂的", null) }
    }

    /**
     * The after-sale's cancelId, read from the order the server returns, names the case for the
     * seller's agreeSale and the buyer's sendBack.
     */
    private fun returning() = afterSale(1).also { id -> val c = cancelId(id); act(seller) { api.agreeSale(it.userId, it.token, c) } }
    private fun inspecting() = returning().also { id -> val c = cancelId(id); act(buyer) { api.sendBack(it.userId, it.token, c, "圆通速递", "YT$id") } }

    /** The order as the server holds it, in the shape the order lists hand to the screens. */
    private fun bean(id: String): OrderBean = call(buyer) { api.selOrderDetailList(it.userId, it.token, id) }
    /**
     * detail and bean return two shapes of one order. The tests read logistics and the cancel
     * reason from detail, and state, price and comment from bean.
     */
    private fun detail(id: String) = call(buyer) { api.selOrderDetail(it.userId, it.token, id) }
    private fun cancelId(id: String) = bean(id).cancelId
    /**
     * The refund tests pass type 2 and the after-sales tests type 3. They read [0] for the applied
     * record and last() for the latest step.
     */
    private fun records(id: String, type: Int) = call(buyer) { api.refundSaleDetail(it.userId, it.token, id, type) }
    /**
     * Its price is the amount actually refunded after any part the seller keeps, as j40 and j41
     * check.
     */
    private fun refund(id: String) = call(buyer) { api.refundDetail(it.userId, it.token, id) }

    // ---------------------------------------------------------------- the user's hands
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * The caller names the view type, as in a.v<EditText>(id). A wrong type fails with a cast
     * error at that call.
     */
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)
    private fun text(a: Activity, id: Int) = a.v<TextView>(id).text.toString()
    /**
     * This goes through AppTest.tap, so a hidden or disabled button fails the test instead of
     * being clicked. Idling afterwards runs the click's posted work before the next step.
     */
    private fun tap(a: Activity, id: Int) { tap(a.v<View>(id)); idle() }
    /**
     * Idling lets any listener work that setText posts run before the next step reads the screen.
     */
    private fun type(a: Activity, id: Int, s: String) { a.v<EditText>(id).setText(s); idle() }
    /**
     * Only the activity's own window is read, so dialogs and sheets are not included.
     */
    private fun shown(a: Activity) = texts(a.window.decorView)

    /** Waits until the screen shows all of [s]. */
    private fun see(a: Activity, vararg s: String) {
        try {
            // waitFor reports a timeout by throwing IllegalStateException from check.
            waitFor(s.joinToString()) { shown(a).containsAll(s.toList()) }
        } catch (e: IllegalStateException) {
            // Rethrown as an assertion that lists what the screen shows, so a timeout reads as a
            // wrong screen rather than a crash.
            throw AssertionError("${a.javaClass.simpleName} shows ${shown(a)}, not all of ${s.toList()}")
        }
    }

    private fun expectToast(msg: String, action: () -> Unit) {
        // Reset first so an earlier toast with the same text, such as the previous validation
        // message, cannot satisfy the wait before action runs.
        ShadowToast.reset()
        action()
        waitFor("toast $msg") { ShadowToast.getTextOfLatestToast() == msg }
    }

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Clicks the latest dialog's confirm view with performClick, without tap's shown-and-enabled
     * check.
     */
    private fun confirm() { dialog().findViewById<View>(R.id.tv_confirm).performClick(); idle() }

    /** Taps the row of the open sheet that shows [label]. */
    private fun choose(label: String) {
        val root = dialog().window!!.decorView
        // The sheet's list may fill after it opens, so the row is awaited before the click.
        waitFor("sheet row $label") { rowWith(root, label) != null }
        rowWith(root, label)!!.performClick()
        idle()
    }

    private fun rowWith(v: View, label: String): View? {
        // Inside a RecyclerView only the attached children, the rows laid out now, are searched.
        // The first row whose texts include label is returned as a whole. A row scrolled out of
        // view is not found, which is why j38 scrolls before choosing the last entry.
        if (v is RecyclerView) return (0 until v.childCount).map { v.getChildAt(it) }.firstOrNull { texts(it).contains(label) }
        // Depth-first in child order, first match wins. A RecyclerView with no match yields null,
        // and the search goes on with its siblings.
        if (v is ViewGroup) for (i in 0 until v.childCount) rowWith(v.getChildAt(i), label)?.let { return it }
        return null
    }

    private fun started(a: Activity): String {
        waitFor("${a.javaClass.simpleName} opens a screen (last toast: ${ShadowToast.getTextOfLatestToast()})") {
            // Peeking leaves the intent queued, so next can still take it. The latest toast goes
            // into the timeout message because a blocked submit may show its reason as a toast.
            shadowOf(a).peekNextStartedActivity() != null
        }
        return shadowOf(a).peekNextStartedActivity().component!!.className
    }

    /**
     * One temporary file per test instance, made on first use. Its fixed bytes are compared with
     * the file the server serves back for an uploaded voucher or review image.
     */
    private val picture: File by lazy {
        File.createTempFile("voucher", ".png").apply {
            writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 1, 2, 3))
            deleteOnExit()
        }
    }

    /** Adds [picture] through the attachment grid: the add tile, then (when it opens one) the sheet's album entry. */
    private fun attach(a: Activity) {
        // The path is set in the system property named by ImagePicker.PICK_PROPERTY before the
        // tap. noPicks clears it after every test.
        System.setProperty(ImagePicker.PICK_PROPERTY, picture.path)
        val grid = a.v<RecyclerView>(R.id.recyclerView)
        // One child means only the add tile is present. After the pick the grid must hold two
        // children.
        waitFor("add tile") { grid.childCount == 1 }
        // Comparing the latest dialog by identity shows whether the tap opened a new sheet. The
        // album entry is clicked only in that case.
        val before = ShadowDialog.getLatestDialog()
        grid.getChildAt(0).performClick()
        idle()
        if (ShadowDialog.getLatestDialog() !== before) dialog().findViewById<View>(R.id.tv_selete_photo_album).performClick()
        waitFor("attachment shown") { grid.childCount == 2 }
    }

    @After
    fun noPicks() {
        System.clearProperty(ImagePicker.PICK_PROPERTY)
    }

    /**
     * The sales screens get the order as the server holds it now, so they open on its current
     * state. MSG1 carries the title text.
     */
    private fun salesInfo(id: String) =
        launch(SalesInfoActivity::class.java, Intent().putExtra(MSG, bean(id)).putExtra(MSG1, "售后详情"))

    private fun sellerSalesInfo(id: String) =
        launch(SellerSalesInfoActivity::class.java, Intent().putExtra(MSG, bean(id)).putExtra(MSG1, "售后详情"))

    // ================================================================ buyer
    @Test
    fun j28RefundBeforeShipmentWithReasonNotesAndVoucher() {
        val id = paid()
        use(buyer)
        // The price shown is the whole amount of the default order, 49.90.
        val a = launch(RefundActivity::class.java, Intent().putExtra(MSG, bean(id)))
        assertEquals("￥49.90", text(a, R.id.tv_price))
        // Notes are typed first so that the first submit fails on the missing reason alone.
        type(a, R.id.et_content, "等太久了")
        expectToast("请选择退款原因") { tap(a, R.id.bt_submit) }
        tap(a, R.id.ll_reason)
        choose("一直未发货")
        // With the reason chosen, the four-character notes are now the failing check, because
        // notes must be at least 10 characters.
        expectToast("补充说明不能小于10字") { tap(a, R.id.bt_submit) }
        type(a, R.id.et_content, "付款两天了还没有发货，不想再等了")
        attach(a)
        tap(a, R.id.bt_submit)

        // started waits for the next screen to open. Only after that does the test read the
        // server.
        assertEquals(OrderInfoActivity::class.java.name, started(a))
        assertEquals(8, bean(id).state)
        // The refund record is type 2. It keeps the chosen reason and the longer notes typed last.
        val record = records(id, 2)[0]
        assertEquals(listOf("一直未发货", "付款两天了还没有发货，不想再等了"), listOf(record.reason, record.notes))
        // The voucher is a JSON array of URLs. Its single entry must serve the same bytes as
        // picture, so the upload reached the storage endpoint set in AppTest.
        val urls = Gson().fromJson(record.voucher, Array<String>::class.java)
        assertArrayEquals(picture.readBytes(), URL(urls.single()).readBytes())
    }

    @Test
    fun j29BuyerCancelsTheRefund() {
        val id = refunding()
        use(buyer)
        val a = salesInfo(id)
        // see waits until the refund has loaded. On this screen tv2 is the buyer's cancel button.
        see(a, "待卖家处理", "已申请退款", "拍错了规格，想重新下单")
        assertEquals("取消退款", text(a, R.id.tv2))
        tap(a, R.id.tv2)
        confirm()
        // The screen closes only after the cancel is confirmed in the dialog.
        waitFor("closed") { a.isFinishing }
        assertEquals(13, bean(id).state)
    }

    @Test
    fun j30BuyerFollowsTheRefundToItsDetail() {
        val id = refunding()
        val c = cancelId(id)
        // The seller agrees through the set-up session before the buyer logs into the app, so the
        // screen opens on a refund that is already agreed.
        act(seller) { api.agreeRefund(it.userId, it.token, c) }
        use(buyer)
        val a = salesInfo(id)
        see(a, "退款已通过", "已申请退款", "已同意退款", "￥49.90")
        // On an agreed refund, tv2 leads to the refund detail, which fills in after its own load.
        // Its price has a leading plus and its order id is the set-up id.
        tap(a, R.id.tv2)
        val info = next(a, RefundInfoActivity::class.java)
        waitFor("refund detail") { text(info, R.id.tv_state) == "已退款" }
        assertEquals(listOf("+49.90", "已退款至支付账户", "阳光玫瑰葡萄", id),
            listOf(R.id.tv_price, R.id.tv_bottom_state, R.id.tv_name, R.id.tv_order_id).map { text(info, it) })
    }

    @Test
    fun j31BuyerAppliesForAfterSalesThenCancelsIt() {
        val id = shipped()
        use(buyer)
        // MSG1 0 goes with the order. The amount field opens prefilled with the order's 49.90.
        val a = launch(AfterSalesActivity::class.java, Intent().putExtra(MSG, bean(id)).putExtra(MSG1, 0))
        assertEquals("49.90", text(a, R.id.et_price))
        type(a, R.id.et_content, "收到的葡萄有一半都软烂了")
        // Each submit fails on the first unfilled item in turn: goods state, then reason, then the
        // amount check.
        expectToast("请选择货物状态") { tap(a, R.id.bt_submit) }
        tap(a, R.id.ll_receive)
        choose("已收到货（退货退款）")
        expectToast("请选择售后原因") { tap(a, R.id.bt_submit) }
        tap(a, R.id.ll_reason)
        choose("商品质量问题")
        // 60 exceeds the 49.90 paid and is refused. 30 is accepted and the server stores it as the
        // two-decimal string 30.00.
        type(a, R.id.et_price, "60")
        expectToast("退款金额不能大于￥49.90") { tap(a, R.id.bt_submit) }
        type(a, R.id.et_price, "30")
        tap(a, R.id.bt_submit)
        assertEquals(OrderInfoActivity::class.java.name, started(a))
        assertEquals(15, bean(id).state)
        val record = records(id, 3)[0]
        assertEquals(listOf<Any?>(1, "30.00", "商品质量问题"), listOf(record.receive, record.price, record.reason))

        // The same order, reopened on the buyer's sales screen, now offers to cancel the
        // after-sale. Cancelling moves its state from 15 to 16.
        val info = salesInfo(id)
        see(info, "待卖家处理", "已申请售后", "取消售后")
        tap(info, R.id.tv2)
        confirm()
        waitFor("closed") { info.isFinishing }
        assertEquals(16, bean(id).state)
    }

    @Test
    fun j32BuyerSendsTheGoodsBackOrCannot() {
        // Two orders in the same returning state. One is sent back with a courier and number, the
        // other is given up through tv1.
        val id = returning()
        val other = returning()
        use(buyer)
        val a = salesInfo(id)
        see(a, "售后中", "已同意售后", "发货填写单号")
        tap(a, R.id.tv2)
        val w = next(a, TuihhuoWuliuActivity::class.java)
        // The number is typed first, so the only failing check is the missing courier.
        type(w, R.id.et_company_id, "YT1234567890")
        expectToast("请选择物流公司") { tap(w, R.id.bt_confirm) }
        tap(w, R.id.ll_select_wuliu)
        choose("圆通速递")
        tap(w, R.id.bt_confirm)
        waitFor("sent back") { w.isFinishing }
        // The courier screen reports RESULT_OK to its caller. The latest after-sales record's
        // state becomes 7.
        assertEquals(Activity.RESULT_OK, shadowOf(w).resultCode)
        assertEquals(24, bean(id).state)
        assertEquals(7, records(id, 3).last().state)

        val b = salesInfo(other)
        see(b, "无法寄回物品")
        // On this screen tv1 gives up the return. The order ends at 16, the same state a cancelled
        // after-sale reaches in j31.
        tap(b, R.id.tv1)
        waitFor("closed") { b.isFinishing }
        assertEquals(16, bean(other).state)
    }

    @Test
    fun j33BuyerReviewsTheOrderWithStarsTextAndAPicture() {
        val id = received()
        use(buyer)
        val a = launch(EvaluateActivity::class.java, Intent().putExtra(MSG, bean(id)))
        // Ratings are set on the bar directly. Zero stars blocks submit, and four stars shows its
        // label in tv_state.
        a.v<RatingBar>(R.id.material_rating_bar).rating = 0f
        expectToast("请选择星级") { tap(a, R.id.tv_right) }
        a.v<RatingBar>(R.id.material_rating_bar).rating = 4f
        assertEquals("好评，满意", text(a, R.id.tv_state))
        expectToast("请输入内容") { tap(a, R.id.tv_right) }
        type(a, R.id.et_content, "葡萄很甜，个头也大")
        attach(a)
        tap(a, R.id.tv_right)
        assertEquals(EvaluateSuccessActivity::class.java.name, started(a))
        // The buyer's review moves comment to 2. j42 sees it reach 3 after the seller's reply.
        assertEquals(2, bean(id).comment)
        // The review is found by its text, since the listing can hold reviews from other tests of
        // this class. Its stored star and its single image are checked against what was entered.
        val review = call(buyer) { api.selComment(1, null, 4, 4) }.first { it.content == "葡萄很甜，个头也大" }
        assertEquals(4f, review.star)
        assertArrayEquals(picture.readBytes(), URL(Gson().fromJson(review.images, Array<String>::class.java).single()).readBytes())
    }

    /** State 14 (refund refused, not shipped): its progress, then after-sales with no goods to return. */
    @Test
    fun refusedRefundShowsItsProgressAndLeadsToARefundOnlyAfterSales() {
        val id = refunding()
        val c = cancelId(id)
        // The seller refuses with a reason and notes, and the buyer's screen must show both.
        act(seller) { api.cancelRefund(it.userId, it.token, c, "已发货", "货品已经打包好交给快递了", null) }
        use(buyer)
        val a = salesInfo(id)
        see(a, "退款已拒绝", "已拒绝退款", "已发货", "货品已经打包好交给快递了")
        assertEquals("申请售后", text(a, R.id.tv2))
        tap(a, R.id.tv2)
        val s = next(a, AfterSalesActivity::class.java)
        // For this order the goods-state row is hidden, so only the reason is chosen. The stored
        // after-sale has receive 0.
        assertEquals(View.GONE, s.v<View>(R.id.ll_receive).visibility)
        type(s, R.id.et_content, "拒绝退款以后一直没有发货")
        tap(s, R.id.ll_reason)
        choose("未收到货")
        tap(s, R.id.bt_submit)
        waitFor("applied") { s.isFinishing }
        assertEquals(19, bean(id).state)
        assertEquals(0, records(id, 3)[0].receive)
    }

    // ================================================================ seller
    @Test
    fun j34SellerListsOrdersWithEachStatesButtons() {
        // The refund order is made second. With the newest order first it sits in row 0 above the
        // order to ship, while orders from earlier tests of the class may follow below.
        val toShip = paid()
        val refund = refunding()
        use(seller)
        val a = launch(OrderListActivity::class.java, Intent().putExtra(MSG, 6).putExtra(MSG1, 1))
        // The seller's list sits in the first page fragment of SellerOrderFragment and fills after
        // its own load.
        val orders = a.supportFragmentManager.fragments.filterIsInstance<SellerOrderFragment>().single()
        val list = orders.fragmentList[0].requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("seller rows") { list.childCount >= 2 }
        val rows = (0..1).map { list.getChildAt(it) }
        assertTrue(texts(rows[0]).toString(), texts(rows[0]).containsAll(listOf("小李", "退款中", "退款详情")))
        assertTrue(texts(rows[1]).toString(), texts(rows[1]).containsAll(listOf("小李", "待发货", "去发货")))

        // nextStartedActivity takes each intent off the queue, so the two clicks are checked one
        // after the other. tv1 is each row's main button.
        rows[1].findViewById<View>(R.id.tv1).performClick()
        val ship = shadowOf(a).nextStartedActivity
        assertEquals(ConfirmDeliveryActivity::class.java.name, ship.component!!.className)
        // The order reaches the next screen as a serializable OrderBean under MSG, and its id must
        // be the one set up.
        assertEquals(toShip, (ship.getSerializableExtra(MSG) as OrderBean).orderId)
        rows[0].findViewById<View>(R.id.tv1).performClick()
        val sales = shadowOf(a).nextStartedActivity
        assertEquals(SellerSalesInfoActivity::class.java.name, sales.component!!.className)
        assertEquals(listOf(refund, "退款信息"), listOf((sales.getSerializableExtra(MSG) as OrderBean).orderId, sales.getStringExtra(MSG1)))
    }

    @Test
    fun j35SellerOpensTheOrderDetail() {
        val id = paid()
        use(seller)
        val a = launch(SellerOrderInfoActivity::class.java, Intent().putExtra(MSG, bean(id)))
        // Waiting for the order id covers the load. The other texts, including the buyer's phone,
        // are then checked at once.
        see(a, id)
        assertTrue(shown(a).toString(), shown(a).containsAll(listOf("待发货", "买家已付款，请及时发货", "小李", "13800000003", "去发货")))
        tap(a, R.id.tv1)
        assertEquals(ConfirmDeliveryActivity::class.java.name, started(a))
    }

    @Test
    fun j36SellerSetsFreightAndPrice() {
        // Goods 3 with norm 302 leaves freight to the seller, and such an order starts at state
        // 11.
        val id = newOrder(3, 302)
        use(seller)
        assertEquals(11, bean(id).state)
        val a = launch(UploadOrderActivity::class.java, Intent().putExtra(MSG, bean(id)))
        expectToast("请输入运费") { tap(a, R.id.bt_submit) }
        // The goods amount here is 60.00. A discount of 70 exceeds it, and with 12 freight and 5
        // off the total is 60 - 5 + 12 = 67.00.
        type(a, R.id.et_shipping, "12")
        type(a, R.id.et_discount, "70")
        expectToast("优惠金额不能大于商品金额") { tap(a, R.id.bt_submit) }
        type(a, R.id.et_discount, "5")
        assertEquals("实付金额：￥67.00", text(a, R.id.tv_total))
        tap(a, R.id.bt_submit)
        waitFor("saved") { a.isFinishing }
        val o = bean(id)
        // The stored price excludes freight: 60 - 5 = 55.00, with freight 12.00 and state 12.
        assertEquals(listOf<Any?>(12, "55.00", "12.00"), listOf(o.state, o.price, o.shippingPrice))

        // changed again before payment: the new changes replace the earlier ones, as the screen reckons
        val again = launch(UploadOrderActivity::class.java, Intent().putExtra(MSG, o))
        // The screen reopens with the saved freight. The new 10 off applies to the 60.00 goods
        // amount, not to 55.00: 60 - 10 + 12 = 62.00, stored as a price of 50.00.
        assertEquals("12.00", text(again, R.id.et_shipping))
        type(again, R.id.et_discount, "10")
        assertEquals("实付金额：￥62.00", text(again, R.id.tv_total))
        tap(again, R.id.bt_submit)
        waitFor("saved") { again.isFinishing }
        assertEquals("50.00", bean(id).price)
    }

    @Test
    fun j37SellerCancelsAnUnpaidOrder() {
        val id = newOrder()
        use(seller)
        val a = launch(SellerOrderInfoActivity::class.java, Intent().putExtra(MSG, bean(id)))
        see(a, "等待买家付款")
        assertEquals("取消订单", text(a, R.id.tv1))
        tap(a, R.id.tv1)
        // Clicking the dialog's tv_quehuo entry cancels at once. The reason the server keeps must
        // equal that entry's text, which is read from the view rather than written into the test.
        val reason = dialog().findViewById<TextView>(R.id.tv_quehuo)
        reason.performClick()
        waitFor("cancelled") { a.isFinishing }
        val o = detail(id)
        assertEquals(listOf<Any?>(7, reason.text.toString()), listOf(o.state, o.reason))
    }

    @Test
    fun j38SellerShipsWithCourierAndNumber() {
        val id = paid()
        use(seller)
        val a = launch(ConfirmDeliveryActivity::class.java, Intent().putExtra(MSG, bean(id)))
        // a listed courier first, then the sheet's last entry: the company is typed by hand
        tap(a, R.id.ll_select_wuliu)
        choose("圆通速递")
        tap(a, R.id.ll_select_wuliu)
        // choose only searches rows that are laid out, so the sheet is scrolled to its last entry
        // first.
        dialog().findViewById<RecyclerView>(R.id.recyclerView).let { it.scrollToPosition(it.adapter!!.itemCount - 1) }
        choose("其他快递请自行填写")
        // Choosing the last entry lets the company be typed, and the typed name replaces the
        // courier chosen before it.
        type(a, R.id.et_company, "德邦快递")
        // The number is left empty here, so the only failing check is the missing tracking number.
        expectToast("请输入物流单号") { tap(a, R.id.bt_confirm) }
        type(a, R.id.et_company_id, "DB20240001")
        tap(a, R.id.bt_confirm)
        waitFor("shipped") { a.isFinishing }
        val o = detail(id)
        assertEquals(listOf<Any?>(4, "德邦快递", "DB20240001"), listOf(o.state, o.logisticsCompany, o.logisticsOrderNo))
    }

    @Test
    fun j39SellerRefusesOrAgreesToARefund() {
        val refused = refunding()
        val agreed = refunding()
        use(seller)
        val a = sellerSalesInfo(refused)
        // For a pending refund, tv refuses. It opens RefundActivity in its refusing mode.
        see(a, "退款待处理", "拍错了规格，想重新下单")
        assertEquals("拒绝退款", text(a, R.id.tv))
        tap(a, R.id.tv)
        val r = next(a, RefundActivity::class.java)
        assertEquals("拒绝退款", text(r, R.id.tv_title))
        type(r, R.id.et_content, "货品已经打包好交给快递了")
        tap(r, R.id.ll_reason)
        choose("已发货")
        tap(r, R.id.bt_submit)
        // The refusal opens the seller's order detail. The record keeps the chosen reason as
        // sellerReason, and the sales screen it came from must close as well.
        assertEquals(SellerOrderInfoActivity::class.java.name, started(r))
        assertEquals(14, bean(refused).state)
        assertEquals("已发货", records(refused, 2).last().sellerReason)
        waitFor("the refused refund is not left on offer") { a.isFinishing }

        val b = sellerSalesInfo(agreed)
        see(b, "同意退款")
        // On the other refund, tv1 agrees after a confirm dialog, with no extra screen.
        tap(b, R.id.tv1)
        confirm()
        waitFor("agreed") { b.isFinishing }
        assertEquals(9, bean(agreed).state)
    }

    @Test
    fun j40SellerAgreesToARefundOnlyAfterSalesKeepingPartOfIt() {
        // A refund-only after-sale (receive 0) for the full 49.90.
        val id = afterSale(0)
        use(seller)
        val a = sellerSalesInfo(id)
        see(a, "待卖家处理", "同意售后", "拒绝售后")
        tap(a, R.id.tv1)
        val agree = next(a, AgreeAfterActivity::class.java)
        // The shipping-price field is the part the seller keeps: 49.90 - 10 = 39.90, which is the
        // amount refund() later reports.
        type(agree, R.id.et_shipping_price, "10")
        assertEquals("实际退款额39.90", text(agree, R.id.tv_price))
        tap(agree, R.id.tv_agree_after)
        confirm()
        waitFor("agreed") { agree.isFinishing }
        assertEquals(18, bean(id).state)
        assertEquals("39.90", refund(id).price)
        waitFor("the pending case is not left on screen") { a.isFinishing }
    }

    /** After-sales of goods the buyer returns (receive 1): agreed at once, or refused with a reason. */
    @Test
    fun returnedGoodsAfterSalesIsAgreedAtOnceOrRefusedWithAReason() {
        val back = afterSale(1)
        val refused = afterSale(1)
        use(seller)
        val a = sellerSalesInfo(back)
        // With receive 1 the agreement needs only the confirm dialog and no amount screen.
        see(a, "同意售后")
        tap(a, R.id.tv1)
        confirm()
        waitFor("agreed") { a.isFinishing }
        assertEquals(27, bean(back).state)

        val b = sellerSalesInfo(refused)
        see(b, "拒绝售后")
        tap(b, R.id.tv)
        // The request is peeked before next takes it off the queue. receiveResult needs it to
        // deliver the refusal screen's result back to b.
        val ask = shadowOf(b).peekNextStartedActivityForResult()
        val s = next(b, AfterSalesActivity::class.java)
        // AfterSalesActivity also serves as the seller's refusal screen: its title changes and the
        // amount row is hidden.
        assertEquals(listOf("拒绝售后", View.GONE), listOf(text(s, R.id.tv_title), s.v<View>(R.id.ll_price).visibility))
        type(s, R.id.et_content, "葡萄发出时完好，有照片为证")
        tap(s, R.id.ll_reason)
        choose("商品无质量问题")
        tap(s, R.id.bt_submit)
        waitFor("refused") { s.isFinishing }
        assertEquals(17, bean(refused).state)
        // The result is handed back as the system would, so b reloads and shows the refusal with
        // its reason.
        shadowOf(b).receiveResult(ask.intent, shadowOf(s).resultCode, shadowOf(s).resultIntent)
        see(b, "售后已拒绝", "已拒绝售后", "商品无质量问题")
    }

    @Test
    fun j41SellerInspectsReturnedGoods() {
        // Two orders await inspection. One passes in full, the other is partly refunded.
        val whole = inspecting()
        val broken = inspecting()
        use(seller)
        val a = sellerSalesInfo(whole)
        see(a, "等待验货", "验货成功，同意退款")
        // For an inspection, tv accepts the returned goods and refunds in full with no further
        // screen.
        tap(a, R.id.tv)
        waitFor("refunded") { a.isFinishing }
        assertEquals(25, bean(whole).state)

        val b = sellerSalesInfo(broken)
        see(b, "物品损坏，部分退款")
        tap(b, R.id.tv2)
        val d = next(b, AfterSuihuaiActivity::class.java)
        // Keeping 9.90 of 49.90 leaves 40.00, which refund() reports afterwards.
        type(d, R.id.et_shipping_price, "9.90")
        assertEquals("实际退款额40.00", text(d, R.id.tv_price))
        // Notes are required on this screen even when an amount is kept.
        expectToast("补充说明不能为空") { tap(d, R.id.tv_agree_after) }
        type(d, R.id.et_content, "退回的葡萄压坏了一部分")
        tap(d, R.id.tv_agree_after)
        assertEquals(SellerOrderInfoActivity::class.java.name, started(d))
        assertEquals(26, bean(broken).state)
        assertEquals("40.00", refund(broken).price)
        waitFor("inspection screen closed") { b.isFinishing }
    }

    @Test
    fun j42SellerRepliesToAReview() {
        val id = received()
        // The buyer reviews through the API for product 4 and norm 401, matching the default
        // order, with five stars. The seller's screen shows the label for five stars.
        act(buyer) { api.comment(it.userId, it.token, "4", id, 401, "4", "葡萄很甜，下次还买", null, 5f) }
        use(seller)
        val a = launch(SellerEvaluateActivity::class.java, Intent().putExtra(MSG, bean(id)))
        assertEquals(listOf("葡萄很甜，下次还买", "非常好，很满意"), listOf(text(a, R.id.tv_content), text(a, R.id.tv_state)))
        expectToast("请输入内容") { tap(a, R.id.tv_right) }
        type(a, R.id.et_content, "感谢支持，欢迎再来")
        tap(a, R.id.tv_right)
        assertEquals(EvaluateSuccessActivity::class.java.name, started(a))
        assertEquals(3, bean(id).comment)
        val review = call(buyer) { api.selComment(1, null, 4, 4) }.first { it.content == "葡萄很甜，下次还买" }
        // The seller's reply must be the only entry in the review's productsCommentList.
        assertEquals(listOf("感谢支持，欢迎再来"), review.productsCommentList.map { it.content })
    }
}
