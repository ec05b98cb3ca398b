/*
 * Builds the home screen: an auto-looping banner, a four-page category pager, a grid of discount
 * items, a two-tab product grid with refresh and load-more, and a countdown label. initView sets
 * up every widget, then initData resets both page counters and calls loadData. A load where both
 * counters are 1 fetches the home data, which fills the banner and the discount grid, and then the
 * first product page. A later page is appended instead. The discount data starts a Timer that
 * checks the first discount's start time every 10 s, then hands over to a MyCountDownTimer that
 * runs to its end time, with every view write going through handler.
 */
package com.meldarel.youxuan.fragment

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.meldarel.youxuan.R
import com.meldarel.youxuan.adapter.HomeBannerAdapter
import com.meldarel.youxuan.adapter.HomeGoodsAdapter
import com.meldarel.youxuan.adapter.ValueAdapter
import com.meldarel.youxuan.base.BaseFragment
import com.meldarel.youxuan.bean.GoodsBean
import com.meldarel.youxuan.bean.HomeBean
import com.meldarel.youxuan.utils.FORMAT_TIME_SECOND
import com.meldarel.youxuan.utils.converToDate
import com.meldarel.youxuan.utils.dp2px
import com.meldarel.youxuan.utils.getGoodsList
import com.meldarel.youxuan.utils.jumpChaozhi
import com.meldarel.youxuan.utils.jumpClassifySearch
import com.meldarel.youxuan.utils.jumpGoodsInfo
import com.meldarel.youxuan.widget.GridItemDecoration
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.itemdecoration.MarginDecoration
import com.youth.banner.util.BannerUtils
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

class HomeFragment : BaseFragment() {

    /**
     * Attached to the magic indicator at the end of its setup in initTabLayout.
     */
    private val mFragmentContainerHelper = FragmentContainerHelper()
    /**
     * One title per category page, passed to HomeCategoryAdapter; its four entries line up with
     * the four fragments built in initCategory.
     */
    val tabTitle = listOf("水果", "农副加工", "禽畜肉蛋", "水产")
    /**
     * Replaced on the handler's thread each time the poll finds the discount has started; the old
     * one is cancelled first.
     */
    var countTimer: MyCountDownTimer? = null
    /**
     * A new task and timer are made on each first-page load that returns discount data, because a
     * cancelled TimerTask cannot be scheduled again.
     */
    var task: MyTimerTask? = null
    var timer: Timer? = null

    /**
     * Holds the selected position of tabLayout, 0 or 1, and picks which page counter loadData
     * reads.
     */
    var pageType = 0//推荐
    /**
     * Two entries, used both as the magic indicator titles and as the TabLayout tabs; comparing a
     * tab's text with title[0] decides which icon pair it gets.
     */
    val title = listOf("官方严选", "商家优选")

    /**
     * Both counters at 1 make loadData refetch the home data. For example, two load-mores on tab 0
     * give pageTuijian 3 and pageBangDan 1, so the next load appends page 3.
     */
    var pageTuijian = 1
    var pageBangDan = 1

    var home: HomeBean? = null
    /**
     * Created with the fragment, so posts from the Timer thread run on the thread that constructed
     * it.
     */
    val handler = Handler()

    /**
     * Sent with every selProducts call: 1 for tab 0 and 2 for tab 1, set together with pageType.
     */
    var identity = 1
    companion object{
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    /**
     * The init calls must come before initData, because loadData uses adapter and valueAdapter,
     * which initTabLayout and initValue assign; reaching them first would throw for an
     * uninitialized lateinit.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .statusBarView(requireView().findViewById<View>(R.id.v_status)).init()
        initBanner()
        initCategory()
        initValue()
        initTabLayout()
        requireView().findViewById<FrameLayout>(R.id.ll_search).setOnClickListener {
           jumpClassifySearch(context)
        }
        initData()
        // Pull to refresh resets both counters, so it always takes the full first-page path.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnRefreshListener {
            initData()
        }
        // Only the current tab's counter grows, so one counter is now above 1 and loadData takes
        // the append branch.
        requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).setOnLoadMoreListener {
            if(pageType == 0){
                pageTuijian++
            }else{
                pageBangDan++
            }
            loadData()
        }
    }

    lateinit var homeCategoryFragments: List<HomeCategoryFragment>

    /**
     * Both counters go back to 1 so that loadData reloads the home data and replaces the list
     * instead of adding to it.
     */
    fun initData() {
        pageTuijian = 1
        pageBangDan = 1
        loadData()
    }

    /**
     * Picks the path from the counters: both at 1 reloads everything and replaces the list;
     * otherwise only the next product page is fetched and appended. The second block passed to
     * request closes the refresh indicators.
     */
    fun loadData(){
        if (pageTuijian == 1 && pageBangDan == 1) {
            request({
                //首页(推荐)
                home =
                    httpApi.home().apiData()
                // The banner is rebuilt only when the response has an advert list; otherwise it
                // keeps its previous pages.
                home?.advert?.let {
                    val list: MutableList<GoodsBean> = arrayListOf()
                    val size = home?.optimize?.size ?: 0
                    if (size > 5) {
                        for (i in 0 until 5) {
                            home?.optimize?.get(i)?.let {
                                list.add(it)
                            }
                        }
                    } else {
                        home?.optimize?.let { list.addAll(it) }
                    }
                    // The cast lets the generic Banner take this adapter, whose declared item type
                    // differs.
                    requireView().findViewById<Banner<Any?, BannerAdapter<Any?, *>>>(R.id.banner).setAdapter(
                        HomeBannerAdapter(
                            it.toMutableList()
                        ) as BannerAdapter<Any?, *>
                    )
                    requireView().findViewById<Banner<Any?, BannerAdapter<Any?, *>>>(R.id.banner)
                        .setOnBannerListener { data, position ->
                        }
                }
                // The old timer and task are cancelled before new ones are made, so repeated
                // refreshes don't stack polls. Delay 0 and period 10000 ms mean a check runs at
                // once and then every 10 s.
                home?.discount?.let {
                    timer?.cancel()
                    task?.cancel()
                    timer = Timer()
                    task = MyTimerTask()
                    timer?.schedule(task, 0, 10000)
                    valueAdapter.setList(it)
                }

                // On this path both counters are 1, so page is always 1 here.
                val page = if(pageType==0) pageTuijian else pageBangDan
                //查询商品(分页)
                val data =
                    httpApi.selProducts(
                        page, identity = identity
                    ).apiData()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishLoadMore()
                // Both branches replace the grid with the fetched page. Each does so only when the
                // home list matching the selected tab is non-null; otherwise the old rows stay.
                if (requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition == 0) {
                    home?.optimize?.let {
                        adapter.setList(data)
                    }
                } else {
                    home?.preferred?.let {
                        adapter.setList(data)
                    }
                }
            }, {
                // Clears both indicators whichever action started this load.
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)?.run {
                    finishRefresh()
                    finishLoadMore()
                }
            })
        } else {
            // Only the load-more indicator is open on this path, so only it is finished before the
            // page is added after the existing rows.
            request({
                val page = if(pageType==0) pageTuijian else pageBangDan
                //查询商品(分页)
                val data =
                    httpApi.selProducts(
                        page, identity = identity
                    ).apiData()
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishLoadMore()
                adapter.addData(data)
            }, {
                requireView().findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout)
                    .finishLoadMore()
            })
        }
    }

    /**
     * Sets up two navigation widgets, a MagicIndicator with two titles and the TabLayout whose
     * selection drives the product list. It also sets up the product grid and its adapter.
     */
    private fun initTabLayout() {
        val commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Matches the two entries of title, which getTitleView indexes.
                return 2
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val commonPagerTitleView = CommonPagerTitleView(context)

                // load custom layout
                val customLayout: View = LayoutInflater.from(context).inflate(R.layout.tab_with_icon, null)
                val title = customLayout.findViewById<TextView>(R.id.tv_title)
                title.text = this@HomeFragment.title[index]
                val iv_icon = customLayout.findViewById<ImageView>(R.id.iv_icon)
                // Every title view gets the same icon; none of its change callbacks alter it.
                iv_icon.setImageResource(R.mipmap.ic_youpinjingxuan)
                commonPagerTitleView.setContentView(customLayout)
                commonPagerTitleView.setOnPagerTitleChangeListener(object : CommonPagerTitleView.OnPagerTitleChangeListener {
                    override fun onSelected(index: Int, totalCount: Int) {
                    }

                    override fun onDeselected(index: Int, totalCount: Int) {
                    }

                    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                    }

                    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                    }
                })
                commonPagerTitleView.setOnClickListener { }
                return commonPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 0
                indicator.setColors(context?.resources?.getColor(R.color.colorPrimary))
                indicator.roundRadius = 1.5f
                // The indicator line is 3 dp high and 30 dp wide, both turned into pixels.
                indicator.lineHeight = dp2px(3f).toFloat()
                indicator.lineWidth = dp2px(30f).toFloat()
                return indicator
            }
        }
        requireView().findViewById<MagicIndicator>(R.id.magic_indicator)
            .setNavigator(commonNavigator)
        mFragmentContainerHelper.attachMagicIndicator(requireView().findViewById<MagicIndicator>(R.id.magic_indicator))

        // Each tab starts unselected: gray text and the normal icon that matches its title.
        for (t in title) {
            val tab = requireView().findViewById<TabLayout>(R.id.tabLayout).newTab()
            tab.setCustomView(getTabView(t))
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(tab)
            tab.customView?.let {
                val iv_icon: ImageView = it.findViewById(R.id.iv_icon)
                val tv_title: TextView = it.findViewById(R.id.tv_title)
                tv_title.setTextColor(
                    ContextCompat.getColor(
                        requireView().findViewById<TabLayout>(R.id.tabLayout).context,
                        R.color.color6
                    )
                )
                if(t==title[0]){
                    iv_icon.setImageResource(R.mipmap.ic_youpinjingxuan_normal)
                } else {
                    iv_icon.setImageResource(R.mipmap.ic_youxuanbangdan_normal)
                }
            }
        }
        // The selected look is applied here by hand. TabLayout selects the first tab it is given,
        // but that happens before the listener below is attached, so onTabSelected never runs for
        // it. It matches the starting pageType of 0.
        requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.customView?.let {
            val iv_icon: ImageView = it.findViewById(R.id.iv_icon)
            val tv_title: TextView = it.findViewById(R.id.tv_title)
            val indicator: View = it.findViewById(R.id.v_indicator)
            indicator.visibility = View.VISIBLE
            tv_title.setTextColor(
                ContextCompat.getColor(
                    requireView().findViewById<TabLayout>(R.id.tabLayout).context,
                    R.color.color6
                )
            )
            if(tv_title.text.toString()==title[0]){
                iv_icon.setImageResource(R.mipmap.ic_youpinjingxuan)
            } else {
                iv_icon.setImageResource(R.mipmap.ic_youxuanbangdan)
            }
            tv_title.setTextColor(
                ContextCompat.getColor(
                    requireView().findViewById<TabLayout>(R.id.tabLayout).context,
                    R.color.colorPrimary
                )
            )
        }
        requireView().findViewById<TabLayout>(R.id.tabLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                // Undoes the selected look: hides the indicator, greys the text and switches back
                // to the normal icon.
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    tab.customView?.let {
                        val iv_icon: ImageView = it.findViewById(R.id.iv_icon)
                        val tv_title: TextView = it.findViewById(R.id.tv_title)
                        val indicator: View = it.findViewById(R.id.v_indicator)
                        indicator.visibility = View.INVISIBLE
                        tv_title.setTextColor(
                            ContextCompat.getColor(
                                requireView().findViewById<TabLayout>(R.id.tabLayout).context!!,
                                R.color.color6
                            )
                        )
                        if(tv_title.text.toString() == title[0]){
                            iv_icon.setImageResource(R.mipmap.ic_youpinjingxuan_normal)
                        } else {
                            iv_icon.setImageResource(R.mipmap.ic_youxuanbangdan_normal)
                        }
                    }
                }

                // Applies the selected look, then switches the list only when the position differs
                // from pageType. For example, tapping tab 1 sets pageType 1 and identity 2, and
                // initData fetches page 1 for identity 2.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.customView?.let {
                        val iv_icon: ImageView = it.findViewById(R.id.iv_icon)
                        val tv_title: TextView = it.findViewById(R.id.tv_title)
                        val indicator: View = it.findViewById(R.id.v_indicator)
                        tv_title.setTextColor(
                            ContextCompat.getColor(
                                requireView().findViewById<TabLayout>(R.id.tabLayout).context!!,
                                R.color.color6
                            )
                        )
                        if(tv_title.text.toString() == title[0]){
                            iv_icon.setImageResource(R.mipmap.ic_youpinjingxuan)
                        } else {
                            iv_icon.setImageResource(R.mipmap.ic_youxuanbangdan)
                        }
                        tv_title.setTextColor(
                            ContextCompat.getColor(
                                requireView().findViewById<TabLayout>(R.id.tabLayout).context!!,
                                R.color.colorPrimary
                            )
                        )
                        indicator.visibility = View.VISIBLE
                        //切换商品列表
                        if (pageType !=tab.position) {
                            pageType = tab.position
                            when (pageType) {
                                0 -> {
                                    identity = 1
                                }

                                1 -> {
                                    identity = 2
                                }
                                else -> {}
                            }
                            // Both page counters go back to 1, so the new tab's first page
                            // replaces the rows of the other tab instead of being appended to them.
                            initData()
                        }
                    }
                }

            })

        // Two columns with 12 dp spacing, with edges included.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            GridItemDecoration(2, BannerUtils.dp2px(12f).toInt(), true)
        )
        adapter = HomeGoodsAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The grid first shows the list from getGoodsList; setList replaces it when the first
        // product page arrives.
        adapter.replaceData(getGoodsList())
        // Opens the details of the tapped item by its productsId.
        adapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as GoodsBean
            jumpGoodsInfo(context, bean.productsId)
        }
        requireView().findViewById<TextView>(R.id.tvMore).setOnClickListener {
            jumpChaozhi(context)
        }
    }

    /**
     * 获取Tab 显示的内容
     *
     * @param title
     */
    private fun getTabView(title: String): View {
        // Inflated without a parent; the icon set here is replaced by the tab loop in
        // initTabLayout.
        val v: View = LayoutInflater.from(context).inflate(R.layout.tab_with_icon, null)
        val tv = v.findViewById<TextView>(R.id.tv_title)
        tv.text = title
        val iv_icon = v.findViewById<ImageView>(R.id.iv_icon)
        iv_icon.setImageResource(R.mipmap.ic_youpinjingxuan)
        return v
    }

    lateinit var adapter: HomeGoodsAdapter
    lateinit var valueAdapter: ValueAdapter
    /**
     * Four-column grid for the discount items, filled by loadData from home.discount; the poll
     * reads its first item.
     */
    private fun initValue() {
        requireView().findViewById<RecyclerView>(R.id.rvValue).layoutManager = GridLayoutManager(context, 4)
        valueAdapter = ValueAdapter()
        requireView().findViewById<RecyclerView>(R.id.rvValue).adapter = valueAdapter
        valueAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as GoodsBean
            jumpGoodsInfo(context, bean.productsId)
        }
    }

    /**
     * Builds four category fragments, indexes 0 to 3, one per tabTitle entry. The pager uses
     * childFragmentManager because these pages live inside this fragment, and tbCategory takes its
     * tabs from the pager.
     */
    private fun initCategory() {
        homeCategoryFragments = listOf(
            HomeCategoryFragment.newInstance(0),
            HomeCategoryFragment.newInstance(1),
            HomeCategoryFragment.newInstance(2),
            HomeCategoryFragment.newInstance(3)
        )
        requireView().findViewById<ViewPager>(R.id.vpCategory).adapter =
            HomeCategoryAdapter(childFragmentManager, homeCategoryFragments, tabTitle)
        requireView().findViewById<TabLayout>(R.id.tbCategory).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vpCategory))
        requireView().findViewById<TabLayout>(R.id.tbCategory).tabMode = TabLayout.MODE_FIXED
    }

    /**
     * Only styles the banner: rectangle indicator, auto loop and a 5 dp gap between pages;
     * loadData supplies its adapter.
     */
    private fun initBanner() {
        requireView().findViewById<Banner<*, *>>(R.id.banner).setIndicator(RectangleIndicator(requireView().findViewById<Banner<*, *>>(R.id.banner).context))
        requireView().findViewById<Banner<*, *>>(R.id.banner).isAutoLoop(true)
        requireView().findViewById<Banner<*, *>>(R.id.banner).addItemDecoration(
            MarginDecoration(
                BannerUtils.dp2px(
                    5f
                ).toInt()
            )
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.home_fragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the poll, the countdown and their pending posts, which all write to the view.
        timer?.cancel()
        countTimer?.cancel()
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * This is an inner class so that ticks can reach the fragment's view. It is created on the
     * handler thread, because a CountDownTimer delivers its callbacks through the looper of the
     * thread that started it.
     */
    inner class MyCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Sets the zero time that onTick never writes. This also runs at once if the end time had
         * already passed when the timer was started, since the remaining time is then not
         * positive.
         */
        override fun onFinish() {
            requireView().findViewById<TextView>(R.id.tv_count_time).text = "00:00:00"
        }

        /**
         * Splits the remaining time into fields padded to two digits. For example, mill 3,725,400
         * gives 3725 s, so 1 h, 2 min and 5 s are shown as "01:02:05"; mill 59,999 gives 59 s and
         * "00:00:59". Under one second nothing is written and onFinish sets the final text.
         */
        override fun onTick(mill: Long) {
            val secondsUntilFinished = mill / 1000
            val hourCount = secondsUntilFinished / 3600
            val minuteCount = secondsUntilFinished % 3600 / 60
            val secondCount = secondsUntilFinished % 3600 % 60
            val hours = if (hourCount < 10) "0$hourCount" else "$hourCount"
            val minutes = if (minuteCount < 10) "0$minuteCount" else "$minuteCount"
            val seconds = if (secondCount < 10) "0$secondCount" else "$secondCount"
            if (secondsUntilFinished >= 3600) {
                requireView().findViewById<TextView>(R.id.tv_count_time).text = "$hours:$minutes:$seconds"
            } else if (secondsUntilFinished >= 60) {
                requireView().findViewById<TextView>(R.id.tv_count_time).text = "00:$minutes:$seconds"
            } else if (secondsUntilFinished > 0) {
                requireView().findViewById<TextView>(R.id.tv_count_time).text = "00:00:$seconds"
            }
        }
    }

    //检查首个特价商品的开始时间，开始后停止轮询并启动倒计时
    inner class MyTimerTask : TimerTask() {
        /**
         * This runs on the Timer thread, so every view change is posted through handler instead of
         * being made here.
         */
        override fun run() {
            // Only the first discount item is checked; with an empty list the run does nothing and
            // the poll keeps going.
            if (!valueAdapter.data.isEmpty() && valueAdapter.data.size > 0) {
                val bean = valueAdapter.data[0]
                // Both times are parsed with FORMAT_TIME_SECOND; an unparsable start counts as
                // time 0, so it is treated as already started.
                val startTime = bean.discountStart.converToDate(FORMAT_TIME_SECOND)
                val endTime = bean.discountEnd.converToDate(FORMAT_TIME_SECOND)
                val curTime = Calendar.getInstance()
                // Before the start the label reads "未开始" again on each 10 s check.
                if (curTime.time.time < (startTime?.time ?: 0L)) {
                    handler.post {
                        requireView().findViewById<TextView>(R.id.tv_count_time).text = "未开始"
                    }
                } else {
                    // With a parsed end time, the poll stops and the countdown takes over with the
                    // remaining milliseconds. If the end time is null, nothing changes and the
                    // poll continues.
                    endTime?.let {
                        timer?.cancel()
                        // The countdown is built inside the post so it is started on the handler's
                        // thread, where its ticks are then delivered.
                        handler.post {
                            countTimer?.cancel()
                            countTimer =
                                MyCountDownTimer(
                                    endTime.time - curTime.time.time,
                                    1000
                                )
                            countTimer!!.start()
                        }
                    }
                }
            }
        }
    }
}
