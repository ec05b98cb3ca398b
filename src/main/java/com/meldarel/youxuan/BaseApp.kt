/*
 * Sets up process-wide services when the app starts and keeps track of its activities. onCreate
 * stores the app in the companion's context and instance, then registers lifecycle callbacks that
 * keep a newest-first activity list and a count of started activities. It then builds the OSS
 * client, registers the LoadSir state pages, starts location updates that fill lng and lat, and
 * initialises push and RongIM. The RongIM user provider fetches a user through the HttpModel
 * request helper and puts the result into RongIM's cache rather than returning it.
 * finishAllActivity closes every tracked activity.
 */
package com.meldarel.youxuan

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle

import cn.jpush.android.api.JPushInterface

import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationListener
import com.kingja.loadsir.core.LoadSir
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.model.api.HttpModel
import com.meldarel.youxuan.model.api.OssAuthProvider
import com.meldarel.youxuan.utils.AddressLocation
import com.meldarel.youxuan.utils.BASE_URL
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.widget.MyPrivateConversationProvider
import com.meldarel.youxuan.widget.callback.EmptyCallback
import com.meldarel.youxuan.widget.callback.ErrorCallback
import com.meldarel.youxuan.widget.callback.LoadingCallback
import com.meldarel.youxuan.widget.callback.TimeoutCallback

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.UserInfo

@Suppress("DEPRECATION")
class BaseApp : Application(), HttpModel {

    /**
     * Assigned by initOss during onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var oss: OSS
    // OSS endpoint the uploads go to: system property youxuan.oss_endpoint, by default the API
    // host by name (the SDK keeps only scheme, host and port, and cannot address a bucket on an
    // IP host). IMAGE_URL is where the uploaded objects are read back.
    val ENDPOINT: String = System.getProperty("youxuan.oss_endpoint",
        BASE_URL.replace("://127.0.0.1", "://localhost").trimEnd('/'))
    /**
     * Newest first, because onActivityCreated inserts at index 0; onActivityDestroyed removes each
     * entry.
     */
    private val mutableActivityStack = ArrayList<Activity>()

    /**
     * Kept so the listener's client stays reachable after onCreate returns.
     */
    var addressLocation: AddressLocation? = null
    /**
     * lng and lat stay null until the first successful fix, and a failed fix keeps the last good
     * values.
     */
    var lng: String? = null
    var lat: String? = null
    /**
     * For example, A starts (1), B starts (2), then A stops (1), so the app still counts as
     * foreground.
     */
    var startedActivityCount = 0

    /**
     * Returns the same list object behind a read-only type, so it reflects later adds and removes.
     */
    val activityStack: List<Activity>
        get() = mutableActivityStack

    val appKey = "YOUR_RONGCLOUD_APP_KEY"


    /**
     * 是否处于前台
     */
    val isForeground: Boolean get() {
        // The counter is raised on every start and lowered on every stop. Any value above zero is
        // read as being in the foreground.
        return startedActivityCount > 0
    }

    /**
     * Runs at construction, before onCreate, so the static creators are in place before any
     * SmartRefreshLayout is built.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white)//全局设置主题颜色
            MaterialHeader(context).setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimary)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).setDrawableSize(20f)
        }
    }


    companion object {

        @JvmStatic
        lateinit var context: Context
            private set

        @JvmStatic
        lateinit var instance: BaseApp
            private set
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the other setup steps, so code reached from them can already read the
        // companion properties.
        context = this
        instance = this
        initLifecycle()
        initOss()
        initLoadingView()
        addressLocation = AddressLocation(this, object : AMapLocationListener {
            override fun onLocationChanged(amapLocation: AMapLocation) {
                // Only an error code of zero updates the coordinates; any other code just logs.
                if (amapLocation.errorCode == 0) {
                    lng = amapLocation.longitude.toString()
                    lat = amapLocation.latitude.toString()
                } else {
                    logd("SupplyFragment", "city 获取错误")
                }

            }

        })
        addressLocation?.stop()
        addressLocation?.start()

        //极光推送调试模式
        JPushInterface.setDebugMode(true)
        JPushInterface.init(this)

        RongIM.init(this, appKey)
        RongIM.getInstance().setReadReceiptConversationTypeList(Conversation.ConversationType.PRIVATE)
        //注册单聊消息模板
        RongIM.getInstance().registerConversationTemplate(MyPrivateConversationProvider())


        // getUserInfo returns null at once. The user reaches RongIM later through
        // refreshUserInfoCache inside the request block, and the true flag asks RongIM to cache
        // the info it receives.
        RongIM.setUserInfoProvider(object : RongIM.UserInfoProvider {
            override fun getUserInfo(userId: String): UserInfo? {
                this@BaseApp.request({
                    val authUser = UserHelper.getAuthUser()
                    val userBean = httpApi.findUser(authUser.userId, authUser.token, userId)
                    // Only status code 1 fills the cache; any other code leaves RongIM without
                    // this user.
                    if (userBean.statusCode == 1) {
                        val nickName = userBean.data?.nickName
                        val uri: Uri = Uri.parse((userBean.data as UserBean).headImage)
                        val info: UserInfo? = UserInfo(userId, nickName, uri)
                        RongIM.getInstance().refreshUserInfoCache(info)
                    }

                })

                return null
            }
        }, true)
    }

    private fun initLoadingView() {
        // Loading is the default, so a page registered with LoadSir shows the loading state until
        // a callback is switched.
        LoadSir.beginBuilder()
            .addCallback(ErrorCallback())//添加各种状态页
            .addCallback(EmptyCallback())
            .addCallback(LoadingCallback())
            .addCallback(TimeoutCallback())
            .setDefaultCallback(LoadingCallback::class.java)//设置默认加载状态页
            .commit()

    }

    /**
     * 创建oss的实例
     */
    private fun initOss() {
        val credentialProvider: OSSCredentialProvider = OssAuthProvider()

        // Uses ENDPOINT as the service address, with credentials from OssAuthProvider.
        oss = OSSClient(
            this,
            ENDPOINT,
            credentialProvider
        )
    }


    private fun initLifecycle() {

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityDestroyed(activity: Activity) {
                // Keeps the list free of destroyed activities.
                mutableActivityStack.remove(activity)
            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStarted(activity: Activity) {
                startedActivityCount++
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivityCount--
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Index 0 keeps the newest activity at the front.
                mutableActivityStack.add(0, activity)
            }
        })
    }

    //结束所有Activity并清空栈
    fun finishAllActivity() {
        // finish only schedules destruction, so onActivityDestroyed runs after this loop and does
        // not change the list while it is being iterated.
        for (activity in mutableActivityStack) {
            activity.finish()
        }
        // Cleared at once, so the list is empty even before the pending destroy callbacks arrive;
        // their later removes then find nothing.
        mutableActivityStack.clear()
    }


}
