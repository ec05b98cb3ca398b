/*
 * Robolectric end-to-end tests for signing in, driven through real activities against the test
 * server: consent and update prompt on first launch, password and SMS-code login, registration,
 * logout from settings and an expired token. Screens are reached by clicking views and then taking
 * the activity the previous screen started with next. Asynchronous replies are awaited with
 * waitFor on toasts, finishing flags or stored values, and timers are advanced with seconds.
 * Results are checked in UserHelper, the RongIMClient user id, the stored alias and, where needed,
 * the server's own records.
 */
package com.meldarel.youxuan

import android.Manifest
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.meldarel.youxuan.activity.LoginActivity
import com.meldarel.youxuan.activity.RegisterActivity
import com.meldarel.youxuan.activity.SettingActivity
import com.meldarel.youxuan.model.api.RetrofitClient
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.getSpValue
import com.meldarel.youxuan.utils.putSpValue
import io.rong.imlib.RongIMClient
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** J1-J6: first launch, log in with password or SMS code, register, log out, expired login. */
class LoginJobsTest : AppTest() {

    /**
     * Every test starts logged out; the tests that need a user log in themselves with loginAs.
     */
    @Before
    fun loggedOut() {
        UserHelper.clear()
    }

    /**
     * Reads "alias" from a private shared-preferences file; the tests expect it to equal the
     * logged-in user's id, and to be null after logout.
     */
    private fun alias() = app.getSharedPreferences("jpush_standin", 0).getString("alias", null)

    /**
     * Text of the most recent toast from any screen; most server answers are checked through it.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** The home screen as a returning user sees it (consent already given). */
    private fun home(): MainActivity {
        // With the consent flag already set, MainActivity skips the protocol dialog that j1 shows
        // appearing when the flag is unset.
        putSpValue(key = "consent_protocol", value = true)
        return launch(MainActivity::class.java)
    }

    /** Ticks the agreement box (beside tv_protocol; the password form has its own "checkbox"). */
    private fun agree(login: LoginActivity) {
        (login.findViewById<View>(R.id.tv_protocol).parent as View).findViewById<CheckBox>(R.id.checkbox).isChecked = true
    }

    /**
     * Advances the main looper's clock one second at a time, so a task that reposts itself every
     * second runs once per step.
     */
    private fun seconds(n: Int) = repeat(n) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }

    private fun loginScreen(main: MainActivity): LoginActivity {
        // Tapping the Mine tab while logged out starts LoginActivity; waitFor lets that start
        // happen before next takes the started intent.
        main.findViewById<View>(R.id.llMine).performClick()
        waitFor("login screen") { shadowOf(main).peekNextStartedActivity() != null }
        return next(main, LoginActivity::class.java)
    }

    @Test
    fun j1FirstLaunchAsksConsentThenPermissionsThenOffersTheUpdate() {
        // These permissions are granted up front so the permission step after consent needs no
        // answer and the flow goes on to the update check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = launch(MainActivity::class.java)
        val dialog = main.protocolDialog!!
        assertTrue(dialog.isShowing)
        assertEquals("个人信息保护指引", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()

        assertFalse(dialog.isShowing)
        assertEquals(true, getSpValue(key = "consent_protocol", default = false))
        // the seed's version 2 is newer than the installed build (1, the manifest's)
        waitFor("update prompt") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("版本更新", prompt.title.toString())
        assertEquals("修复已知问题", prompt.message.toString())
    }

    @Test
    fun j1DecliningClosesTheAppAndAsksAgainNextTime() {
        val main = launch(MainActivity::class.java)
        main.protocolDialog!!.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(main.isFinishing)
        assertEquals(false, getSpValue(key = "consent_protocol", default = false))
        assertTrue(launch(MainActivity::class.java).protocolDialog!!.isShowing)
    }

    @Test
    fun j2PasswordLoginStoresTheUserAndTheMineTabShowsIt() {
        val main = home()
        val login = loginScreen(main)
        // tv_change switches from the code form LoginActivity shows first to the password form;
        // typing waits until that form's view is shown.
        login.findViewById<View>(R.id.tv_change).performClick()
        val form = login.passwordFragment.requireView()
        waitFor("password form") { form.isShown }
        form.findViewById<EditText>(R.id.et_phone).setText("13800000002")
        form.findViewById<EditText>(R.id.et_password).setText("abc12345")
        agree(login)
        form.findViewById<Button>(R.id.bt_login).performClick()

        // Success finishes LoginActivity; the asserts that follow check the three places the login
        // is recorded: UserHelper's id, the RongIMClient user and the alias.
        waitFor("login") { login.isFinishing }
        assertEquals(2, UserHelper.getUserId())
        assertEquals("2", RongIMClient.getInstance().currentUserId)
        assertEquals("2", alias())
        // Dropping the cached userBean makes getUser rebuild the user instead of returning the
        // cached bean, so the phone check proves the login outlived the in-memory copy.
        UserHelper.userBean = null
        assertEquals("13800000002", runBlocking { UserHelper.getUser() }!!.phone)
        main.findViewById<View>(R.id.llMine).performClick()
        waitFor("the user on the Mine tab") { "果园老张" in texts(main.window.decorView) }
    }

    @Test
    fun j2PasswordFormChecksAgreementPhonePasswordAndTheServersAnswer() {
        val login = launch(LoginActivity::class.java)
        // changeFragment(1) selects the password form directly, the same form tv_change opens in
        // the previous test.
        login.changeFragment(1)
        val form = login.passwordFragment.requireView()
        val phone = form.findViewById<EditText>(R.id.et_phone)
        val password = form.findViewById<EditText>(R.id.et_password)
        val button = form.findViewById<Button>(R.id.bt_login)
        // The button is disabled until both fields have text, and "abc" is enough to enable it, so
        // the format rules are only checked on click.
        assertFalse(button.isEnabled)
        phone.setText("16200000002")
        password.setText("abc")
        assertTrue(button.isEnabled)

        // Checks run in order: agreement, phone format, password rule, then the server. A phone
        // starting 162 fails the format check, a valid phone with "abc" fails the password rule,
        // and "abc123456" reaches the server, which answers differently for the two accounts.
        button.performClick()
        assertEquals("请阅读并同意服务协议和隐私政策", toast())
        agree(login)
        // Ticking the box also stores "consent" as true.
        assertEquals(true, getSpValue(key = "consent", default = false))
        button.performClick()
        assertEquals(login.getString(R.string.incorrect_phone_number_format), toast())
        phone.setText("13800000002")
        button.performClick()
        assertEquals(login.getString(R.string.invalid_password), toast())
        password.setText("abc123456")
        button.performClick()
        waitFor("server's answer") { toast() == "密码错误" }
        phone.setText("13800000005")
        button.performClick()
        waitFor("server's answer") { toast() == "该账号未设置密码，请使用验证码登录" }
        assertFalse(login.isFinishing)
        assertFalse(UserHelper.isLogin())
    }

    @Test
    fun j3CodeLoginWithReferrerRegistersANewPhone() {
        val login = launch(LoginActivity::class.java)
        // The code form is the one shown first; its et_password field takes the SMS code.
        val form = login.codeFragment.requireView()
        val getCode = form.findViewById<TextView>(R.id.tv_get_code)
        form.findViewById<EditText>(R.id.et_phone).setText("13800000099")
        getCode.performClick()
        waitFor("code sent") { toast() == "验证码已发送" }
        // The countdown starts at 60 and disables the button while it runs.
        assertEquals("重新发送(60)", getCode.text.toString())
        assertFalse(getCode.isEnabled)
        seconds(3)
        // After three simulated seconds the label reads 60 - 3 = 57.
        assertEquals("重新发送(57)", getCode.text.toString())

        // The code is read from the server's store for this phone under the "login" purpose.
        form.findViewById<EditText>(R.id.et_password).setText(server.store().smsCode("13800000099", "login"))
        form.findViewById<EditText>(R.id.et_tuijian_phone).setText("13800000098")
        agree(login)
        form.findViewById<Button>(R.id.bt_login).performClick()
        // a referrer mistake leaves the code valid for the next try
        waitFor("referrer refused") { toast() == "推荐人手机号未注册" }
        form.findViewById<EditText>(R.id.et_tuijian_phone).setText("13800000002")
        form.findViewById<Button>(R.id.bt_login).performClick()
        waitFor("login") { login.isFinishing }

        // getAuthUser returns the user together with the token the server issued, which the next
        // call uses to read the server's record.
        val user = runBlocking { UserHelper.getAuthUser() }
        assertEquals("13800000099", user.phone)
        assertEquals(user.userId.toString(), alias())
        // the server now holds the new user, with the token it gave the app
        assertEquals("用户0099", runBlocking { RetrofitClient.retrofit.getUserInfo(user.userId, user.token).apiData() }.nickName)
        // 3 + 58 = 61 seconds have passed, one more than the 60 the countdown started from, so the
        // button is enabled again and its label is back to get_code.
        seconds(58)
        assertTrue(getCode.isEnabled)
        assertEquals(login.getString(R.string.get_code), getCode.text.toString())
    }

    @Test
    fun j3CodeFormChecksPhoneAndCodeAndAWrongCodeStaysOut() {
        val login = launch(LoginActivity::class.java)
        agree(login)
        val form = login.codeFragment.requireView()
        val phone = form.findViewById<EditText>(R.id.et_phone)
        phone.setText("1380000000")
        form.findViewById<View>(R.id.tv_get_code).performClick()
        assertEquals(login.getString(R.string.invalid_username), toast())
        form.findViewById<View>(R.id.bt_login).performClick()
        assertEquals(login.getString(R.string.invalid_username), toast())
        phone.setText("13800000005")
        form.findViewById<View>(R.id.bt_login).performClick()
        assertEquals(login.getString(R.string.please_enter_code), toast())
        form.findViewById<EditText>(R.id.et_password).setText("000000")
        form.findViewById<View>(R.id.bt_login).performClick()
        waitFor("server's answer") { toast() == "验证码已失效，请重新获取" }
        assertFalse(UserHelper.isLogin())
    }

    @Test
    fun j4RegisterScreenSendsTheCodeAndRegisters() {
        val register = launch(RegisterActivity::class.java)
        // The buttons are found by position in et_content's parent: child 1 asks for a code and
        // child 2 registers, so reordering that row breaks this test.
        val buttons = register.findViewById<EditText>(R.id.et_content).parent as LinearLayout
        buttons.getChildAt(1).performClick()
        waitFor("register code") { server.store().smsCode("13800000000", "register") != null }
        register.findViewById<EditText>(R.id.et_content).setText(server.store().smsCode("13800000000", "register"))
        buttons.getChildAt(2).performClick()
        // The register code disappearing from the server's store is taken as the sign that
        // registration finished.
        waitFor("registered") { server.store().smsCode("13800000000", "register") == null }
        // the new account logs in with the password the screen registered
        assertEquals("13800000000", loginAs("13800000000", "123456").phone)
    }

    @Test
    fun j5LogoutFromSettingsForgetsTheUserAndClosesTheScreens() {
        loginAs("13800000003")
        // The alias is set to the user's id directly, so the later null check shows that logout
        // cleared it.
        JPushInterface.setAlias(app, 0, "3")
        val main = home()
        main.findViewById<View>(R.id.llMine).performClick()
        waitFor("Mine tab") { "小李" in texts(main.window.decorView) }
        main.findViewById<View>(R.id.tv_setting).performClick()
        val setting = next(main, SettingActivity::class.java)
        setting.findViewById<View>(R.id.logout).performClick()

        // Logout completes asynchronously; after it, the stored user, the alias and both open
        // screens must all be gone.
        waitFor("logged out") { !UserHelper.isLogin() }
        assertNull(runBlocking { UserHelper.getUser() })
        assertNull(alias())
        assertTrue(setting.isFinishing && main.isFinishing)
    }

    @Test
    fun j6ExpiredLoginLogsOutAndOffersToLogInAgain() {
        loginAs("13800000004")
        // another device logs in with this account: the token the app holds is no longer valid
        runBlocking { RetrofitClient.retrofit.login("phone", "13800000004", password = "abc12345") }
        val main = home()
        // The expiry dialog is recognised by searching its view tree for the message text.
        waitFor("expiry dialog") {
            ShadowAlertDialog.getLatestAlertDialog()?.let { "登录失效是否重新登录" in texts(it.window!!.decorView) } == true
        }
        val dialog: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        // By the time the dialog shows, the app has already logged out; confirming closes the
        // dialog and starts LoginActivity, which next requires.
        assertFalse(UserHelper.isLogin())

        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertFalse(dialog.isShowing)
        next(main, LoginActivity::class.java)
    }
}
