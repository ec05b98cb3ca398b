/*
 * Hosts the app's main screen: a bottom tab bar swaps five fragments in one container, and the
 * screen also runs first-launch setup and reacts to incoming messages. initView must run first,
 * because it builds the `fragments` map that changeTab and showFragment read, and `selectIndex` is
 * the state those two share. Until the user accepts the consent dialog, the permission request is
 * held back; once permissions are answered, the version check runs. Message strings arrive from
 * launch extras, new intents or local broadcasts, all through handleMsg, which can open order
 * screens. When a user is logged in, a RongIM chat connection is also started.
 */
package com.meldarel.youxuan

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.permissionx.guolindev.PermissionX
import com.meldarel.youxuan.activity.OrderListActivity
import com.meldarel.youxuan.activity.SellerOrderInfoActivity
import com.meldarel.youxuan.base.BaseActivity
import com.meldarel.youxuan.bean.RoyunBean
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.dialog.CommonDialog
import com.meldarel.youxuan.fragment.HomeFragment
import com.meldarel.youxuan.fragment.MineFragment
import com.meldarel.youxuan.fragment.ProcurementFragment
import com.meldarel.youxuan.fragment.SupplyFragment
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.MSG1
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.getSpValue
import com.meldarel.youxuan.utils.getVersionCode
import com.meldarel.youxuan.utils.jumpLogin
import com.meldarel.youxuan.utils.jumpPrivacyAgreement
import com.meldarel.youxuan.utils.jumpPurchase
import com.meldarel.youxuan.utils.jumpUserAgreement
import com.meldarel.youxuan.utils.jumpYouXuan
import com.meldarel.youxuan.utils.logd
import com.meldarel.youxuan.utils.putSpValue
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.item_bottom_publish.view.*
import org.json.JSONObject
import update.UpdateAppUtils

class MainActivity : BaseActivity(), View.OnClickListener {

    /**
     * Shared-preferences key that is set to true only when the consent dialog's positive button is
     * pressed; initView reads it to decide whether the dialog must show.
     */
    val CONSENT_PROTOCOL = "consent_protocol"

    /**
     * Maps tab index to its fragment instance, built once in initView. showFragment also uses it
     * to tell tab fragments apart from any other fragments the manager holds.
     */
    private lateinit var fragments: Map<Int, Fragment>

    /**
     * Index of the tab whose fragment is on screen. changeTab compares against it to skip
     * redundant transactions, and onSaveInstanceState stores it under "index".
     */
    var selectIndex = 0

    companion object {
        /**
         * Kept in the companion object so other code can read it without an instance: true from
         * onResume until onStop.
         */
        var isForeground = false
        val MESSAGE_RECEIVED_ACTION = "message_received_action"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Keys 0–4 match the indexes that onClick passes to changeTab. Slot 2 holds its own
        // HomeFragment, but onClick never selects 2, because the publish button opens a bottom
        // sheet instead.
        fragments = mapOf(
            0 to HomeFragment.newInstance(),
            1 to ProcurementFragment.newInstance(),
            2 to HomeFragment.newInstance(),
            3 to SupplyFragment.newInstance(),
            4 to MineFragment.newInstance()
        )

        selectIndex = 0
        // The home fragment goes in with replace. Later tabs are added and then hidden or shown by
        // showFragment, and since selectIndex is already 0, changeTab(0) will not add home a
        // second time.
        fragments[0]?.let {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, it)
                .commit()
        }

        ll_home.setOnClickListener(this)
        ll_procurement.setOnClickListener(this)
        ll_publish.setOnClickListener(this)
        llSupply.setOnClickListener(this)
        llMine.setOnClickListener(this)

        // Before consent, only the dialog shows and its positive button calls requestPermission.
        // After consent, permissions are requested at once, and their callback starts the version
        // check.
        if (getSpValue(key = CONSENT_PROTOCOL, default = false) == false) {
            initProtocolDialog()
        } else requestPermission()

        initMsg(savedInstanceState ?: intent.extras)
        registerMessageReceiver()
        checkRongyun()

    }

    private fun checkRongyun() {
        // A connection is attempted only for a logged-in user whose status is UNCONNECTED, so a
        // re-created activity does not start a second connection.
        if (isLogin() && RongIM.getInstance().currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.UNCONNECTED) {
            loginRongyun()
        }
    }

    fun loginRongyun() {
        request({
            val userBean = UserHelper.getAuthUser()

            // The chat token is fetched with the authenticated user's id and token, and the
            // unwrapped response data is handed to connectRongYun.
            val result = httpApi.getRoyunToken(userBean.userId, userBean.token)
            val body = result.apiData()

            connectRongYun(userBean, body)
        })
    }

    private fun connectRongYun(userBean: UserBean, apiData: RoyunBean) {
        // Of the callbacks, only onError does anything, and it just logs the error code; success
        // and database-open need no handling here.
        RongIMClient.connect(apiData.token, object : RongIMClient.ConnectCallback() {
            override fun onDatabaseOpened(p0: RongIMClient.DatabaseOpenStatus?) {

            }

            override fun onSuccess(userId: String?) {

            }

            override fun onError(errorCode: RongIMClient.ConnectionErrorCode) {
                errorCode.equals(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT)
                logd(TAG, "errorCode==$errorCode")
            }

        })
    }

    private fun registerMessageReceiver() {
        val filter = IntentFilter()
        filter.priority = 1000
        filter.addAction(MESSAGE_RECEIVED_ACTION)
        // messageReceiver is lazily created, so this registration and the unregister in onDestroy
        // use the same instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            messageReceiver, filter
        )
    }

    /**
     * The bundle is the starting intent's extras (or, when re-created, the saved state) from
     * initView, or the new intent's extras from onNewIntent. Either way, the message string is
     * read under MSG.
     */
    private fun initMsg(savedInstanceState: Bundle?) {
        logd(TAG, "initMsg")

        savedInstanceState?.let { bundle ->
            val msg = bundle.getString(MSG)
            logd(TAG, "handleMsg==$msg")
            // Missing or empty messages are skipped, so ordinary launches without a message do
            // nothing here.
            if (!msg.isNullOrEmpty()) {
                handleMsg(msg)
            }
        }
    }

    private fun handleMsg(msg: String?) {
        logd(TAG, "handleMsg")
        try {
            // The message must be a JSON object with "operation"; the two remind operations also
            // need "orderId". Other operations are ignored, and malformed JSON or a missing key
            // throws into the empty catch. Example: {"operation":"RemindShipping","orderId":"42"}
            // fetches the details of order 42.
            val obj = JSONObject(msg)
            val operation = obj.getString("operation")
            if (operation == "RemindShipping" || operation == "RemindDeliver") {
                val orderId = obj.getString("orderId")
                request({
                    // Without a stored user nothing is fetched and no screen opens.
                    val userBean = UserHelper.getUser() ?: return@request

                    val result = httpApi.selOrderDetailList(userBean.userId, userBean.token, orderId)
                    // A statusCode of 1 counts as success. startActivities stacks the order list
                    // (with extras MSG=6 and MSG1=1) under the seller order details showing
                    // result.data, so back from the details lands on the list.
                    if (result.statusCode == 1) {
                        val orderListIntent = Intent(this, OrderListActivity::class.java)
                        orderListIntent.putExtra(MSG, 6)
                        orderListIntent.putExtra(MSG1, 1)

                        val orderInfoIntent = Intent(this, SellerOrderInfoActivity::class.java)
                        orderInfoIntent.putExtra(MSG, result.data as Serializable)
                        val intents = arrayOf(orderListIntent, orderInfoIntent)

                        startActivities(intents)
                    }
                })

            }
        } catch (ignored: Exception) {

        }

    }

    override fun onResume() {
        super.onResume()
        // Paired with onStop rather than onPause, so the flag stays true while the activity is
        // paused but still visible.
        isForeground = true
    }

    override fun onStop() {
        super.onStop()
        isForeground = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration made in initView.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
    }

    /**
     * Cached so repeated initProtocolDialog calls reuse one dialog rather than stacking new ones.
     */
    var protocolDialog: CommonDialog? = null

    /**
     * The dialog content is built only on the first call, while the button listener is reset on
     * every call. The dialog is shown only if not already showing, and the same instance is
     * returned.
     */
    fun initProtocolDialog(): CommonDialog? {
        if (protocolDialog == null) {
            protocolDialog = CommonDialog(this)
            protocolDialog?.setTitle("个人信息保护指引")

            val str =
                "请充分阅读并理解后，点击下面按钮以接受我们的服务\n1.我们可能会申请存储权限，用于下载及缓存相关信息\n2.当您使用一些功能时，我们会在获得您的同意后，收集您的一些敏感信息，例如您在使用附近功能时我们会收集您的地理位置信息。除非按照相关法律法规要求必须收集，拒绝提供这些信息仅会使您无法使用相关特定功能，但不影响您正常使用示例应用的其他功能\n3.亲爱的用户：\n请您在使用前仔细阅读并同意《用户协议》和《隐私政策》，如您同意，请点击“同意并使用”。"
            val style = SpannableStringBuilder(str)
            val userURLSpan = UserURLSpan()
            val privacyURLSpan = PrivacyURLSpan()
            // Each span starts where indexOf finds the marker and covers its six characters,
            // brackets included. The marker text must therefore stay in str exactly as written for
            // the link to line up.
            style.setSpan(
                userURLSpan,
                str.indexOf("《用户协议》", 0, false),
                str.indexOf("《用户协议》", 0, false) + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            style.setSpan(
                privacyURLSpan,
                str.indexOf("《隐私政策》", 0, false),
                str.indexOf("《隐私政策》", 0, false) + 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            protocolDialog?.setMessage(style)
            protocolDialog?.setMessageLinkMovement(true)
            protocolDialog?.setPositive("同意并使用")
            protocolDialog?.setNegtive("不同意")
            // Not cancelable, so the user must choose one of the two buttons.
            protocolDialog?.setCancelable(false)
        }
        protocolDialog?.setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
            override fun onPositiveClick() {
                protocolDialog?.dismiss();
                // Consent is stored only here. The negative button closes the activity without
                // saving, so the dialog returns on the next launch.
                putSpValue(key = CONSENT_PROTOCOL, value = true)
                requestPermission()
            }

            override fun onNegtiveClick() {
                protocolDialog?.dismiss()
                finish()
            }

        })
        val isShowing = protocolDialog?.isShowing ?: throw NullPointerException()

        if (!isShowing) protocolDialog?.show()
        return protocolDialog
    }

    private fun initVersion() {
        request({
            val versionResult = httpApi.version(null, "")
            if (versionResult.statusCode == 1) {
                // An update is offered only when the server's versionCode is above the installed
                // one: server 12 against installed 11 prompts, while 11 against 11 does nothing. A
                // non-1 statusCode skips the check.
                if (versionResult.data.versionCode > getVersionCode(this)) {
                    UpdateAppUtils.getInstance()
                        .apkUrl(versionResult.data.versionUrl)
                        .updateTitle("版本更新")
                        .updateContent(versionResult.data.message)
                        .update()
                }
            }
        })
    }

    private fun requestPermission() {
        // The callback ignores the grant results, so the version check runs whether the
        // permissions were granted or denied.
        PermissionX.init(this)
            .permissions(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .request { _, _, _ ->
                initVersion()
            }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // performClick goes through onClick to changeTab(0), so a new intent always returns to the
        // home tab before its message is handled.
        ll_home.performClick()
        initMsg(intent?.extras)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onRestoreInstanceState to restore the tab.
        outState.putInt("index", selectIndex)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // -1 marks "no saved index", and the current value is then kept. A saved tab is shown
        // again, since initView has shown the home tab.
        savedInstanceState.getInt("index", -1).let {
            if (it != -1) {
                changeTab(it)
            }
        }
    }

    /**
     * Hides the visible tab fragment and shows the target, adding it first if it has never been
     * attached, all in one transaction. Switching to the procurement or supply tab also calls
     * clearSetting on it, every time.
     */
    private fun showFragment(selectIndex: Int) {
        val fragments = supportFragmentManager.fragments
        // The membership test keeps fragments outside the tab map from being hidden.
        val currentFragment = fragments.firstOrNull {
            !it.isHidden && this.fragments.values.contains(it)
        }
        // An index with no entry gives null, and the transaction then only hides the current
        // fragment.
        val targetFragment = this.fragments.entries.firstOrNull { it.key == selectIndex }?.value

        supportFragmentManager.beginTransaction().run {
            currentFragment?.let { hide(it) }
            targetFragment?.let {
                if (it.isAdded) show(it)
                else add(R.id.fragmentContainer, it)
            }
            commit()
        }
        if (targetFragment is ProcurementFragment) {
            targetFragment.clearSetting()
        }
        if (targetFragment is SupplyFragment) {
            targetFragment.clearSetting()
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_home -> changeTab(0)
            R.id.ll_procurement -> changeTab(1)
            R.id.llSupply -> changeTab(3)
            // The Mine tab requires login: without a login or a stored user, the login screen
            // opens and the current tab stays selected.
            R.id.llMine -> request({
                if (!isLogin()) {
                    jumpLogin(this)
                    return@request
                }
                val userBean = UserHelper.getUser() ?: run {
                    jumpLogin(this)
                    return@request
                }
                changeTab(4)
            }) {

            }
            // Publish opens a chooser sheet rather than switching tabs.
            R.id.ll_publish -> showBottomDialog()
        }
    }

    private fun showBottomDialog() {
        // A fresh sheet is inflated on each tap. Every option dismisses it before navigating, so
        // it is not left open behind the new screen.
        val bottomDialog = BottomSheetDialog(this)
        val contentView = LayoutInflater.from(this).inflate(R.layout.item_bottom_publish, null)
        contentView.ll_youxuan.setOnClickListener {
            bottomDialog.dismiss()
            jumpYouXuan(this)
        }
        contentView.ll_gongying.setOnClickListener {
            bottomDialog.dismiss()
            jumpYouXuan(this,1)
        }
        contentView.ll_caigou.setOnClickListener {
            bottomDialog.dismiss()
            jumpPurchase(this,1)
        }
        bottomDialog.setContentView(contentView)
        bottomDialog.show()
    }

    /**
     * Resets every label and icon, then highlights only the chosen index; index 2 changes just its
     * label, since publish has no icon here. Example: on tab 1, tapping supply calls changeTab(3),
     * which runs showFragment(3) and sets selectIndex to 3.
     */
    fun changeTab(index: Int) {
        tv_home.setTextColor(ContextCompat.getColor(this, R.color.colorMainBottomNormal))
        tv_publish.setTextColor(ContextCompat.getColor(this, R.color.colorMainBottomNormal))
        tvProcurement.setTextColor(ContextCompat.getColor(this, R.color.colorMainBottomNormal))
        tvSupply.setTextColor(ContextCompat.getColor(this, R.color.colorMainBottomNormal))
        tvMine.setTextColor(ContextCompat.getColor(this, R.color.colorMainBottomNormal))

        iv_home.setImageResource(R.mipmap.ic_home_normal)
        ivProcurement.setImageResource(R.mipmap.ic_procurement_normal)
        ivSupply.setImageResource(R.mipmap.ic_supply_normal)
        ivMine.setImageResource(R.mipmap.ic_mine_normal)

        when (index) {
            0 -> {
                tv_home.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                iv_home.setImageResource(R.mipmap.ic_home_selector)
            }

            1 -> {
                tvProcurement.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                ivProcurement.setImageResource(R.mipmap.ic_procurement_selector)
            }

            2 -> {
                tv_publish.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            }

            3 -> {
                tvSupply.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                ivSupply.setImageResource(R.mipmap.ic_supply_selector)
            }

            4 -> {
                tvMine.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                ivMine.setImageResource(R.mipmap.ic_mine_selector)
            }
        }

        // Re-selecting the current tab only restyles the bar and skips the fragment transaction.
        if (this.selectIndex != index) {
            showFragment(index)
            this.selectIndex = index
        }
    }

    /**
     * Draws the privacy-policy marker in the accent color, underlined; a tap opens the privacy
     * agreement.
     */
    inner class PrivacyURLSpan() : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = resources.getColor(R.color.colorAccent)
            ds.isUnderlineText = true
        }

        override fun onClick(widget: View) {
            jumpPrivacyAgreement(this@MainActivity)
        }

    }

    /**
     * Same styling for the user-agreement marker; a tap opens the user agreement.
     */
    inner class UserURLSpan : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            ds.color = resources.getColor(R.color.colorAccent)
            ds.isUnderlineText = true
        }

        override fun onClick(widget: View) {
            jumpUserAgreement(this@MainActivity)
        }

    }

    /*
    * 获取页面广播
    * */
    inner class MessageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // Only the action registered in registerMessageReceiver is handled. The MSG string
                // goes to the same handleMsg used for intent extras, and exceptions are logged
                // instead of crashing the receiver.
                if (MESSAGE_RECEIVED_ACTION == intent.action) {
                    val msg = intent.getStringExtra(MSG)
                    handleMsg(msg)
                }
            } catch (ignored: Exception) {
                logd(TAG, "handleMsg==error")
            }
        }
    }

    /**
     * Lazy creation gives register and unregister one shared receiver instance.
     */
    val messageReceiver: MessageReceiver by lazy {
        MessageReceiver()
    }

}
