/*
 * Drives the publishing, my-publications, search and hall screens of the app through Robolectric
 * as a user would, then checks the saved results by calling the same API the app uses. Each test
 * logs in, launches a screen, types into fields and taps views. Screens opened by a screen are
 * caught with opened, and a finished screen's result is handed back to its parent with backTo, so
 * multi-screen forms are walked child by child. The image picker reads a file path from a system
 * property that the tests set before picking and that noPick clears after each test. Titles carry
 * System.nanoTime() so that a server lookup by title finds exactly one record.
 */
package com.meldarel.youxuan

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.meldarel.youxuan.activity.AddPinFaActivity
import com.meldarel.youxuan.activity.AddressSelectActivity
import com.meldarel.youxuan.activity.AndYouxuanPriceActivity
import com.meldarel.youxuan.activity.CaiGouSearchActivity
import com.meldarel.youxuan.activity.FreightTypeActivity
import com.meldarel.youxuan.activity.GoodsClassifyActivity
import com.meldarel.youxuan.activity.GoodsInfoActivity
import com.meldarel.youxuan.activity.MyPublishActivity
import com.meldarel.youxuan.activity.ProcurementInfoActivity
import com.meldarel.youxuan.activity.ProductsSearchActivity
import com.meldarel.youxuan.activity.ProductsTypeActivity
import com.meldarel.youxuan.activity.PublishImageActivity
import com.meldarel.youxuan.activity.PublishSearchActivity
import com.meldarel.youxuan.activity.PurchaseActivity
import com.meldarel.youxuan.activity.SpecAndPriceActivity
import com.meldarel.youxuan.activity.SupplyListActivity
import com.meldarel.youxuan.activity.SupplySearchActivity
import com.meldarel.youxuan.activity.YouXuanActivity
import com.meldarel.youxuan.adapter.NineImageAdapter
import com.meldarel.youxuan.bean.GoodsInfoBean
import com.meldarel.youxuan.fragment.MyPublishFragment
import com.meldarel.youxuan.fragment.ProcurementFragment
import com.meldarel.youxuan.fragment.SupplyFragment
import com.meldarel.youxuan.model.api.RetrofitClient
import com.meldarel.youxuan.store.SearchHistoryStore
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.MSG2
import com.meldarel.youxuan.utils.putSpValue
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.ypx.imagepicker.ImagePicker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Base64

/** J43-J50: publishing goods, supply and purchases, my publications, their searches, the two halls. */
@Config(qualifiers = "h2000dp")
class PublishJobsTest : AppTest() {

    /**
     * The picker property is JVM-wide, so clearing it after each test keeps a file set by one test
     * from being picked in the next.
     */
    @After
    fun noPick() {
        System.clearProperty(ImagePicker.PICK_PROPERTY)
    }

    /**
     * A getter, not a stored value, so every use reads whatever RetrofitClient.retrofit holds at
     * that moment.
     */
    private val api get() = RetrofitClient.retrofit

    /**
     * Text of the most recent toast since the last ShadowToast.reset, so a check can match a toast
     * left over from an earlier step unless the shadow is reset first.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Runs the looper with the clock moving, so layout passes (RecyclerView rows) happen. */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Generic lookup whose view type comes from the call site, for example v<EditText>(id); a
     * missing id gives null and fails where the result is used.
     */
    private fun <T : View> View.v(id: Int): T = findViewById(id)
    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    /**
     * Sets the text directly rather than sending key events, so any text watcher fires once with
     * the whole string.
     */
    private fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)

    /**
     * The helper is called with an always-true condition, so the wait ends at its first check;
     * each tap gets that single wait pass before the caller reads the screen.
     */
    private fun Activity.tap(id: Int) {
        tap(v<View>(id))
        waitFor { true }
    }

    /** Row [i] of a list once it is laid out. */
    private fun row(rv: RecyclerView, i: Int): View {
        // childCount counts only laid-out children, not adapter items, so the frame call inside
        // the condition keeps layout moving until row i exists; row 1, for example, needs at least
        // two children.
        waitFor("row $i") { frame(); rv.childCount > i }
        return rv.getChildAt(i)
    }

    /** The view under [root] that shows [text], clicked. */
    private fun tapText(root: View, text: String) {
        // Depth-first search in child order that returns the first TextView whose whole text
        // equals the target exactly; a partial match does not count.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            // The lazy sequence stops scanning siblings as soon as one subtree yields a match.
            v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        (find(root) ?: error("no \"$text\" in ${texts(root)}")).performClick()
        waitFor { true }
    }

    /**
     * The dialog shown most recently; the !! throws if no dialog has been shown yet.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()!!

    /** The activity [from] asks to start of class [cls] (other starts, e.g. permission requests, are passed over). */
    private fun <T : Activity> opened(from: Activity, cls: Class<T>): T {
        // nextStartedActivity removes each start from the shadow's queue, so non-matching starts
        // such as permission requests are dropped, and the wait ends at the first start of the
        // requested class.
        var intent: Intent? = null
        waitFor("${from.javaClass.simpleName} to start ${cls.simpleName}") {
            val started = shadowOf(from).nextStartedActivity
            if (started?.component?.className == cls.name) intent = started
            intent != null
        }
        // The child is launched with the exact intent the parent built, so it sees the extras the
        // app put in it.
        return launch(cls, intent!!)
    }

    /** Hands [child]'s result to [parent] once the child has finished, as the system does. */
    private fun backTo(parent: Activity, child: Activity) {
        // The result is read only once the child is finishing, because its result code and data
        // are final by then.
        waitFor("${child.javaClass.simpleName} to finish") { child.isFinishing }
        // Passing the child's own intent lets the shadow match it to the parent's pending request,
        // so onActivityResult gets the right request code.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        waitFor { true }
    }

    /**
     * Writes the fixed bytes below to a fresh temp file named with a .png suffix and returns its
     * path for the picker property.
     */
    private fun png(): String {
        val f = File.createTempFile("pick", ".png")
        f.writeBytes(Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))
        return f.path
    }

    /** Picks a category as the user does: the first level-2 type of 水果 (柑橘), then its first variety (砂糖橘). */
    private fun pickCategory(from: Activity) {
        // Screens are walked in the order the app opens them, and results go back innermost first:
        // the variety screen to the classify screen, then the classify screen to the form.
        val classify = opened(from, GoodsClassifyActivity::class.java)
        // The first row of the outer list is a level-1 group; its own nested list holds the
        // level-2 types.
        val group = row(classify.v(R.id.rv_item), 0)
        row(group.v(R.id.rv_item), 0).performClick()
        val types = opened(classify, ProductsTypeActivity::class.java)
        val tags = types.v<ViewGroup>(R.id.tflHotSearch)
        // Waits for the flow layout of variety tags to fill, since the varieties arrive after the
        // screen opens.
        waitFor("varieties") { tags.childCount > 0 }
        tags.getChildAt(0).performClick()
        backTo(classify, types)
        backTo(from, classify)
    }

    /** Images, title, category, description and origin, as J43 and J44 fill them. */
    private fun fillGoods(form: YouXuanActivity, title: String) {
        // The property is set before the image screen opens, so every pick on it returns this
        // file.
        System.setProperty(ImagePicker.PICK_PROPERTY, png())
        form.tap(R.id.ll_publish_image)
        val images = opened(form, PublishImageActivity::class.java)
        // One picture is picked in the top list and one in the bottom list; Save then returns both
        // to the form.
        row(images.v(R.id.rv_top), 0).performClick()
        row(images.v(R.id.rv_bottom), 0).performClick()
        images.tap(R.id.bt_save)
        backTo(form, images)

        form.type(R.id.et_title, title)
        form.type(R.id.et_sub_title, "当季新货")
        form.type(R.id.et_content, "产地直发")
        form.tap(R.id.ll_fenlei)
        pickCategory(form)
        // The form joins the level-2 type and the variety with a single space.
        assertEquals("柑橘 砂糖橘", form.v<TextView>(R.id.tv_goods_type).text.toString())
        form.tap(R.id.ll_address)
        // The origin dialog is confirmed with whatever it shows by default.
        tapText(dialog().window!!.decorView, "确定")
    }

    /**
     * The MSG extra selects the form kind: 0 gives the goods form and 1 the supply form, as the
     * titles checked in the tests show.
     */
    private fun publishForm(type: Int) = launch(YouXuanActivity::class.java, Intent(app, YouXuanActivity::class.java).putExtra(MSG, type))

    /**
     * Reads a product straight from the API, bypassing the screens, so the tests check what was
     * actually stored.
     */
    private fun detail(id: Int): GoodsInfoBean = runBlocking { api.productsDetail(id).apiData() }

    @Test
    fun j43PublishesYouxuanGoodsWithImagesCategorySpecAndOrigin() {
        val user = loginAs("13800000004")
        val form = publishForm(0)
        assertEquals("发布优选商品", form.v<TextView>(R.id.tv_title).text.toString())
        form.type(R.id.et_title, "J43")
        form.tap(R.id.bt_publish)
        assertEquals("请上传图片", toast())

        // nanoTime makes the title unique, so the single() lookup after publishing fails on zero
        // matches and on duplicates.
        val title = "J43 沃柑 ${System.nanoTime()}"
        fillGoods(form, title)
        form.tap(R.id.ll_guige_price)
        val specs = opened(form, SpecAndPriceActivity::class.java)
        specs.tap(R.id.tv_add_guige)
        val spec = opened(specs, AndYouxuanPriceActivity::class.java)
        spec.type(R.id.et_name, "5斤装")
        spec.tap(R.id.bt_save)
        // Save checks the unit before the price and the price before the freight, so each missing
        // field is reported in turn.
        assertEquals("请选择计量单位", toast())
        spec.tap(R.id.ll_unit)
        tapText(dialog().window!!.decorView, "确定")
        spec.type(R.id.et_price, "30")
        spec.tap(R.id.bt_save)
        assertEquals("请设置运费", toast())
        spec.tap(R.id.ll_yunfei)
        val freight = opened(spec, FreightTypeActivity::class.java)
        // The freight option chosen here is stored as freightDetails 3; the option used in the
        // supply test is stored as 2.
        freight.tap(R.id.jubu)
        backTo(spec, freight)
        spec.tap(R.id.bt_save)
        backTo(specs, spec)
        specs.onBackPressed()
        backTo(form, specs)

        form.tap(R.id.bt_publish)
        waitFor("published") { form.isFinishing }
        // This lookup passes 1 where the supply test passes 2, and finds the new goods by their
        // unique title.
        val id = runBlocking { api.selProductsPublish(user.userId, 1, 1, 0, title).apiData().single().productsId }
        val goods = detail(id)
        // The category is saved as three ids, one per level: 1, 12 and 121 for the first group,
        // its first type and its first variety.
        assertEquals(listOf(1, 12, 121), listOf(goods.typeFirst, goods.typeSecond, goods.typeThird))
        val norm = goods.productsNormsList.single()
        // The unit is 公斤 because the unit dialog was confirmed with its default choice.
        assertEquals(listOf("5斤装", "公斤", 3), listOf(norm.norms, norm.unit, norm.freightDetails))
        // both pictures went to the OSS stand-in and the goods point at them
        assertTrue(goods.cover, goods.cover.startsWith(server.baseUrl() + "oss/hedonli/"))
        assertTrue(server.store().objects.containsKey("hedongli/" + goods.cover.substringAfter("oss/")))
    }

    /** J43's pictures: a tap on a chosen picture picks no more, and a WEBP one keeps its type on the OSS stand-in. */
    @Test
    fun j43ChosenPicturesStayAndKeepTheirType() {
        loginAs("13800000004")
        val form = publishForm(0)
        System.setProperty(ImagePicker.PICK_PROPERTY, File(png()).let { it.copyTo(File(it.path + ".webp")) }.path)
        form.tap(R.id.ll_publish_image)
        val images = opened(form, PublishImageActivity::class.java)
        val top = images.v<RecyclerView>(R.id.rv_top)
        tap(row(top, 0))
        // After one pick the top list lays out two rows, and the frame call keeps layout moving
        // while waiting.
        waitFor("picked") { frame(); top.childCount == 2 }
        // The picker now returns a PNG, so a second pick, if one happened, would add a second
        // item.
        System.setProperty(ImagePicker.PICK_PROPERTY, png())
        tap(row(top, 0))
        // The tap landed on the chosen picture, and the adapter still holds the single WEBP item.
        assertEquals(1, (top.adapter as NineImageAdapter).itemData.size)
        tap(row(images.v(R.id.rv_bottom), 0))
        images.tap(R.id.bt_save)
        backTo(form, images)
        // An uploaded object key ending in .webp shows that the picture's extension was kept on
        // upload.
        assertTrue(server.store().objects.keys.toString(), server.store().objects.keys.any { it.endsWith(".webp") })
    }

    @Test
    fun j44SupplyNeedsAWholesaleBatchOfTenJin() {
        val user = loginAs("13800000004")
        val form = publishForm(1)
        assertEquals("发布供应", form.v<TextView>(R.id.tv_title).text.toString())
        val title = "J44 脐橙批量 ${System.nanoTime()}"
        fillGoods(form, title)
        form.tap(R.id.ll_guige_price)
        val specs = opened(form, SpecAndPriceActivity::class.java)
        specs.tap(R.id.tv_add_guige)
        val spec = opened(specs, AddPinFaActivity::class.java)
        spec.type(R.id.et_name, "统货")
        spec.tap(R.id.ll_unit)
        tapText(dialog().window!!.decorView, "确定") // 公斤: the batch counts double in 斤
        spec.type(R.id.et_batch, "4")
        spec.type(R.id.et_price, "2.5")
        spec.tap(R.id.bt_save)
        // This rule is reported in a dialog's content view, not in a toast like the other checks.
        assertEquals("批发量不能小于10", dialog().findViewById<TextView>(R.id.tv_content).text.toString())
        spec.type(R.id.et_batch, "5")
        spec.tap(R.id.ll_yunfei)
        val freight = opened(spec, FreightTypeActivity::class.java)
        freight.tap(R.id.daiding)
        backTo(spec, freight)
        spec.tap(R.id.bt_save)
        backTo(specs, spec)
        specs.onBackPressed()
        backTo(form, specs)

        form.tap(R.id.bt_publish)
        waitFor("published") { form.isFinishing }
        val id = runBlocking { api.selProductsPublish(user.userId, 1, 2, 0, title).apiData().single().productsId }
        val norm = detail(id).productsNormsList.single()
        // The price is stored with two decimals, so 2.5 comes back as "2.50"; freightDetails 2
        // matches the freight option chosen here.
        assertEquals(listOf(5, "公斤", "2.50", 2), listOf(norm.batch, norm.unit, norm.price, norm.freightDetails))
    }

    /** A slow swipe up over [v], as a finger turns a picker wheel on. */
    private fun swipeUp(v: View) {
        // One down time is kept for the whole gesture, while each event takes the current uptime,
        // so the events form one gesture.
        val t = SystemClock.uptimeMillis()
        fun ev(action: Int, f: Float) =
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, v.width / 2f, v.height * (0.85f - 0.7f * f), 0))
        ev(MotionEvent.ACTION_DOWN, 0f)
        // A frame between moves spreads the ten moves over time, so the picker sees a slow drag
        // rather than a jump.
        for (i in 1..10) { frame(); ev(MotionEvent.ACTION_MOVE, i / 10f) }
        // The finger holds still for ten frames before lifting, so the release carries little
        // speed into the wheel.
        repeat(10) { frame() }
        ev(MotionEvent.ACTION_UP, 1f)
        waitFor { true }
    }

    @Test
    fun j44BatchInTonsCountsAsTwoThousandJin() {
        val spec = launch(AddPinFaActivity::class.java)
        spec.type(R.id.et_name, "整车")
        spec.type(R.id.et_batch, "1")
        spec.type(R.id.et_price, "2000")
        spec.tap(R.id.ll_unit)
        // Collects every NumberPicker under a view by recursing through ViewGroup children; the
        // first found is turned.
        fun wheels(v: View): List<NumberPicker> =
            if (v is NumberPicker) listOf(v) else (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { wheels((v as ViewGroup).getChildAt(it)) }
        val wheel = wheels(dialog().window!!.decorView).first()
        repeat(2) { swipeUp(wheel) } // from 公斤 on to 吨
        tapText(dialog().window!!.decorView, "确定")
        assertEquals("吨", spec.v<TextView>(R.id.tv_unit).text.toString())
        spec.tap(R.id.bt_save)
        // The save gets past the batch check to the freight toast: one 吨 counts as 2000 斤, far
        // over the minimum of 10, while the same 1 in 公斤 would give only 2.
        assertEquals("请设置运费", toast())
    }

    @Test
    fun j45j47MyPublicationsEditAndTakeDown() {
        val name = "J45 苹果 ${System.nanoTime()}"
        val id = product("13800000003", name)
        val normId = detail(id).productsNormsList.single().normsId
        val mine = launch(MyPublishActivity::class.java)
        val list = mine.v<RecyclerView>(R.id.recyclerView)
        waitFor("my goods") { frame(); texts(list).contains(name) }
        val item = row(list, 0)
        // The first three texts of a row are the kind, the state and the name.
        assertEquals(listOf("优选商品", "发布中", name), texts(item).take(3))

        // 修改发布: the form comes prefilled and saves over the same goods and norm
        item.v<View>(R.id.tv2).performClick()
        val form = opened(mine, YouXuanActivity::class.java)
        assertEquals(name, form.v<EditText>(R.id.et_title).text.toString())
        form.type(R.id.et_title, "$name 改")
        form.tap(R.id.ll_guige_price)
        val specs = opened(form, SpecAndPriceActivity::class.java)
        val norm = row(specs.v(R.id.recyclerView), 0)
        assertTrue(texts(norm).toString(), texts(norm).contains("5斤装"))
        norm.v<View>(R.id.tv_edit).performClick()
        val spec = opened(specs, AndYouxuanPriceActivity::class.java)
        spec.type(R.id.et_price, "28")
        spec.tap(R.id.bt_save)
        backTo(specs, spec)
        specs.onBackPressed()
        backTo(form, specs)
        form.tap(R.id.bt_publish)
        waitFor("saved") { form.isFinishing }
        val goods = detail(id)
        assertEquals("$name 改", goods.name)
        val edited = goods.productsNormsList.single()
        // Same norm id after the save, and the new price stored as "28.00".
        assertEquals(listOf(normId, "28.00"), listOf(edited.normsId, edited.price))

        // 快速下架 after the prompt
        row(list, 0).v<View>(R.id.tv1).performClick()
        waitFor { true }
        assertEquals("是否确定下架发布", dialog().findViewById<TextView>(R.id.tv_content).text.toString())
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        // State 2 marks taken-down goods on the server, which is also what the tab with index 2
        // lists.
        waitFor("taken down") { detail(id).state == 2 }
        waitFor("list shows it") { frame(); texts(list).contains("已下架") }

        // the state filter: nothing of this user's on sale now, the goods under 已下架
        val tabs = mine.v<RecyclerView>(R.id.rv_tab)
        // Reset so the empty-list toast waited for next cannot be an older one.
        ShadowToast.reset()
        // Tab 1 lists goods on sale; this user now has none, so the screen toasts and lays out no
        // rows.
        row(tabs, 1).performClick()
        waitFor("nothing on sale") { toast() == "暂无数据" }
        assertEquals(0, list.childCount)
        row(tabs, 2).performClick()
        waitFor("taken-down goods") { frame(); texts(list).contains("$name 改") }
    }

    @Test
    fun j47PublishBarOfMyGoodsTogglesAndDeletes() {
        val id = product("13800000003", "J47 ${System.nanoTime()}", 2)
        // The screen gets the product id in MSG, 1 in MSG1 and the publish record in MSG2; with
        // these the bar offers take-down.
        val info = launch(GoodsInfoActivity::class.java, Intent(app, GoodsInfoActivity::class.java).putExtra(MSG, id).putExtra(MSG1, 1)
            .putExtra(MSG2, runBlocking { api.selProductsPublish(3, 1, 2, 0, detail(id).name).apiData().single() }))
        assertEquals("快速下架", info.v<TextView>(R.id.tv1).text.toString())
        info.tap(R.id.tv1)
        waitFor("taken down") { detail(id).state == 2 }

        // The fourth argument is 2 here where the first lookup used 0, matching the goods now in
        // state 2.
        val off = runBlocking { api.selProductsPublish(3, 1, 2, 2, detail(id).name).apiData().single() }
        val again = launch(GoodsInfoActivity::class.java, Intent(app, GoodsInfoActivity::class.java).putExtra(MSG, id).putExtra(MSG1, 1).putExtra(MSG2, off))
        // For goods already taken down, the bar offers delete instead of take-down.
        assertEquals("删除", again.v<TextView>(R.id.tv).text.toString())
        ShadowToast.reset()
        again.tap(R.id.tv)
        settle()
        // one answer, then the page closes; the deleted goods are not loaded again
        assertEquals(listOf(1, "删除成功"), listOf(ShadowToast.shownToastCount(), toast()))
        assertTrue(again.isFinishing)
        // Any status code other than 1 means the detail call no longer returns the deleted goods.
        assertTrue(runBlocking { api.productsDetail(id).statusCode } != 1)
    }

    @Test
    fun j46PublishesAPurchaseWithTypeAmountAndPlace() {
        // Checks the purchase form's validation order: goods first, then an amount of at least 1,
        // then the delivery place.
        val user = loginAs("13800000003")
        val form = launch(PurchaseActivity::class.java)
        val spec = "J46 一级果 ${System.nanoTime()}"
        form.type(R.id.et_content, spec)
        form.tap(R.id.bt_publish)
        assertEquals("请选择采购的货品", toast())
        form.tap(R.id.ll_caigou_huopin)
        pickCategory(form)
        // The purchase form shows only the level-2 type, unlike the goods form, which adds the
        // variety.
        assertEquals("柑橘", form.v<TextView>(R.id.tv_huopin).text.toString())
        form.type(R.id.et_num, "0")
        form.tap(R.id.bt_publish)
        assertEquals("采购数量不能小于1", toast())
        form.type(R.id.et_num, "800")
        form.tap(R.id.tv_unit)
        tapText(dialog().window!!.decorView, "确定")
        form.tap(R.id.bt_publish)
        assertEquals("请设置收货地", toast())

        form.tap(R.id.tv_address)
        val place = opened(form, AddressSelectActivity::class.java)
        val cities = place.v<RecyclerView>(R.id.recyclerView)
        // Row 1 is clicked at the province level, which refills the same list with that province's
        // cities; row 1 is then taken again.
        val province = texts(row(cities, 1)).first()
        row(cities, 1).performClick()
        waitFor { true }
        val city = texts(row(cities, 1)).first()
        row(cities, 1).performClick()
        place.tap(R.id.bt_confirm)
        backTo(form, place)
        form.tap(R.id.bt_publish)
        waitFor("published") { form.isFinishing }

        val p = runBlocking { api.selMyPurchase(user.userId, 1, 0, spec).apiData().single() }
        // The unit comes from confirming the unit dialog's default, and the category is saved as
        // its level-2 and level-3 ids.
        assertEquals(listOf(800, "斤", 12, 121, "全国"), listOf(p.amount, p.unit, p.typeSecond, p.typeThird, p.source))
        // Delivery joins province and city, for example 浙江省 and 杭州市 give 浙江省杭州市; when both names
        // are equal, it is saved once.
        assertEquals(if (province == city) province else province + city, p.delivery)
    }

    @Test
    fun j47j48MyPurchasesTakeDownAndSearchToEdit() {
        val user = loginAs("13800000002")
        val spec = "J48 规格 ${System.nanoTime()}"
        // The purchase is created through the API, not the form, so the test starts on the list
        // screen.
        runBlocking { api.purchase(user.userId, user.token, "", null, null, null, "全国", "浙江省杭州市", 50, "斤", spec, "", 1, 12, 121).apiData() }
        val mine = launch(MyPublishActivity::class.java)
        // Page 2 of the pager is the purchases page; its fragment is reached through
        // MyPublishFragment's fragmentList at the same index.
        mine.v<ViewPager>(R.id.viewPager).currentItem = 2
        waitFor { frame(); true }
        val page = (mine.supportFragmentManager.fragments.single { it is MyPublishFragment } as MyPublishFragment).fragmentList[2]
        val list = page.requireView().v<RecyclerView>(R.id.recyclerView)
        waitFor("my purchases") { frame(); texts(list).any { "柑橘" in it } }
        row(list, 0).v<View>(R.id.tv1).performClick()
        waitFor { true }
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        // A status code of 1 from a lookup with state 2 means the purchase is now listed as taken
        // down.
        waitFor("taken down") { runBlocking { api.selMyPurchase(user.userId, 1, 2, spec).statusCode } == 1 }

        // search by the spec text, then open it to edit
        mine.tap(R.id.ib_search)
        val search = opened(mine, CaiGouSearchActivity::class.java)
        search.type(R.id.et_search, spec)
        search.tap(R.id.tv_search)
        val found = search.resultFragment.requireView().v<RecyclerView>(R.id.recyclerView)
        waitFor("found") { frame(); found.childCount == 1 }
        // Search results show the taken-down state, and tapping a result opens the purchase form
        // to edit it.
        assertEquals("已下架", row(found, 0).v<TextView>(R.id.tv_state).text.toString())
        row(found, 0).v<View>(R.id.rl_detail).performClick()
        waitFor { true }
        val edit = opened(search, PurchaseActivity::class.java)
        assertEquals(spec, edit.v<EditText>(R.id.et_content).text.toString())
        // When editing, the purchase form shows the type and the variety, while a new purchase
        // showed only the type.
        assertEquals("柑橘 砂糖橘", edit.v<TextView>(R.id.tv_huopin).text.toString())
    }

    @Test
    fun j48SearchMyPublicationsByKeyword() {
        // Two goods of the same user are created, so the search must show only the exact name, not
        // the other one.
        val name = "J48 关键词 ${System.nanoTime()}"
        product("13800000003", name, 2)
        product("13800000003", "J48 其它 ${System.nanoTime()}", 2)
        val search = launch(PublishSearchActivity::class.java)
        search.type(R.id.et_search, name)
        search.tap(R.id.tv_search)
        val found = search.resultFragment.requireView().v<RecyclerView>(R.id.recyclerView)
        waitFor("found") { frame(); found.childCount > 0 }
        // Every laid-out row's name must equal the keyword, so a second hit makes the lists
        // differ.
        assertEquals(listOf(name), (0 until found.childCount).map { found.getChildAt(it).v<TextView>(R.id.tv_name).text.toString() })
        row(found, 0).v<View>(R.id.tv1).performClick()
        waitFor { true }
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        // The take-down is shown in place in the search results, without a new search.
        waitFor("taken down") { frame(); texts(found).contains("已下架") }
    }

    @Test
    fun j48SearchScreenRecreatedKeepsOneHistoryAndOneResultList() {
        // The screen is recreated before the check, because restored fragments could otherwise sit
        // next to new ones in the container.
        val search = Robolectric.buildActivity(PublishSearchActivity::class.java).setup().recreate().get()
        waitFor { true }
        // After recreation, the container holds exactly two fragments, and they are the ones the
        // new activity holds.
        assertEquals(listOf(search.historyFragment, search.resultFragment), search.supportFragmentManager.fragments.filter { it.id == R.id.flContainer })
    }

    private fun home(): MainActivity {
        // The consent flag is stored before launch, so the home screen starts with the consent
        // already given.
        putSpValue(key = "consent_protocol", value = true)
        return launch(MainActivity::class.java)
    }

    @Test
    fun j49ProcurementHallSortsByDistanceOpensDetailAndCalls() {
        loginAs("13800000002")
        // The call permission is granted up front, so confirming the call dialog can start the
        // dial intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        val main = home()
        main.tap(R.id.ll_procurement)
        val hall = main.supportFragmentManager.fragments.single { it is ProcurementFragment }.requireView()
        val list = hall.v<RecyclerView>(R.id.recyclerView)
        waitFor("purchases") { frame(); list.childCount > 0 }
        hall.v<View>(R.id.ll_sort).performClick()
        val popup = shadowOf(app).latestPopupWindow
        // Row 1 of the sort popup is the distance sort.
        row(popup.contentView.v(R.id.recyclerview_list), 1).performClick()
        waitFor { true }
        // from the location stand-in (Shanghai): Zhoushan's request before Hangzhou's
        waitFor("by distance") { frame(); list.childCount > 1 && row(list, 0).v<TextView>(R.id.tv_name).text.toString() == "葡萄" }

        row(list, 0).performClick()
        val info = opened(main, ProcurementInfoActivity::class.java)
        // The detail loads after the screen opens, so the test waits for the purchase id before
        // reading the other fields.
        waitFor("detail") { info.v<TextView>(R.id.tv_id).text.toString() == "CG0003" }
        assertEquals("300箱", info.v<TextView>(R.id.tv_num).text.toString())
        info.tap(R.id.bt_contract)
        assertEquals("示例平台", dialog().findViewById<TextView>(R.id.tv_title).text.toString())
        dialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitFor("call") { shadowOf(info).peekNextStartedActivity() != null }
        // Confirming the dialog starts a dial intent whose data is a tel: URI with the poster's
        // number.
        assertEquals("tel:13800000004", shadowOf(info).nextStartedActivity.data.toString())

        hall.v<View>(R.id.fl_search).performClick()
        val search = opened(main, ProductsSearchActivity::class.java)
        search.type(R.id.et_search, "小龙虾")
        search.tap(R.id.tv_search)
        val found = search.resultFragment.requireView().v<RecyclerView>(R.id.recyclerView)
        waitFor("found") { frame(); found.childCount > 0 }
        assertTrue(texts(found).toString(), texts(found).contains("小龙虾"))
    }

    @Test
    fun j49ProcurementHallAsksForAnEmptyPageAgain() {
        val owner = loginAs("13800000003")
        // Counts the purchases the hall shows on pages 1 and 2 and tops them up to exactly 10; if
        // 4 are shown, six are posted, and repeat does nothing when the count is already 10 or
        // more.
        val shown = runBlocking { (1..2).sumOf { api.selPurchase(it).data.size } }
        runBlocking { repeat(10 - shown) { api.purchase(owner.userId, owner.token, "", null, null, null, "全国", "浙江省杭州市", 50, "斤", "J49 $it", "", 1, 12, 121).apiData() } }
        val main = home()
        main.tap(R.id.ll_procurement)
        val hall = main.supportFragmentManager.fragments.single { it is ProcurementFragment } as ProcurementFragment
        hall.requireView().v<View>(R.id.ll_sort).performClick()
        row(shadowOf(app).latestPopupWindow.contentView.v(R.id.recyclerview_list), 2).performClick() // 近期上新
        // Sorted newest first, all ten purchases fill the loaded list.
        waitFor("newest first") { frame(); hall.adapter.data.size == 10 }
        val more = hall.requireView().v<SmartRefreshLayout>(R.id.smartRefreshLayout)
        more.autoLoadMore()
        // The next page is empty, so the hall toasts and the refresh layout returns to the None
        // state.
        waitFor("nothing more yet") { frame(); toast() == "暂无数据" && more.state == RefreshState.None }
        // the oldest request is put up again: by date it comes last, on the page that was empty
        runBlocking { api.updPurchase(owner.userId, owner.token, "CG0004", 1).apiData() }
        more.autoLoadMore()
        // The second load asks for the same page again, not the one after it, so the restored
        // purchase arrives as item 11.
        waitFor("the same page again") { frame(); hall.adapter.data.size == 11 }
        assertEquals("CG0004", hall.adapter.data.last().purchaseId)
    }

    @Test
    fun j50SupplyHallSortsByDistanceAndScreensByBatch() {
        val main = home()
        main.tap(R.id.llSupply)
        val hall = main.supportFragmentManager.fragments.single { it is SupplyFragment }.requireView()
        val list = hall.v<RecyclerView>(R.id.recyclerView)
        // Supply rows load after the tab opens, so the test waits for any row marked 批发 before
        // sorting.
        waitFor("supply") { frame(); texts(list).any { "批发" in it } }
        hall.v<View>(R.id.ll_integrated).performClick()
        // Row 1 of the sort popup is the distance sort here as well.
        row(shadowOf(app).latestPopupWindow.contentView.v(R.id.recyclerview_list), 1).performClick()
        waitFor("by distance") { frame(); texts(row(list, 0)).contains("基围虾 批发") }

        hall.v<View>(R.id.ll_filtrate).performClick()
        val screen = shadowOf(app).latestPopupWindow.contentView
        // A minimum batch of 100 screens out the shrimp offer but keeps the apples.
        screen.v<EditText>(R.id.et_qipi_min).setText("100")
        screen.v<View>(R.id.bt_confirm).performClick()
        waitFor("screened") { frame(); list.childCount > 0 && !texts(list).contains("基围虾 批发") }
        assertTrue(texts(list).toString(), texts(list).contains("红富士苹果 产地直供"))
    }

    @Test
    fun j50SupplyTabIsKeptWhenTheHomeScreenIsRecreated() {
        putSpValue(key = "consent_protocol", value = true)
        // The tab is chosen before the activity is recreated, then chosen again on the new
        // instance.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().tap(R.id.llSupply)
        val main = controller.recreate().get()
        main.tap(R.id.llSupply)
        // Only one fragment in the container is visible, and it is the supply page.
        assertEquals(listOf(SupplyFragment::class.java), main.supportFragmentManager.fragments.filter { it.id == R.id.fragmentContainer && !it.isHidden }.map { it.javaClass })
    }

    @Test
    fun j49j50SearchHistoriesClearOffTheScreenAndStartAfresh() {
        // Each store gets one entry, so each history screen starts with exactly one tag.
        SearchHistoryStore.saveProductsSearchHistory("小龙虾")
        SearchHistoryStore.saveSupplySearchHistory("大米")
        val products = launch(ProductsSearchActivity::class.java)
        val supply = launch(SupplySearchActivity::class.java)
        // Both search screens are run through the same steps: check one tag, clear, then search
        // once.
        for ((search, history) in listOf(products to products.historyFragment.requireView(), supply to supply.historyFragment.requireView())) {
            val tags = history.v<View>(R.id.tflHotSearch)
            assertEquals(1, texts(tags).size)
            tap(history.v<View>(R.id.ib_clear))
            // Clearing empties the tags on the screen at once, without reopening it.
            assertEquals(emptyList<String>(), texts(tags))
            search.type(R.id.et_search, "水")
            search.tap(R.id.tv_search)
        }
        // Only the new search remains; the cleared entries do not come back when a new search is
        // saved.
        assertEquals(listOf("水"), SearchHistoryStore.getProductsSearchHistory())
        assertEquals(listOf("水"), SearchHistoryStore.getSupplySearchHistory())
    }

    @Test
    fun j50SupplySearchListKeepsTheChosenSort() {
        // A supply search opens a separate result list screen instead of a result fragment.
        val search = launch(SupplySearchActivity::class.java)
        search.type(R.id.et_search, "水")
        search.tap(R.id.tv_search)
        val results = opened(search, SupplyListActivity::class.java)
        val list = results.v<RecyclerView>(R.id.recyclerView)
        waitFor("results") { frame(); texts(list).contains("红富士苹果 产地直供") && texts(list).contains("基围虾 批发") }
        // by deals first: the apples; by distance from Shanghai: the shrimps
        assertTrue(texts(row(list, 0)).contains("红富士苹果 产地直供"))
        results.tap(R.id.ll_integrated)
        row(shadowOf(app).latestPopupWindow.contentView.v(R.id.recyclerview_list), 1).performClick()
        // The distance sort chosen in the popup reorders the results in place, putting the shrimp
        // offer first.
        waitFor("by distance") { frame(); texts(row(list, 0)).contains("基围虾 批发") }
    }
}
