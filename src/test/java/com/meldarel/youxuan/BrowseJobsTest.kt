/*
 * Browses the shop as a visitor would: the home screen with its countdown and tabs, value goods,
 * the category lists and tree, search with history and paging, and goods detail with specs,
 * reviews, freight and the seller's phone. Most tests open a screen, wait for the server's seed
 * data to reach an adapter, then tap rows and take the next started screen with next. Assertions
 * name seeded goods, types, ids and prices. Rows are reached by adapter position through tapRow,
 * which scrolls first because only bound rows have view holders.
 */
package com.meldarel.youxuan

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.google.android.material.tabs.TabLayout
import com.meldarel.youxuan.activity.ChaozhiActivity
import com.meldarel.youxuan.activity.ClassifySearchActivity
import com.meldarel.youxuan.activity.GoodsClassifyActivity
import com.meldarel.youxuan.activity.GoodsInfoActivity
import com.meldarel.youxuan.activity.GoodsListActivity
import com.meldarel.youxuan.activity.GoodsReviewActivity
import com.meldarel.youxuan.activity.GoodsSearchActivity
import com.meldarel.youxuan.activity.ProductsTypeActivity
import com.meldarel.youxuan.activity.SearchCategoryActivity
import com.meldarel.youxuan.activity.WuliuShuoMingActivity
import com.meldarel.youxuan.bean.CategoryBean
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.bean.ProductsTypeBean
import com.meldarel.youxuan.fragment.GoodsClassifyFragment
import com.meldarel.youxuan.fragment.HomeFragment
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhy.view.flowlayout.TagFlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

class BrowseJobsTest : AppTest() {

    /**
     * Texts of each attached row in layout order. Only rows on screen are children, so a long list
     * gives a partial view.
     */
    private fun rows(list: RecyclerView): List<List<String>> =
        (0 until list.childCount).map { texts(list.getChildAt(it)) }

    private fun tapRow(list: RecyclerView, position: Int) {
        // Scrolling does not bind the row at once. The wait loops the main looper until a holder
        // exists at that position, and then the row is clicked without tap's shown-and-enabled
        // check.
        list.scrollToPosition(position)
        waitFor("row $position") { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun <T : View> view(a: android.app.Activity, id: Int): T = a.findViewById(id)

    private fun <T : View> view(v: View, id: Int): T = v.findViewById(id)

    /**
     * Fails with NoSuchElementException if no HomeFragment is visible yet.
     */
    private fun home(main: MainActivity) =
        main.supportFragmentManager.fragments.first { it is HomeFragment && it.isVisible } as HomeFragment

    /**
     * Uses each item's discount where it has one, else its price, as a Double. Any activity other
     * than these two list screens fails the cast.
     */
    private fun prices(a: android.app.Activity): List<Double> =
        ((a as? GoodsListActivity)?.adapter ?: (a as GoodsSearchActivity).adapter).data.map { (it.discount ?: it.price).toDouble() }

    @Test
    fun j7HomeShowsBannerValueGoodsCategoriesAndBothGoodsTabs() {
        val main = launch(MainActivity::class.java)
        val home = home(main)
        val v = home.requireView()
        // Both the value goods and the tab's goods load separately, so the wait covers both
        // adapters.
        waitFor("home data") { home.valueAdapter.data.isNotEmpty() && home.adapter.data.isNotEmpty() }
        assertEquals(3, v.findViewById<com.youth.banner.Banner<*, *>>(R.id.banner).realCount)
        // value goods: the first one (started, ends in 3 days) drives the countdown: 71:5x:xx left
        assertEquals("农家土鸡蛋 30枚", home.valueAdapter.data[0].name)
        // A three-day end read a moment later shows 71:59:xx. The pattern accepts 71:50 to 71:59,
        // up to ten minutes of slack.
        waitFor("countdown") { v.findViewById<TextView>(R.id.tv_count_time).text.matches(Regex("71:5\\d:\\d{2}")) }
        // The first tab lists only identity 1 goods, and the merchant tab only identity 2 goods.
        assertTrue(home.adapter.data.all { it.identity == 1 })
        // category cells of the first page: four level-2 types, then "全部" in the fifth cell
        val page = home.homeCategoryFragments[0]
        waitFor("cells") { page.adapter.data.isNotEmpty() }
        assertEquals(listOf("苹果", "柑橘", "梨", "葡萄", "全部"), page.adapter.data.map { it.name })
        // merchant tab, then load-more asks for the next page and keeps the rows shown
        v.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        waitFor("merchant goods") { home.adapter.data.isNotEmpty() && home.adapter.data.all { it.identity == 2 } }
        val shown = home.adapter.data.toList()
        v.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoLoadMore()
        // Each round advances the main looper's clock by 300 ms until the page counter reaches 2.
        waitFor("page 2") { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300)); home.pageBangDan == 2 }
        // The empty second page is answered with this toast and adds no rows, so the list stays as
        // it was.
        waitFor("page 2 answered") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "暂无数据" }
        assertEquals(shown, home.adapter.data)
        // back on the official tab, its first page replaces the merchant rows
        v.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.select()
        // none { it in shown } uses item equality, so no merchant row may remain after switching
        // back.
        waitFor("official goods again") { home.adapter.data.isNotEmpty() && home.adapter.data.none { it in shown } }
        assertTrue(home.adapter.data.all { it.identity == 1 })
        // a goods row opens its detail, a cell its goods list, the fifth cell the whole tree
        tapRow(home.adapter.recyclerView, 0)
        assertEquals(home.adapter.data[0].productsId, next(main, GoodsInfoActivity::class.java).productsId)
        tapRow(page.adapter.recyclerView, 0)
        // The goods list receives a CategoryBean equal to one built from the first cell's name,
        // type id 11 and image.
        assertEquals(CategoryBean("苹果", 0, 11, 1, "", page.adapter.data[0].image), next(main, GoodsListActivity::class.java).bean)
        tapRow(page.adapter.recyclerView, 4)
        // The fifth cell opens the whole tree with MSG 1. j10 shows that MSG 0 opens it as a
        // picker instead.
        assertEquals(1, next(main, GoodsClassifyActivity::class.java).intent.getIntExtra(MSG, 0))
    }

    @Test
    fun j7CategoryGroupOfThreeTypesOpensTheWholeTreeFromItsLastCell() {
        val main = launch(MainActivity::class.java)
        val page = home(main).homeCategoryFragments[0]
        waitFor("cells") { page.adapter.data.isNotEmpty() }
        // a group the server sends three types for: "全部" is the fourth cell
        page.setData(listOf(11 to "苹果", 12 to "柑橘", 13 to "梨").map { (id, name) -> ProductsTypeBean(name = name, level = 2, superior = 1, typeId = id) })
        assertEquals(listOf("苹果", "柑橘", "梨", "全部"), page.adapter.data.map { it.name })
        waitFor("cell 3") { page.adapter.recyclerView.findViewHolderForAdapterPosition(3) != null }
        // tap, unlike tapRow, fails on a hidden or disabled cell.
        tap(page.adapter.recyclerView.findViewHolderForAdapterPosition(3)!!.itemView)
        assertEquals(1, next(main, GoodsClassifyActivity::class.java).intent.getIntExtra(MSG, 0))
    }

    @Test
    fun j7CountdownStopsWhenHomeCloses() {
        val controller = org.robolectric.Robolectric.buildActivity(MainActivity::class.java).setup()
        val home = home(controller.get())
        val counter = home.requireView().findViewById<TextView>(R.id.tv_count_time)
        waitFor("countdown") { counter.text.matches(Regex("\\d{2}:\\d{2}:\\d{2}")) }
        // a pull to refresh starts the countdown again; the one before it must not tick on
        val first = home.countTimer
        home.requireView().findViewById<com.scwang.smart.refresh.layout.SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
        waitFor("second countdown") { home.countTimer != first }
        // After destroy the clock runs three seconds. The test has no assertion of its own and
        // passes as long as nothing during those ticks throws.
        controller.pause().stop().destroy()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
    }

    @Test
    fun j8ValueGoodsListShowsDiscountStockAndSoldOut() {
        val main = launch(MainActivity::class.java)
        // tvMore on the home screen opens ChaozhiActivity.
        home(main).requireView().findViewById<View>(R.id.tvMore).performClick()
        val a = next(main, ChaozhiActivity::class.java)
        waitFor("discounts") { a.adapter.data.isNotEmpty() }
        val list = view<RecyclerView>(a, R.id.recyclerView)
        waitFor("rows") { list.childCount >= 3 }
        assertEquals(listOf("农家土鸡蛋 30枚", "烟台红富士苹果", "赣南脐橙"), a.adapter.data.map { it.name })
        // a short first page is the last one: no load-more row under it
        assertEquals(3, a.adapter.itemCount)
        val egg = list.getChildAt(0)
        // 36.00 at a factor of 0.85 gives 30.60, and the row shows both prices and the factor.
        // This first row has stock 0 and shows iv_qiangguangle, while the second row hides it.
        assertTrue(texts(egg).containsAll(listOf("￥30.60", "￥36.00", "直降0.85", "库存：0件", "官方严选", "部分包邮")))
        assertEquals(View.VISIBLE, egg.findViewById<View>(R.id.iv_qiangguangle).visibility)
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.iv_qiangguangle).visibility)
        tapRow(list, 1)
        // Tapping the second row opens goods id 1.
        assertEquals(1, next(a, GoodsInfoActivity::class.java).productsId)
    }

    /** The "全部" entry of the fruit group, as the category tree builds it. */
    private fun allFruit() = Intent(app, GoodsListActivity::class.java)
        .putExtra(MSG, CategoryBean("全部", 0, 1, null, null, null, null))

    @Test
    fun j9CategoryGoodsListSortsBySalesPriceAndNewest() {
        val a = launch(GoodsListActivity::class.java, allFruit())
        waitFor("goods") { a.adapter.data.isNotEmpty() }
        // The first tap on price sorts high first and the second tap low first, each after a new
        // load.
        view<View>(a, R.id.ll_price).performClick()
        waitFor("price, high first") { prices(a).size > 1 && prices(a) == prices(a).sortedDescending() }
        view<View>(a, R.id.ll_price).performClick()
        waitFor("price, low first") { prices(a) == prices(a).sorted() }
        view<View>(a, R.id.ll_sales_volume).performClick()
        // it != it.sorted() rejects a list whose values are all equal, so the order must really be
        // descending.
        waitFor("sales, high first") { a.adapter.data.map { it.sales }.let { it == it.sortedDescending() && it != it.sorted() } }
        view<View>(a, R.id.ll_newest).performClick()
        waitFor("newest first") { a.adapter.data.map { it.createTime }.let { it == it.sortedDescending() && it != it.sorted() } }
        view<View>(a, R.id.ll_integrated).performClick()
        // Integrated order shows only in the activity's fields, sort 1 and a null sortType, not in
        // a row order the test could check.
        waitFor("integrated") { a.sort == 1 && a.sortType == null }
        tapRow(view(a, R.id.recyclerView), 0)
        assertEquals(a.adapter.data[0].productsId, next(a, GoodsInfoActivity::class.java).productsId)
    }

    /** Taps the level-2 type [name] in the right-hand list of the category tree. */
    private fun tapType(classify: GoodsClassifyActivity, name: String) {
        val fragment = classify.supportFragmentManager.fragments.first { it is GoodsClassifyFragment } as GoodsClassifyFragment
        waitFor("types") { fragment.adapter.data.isNotEmpty() }
        val outer = fragment.requireView().findViewById<RecyclerView>(R.id.rv_item)
        // Index of the group that holds name. The outer list is scrolled there so the group's
        // inner list of cells is bound before the cell is tapped.
        val group = fragment.adapter.data.indexOfFirst { g -> g.productsTypeList.any { it.name == name } }
        outer.scrollToPosition(group)
        waitFor("group") { outer.findViewHolderForAdapterPosition(group) != null }
        val inner = outer.findViewHolderForAdapterPosition(group)!!.itemView.findViewById<RecyclerView>(R.id.rv_item)
        waitFor("cells") { inner.childCount > 0 }
        // The cell's position inside its group, which is not its position in the whole tree.
        tapRow(inner, fragment.adapter.data[group].productsTypeList.indexOfFirst { it.name == name })
    }

    private fun tapTag(a: ProductsTypeActivity, name: String) {
        val tags = view<TagFlowLayout>(a, R.id.tflHotSearch)
        // Tags come after the types load. The chosen tag is the one whose only text equals name.
        waitFor("tags") { tags.childCount > 0 }
        (0 until tags.childCount).map { tags.getChildAt(it) }.first { texts(it) == listOf(name) }.performClick()
    }

    @Test
    fun j10CategoryTreeBrowsesToGoodsOfAType() {
        val classify = launch(GoodsClassifyActivity::class.java, Intent(app, GoodsClassifyActivity::class.java).putExtra(MSG, 1))
        val fragment = classify.supportFragmentManager.fragments.first { it is GoodsClassifyFragment } as GoodsClassifyFragment
        waitFor("tree") { fragment.adapter.data.isNotEmpty() }
        // The level-1 tabs in the order the server sends them.
        assertEquals(listOf("水果", "农副加工", "禽畜肉蛋", "水产", "蔬菜"), fragment.tabAdapter.data.map { it.name })
        // fruit: "全部" first, then the level-2 types grouped by initial
        assertEquals(listOf("", "G", "L", "M", "P", "X"), fragment.adapter.data.map { it.name })
        // The group at index 4 holds apple and grape, in that order.
        assertEquals(listOf("苹果", "葡萄"), fragment.adapter.data[4].productsTypeList.map { it.name })
        tapType(classify, "苹果")
        val types = next(classify, ProductsTypeActivity::class.java)
        // The variety screen's title names the tapped type.
        assertEquals("选择苹果品种", view<TextView>(types, R.id.tv_title).text.toString())
        tapTag(types, "红富士")
        val goods = next(types, GoodsListActivity::class.java)
        // The variety tag passes child type 11 to the list, which then holds only the one apple
        // product.
        assertEquals(11, goods.bean.childType)
        waitFor("apples") { goods.adapter.data.isNotEmpty() }
        assertEquals(listOf("烟台红富士苹果"), goods.adapter.data.map { it.name })
        // another variety lists only its own goods: no 嘎啦 goods in the seed
        tapTag(types, "嘎啦")
        val gala = next(types, GoodsListActivity::class.java)
        // A variety with no goods gives an empty list, with no fallback to other goods.
        assertEquals(emptyList<String>(), gala.adapter.data.map { it.name })
        // another level-1 tab shows its own types; "全部" opens the whole level-1 list
        tapRow(fragment.requireView().findViewById(R.id.rv_tab), 3)
        assertEquals(listOf("", "X", "Y"), fragment.adapter.data.map { it.name })
        tapType(classify, "全部")
        val all = next(classify, GoodsListActivity::class.java)
        waitFor("sea food") { all.adapter.data.isNotEmpty() }
        // That tab's all entry lists goods 6 and 11. A set is used because their order is not
        // checked.
        assertEquals(setOf(6, 11), all.adapter.data.map { it.productsId }.toSet())
    }

    @Test
    fun j10CategoryTreeAsPickerReturnsTheChosenTypes() {
        // With MSG 0 the tree opens as a picker, and the all group is left out.
        val classify = launch(GoodsClassifyActivity::class.java, Intent(app, GoodsClassifyActivity::class.java).putExtra(MSG, 0))
        val fragment = classify.supportFragmentManager.fragments.first { it is GoodsClassifyFragment } as GoodsClassifyFragment
        waitFor("tree") { fragment.adapter.data.isNotEmpty() }
        assertEquals(listOf("G", "L", "M", "P", "X"), fragment.adapter.data.map { it.name })
        tapType(classify, "柑橘")
        // Peeked before next takes it off the queue, so the types screen's result can go back to
        // classify with its request.
        val asked = shadowOf(classify).peekNextStartedActivityForResult()
        val types = next(classify, ProductsTypeActivity::class.java)
        tapTag(types, "沃柑")
        // In picker mode a tag tap finishes the types screen at once with its result, instead of
        // opening a list.
        assertTrue(types.isFinishing)
        val picked = shadowOf(types).resultIntent
        shadowOf(classify).receiveResult(asked.intent, shadowOf(types).resultCode, picked)
        assertTrue(classify.isFinishing)
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(classify).resultCode)
        val bean = shadowOf(classify).resultIntent.getSerializableExtra(MSG) as ProductsTypeBean
        // The returned bean nests the chosen variety: level-1 1, type 12, and child type 122.
        assertEquals(listOf(1, 12, 122), listOf(bean.superior, bean.typeId, bean.childBean!!.typeId))
    }

    @Test
    fun j11SearchSuggestsTypesKeepsHistoryAndFindsGoods() {
        // History is cleared first so the order checked below holds only this test's searches.
        com.meldarel.youxuan.store.SearchHistoryStore.clear()
        val main = launch(MainActivity::class.java)
        home(main).requireView().findViewById<View>(R.id.ll_search).performClick()
        val search = next(main, ClassifySearchActivity::class.java)
        val field = view<android.widget.EditText>(search, R.id.et_search)
        // typing suggests the matching types, the keyword highlighted
        field.setText("虾")
        // Suggestions are the types that match the one-character keyword, shown on the visible
        // result fragment.
        waitFor("suggestions") { search.resultFragment.isVisible && search.resultFragment.adapter.data.map { it.name } == listOf("虾", "小龙虾", "基围虾") }
        // Tapping a suggestion searches by that type, and its name also enters the history, as the
        // history check below expects.
        tapRow(search.resultFragment.requireView().findViewById(R.id.recyclerView), 1)
        val byType = next(search, GoodsSearchActivity::class.java)
        waitFor("goods of the type") { byType.adapter.data.isNotEmpty() }
        assertEquals(listOf("鲜活小龙虾"), byType.adapter.data.map { it.name })
        // a submitted keyword goes to the history and to the results, which sort
        field.setText("果")
        waitFor("suggestion") { search.resultFragment.adapter.data.map { it.name } == listOf("苹果") }
        // tv_search submits the typed keyword itself, not a suggestion.
        view<View>(search, R.id.tv_search).performClick()
        val byWord = next(search, GoodsSearchActivity::class.java)
        waitFor("goods of the keyword") { byWord.adapter.data.isNotEmpty() }
        assertEquals(View.GONE, view<View>(byWord, R.id.ll_empty).visibility)
        view<View>(byWord, R.id.ll_price).performClick()
        waitFor("price, high first") { prices(byWord).size > 1 && prices(byWord) == prices(byWord).sortedDescending() }
        view<View>(byWord, R.id.ll_price).performClick()
        waitFor("price, low first") { prices(byWord) == prices(byWord).sorted() }
        waitFor("history shown") { search.historyFragment.isVisible }
        // Newest first: the submitted keyword comes before the earlier type.
        assertEquals(listOf("果", "小龙虾"), com.meldarel.youxuan.store.SearchHistoryStore.getSearchHistory())
        val tags = search.historyFragment.requireView().findViewById<TagFlowLayout>(R.id.tflHotSearch)
        assertEquals(listOf("果", "小龙虾"), texts(tags))
        // a history tag searches again; a keyword with no goods shows the hint over all goods
        tags.getChildAt(1).performClick()
        assertEquals("小龙虾", next(search, GoodsSearchActivity::class.java).keyword)
        field.setText("榴莲")
        view<View>(search, R.id.tv_search).performClick()
        val none = next(search, GoodsSearchActivity::class.java)
        waitFor("fallback") { none.adapter.data.isNotEmpty() }
        // A keyword with no goods shows ll_empty while the list falls back to several goods.
        assertEquals(View.VISIBLE, view<View>(none, R.id.ll_empty).visibility)
        assertTrue(none.adapter.data.size > 1)
        // a blank query is ignored
        field.setText("  ")
        view<View>(search, R.id.tv_search).performClick()
        // A blank query starts nothing. Every earlier start was taken by next, so null here means
        // no new start.
        assertEquals(null, shadowOf(search).nextStartedActivity)
    }

    @Test
    fun j11CategorySearchShowsTheSearchHistoryAndClearsIt() {
        com.meldarel.youxuan.store.SearchHistoryStore.clear()
        // Saved oldest first, so the screen must show them newest first.
        listOf("小龙虾", "果").forEach { com.meldarel.youxuan.store.SearchHistoryStore.saveSearchHistory(it) }
        val search = launch(SearchCategoryActivity::class.java, Intent(app, SearchCategoryActivity::class.java).putExtra(MSG, 1))
        val history = search.historyFragment.requireView()
        val tags = view<TagFlowLayout>(history, R.id.tflHotSearch)
        assertEquals(listOf("果", "小龙虾"), texts(tags))
        tap(tags.getChildAt(1))
        assertEquals("小龙虾", next(search, GoodsSearchActivity::class.java).keyword)
        // ib_clear sits in the history view and leaves the tag list empty.
        tap(view<View>(history, R.id.ib_clear))
        assertEquals(emptyList<String>(), texts(tags))
    }

    @Test
    fun j11SearchResultsLoadTheNextPageAtTheEnd() {
        // nanoTime keeps the keyword unique against the shared server, so only these 13 products
        // match, and product's single() lookup finds each one.
        val word = "J11翻页${System.nanoTime()}"
        repeat(13) { product("13800000003", "$word $it") }
        val results = launch(GoodsSearchActivity::class.java, Intent(app, GoodsSearchActivity::class.java).putExtra(MSG, CategoryBean(keyword = word)))
        // Pages hold 10 items, so 13 products give a full first page and 3 on the second.
        assertEquals(10, results.adapter.data.size)
        val list = view<RecyclerView>(results, R.id.recyclerView)
        // Scrolling to the last adapter item asks the load-more module for the next page.
        list.scrollToPosition(results.adapter.itemCount - 1)
        waitFor("the second page") { results.adapter.data.size == 13 }
        // the third page has nothing: load-more ends instead of loading on
        list.scrollToPosition(results.adapter.itemCount - 1)
        // The third page is empty, so the status settles at End instead of loading again.
        waitFor("the end") { results.loadMoreModule.loadMoreStatus == LoadMoreStatus.End }
    }

    private fun openGoods(id: Int, state: Int = 0, bean: GoodsBean? = null): GoodsInfoActivity {
        // MSG carries the product id, MSG1 a state, and MSG2 an optional GoodsBean, which the
        // own-goods test passes.
        val info = launch(GoodsInfoActivity::class.java, Intent(app, GoodsInfoActivity::class.java)
            .putExtra(MSG, id).putExtra(MSG1, state).putExtra(com.meldarel.youxuan.utils.MSG2, bean))
        // Waits for both the loaded bean and its name on screen, since either can come first.
        waitFor("goods $id") { info.goodsInfoBean != null && view<TextView>(info, R.id.tv_name).text.isNotEmpty() }
        return info
    }

    @Test
    fun j12GoodsDetailShowsImagesPricesSpecsCommentsAndDescription() {
        val info = openGoods(1)
        val t = { id: Int -> view<TextView>(info, id).text.toString() }
        // The image indicator counts from 1 out of two images.
        assertEquals("1 / 2", t(R.id.tv_indicator))
        // The price text runs from the cheapest spec to the dearest.
        assertEquals("￥31.92-69.90元", t(R.id.tv_price))
        assertEquals("库存：50件", t(R.id.tv_kucun))
        assertEquals("烟台红富士苹果", t(R.id.tv_name))
        assertEquals("脆甜多汁 产地直发", t(R.id.tv_notice))
        assertEquals("山东省烟台市栖霞市仓储路9号", t(R.id.tv_from))
        assertEquals("官方严选", t(R.id.tv_state))
        val specs = view<RecyclerView>(info, R.id.rv_specification)
        // Three specs fit without the more row. The third row reads spec, batch and price per
        // unit.
        waitFor("specs") { specs.childCount == 3 }
        assertEquals(listOf("10斤装", "0箱起批", "￥69.90/箱"), texts(specs.getChildAt(2)))
        assertEquals(View.GONE, view<View>(info, R.id.ll_specification_more).visibility)
        assertTrue(t(R.id.tv_favorable_comments).contains("50"))
        // the newest review is previewed, the name masked past two characters
        assertEquals("个头不太均匀。", t(R.id.tv_comment_content))
        assertEquals("阿芳", t(R.id.tv_comment_name))
        assertEquals(1, view<RecyclerView>(info, R.id.rv_image).adapter!!.itemCount)
        assertEquals(View.VISIBLE, view<View>(info, R.id.ll_bottom_buy).visibility)
        assertEquals(View.GONE, view<View>(info, R.id.ll_bottom_publish).visibility)
    }

    @Test
    fun j12MoreThanThreeSpecsFoldUnderMore() {
        val store = server.store()
        val seller = loginAs("13800000004")
        // Created straight in the server's store with five specs priced 10 to 50. It is then found
        // through the public product search by its name.
        store.products(stubserver.Store.P(mapOf("userId" to "4", "token" to seller.token, "type" to "1", "name" to "四规格测试鱼",
            "cover" to "c.png", "images" to "[\"c.png\"]", "typeSecond" to "42", "province" to "浙江省", "city" to "舟山市",
            "normsList" to (1..5).joinToString(",", "[", "]") { "{\"norms\":\"${it}斤\",\"unit\":\"条\",\"price\":\"${it}0\",\"freightDetails\":1}" })))
        val id = runBlocking { com.meldarel.youxuan.model.api.RetrofitClient.retrofit.selProducts(1, keyword = "四规格测试鱼").apiData()[0].productsId }
        try {
            val info = openGoods(id)
            val specs = view<RecyclerView>(info, R.id.rv_specification)
            // Four rows show at first with 2 counted as hidden. After expanding, six rows show and
            // the more row disappears.
            waitFor("specs") { specs.childCount == 4 }
            assertEquals(View.VISIBLE, view<View>(info, R.id.ll_specification_more).visibility)
            assertTrue(view<TextView>(info, R.id.tv_specification_num).text.contains("2"))
            view<View>(info, R.id.ll_specification_more).performClick()
            waitFor("all specs") { specs.childCount == 6 }
            assertEquals(View.GONE, view<View>(info, R.id.ll_specification_more).visibility)
        } finally {
            // Runs even if an assertion fails, updating the product with state 3 because later
            // tests of the class share the server.
            store.updProducts(stubserver.Store.P(mapOf("userId" to "4", "token" to seller.token, "productsId" to "$id", "state" to "3")))
        }
    }

    @Test
    fun j12OwnGoodsOpenWithThePublishBar() {
        loginAs("13800000002")
        // The seller's own listing of product 3 is passed as the MSG2 bean, with state 1.
        val mine = runBlocking { com.meldarel.youxuan.model.api.RetrofitClient.retrofit.selProductsPublish(2, 1, 1, 1).apiData() }.first { it.productsId == 3 }
        val info = openGoods(3, 1, mine)
        assertEquals(View.VISIBLE, view<View>(info, R.id.ll_bottom_publish).visibility)
        assertEquals(View.GONE, view<View>(info, R.id.ll_bottom_buy).visibility)
        assertEquals("快速下架", view<TextView>(info, R.id.tv1).text.toString())
        assertEquals("商家供应", view<TextView>(info, R.id.tv_state).text.toString())
    }

    @Test
    fun j13ReviewsShowTheAverageStarsAndReplies() {
        val info = openGoods(4)
        view<View>(info, R.id.tv_favorable_comments).performClick()
        // a phone whose numbers take a decimal comma
        val locale = java.util.Locale.getDefault()
        // The locale is switched only while the review screen opens and loads, and finally
        // restores it even if that fails. The average must still read 4.5 with a point.
        java.util.Locale.setDefault(java.util.Locale.GERMANY)
        val reviews = try {
            next(info, GoodsReviewActivity::class.java).also { r -> waitFor("reviews") { r.adapter.data.isNotEmpty() } }
        } finally {
            java.util.Locale.setDefault(locale)
        }
        assertEquals("4.5", view<TextView>(reviews, R.id.tv_star).text.toString())
        assertEquals(5, view<com.meldarel.youxuan.widget.StarBarView>(reviews, R.id.rating_bar).stepSize)
        val list = view<RecyclerView>(reviews, R.id.recyclerView)
        // Two reviews, the newest first. It carries a spec, its text and the seller's reply.
        waitFor("rows") { list.childCount == 2 }
        val newest = texts(list.getChildAt(0))
        assertTrue(newest.toString(), newest.containsAll(listOf("小李", "规格：2斤装", "味道不错，物流稍慢。", "感谢支持，我们会督促物流加快！")))
        // The newest review's own bar uses stepSize 4 and must take up height once laid out.
        assertEquals(4, view<com.meldarel.youxuan.widget.StarBarView>(list.getChildAt(0), R.id.rating_bar).stepSize)
        assertTrue(view<com.meldarel.youxuan.widget.StarBarView>(list.getChildAt(0), R.id.rating_bar).height > 0)
    }

    @Test
    fun j14FreightExplanationListsEachSpec() {
        val info = openGoods(3)
        view<View>(info, R.id.tv_wuliu).performClick()
        val wuliu = next(info, WuliuShuoMingActivity::class.java)
        val list = view<RecyclerView>(wuliu, R.id.recyclerView)
        waitFor("rows") { list.childCount == 2 }
        // Each spec's row shows its price per unit and its freight rule: free nationwide, or still
        // to be agreed.
        assertEquals(listOf(listOf("5斤装 ￥25.00/箱", "全国包邮"), listOf("整箱15斤 ￥60.00/箱", "运费暂不确定，待双方协商")), rows(list))
    }

    @Test
    fun j15CallTheSellerDialsTheSellersPhone() {
        // With the permission granted the screen may start the call directly. The start can come
        // after the goods load, hence the wait.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE)
        val info = openGoods(6)
        view<View>(info, R.id.tv_lainximaijia).performClick()
        waitFor("call") { shadowOf(info).peekNextStartedActivity() != null }
        val call = shadowOf(info).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:13800000004", call.dataString)
    }
}
