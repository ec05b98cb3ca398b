/*
 * Robolectric tests drive the app's real screens against a BackendServer that answers every
 * Retrofit and storage call over local HTTP. Screen helpers keep idling the main looper while the
 * app's requests run on OkHttp threads. That is why launch, next, settle and waitFor are used,
 * rather than bare Robolectric calls, for screens that load from the server. Tests reach the
 * server either as a logged-in user through RetrofitClient (loginAs, product) or directly through
 * server.store().
 */
package com.meldarel.youxuan

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.model.api.RetrofitClient
import com.meldarel.youxuan.room.RoomHelper
import com.meldarel.youxuan.utils.UserHelper
import kotlinx.coroutines.runBlocking
import stubserver.BackendServer

/**
 * Base of the app's tests: the real BaseApp from the manifest, talking to the backend stand-in on
 * 127.0.0.1 (one server a sandbox, started before the first Application reads its settings).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        /**
         * Tests within one class share the server and all its data. Each later class resets it, so
         * one class's orders and products never reach the next.
         */
        private var backend: BackendServer? = null

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            if (backend == null) {
                // Port 0 lets the server take any free port, and the properties below read that
                // port back.
                backend = BackendServer.start(0)
            } else {
                backend!!.reset()
            }
            // again each class: a test in another sandbox (native graphics) has its own server
            System.setProperty("youxuan.base_url", "http://127.0.0.1:${backend!!.port()}/")
            System.setProperty("youxuan.oss_endpoint", "http://localhost:${backend!!.port()}")
        }

        /**
         * Reading this before startBackend has run throws, because of the !!.
         */
        val server: BackendServer get() = backend!!
    }

    /**
     * Robolectric gives each test new app data, but not the app's in-memory user, nor the receivers that
     * activities of earlier tests left in the LocalBroadcastManager.
     */
    @Before
    fun forgetUser() {
        UserHelper.userBean = null
        // With the private singleton field cleared, the next getInstance builds a fresh manager
        // that holds no receivers from earlier tests.
        LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    }

    val app: BaseApp get() = RuntimeEnvironment.getApplication() as BaseApp

    /** Runs the main looper, and waits for replies from the server, until [done] holds. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
        // Each round idles the main looper, tests done, then sleeps 20 ms so network threads can
        // post their replies. With the 10 s default that is at most about 500 rounds.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // A timeout throws IllegalStateException through check. AfterSalesJobsTest.see turns
            // that into an assertion.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val controller = if (intent == null) Robolectric.buildActivity(cls) else Robolectric.buildActivity(cls, intent)
        // setup() takes the activity through create, start, resume and visible. settle then waits
        // for the calls those steps started.
        val activity = controller.setup().get()
        settle()
        return activity
    }

    /**
     * Reads the lazily built OkHttpClient from RetrofitClient's Kotlin delegate field by
     * reflection. Reading value builds the client if nothing has yet.
     */
    private val http: Dispatcher
        get() = ((RetrofitClient::class.java.getDeclaredField("okHttpClient\$delegate")
            .apply { isAccessible = true }.get(null) as Lazy<*>).value as OkHttpClient).dispatcher()

    /** Runs the main looper until the app's calls to the server are answered, as a user waits for a screen to load. */
    fun settle() {
        var quiet = 0
        waitFor("the server's answers") {
            // Three idle polls in a row are needed, not one, because a reply handled on the main
            // looper can start the next call. With 20 ms sleeps between polls that is at least
            // about 40 ms of quiet.
            quiet = if (http.runningCallsCount() + http.queuedCallsCount() == 0) quiet + 1 else 0
            quiet >= 3
        }
    }

    /** The activity the app asked to start next, started as a phone would. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // nextStartedActivity removes the intent, so each start is launched at most once. A
        // different class fails with both names.
        val intent = shadowOf(from).nextStartedActivity ?: error("${from.javaClass.simpleName} started nothing")
        check(intent.component?.className == cls.name) { "started ${intent.component?.className}, not ${cls.name}" }
        return launch(cls, intent)
    }

    /** A finger's tap: only on a view that is shown and enabled (performClick alone passes over a disabled view silently). */
    fun tap(view: View) {
        check(view.isShown && view.isEnabled) { "$view is not shown and enabled" }
        view.performClick()
    }

    /** The texts of all shown TextViews under [view], in order. */
    fun texts(view: View): List<String> = when {
        // A hidden view hides its whole subtree. EditText is a TextView, so typed text is
        // included.
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** A product of [phone]'s user made through the publish call. */
    fun product(phone: String, name: String, type: Int = 1): Int = runBlocking {
        val user = loginAs(phone)
        val api = RetrofitClient.retrofit
        api.products(user.userId, user.token, null, name, "c.png", "[\"c.png\"]", "副标题", "山东省", "烟台市", "栖霞市", "", "",
            type, 1, 11, 111, "描述", "[\"d.png\"]",
            "[{\"norms\":\"5斤装\",\"unit\":\"箱\",\"batch\":20,\"price\":\"30\",\"normsId\":0,\"freightDetails\":1}]").apiData()
        // The product is found by name after publishing, and single() needs exactly one match, so
        // callers give each product a unique name.
        api.selProductsPublish(user.userId, 1, type, 0, name).apiData().single().productsId
    }

    /** Logs in with the server's login call and stores the user as LoginPasswordFragment does. */
    fun loginAs(phone: String, password: String = "abc12345"): UserBean = runBlocking {
        val user = RetrofitClient.retrofit.login("phone", phone, password = password).apiData()
        // The phone is set on the bean before it is stored. The Room user table is cleared before
        // the insert, so exactly one user row follows.
        user.phone = phone
        UserHelper.putUserId(user.userId)
        RoomHelper.clearUser()
        RoomHelper.insertUser(user)
        user
    }
}
