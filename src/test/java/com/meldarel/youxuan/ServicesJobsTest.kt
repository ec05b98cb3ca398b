/*
 * Drives the app's screens under Robolectric, through steps inherited from JobSteps, to check chat
 * over the IM client, push reminders, avatar upload, location, purchase search history, photo and
 * video viewers, and bundled web pages. Most tests log in by phone number, launch a screen, act on
 * its views and then poll with waitFor until asynchronous work has landed. Fake inputs reach the
 * app through system properties (a location fix, a picked image) and through direct dispatch to
 * the push receivers. The location property is shared process state, so it is cleared after every
 * test.
 */
package com.meldarel.youxuan

import android.Manifest
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.amap.api.location.AMapLocationClient
import com.meldarel.youxuan.activity.AboutHeActivity
import com.meldarel.youxuan.activity.AddressSelectActivity
import com.meldarel.youxuan.activity.CaiGouSearchActivity
import com.meldarel.youxuan.activity.ConversationActivity
import com.meldarel.youxuan.activity.ConversationListActivity
import com.meldarel.youxuan.activity.GoodsReviewActivity
import com.meldarel.youxuan.activity.MineInfoActivity
import com.meldarel.youxuan.activity.OrderListActivity
import com.meldarel.youxuan.activity.PhotoActivity
import com.meldarel.youxuan.activity.SalesInfoActivity
import com.meldarel.youxuan.activity.SellerOrderInfoActivity
import com.meldarel.youxuan.activity.VideoViewActivity
import com.meldarel.youxuan.activity.WebViewActivity
import com.meldarel.youxuan.bean.MyCityBean
import com.meldarel.youxuan.bean.OrderBean
import com.meldarel.youxuan.fragment.CaigouSearchHistoryFragment
import com.meldarel.youxuan.fragment.ConversationFragment
import com.meldarel.youxuan.fragment.MineFragment
import com.meldarel.youxuan.store.SearchHistoryStore
import com.meldarel.youxuan.utils.IMAGE_URL
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.putSpValue
import com.meldarel.youxuan.widget.jpush.TagAliasOperatorHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.ypx.imagepicker.ImagePicker
import io.rong.imkit.RongIM
import io.rong.imkit.userInfoCache.RongUserInfoManager
import io.rong.imlib.RongIMClient
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J62-J69: chat, push messages, uploads, location, search history through its screens, photos and videos, web pages. */
class ServicesJobsTest : JobSteps() {

    @After
    fun noFixSet() {
        // Runs after every test so that a fix or error set by one location test cannot reach the
        // location client in a later test.
        System.clearProperty(AMapLocationClient.LOCATION_PROPERTY)
    }

    /**
     * Marks the consent protocol as accepted in stored preferences. Without it the home page shows
     * its consent dialog, which j69 relies on by launching before this call.
     */
    private fun consented() = putSpValue(key = "consent_protocol", value = true)

    // ---------------------------------------------------------------- J62 chat

    /** User 2 on the home page, once the IM has connected, with [text] come in from [peer]. */
    private fun connectedWithMessage(peer: String, text: String): MainActivity {
        // Logs in as user 2 and launches the home page. The method then waits for the IM client to
        // report CONNECTED before inserting a private message, with the peer as both target and
        // sender, stamped with the current time.
        loginAs("13800000002")
        consented()
        val main = launch(MainActivity::class.java)
        val im = RongIMClient.getInstance()
        waitFor("the IM connection") { im.currentConnectionStatus == ConnectionStatus.CONNECTED }
        im.insertIncomingMessage(Conversation.ConversationType.PRIVATE, peer, peer, TextMessage.obtain(text),
            System.currentTimeMillis(), null)
        return main
    }

    @Test
    fun j62ChatsWithAnotherUserOverTheImConnection() {
        val main = connectedWithMessage("3", "葡萄还有货吗")
        val im = RongIMClient.getInstance()
        // The phone number logged in above must map to IM user "2". The chat below is checked from
        // that side.
        assertEquals("2", im.currentUserId)

        RongIM.getInstance().startConversationList(main)
        val list = opened(main, ConversationListActivity::class.java)
        val conversation = row(list.v(R.id.recyclerView), 0)
        // The row must show both the incoming text and an unread count of "1" for the single
        // inserted message.
        assertTrue(texts(conversation).containsAll(listOf("葡萄还有货吗", "1")))
        // The peer's display name arrives from the server asynchronously. The chat title checked
        // below depends on it being cached first.
        waitFor("the peer's name from the server") { RongUserInfoManager.getInstance().getUserInfo("3")?.name == "小李" }

        conversation.performClick()
        val chat = opened(list, ConversationActivity::class.java)
        assertEquals("小李", chat.text(R.id.tv_title))
        waitFor("the peer's message") { frame(); "葡萄还有货吗" in chat.shown() }
        val talk = chat.supportFragmentManager.fragments.first { it is ConversationFragment } as ConversationFragment
        talk.requireView().first(EditText::class.java)!!.setText("有的，今天发货")
        tapText(chat.window.decorView, "发送")
        // The reply has just been sent and the peer has not read it, so the bubble must show the
        // unread marker.
        waitFor("the reply, unread") { frame(); chat.shown().containsAll(listOf("有的，今天发货", "未读")) }

        // The adapter's last item is the reply just sent, because it is the newest message in the
        // conversation.
        val sent = talk.messageAdapter.getItem(talk.messageAdapter.count - 1).message
        // A fresh Message carrying the sent message's id and a READ status stands in for the
        // peer's read receipt. The screen should then replace the unread marker with the read one.
        im.setMessageSentStatus(Message.obtain("3", Conversation.ConversationType.PRIVATE, sent.content).apply {
            messageId = sent.messageId
            sentStatus = Message.SentStatus.READ
        }, null)
        waitFor("the read receipt") { frame(); "已读" in chat.shown() && "未读" !in chat.shown() }
    }

    @Test
    fun j62ConversationListWhileTheImIsUnconnected() {
        // No login happens here, so the IM client stays unconnected for the whole test.
        val list = Robolectric.buildActivity(ConversationListActivity::class.java).setup()
        assertEquals(ConnectionStatus.UNCONNECTED, RongIMClient.getInstance().currentConnectionStatus)
        val refresh = list.get().v<SmartRefreshLayout>(R.id.smartRefreshLayout)
        refresh.autoRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Even without a connection, the pull-to-refresh must settle back to None within two
        // seconds instead of staying in a refreshing state.
        assertEquals(RefreshState.None, refresh.state)
        // left before the status bar's delayed check (4 s after it resumed)
        list.pause().stop().destroy()
        // Advances the clock past the delayed status check so that anything still queued for the
        // destroyed screen runs while the test is alive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    @Test
    fun j62ConversationListLeftEarlyAndAPeerTheServerNoLongerFinds() {
        // Peer "9" has no user record on the server. The chat title therefore has no name to show.
        val main = connectedWithMessage("9", "还有货吗")
        // a list left before the IM answers
        Robolectric.buildActivity(ConversationListActivity::class.java).create().start().resume().pause().stop().destroy()
        // Drains pending main-thread work, so IM callbacks for the destroyed list are delivered
        // after it is gone.
        waitFor { true }

        RongIM.getInstance().startConversationList(main)
        val list = opened(main, ConversationListActivity::class.java)
        tap(row(list.v(R.id.recyclerView), 0))
        // With no name from the server, the title falls back to the peer's id.
        assertEquals("9", opened(list, ConversationActivity::class.java).text(R.id.tv_title))
    }

    // ---------------------------------------------------------------- J63 push

    private fun deliver(event: String, message: java.io.Serializable) {
        // Sends the event and its serializable message straight to the push receivers, the same
        // way a real push would arrive. The empty wait then lets the receivers' work finish.
        JPushInterface.dispatchToReceivers(app, Intent(JPushInterface.ACTION_RECEIVE_MESSAGE)
            .putExtra(JPushMessageReceiver.EXTRA_EVENT, event).putExtra(JPushMessageReceiver.EXTRA_MESSAGE, message))
        waitFor { true }
    }

    /** The server's push for a reminder: a custom message, then the user opens its notification. */
    private fun remind(msgId: String, operation: String, orderId: String) {
        // The custom message carries the reminder's operation and order id as JSON in its extra
        // field. The later opened notification finds that reminder only through the same message
        // id.
        deliver(JPushMessageReceiver.EVENT_MESSAGE, CustomMessage().apply {
            messageId = msgId
            extra = """{"operation":"$operation","orderId":"$orderId"}"""
        })
        deliver(JPushMessageReceiver.EVENT_NOTIFICATION_OPENED, NotificationMessage().apply { this.msgId = msgId })
    }

    private fun assertSellersOrderOpened(from: android.app.Activity, orderId: String) {
        val list = started(from, OrderListActivity::class.java)
        // The order list must be started first, with the extras 6 and 1, and the seller's order
        // detail after it, carrying an OrderBean whose id is the reminded order.
        assertEquals(listOf(6, 1), listOf(list.getIntExtra(MSG, -1), list.getIntExtra(MSG1, -1)))
        val info = started(from, SellerOrderInfoActivity::class.java)
        assertEquals(orderId, (info.getSerializableExtra(MSG) as OrderBean).orderId)
    }

    @Test
    fun j63ARemindDeliverWaitsForTheSellersAliasThenItsNotificationOpensTheSellersOrder() {
        val buyer = loginAs("13800000003")
        // The buyer sends the reminder while the seller is logged out, so the server holds the
        // push until the seller's alias is set.
        runBlocking { api.remindDeliver(buyer.userId, buyer.token, "YX0005") }
        loginAs("13800000002")
        consented()
        val main = launch(MainActivity::class.java)
        // Sets alias "2", the seller's user id, through the helper. The held reminder is delivered
        // only after this step.
        TagAliasOperatorHelper.getInstance().handleAction(app, 0, TagAliasOperatorHelper.TagAliasBean().apply {
            action = 2
            alias = "2"
            isAliasAction = true
        })
        val shade = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitFor("the held push") { shade.size() == 1 }
        // Firing the notification's own content intent acts as the user tapping it in the shade.
        shade.allNotifications[0].contentIntent.send()
        assertSellersOrderOpened(main, "YX0005")
    }

    @Test
    fun j63ARemindShippingNotificationOpenedOutsideTheAppStartsItOnTheOrder() {
        loginAs("13800000002")
        consented()
        // a translucent screen covered the home page and closed (paused and resumed, not stopped) before the app went to the background
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().resume().pause().stop()
        assertFalse(app.isForeground)
        remind("rm-2", "RemindShipping", "YX0005")
        val start = started(app, MainActivity::class.java)
        // When the app is not in the foreground, opening the reminder must restart the home page
        // with exactly these two flags, and the order opens from that relaunch.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, start.flags)
        val main = launch(MainActivity::class.java, start)
        assertSellersOrderOpened(main, "YX0005")
    }

    @Test
    fun j63NotificationsWithoutAStoredReminderOpenNothing() {
        loginAs("13800000002")
        consented()
        val main = launch(MainActivity::class.java)
        // The first case opens a notification whose message id was never delivered. The second
        // case is a reminder whose operation is not a shipping or delivery reminder.
        deliver(JPushMessageReceiver.EVENT_NOTIFICATION_OPENED, NotificationMessage().apply { msgId = "never-stored" })
        remind("other", "Promotion", "YX0005")
        waitFor { true }
        // Drains every activity start the home page recorded, until none is left, and keeps their
        // class names. The list is also the failure message.
        val starts = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(starts.toString(), OrderListActivity::class.java.name in starts)
    }

    // ---------------------------------------------------------------- J64 upload

    @Test
    fun j64AnUploadForALoginTheServerNoLongerHoldsFailsAndKeepsTheAvatar() {
        val me = newUser("13900000641")
        // the same phone logs in on another device: the server issues a new token
        val elsewhere = runBlocking {
            api.code("login", me.phone, me.phone).apiData()
            api.login("code", me.phone, code = server.store().smsCode(me.phone, "login")).apiData()
        }
        val info = launch(MineInfoActivity::class.java)
        // Makes the image picker return this PNG file instead of asking the user.
        System.setProperty(ImagePicker.PICK_PROPERTY, png().path)
        info.tap(R.id.ll_avatar)
        expectToast(str(R.string.upload_error)) { dialog().v<View>(R.id.tv_mine_photo_album).performClick() }
        // Reads the server's record with the new login. The avatar must still be the original,
        // because the upload was refused.
        assertEquals(me.headImage, held(elsewhere).headImage)
    }

    // ---------------------------------------------------------------- J65 location

    @Test
    fun j65TheFixReachesTheAppAndTheCityPicker() {
        // The fix is comma-separated latitude, longitude, province, city and district. The asserts
        // below expect each part back from the app or the picker.
        System.setProperty(AMapLocationClient.LOCATION_PROPERTY, "30.2741,120.1551,浙江省,杭州市,西湖区")
        app.addressLocation!!.start()
        waitFor("the fix") { app.lat == "30.2741" }
        assertEquals("120.1551", app.lng)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val picker = launch(AddressSelectActivity::class.java)
        waitFor("the located city") { picker.text(R.id.tv_current_location) == "杭州市" }
        picker.tap(R.id.tv_current_location)
        // Tapping the located city closes the picker at once. The result then carries the province
        // with the city nested as its child.
        assertTrue(picker.isFinishing)
        val place = shadowOf(picker).resultIntent.getSerializableExtra(MSG) as MyCityBean
        assertEquals(listOf("浙江省", "杭州市"), listOf(place.name, place.childCityBean!!.name))
    }

    @Test
    fun j65WithoutAFixTheLocatedCityCannotBePickedButAPickedCityComesBackFromHistory() {
        // An error fix has the form "error:code:message", so the client reports a failure and no
        // location.
        System.setProperty(AMapLocationClient.LOCATION_PROPERTY, "error:12:缺少定位权限")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val picker = launch(AddressSelectActivity::class.java)
        picker.tap(R.id.tv_current_location)
        // Without a fix the current-location label stays in its locating state, and tapping it
        // neither closes the picker nor returns a result.
        assertFalse(picker.isFinishing)
        assertEquals("定位中…", picker.text(R.id.tv_current_location))

        val cities = picker.v<RecyclerView>(R.id.recyclerView)
        // The first click on row 1 picks a province, which the final assert shows is 山东省. The list
        // then shows that province's cities, so row 1 is read again only after the wait.
        row(cities, 1).performClick()
        waitFor { true }
        val city = texts(row(cities, 1)).first()
        row(cities, 1).performClick()
        picker.tap(R.id.bt_confirm)
        assertTrue(picker.isFinishing)

        val again = launch(AddressSelectActivity::class.java)
        // The picker just confirmed must reappear as the single entry in the history list on a
        // fresh launch. Tapping that entry returns it with its province.
        val history = row(again.v(R.id.rv_city), 0)
        assertEquals(listOf(city), texts(history))
        history.performClick()
        val back = shadowOf(again).resultIntent.getSerializableExtra(MSG) as MyCityBean
        assertEquals(listOf("山东省", city), listOf(back.name, back.childCityBean!!.name))
    }

    // ---------------------------------------------------------------- J66 search history on its screens

    @Test
    fun j66PurchaseSearchesKeepTheirHistoryNewestFirstAndItsClearButtonEmptiesIt() {
        val search = launch(CaiGouSearchActivity::class.java)
        // Searching "玉米" a second time must move it to the front instead of adding a duplicate.
        // This leaves two entries, newest first.
        for (word in listOf("玉米", "大豆", "玉米")) {
            search.type(R.id.et_search, word)
            search.tap(R.id.tv_search)
        }
        search.tap(R.id.ib_back)
        val history = search.supportFragmentManager.fragments.first { it is CaigouSearchHistoryFragment }.requireView()
        val tags = history.v<ViewGroup>(R.id.tflHotSearch)
        waitFor { frame(); tags.childCount == 2 }
        assertEquals(listOf("玉米", "大豆"), texts(tags))
        // The stored history must match what the tags show, in the same order.
        assertEquals(listOf("玉米", "大豆"), SearchHistoryStore.getCaigouSearchHistory())

        history.v<View>(R.id.ib_clear).performClick()
        waitFor { frame(); tags.childCount == 0 }
        assertEquals(emptyList<String>(), SearchHistoryStore.getCaigouSearchHistory())
    }

    // ---------------------------------------------------------------- J68 photos and videos

    private fun cover(activity: android.app.Activity): View {
        // Thumbnails load asynchronously, so this waits, rendering frames each time, until a view
        // with the cover id exists anywhere in the window.
        waitFor("a thumbnail") { frame(); activity.window.decorView.findViewById<View>(R.id.cover) != null }
        return activity.window.decorView.findViewById(R.id.cover)
    }

    @Test
    fun j68AReviewPictureOpensInThePhotoViewerAndATapClosesIt() {
        val reviews = launch(GoodsReviewActivity::class.java, Intent(app, GoodsReviewActivity::class.java).putExtra(MSG, 4))
        cover(reviews).performClick()
        val photo = opened(reviews, PhotoActivity::class.java)
        // The viewer receives a list with the single full review image URL, built from the image
        // base path.
        assertEquals(listOf(IMAGE_URL + "hedonli/seed/goods.png"), photo.intent.getStringArrayListExtra(MSG))
        val pager = photo.v<ViewPager>(R.id.viewpager)
        // One page is expected, opened on the first item.
        assertEquals(listOf(1, 0), listOf(pager.adapter!!.count, pager.currentItem))
        waitFor { frame(); pager.childCount == 1 }
        // Tapping the shown page closes the viewer.
        pager.getChildAt(0).performClick()
        assertTrue(photo.isFinishing)
    }

    @Test
    fun j68AVideoVoucherOpensInTheVideoPlayer() {
        val buyer = loginAs("13800000003")
        // The timestamp makes the voucher URL unique per run, so the player's path can only match
        // this refund's video.
        val video = IMAGE_URL + "hedonli/meldarel_${System.currentTimeMillis()}.mp4"
        val order = runBlocking {
            // The order is created, marked paid, given a refund with the video as its only
            // voucher, and finally reloaded. That lets the detail screen receive the order as the
            // server now holds it.
            val id = api.getOrders(buyer.userId, buyer.token, 1, """[{"goodsId":4,"normsId":401,"quantity":1,"message":""}]""").apiData()[0].orderId
            server.store().markPaid(id, "WeChat")
            api.applyRefund(buyer.userId, buyer.token, id, "不想要了", "拍错了规格", "[\"$video\"]").apiData()
            api.selOrderDetailList(buyer.userId, buyer.token, id).apiData()
        }
        val sales = launch(SalesInfoActivity::class.java, Intent(app, SalesInfoActivity::class.java).putExtra(MSG, order).putExtra(MSG1, "退款详情"))
        cover(sales).performClick()
        val player = opened(sales, VideoViewActivity::class.java)
        // The player must be handed the voucher's URL unchanged.
        assertEquals(video, shadowOf(player.v<VideoView>(R.id.video_view)).videoPath)
    }

    // ---------------------------------------------------------------- J69 web pages

    private fun page(from: android.app.Activity): Pair<String, String?> {
        val web = opened(from, WebViewActivity::class.java)
        // Returns the title together with the URL the WebView last loaded. That URL is null if
        // nothing was loaded.
        return web.text(R.id.tv_title) to shadowOf(web.v<WebView>(R.id.webView)).lastLoadedUrl
    }

    @Test
    fun j69AgreementsAndRulesOpenFromTheConsentDialogAboutAndMine() {
        val first = launch(MainActivity::class.java)
        // No consent has been stored yet, so the first launch must show the consent dialog.
        val message = first.protocolDialog!!.findViewById<TextView>(R.id.tv_content)
        // The clickable spans are sorted by where they start in the text, so links[0] and links[1]
        // follow the reading order of the message.
        val links = (message.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).sortedBy { s -> it.getSpanStart(s) } }
        links[0].onClick(message)
        assertEquals("用户协议" to "file:///android_asset/user_agreement.html", page(first))
        links[1].onClick(message)
        assertEquals("隐私协议" to "file:///android_asset/privacy_agreement.html", page(first))
        // All three pages are loaded from the APK assets, so each file must exist there.
        assertTrue(app.assets.list("")!!.toList().containsAll(listOf("user_agreement.html", "privacy_agreement.html", "guize.html")))

        loginAs("13800000004")
        val about = launch(AboutHeActivity::class.java)
        about.tap(R.id.ll_user)
        assertEquals("用户协议" to "file:///android_asset/user_agreement.html", page(about))
        about.tap(R.id.ll_privacy)
        assertEquals("隐私协议" to "file:///android_asset/privacy_agreement.html", page(about))

        consented()
        val main = launch(MainActivity::class.java)
        main.tap(R.id.llMine)
        // The mine tab's fragment is shown asynchronously after the tap. Its rule link can only be
        // clicked once the fragment is visible.
        waitFor { main.supportFragmentManager.fragments.any { it is MineFragment && it.isVisible } }
        main.supportFragmentManager.fragments.first { it is MineFragment }.requireView().v<View>(R.id.tv_rule_description).performClick()
        assertEquals("规则" to "file:///android_asset/guize.html", page(main))
    }
}
