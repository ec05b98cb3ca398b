/*
 * Drives the Mine-page screens end to end under Robolectric against the test server, one test per
 * job. JobSteps supplies the user's side: taps by id or by shown text, typing, waits for toasts,
 * dialogs and list rows, and the hand-off between screens. Each test begins with no stored user,
 * then either logs in a seeded account with loginAs or makes a fresh one with newUser. It launches
 * a screen, drives it, and checks three places: what is shown, what the server holds (held,
 * addresses) and what Room holds (stored). Moves between screens go through started and opened,
 * which claim queued start intents by their target class, and backTo, which delivers a finished
 * child's result to its parent.
 */
package com.meldarel.youxuan

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldarel.youxuan.activity.AboutHeActivity
import com.meldarel.youxuan.activity.AccountCenterActivity
import com.meldarel.youxuan.activity.AccountDetailsActivity
import com.meldarel.youxuan.activity.AccountListActivity
import com.meldarel.youxuan.activity.AccountSecurityActivity
import com.meldarel.youxuan.activity.AddAddressActivity
import com.meldarel.youxuan.activity.AddressListActivity
import com.meldarel.youxuan.activity.CommonActivity
import com.meldarel.youxuan.activity.CouponActivity
import com.meldarel.youxuan.activity.FeedbackActivity
import com.meldarel.youxuan.activity.MineInfoActivity
import com.meldarel.youxuan.activity.MyPublishActivity
import com.meldarel.youxuan.activity.OrderListActivity
import com.meldarel.youxuan.activity.SettingActivity
import com.meldarel.youxuan.activity.ShoppingCartActivity
import com.meldarel.youxuan.activity.TextActivity
import com.meldarel.youxuan.activity.UpdateNameActivity
import com.meldarel.youxuan.activity.UpdatePasswordActivity
import com.meldarel.youxuan.activity.UpdatePhoneActivity
import com.meldarel.youxuan.activity.VerifyActivity
import com.meldarel.youxuan.activity.WebViewActivity
import com.meldarel.youxuan.activity.WithdrawalActivity
import com.meldarel.youxuan.bean.AddressBean
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.fragment.AccountListFragment
import com.meldarel.youxuan.fragment.MineFragment
import com.meldarel.youxuan.model.api.RetrofitClient
import com.meldarel.youxuan.room.RoomHelper
import com.meldarel.youxuan.utils.ADD_ADDRESS
import com.meldarel.youxuan.utils.IMAGE_URL
import com.meldarel.youxuan.utils.MSG
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.addCommaPrice
import com.meldarel.youxuan.utils.putSpValue
import com.ypx.imagepicker.ImagePicker
import java.io.File
import java.math.BigDecimal
import java.net.URL
import java.time.Duration
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The user's hands and eyes on the screens, shared by the job tests of the Mine page and of the services. */
abstract class JobSteps : AppTest() {

    /**
     * A getter, not a stored field, so every call uses whatever RetrofitClient.retrofit holds at
     * that moment.
     */
    val api get() = RetrofitClient.retrofit

    /**
     * Runs before every test so a user stored by an earlier test cannot carry over; tests that
     * need a user log in or call newUser themselves.
     */
    @Before
    fun noUserYet() {
        UserHelper.clear()
    }

    /**
     * System properties are JVM-wide, so the picture path the avatar test sets would otherwise
     * outlive that test and reach the next one.
     */
    @After
    fun nothingToPick() {
        System.clearProperty(ImagePicker.PICK_PROPERTY)
    }

    /**
     * Text of the newest toast Robolectric recorded, or null when none has been shown since the
     * last reset.
     */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun str(id: Int): String = app.getString(id)

    /** Runs the looper with the clock moving, so layout passes (list rows) happen. */
    fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /**
     * Typed lookups on a view, activity or dialog; the caller chooses the type, as in
     * v<EditText>(id), and a wrong choice fails with a cast error where the result is used.
     */
    fun <T : View> View.v(id: Int): T = findViewById(id)
    fun <T : View> Activity.v(id: Int): T = findViewById(id)
    fun <T : View> Dialog.v(id: Int): T = findViewById(id)
    /**
     * Replaces the whole field text; setText fires the field's text watchers, so enable states and
     * input filters react as they would to typing.
     */
    fun Activity.type(id: Int, text: String) = v<EditText>(id).setText(text)
    fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Collects from the window's decor view down, so text drawn by fragments, such as the Mine
     * tab's, is included.
     */
    fun Activity.shown() = texts(window.decorView)

    /**
     * Taps the view with this id through the shared tap helper and then waits once.
     */
    fun Activity.tap(id: Int) {
        tap(v<View>(id))
        // The condition already holds, so the wait ends at its first check, after any work waitFor
        // runs before checking.
        waitFor { true }
    }

    /**
     * Resets the recorded toasts first, so a matching toast from an earlier step cannot satisfy
     * the wait: two taps that show the same message each need their own toast.
     */
    fun expectToast(msg: String, action: () -> Unit) {
        ShadowToast.reset()
        action()
        // Only the newest toast counts, so a different toast shown after the expected one also
        // keeps the wait going until it fails.
        waitFor("toast $msg") { toast() == msg }
    }

    /** Row [i] of a list once it is laid out. */
    fun row(rv: RecyclerView, i: Int): View {
        // frame() in the condition moves the clock on every check, because rows exist only after a
        // layout pass; childCount counts laid-out children, so i must fall among the rows on
        // screen, not merely below the adapter size.
        waitFor("row $i") { frame(); rv.childCount > i }
        return rv.getChildAt(i)
    }

    /**
     * The newest dialog Robolectric has recorded; the non-null assertion throws when no dialog has
     * been shown yet.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()!!

    /** The view under [root] that shows [text]. */
    fun find(root: View, text: String): View? = when {
        // Only an exact match of the whole text counts; Buttons are TextViews, so their labels are
        // found too.
        root is TextView && root.text.toString() == text -> root
        // Depth first, children in order, so the first match in tree order wins; mapNotNull and
        // firstOrNull on a lazy sequence stop at that match.
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * On no match the error lists every text under root, so a failure shows what was on screen
     * instead.
     */
    fun tapText(root: View, text: String) {
        (find(root, text) ?: error("no \"$text\" in ${texts(root)}")).performClick()
        waitFor { true }
    }

    /** Starts asked for and not yet looked at (Robolectric hands them out newest first). */
    private val starts = ArrayList<Intent>()

    /** The earliest start [from] asked for that the system sends to [cls] (other starts are kept for later). */
    fun <T : Activity> started(from: Context, cls: Class<T>): Intent {
        // Robolectric queues starts separately on each activity and on the application, so the
        // queue to drain depends on whether from is an activity.
        fun next(): Intent? = if (from is Activity) shadowOf(from).nextStartedActivity else shadowOf(app).nextStartedActivity
        var found: Intent? = null
        waitFor("${from.javaClass.simpleName} to start ${cls.simpleName}") {
            // Drains the whole queue, which ends on null, and reverses the batch so it is kept in
            // the order it was asked for, after earlier unclaimed starts: starts A then B come out
            // B, A and are kept as A, B.
            starts.addAll(generateSequence { next() }.toList().asReversed())
            // Only the earliest match is removed; starts to other screens stay in the list for
            // later calls, so a test may claim several starts in any order.
            found = starts.firstOrNull { target(it) == cls.name }?.also { starts.remove(it) }
            found != null
        }
        return found!!
    }

    /** The first view of class [cls] under this one. */
    fun <T : View> View.first(cls: Class<T>): T? = when {
        // This view is checked before its children, depth first, so the outermost and earliest
        // match is returned, and null when nothing matches.
        cls.isInstance(this) -> cls.cast(this)
        // Each child's subtree is searched in full before the next child is looked at.
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).first(cls) }.firstOrNull()
        else -> null
    }

    /**
     * An explicit component names the class; an implicit intent is resolved through the package
     * manager and gives null when nothing handles it, so such a start is never claimed by started.
     */
    private fun target(intent: Intent): String? =
        intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name

    /**
     * Launches with the very intent that was asked for, so extras the caller put on it reach the
     * new screen.
     */
    fun <T : Activity> opened(from: Activity, cls: Class<T>): T = launch(cls, started(from, cls))

    /** Hands [child]'s result to [parent] once the child has finished, as the system does. */
    fun backTo(parent: Activity, child: Activity) {
        // The child must have called finish first; waiting on isFinishing keeps the result from
        // being read before the child has set it.
        waitFor("${child.javaClass.simpleName} to finish") { child.isFinishing }
        // receiveResult finds the parent's request for this intent and calls the parent's
        // onActivityResult with the child's result code and data.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        waitFor { true }
    }

    /** A user new to the server, logged in by SMS code and stored as LoginCodeFragment does. */
    fun newUser(phone: String): UserBean = runBlocking {
        // Has the server send a login code, so one is stored under this phone for the next line to
        // read back.
        api.code("login", phone, phone).apiData()
        // Reads the code the server stored for this phone and the login purpose, so the login goes
        // through the same check a user's would.
        val user = api.login("code", phone, code = server.store().smsCode(phone, "login")).apiData()
        user.phone = phone
        UserHelper.putUserId(user.userId)
        // The table is cleared before the insert, so Room holds this user and no other.
        RoomHelper.clearUser()
        RoomHelper.insertUser(user)
        user
    }

    /** The user as the server now holds it. */
    fun held(user: UserBean): UserBean = runBlocking { api.getUserInfo(user.userId, user.token).apiData() }

    /** The user as the app has stored it (Room), not its cached copy. */
    fun stored(): UserBean = runBlocking { UserHelper.userBean = null; UserHelper.getAuthUser() }

    /**
     * Writes a small PNG, given as Base64, to a new temp file; the avatar test compares these
     * bytes with what the server serves back.
     */
    fun png(): File = File.createTempFile("pick", ".png").apply {
        writeBytes(Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))
    }
}

/** J51-J61: the Mine page, profile, addresses, account security, settings, feedback, about, account center and coupons. */
class MineJobsTest : JobSteps() {

    /**
     * Addresses in the server's order; the tests index into it and expect the default address
     * first.
     */
    private fun addresses(user: UserBean): List<AddressBean> = runBlocking { api.selAddress(user.userId, user.token).apiData() }

    /**
     * Enters each Mine-page entry from the tab itself and checks the screen or call it starts.
     */
    @Test
    fun j51MinePageShowsTheUserAndOpensEachEntry() {
        // A seeded account whose nickname the Mine tab must show, checked by the wait below.
        loginAs("13800000003")
        // Stored before MainActivity is launched, so the flag is already in place when the screen
        // starts.
        putSpValue(key = "consent_protocol", value = true)
        val main = launch(MainActivity::class.java)
        main.tap(R.id.llMine)
        waitFor("the user on the Mine tab") { "小李" in main.shown() }
        // requireView throws when the fragment has no view; the wait above has made sure the tab
        // was shown.
        val mine = main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()

        // Each order entry opens OrderListActivity with its own code in MSG; the -1 default makes
        // a missing extra fail the check instead of matching code 0.
        for ((id, code) in listOf(R.id.tv_all to 6, R.id.tv_obligation to 0, R.id.tv_pending to 1,
                R.id.tv_wait_for_receiving to 4, R.id.tv_after_sale to 7)) {
            mine.v<View>(id).performClick()
            assertEquals(code, started(main, OrderListActivity::class.java).getIntExtra(MSG, -1))
        }
        // These entries are judged only by the screen they start; started waits for that start and
        // claims it.
        for ((id, screen) in listOf(R.id.tv_setting to SettingActivity::class.java, R.id.tv_my_shopping to ShoppingCartActivity::class.java,
                R.id.tv_publish to MyPublishActivity::class.java, R.id.tv_account_center to AccountCenterActivity::class.java,
                R.id.fl_message to CouponActivity::class.java, R.id.tv_rule_description to WebViewActivity::class.java)) {
            mine.v<View>(id).performClick()
            started(main, screen)
        }

        // Granted first, since the test expects the confirm to end in an ACTION_CALL start.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        mine.v<View>(R.id.tv_online_service).performClick()
        // The dialog's views live in its own window, not the activity's, so the number is read
        // from there.
        assertTrue("12345678900" in texts(dialog().window!!.decorView))
        dialog().v<View>(R.id.tv_confirm).performClick()
        var call: Intent? = null
        waitFor("the call") {
            // Each check drains every start queued on main and keeps the first call intent; the
            // elvis keeps a call found earlier when a later drain finds nothing, since draining
            // empties the queue.
            call = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CALL } ?: call
            call != null
        }
        // ACTION_CALL carries the number as a tel: URI in its data.
        assertEquals("tel:12345678900", call!!.data.toString())
    }

    @Test
    fun j52EditsAvatarNameSexAndBirthday() {
        // A fresh account, so its avatar is empty until this test uploads one and the poll below
        // cannot pass early.
        val me = newUser("13900000201")
        val settings = launch(SettingActivity::class.java)
        settings.tap(R.id.ll_setting_info)
        val info = opened(settings, MineInfoActivity::class.java)
        // The user id appears once the screen has loaded the stored user.
        waitFor { info.text(R.id.tv_userId) == me.userId.toString() }

        val picture = png()
        // Set before the album choice is tapped so the picker returns this file; nothingToPick
        // removes it after the test.
        System.setProperty(ImagePicker.PICK_PROPERTY, picture.path)
        info.tap(R.id.ll_avatar)
        dialog().v<View>(R.id.tv_mine_photo_album).performClick()
        // The upload runs in the background, so the server is polled until the avatar is set
        // instead of being read once.
        waitFor("the avatar on the server") { held(me).headImage.isNotEmpty() }
        val avatar = held(me).headImage
        // The URL itself is the message, so a failing check shows what the server stored.
        assertTrue(avatar, avatar.startsWith(IMAGE_URL + "hedonli/meldarel_") && avatar.endsWith(".png"))
        // Fetches the image over HTTP and compares bytes, so the server must serve exactly the
        // uploaded file.
        assertTrue(picture.readBytes().contentEquals(URL(avatar).readBytes()))

        info.tap(R.id.ll_username)
        val name = opened(info, UpdateNameActivity::class.java)
        // The name screen opens filled with the current nickname.
        assertEquals(me.nickName, name.text(R.id.et_content))
        name.type(R.id.et_content, "abc")
        // Each refusal is checked by its toast while the screen stays open: three characters are
        // refused, then a name with punctuation, before a four-character name is accepted.
        expectToast("不能小于四个字符") { name.tap(R.id.tv_right) }
        name.type(R.id.et_content, "老王!!")
        expectToast("输入用户名错误") { name.tap(R.id.tv_right) }
        name.type(R.id.et_content, "果园老王")
        // typed over the whole name: the replaced text no longer counts against the limit of 20
        name.v<EditText>(R.id.et_content).text.let { it.replace(0, it.length, "果园老王果园老王果园") }
        assertEquals("果园老王果园老王果园", name.text(R.id.et_content))
        name.type(R.id.et_content, "果园老王")
        name.tap(R.id.tv_right)
        // The name screen finishes with its result, and MineInfoActivity shows the new name only
        // once that result is delivered.
        backTo(info, name)
        waitFor("the new name") { info.text(R.id.tv_username) == "果园老王" }

        info.tap(R.id.ll_sex)
        dialog().v<View>(R.id.tv_woman).performClick()
        waitFor("the sex") { info.text(R.id.tv_sex) == str(R.string.woman) }

        info.tap(R.id.ll_birth)
        // The picker's confirm is found by its label and tapped without scrolling, so the birthday
        // saved is the date the picker opens on.
        tapText(dialog().window!!.decorView, "确定")
        waitFor("the birthday") { info.text(R.id.tv_birth) == "2001年01月01日" }

        val server = held(me)
        // The same four values are checked on the server and in Room, so an edit saved to only one
        // of them fails; choosing the woman option stores sex 0.
        assertEquals(listOf("果园老王", 0, "2001-01-01", avatar), listOf(server.nickName, server.sex, server.birthday, server.headImage))
        val local = stored()
        assertEquals(listOf("果园老王", 0, "2001-01-01", avatar), listOf(local.nickName, local.sex, local.birthday, local.headImage))
    }

    @Test
    fun j52UserIdCannotBeEdited() {
        newUser("13900000202")
        val info = launch(MineInfoActivity::class.java)
        // Tapping the user id row only shows this toast; no screen opens.
        expectToast(str(R.string.user_id_not_edit)) { info.tap(R.id.ll_user_id) }
    }

    /** Fills the address form; the region is the picker's first one, 北京市 北京市 东城区. */
    private fun fill(form: AddAddressActivity, name: String, street: String, isDefault: Boolean) {
        form.type(R.id.et_username, name)
        form.type(R.id.et_phone, "13911112222")
        form.type(R.id.et_address, street)
        form.tap(R.id.tv_city)
        dialog().v<View>(R.id.btn_ok).performClick()
        // Waits for the region label, which changes only after the picker's choice has been
        // applied to the form.
        waitFor { form.text(R.id.tv_city) == "北京市东城区" }
        // Set straight on the CheckBox; the form reads the box when saving.
        form.v<CheckBox>(R.id.checkbox).isChecked = isDefault
    }

    @Test
    fun j53AddsEditsAndMovesTheDefaultAddress() {
        val me = newUser("13900000301")
        val settings = launch(SettingActivity::class.java)
        settings.tap(R.id.ll_address_manager)
        val list = opened(settings, AddressListActivity::class.java)
        val rows = list.v<RecyclerView>(R.id.recyclerView)

        list.tap(R.id.bt_new_address)
        var form = opened(list, AddAddressActivity::class.java)
        fill(form, "王五", "长安街1号", false)
        form.tap(R.id.bt_save)
        // The list reloads only when the form's result reaches it through backTo.
        backTo(list, form)
        // The only address shows the default tag although its box was unchecked.
        assertEquals(listOf("王五", "13911112222", "默认", "北京市东城区长安街1号", "编辑"), texts(row(rows, 0)))

        list.tap(R.id.bt_new_address)
        form = opened(list, AddAddressActivity::class.java)
        fill(form, "赵六", "王府井2号", true)
        form.tap(R.id.bt_save)
        backTo(list, form)
        // Waits for two rows before reading row 0, since row(rows, 0) alone would already pass on
        // the old single row.
        waitFor("two rows") { frame(); rows.childCount == 2 }
        // Saving the second address as default moves it to the top, and the first loses its tag,
        // so its row has one text fewer.
        assertEquals(listOf("赵六", "13911112222", "默认", "北京市东城区王府井2号", "编辑"), texts(row(rows, 0)))
        assertEquals(listOf("王五", "13911112222", "北京市东城区长安街1号", "编辑"), texts(row(rows, 1)))

        // Editing starts from the row's edit button, and the form opens filled with that row's
        // address.
        row(rows, 1).v<View>(R.id.tv_editors).performClick()
        form = opened(list, AddAddressActivity::class.java)
        assertEquals("王五", form.text(R.id.et_username))
        form.type(R.id.et_address, "长安街9号")
        form.tap(R.id.bt_save)
        backTo(list, form)
        // The edited address stays in row 1; only its street changes.
        waitFor("the edited row") { frame(); "北京市东城区长安街9号" in texts(row(rows, 1)) }

        val held = addresses(me)
        // The server agrees with the list: isDefault is 1 for the newer address and 0 for the
        // other.
        assertEquals(listOf("赵六" to 1, "王五" to 0), held.map { it.name to it.isDefault })
        assertEquals("长安街9号", held[1].street)
    }

    @Test
    fun j53AddressFormChecksPhoneAndRegionAndAsksBeforeDroppingEdits() {
        newUser("13900000302")
        val form = launch(AddAddressActivity::class.java)
        // Save stays disabled until name, phone and street all have text; the phone's format is
        // checked only on tap.
        assertFalse(form.v<Button>(R.id.bt_save).isEnabled)
        form.type(R.id.et_username, "王五")
        form.type(R.id.et_phone, "1391111")
        form.type(R.id.et_address, "长安街1号")
        assertTrue(form.v<Button>(R.id.bt_save).isEnabled)
        // A seven-digit phone is enough to enable save but is refused when saving.
        expectToast(str(R.string.incorrect_phone_number_format)) { form.tap(R.id.bt_save) }
        form.type(R.id.et_phone, "13911112222")
        // With a valid phone, the missing region is the next refusal.
        expectToast(str(R.string.please_select_address)) { form.tap(R.id.bt_save) }

        // Back with unsaved edits asks first: cancel keeps the form open, confirm finishes it with
        // no result data.
        form.onBackPressed()
        dialog().v<View>(R.id.tv_cancel).performClick()
        assertFalse(form.isFinishing)
        form.onBackPressed()
        dialog().v<View>(R.id.tv_confirm).performClick()
        assertTrue(form.isFinishing)
        assertNull(shadowOf(form).resultIntent)
    }

    @Test
    fun j53DeletesInBatchesAndHandsAnAddressToTheOrder() {
        val me = newUser("13900000303")
        runBlocking {
            for (street in listOf("一号", "二号")) api.addAddress(me.userId, me.token, null, "王五", "13911112222", "北京市", "北京市", "东城区", street, 0).apiData()
        }
        // the first one became the default and heads the list; the second is the one picked and kept
        val second = addresses(me)[1]

        // MSG 0 opens the list for picking: tapping a row finishes the screen with that address as
        // its OK result.
        val pick = launch(AddressListActivity::class.java, Intent(app, AddressListActivity::class.java).putExtra(MSG, 0))
        row(pick.v(R.id.recyclerView), 1).performClick()
        assertTrue(pick.isFinishing)
        val chosen = shadowOf(pick).resultIntent.getSerializableExtra(ADD_ADDRESS) as AddressBean
        assertEquals(listOf(Activity.RESULT_OK, second.addrId), listOf(shadowOf(pick).resultCode, chosen.addrId))

        // MSG 1 opens it for managing, where tv_right switches the list into select mode.
        val manage = launch(AddressListActivity::class.java, Intent(app, AddressListActivity::class.java).putExtra(MSG, 1))
        val rows = manage.v<RecyclerView>(R.id.recyclerView)
        // Waits until both rows are laid out before select mode is entered.
        row(rows, 1)
        manage.tap(R.id.tv_right)
        assertEquals(str(R.string.perform), manage.text(R.id.tv_right))
        // Only the first row, the default address, is selected and deleted.
        row(rows, 0).v<View>(R.id.iv_select).performClick()
        manage.tap(R.id.bt_delete)
        waitFor("one address left") { frame(); rows.childCount == 1 }
        val left = addresses(me).single()
        // Deleting the default leaves the remaining address with isDefault 1.
        assertEquals(listOf(second.addrId, 1), listOf(left.addrId, left.isDefault))
        assertEquals(listOf("王五", "13911112222", "北京市东城区二号", "编辑"), texts(row(rows, 0)))
    }

    @Test
    fun j54ChangesThePasswordWithAnSmsCode() {
        val phone = "13900000401"
        newUser(phone)
        val security = launch(AccountSecurityActivity::class.java)
        // The phone is shown masked, keeping its first three and last four digits.
        waitFor { security.text(R.id.tv_phone) == "139****0401" }
        security.tap(R.id.rl_update_password)
        val verify = opened(security, VerifyActivity::class.java)
        assertFalse(verify.v<Button>(R.id.bt_next).isEnabled)
        expectToast("验证码已发送") { verify.tap(R.id.tv_get_code) }
        // The button turns into a resend countdown starting at 60 once the code has been sent.
        assertEquals("重新发送(60)", verify.text(R.id.tv_get_code))
        verify.type(R.id.et_code, "000000")
        expectToast("验证码错误") { verify.tap(R.id.bt_next) }
        // A wrong code leaves the screen open.
        assertFalse(verify.isFinishing)
        // The password change verifies against the code stored under the forget purpose.
        verify.type(R.id.et_code, server.store().smsCode(phone, "forget")!!)
        verify.tap(R.id.bt_next)
        waitFor("verified") { verify.isFinishing }

        val update = opened(verify, UpdatePasswordActivity::class.java)
        update.type(R.id.et_password, "abc123")
        // A six-character password is refused on the screen, before any server call counts.
        expectToast(str(R.string.invalid_password)) { update.tap(R.id.bt_confirm) }
        update.type(R.id.et_password, "newpass88")
        expectToast("密码修改成功") { update.tap(R.id.bt_confirm) }
        assertTrue(update.isFinishing)
        // Logging in with the new password shows the server saved it; statusCode 1 is read as a
        // successful login.
        assertEquals(1, runBlocking { api.login("phone", phone, password = "newpass88").statusCode })
    }

    @Test
    fun j55ChangesThePhoneWithCodesToBothPhones() {
        val me = newUser("13900000501")
        val security = launch(AccountSecurityActivity::class.java)
        security.tap(R.id.rl_update_phone)
        val verify = opened(security, VerifyActivity::class.java)
        verify.tap(R.id.tv_get_code)
        // The code is sent in the background, so the test waits for the server to store it before
        // typing.
        waitFor("the code") { server.store().smsCode("13900000501", "rebinding") != null }
        verify.type(R.id.et_code, server.store().smsCode("13900000501", "rebinding")!!)
        verify.tap(R.id.bt_next)
        // Only after the old phone's code is accepted does the verify screen go on to the
        // new-phone screen.
        val update = opened(verify, UpdatePhoneActivity::class.java)

        update.type(R.id.et_phone, "1390000050")
        // Ten digits are refused before any code is sent.
        expectToast(str(R.string.invalid_username)) { update.tap(R.id.tv_get_code) }
        update.type(R.id.et_phone, "13900000502")
        expectToast("验证码已发送") { update.tap(R.id.tv_get_code) }
        // Submit stays disabled until a code is typed.
        assertFalse(update.v<Button>(R.id.bt_submit).isEnabled)
        update.type(R.id.et_code, server.store().smsCode("13900000502", "rebinding")!!)
        expectToast("换绑成功") { update.tap(R.id.bt_submit) }
        waitFor("the screen to close") { update.isFinishing }
        // The new phone must reach both the server and the Room store.
        assertEquals("13900000502", held(me).phone)
        assertEquals("13900000502", stored().phone)
    }

    @Test
    fun j56DeactivatesTheAccountAndLogsOut() {
        val me = newUser("13900000601")
        val settings = launch(SettingActivity::class.java)
        settings.tap(R.id.cancel)
        assertTrue("是否要注销该账号" in texts(dialog().window!!.decorView))
        expectToast("注销成功") { dialog().v<View>(R.id.tv_confirm).performClick() }
        // Deactivation logs the user out locally and goes back to MainActivity.
        assertFalse(UserHelper.isLogin())
        started(settings, MainActivity::class.java)
        // The old token gets statusCode 0 from the server once the account is gone.
        assertEquals(0, runBlocking { api.getUserInfo(me.userId, me.token).statusCode })
    }

    @Test
    fun j56AskedToWithdrawTheBalanceFirstTheUserKeepsTheAccount() {
        // A seeded account with a balance, so the confirm leads to a second dialog instead of
        // deactivating.
        val me = loginAs("13800000003")
        val settings = launch(SettingActivity::class.java)
        settings.tap(R.id.cancel)
        dialog().v<View>(R.id.tv_confirm).performClick()
        // The warning dialog is shown after the first, so dialog() now returns it.
        waitFor("the balance warning") { "注销账户前，请将余额全部提现" in texts(dialog().window!!.decorView) }
        dialog().v<View>(R.id.tv_cancel).performClick()
        waitFor { true }
        // Cancelling the warning keeps the user logged in and the account unchanged on the server.
        assertTrue(UserHelper.isLogin())
        assertEquals("13800000003", held(me).phone)
    }

    @Test
    fun j57ClearsTheCacheOnlyWhenConfirmed() {
        // A file written into cacheDir gives clearing something to delete; it must survive the
        // cancel and be gone after the confirm.
        val cached = File(app.cacheDir, "image_cache.tmp").apply { writeText("x") }
        val common = launch(CommonActivity::class.java)
        common.tap(R.id.ll_clear)
        assertTrue(str(R.string.want_clear_cache) in texts(dialog().window!!.decorView))
        dialog().v<View>(R.id.tv_cancel).performClick()
        assertTrue(cached.exists())
        common.tap(R.id.ll_clear)
        expectToast(str(R.string.operate_success)) { dialog().v<View>(R.id.tv_confirm).performClick() }
        assertFalse(cached.exists())
    }

    @Test
    fun j58SendsFeedbackAfterItsChecks() {
        loginAs("13800000004")
        val feedback = launch(FeedbackActivity::class.java)
        assertFalse(feedback.v<Button>(R.id.bt_confirm).isEnabled)
        feedback.type(R.id.et_feedback, "好用")
        // The counter shows typed characters over the limit of 500: two characters give 2/500.
        assertEquals("2/500", feedback.text(R.id.tv_num))
        // Checks run in a set order: a missing phone first, then content of three characters or
        // fewer, then the phone's format; each step corrects one field so the next check is
        // reached.
        expectToast(str(R.string.please_enter_phone)) { feedback.tap(R.id.bt_confirm) }
        feedback.type(R.id.et_phone, "1380000000")
        // The ten-digit phone is still wrong here, so the content check comes before the phone
        // format check.
        expectToast("反馈内容需大于3个字方可提交") { feedback.tap(R.id.bt_confirm) }
        feedback.type(R.id.et_feedback, "希望多上些时令水果")
        expectToast(str(R.string.invalid_username)) { feedback.tap(R.id.bt_confirm) }
        feedback.type(R.id.et_phone, "13800000004")
        expectToast("提交成功，感谢您的反馈") { feedback.tap(R.id.bt_confirm) }
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun j59AboutShowsTheVersionAndTheAppText() {
        loginAs("13800000004")
        val settings = launch(SettingActivity::class.java)
        settings.tap(R.id.ll_about_app)
        val about = opened(settings, AboutHeActivity::class.java)
        assertEquals("版本号：V1.0.0", about.text(R.id.tv_version_name))
        about.tap(R.id.tv_about_app)
        val text = opened(about, TextActivity::class.java)
        assertEquals(listOf("关于APP", str(R.string.about_app_desc)), listOf(text.text(R.id.tv_title), text.text(R.id.tv_content)))
    }

    /**
     * Balance as BigDecimal so sums compare exactly; equals also compares scale, so 90.00 and 90.0
     * differ.
     */
    private fun balance(user: UserBean) = BigDecimal(held(user).balance)

    @Test
    fun j60WithdrawsFromTheAccountCenterAndListsTheWithdrawal() {
        val me = loginAs("13800000002")
        val before = balance(me)
        val center = launch(AccountCenterActivity::class.java)
        // The center formats the balance with addCommaPrice, so the test formats it the same way
        // instead of assuming a format.
        waitFor("the balance") { center.text(R.id.tv_account_price) == addCommaPrice(before.toPlainString()) }

        center.tap(R.id.ll_withdrawal)
        val form = opened(center, WithdrawalActivity::class.java)
        waitFor { form.text(R.id.tv_account_balance) == "当前账户余额：${before.toPlainString()}元" }
        form.type(R.id.et_name, "张建国")
        form.type(R.id.et_id, "610424197803121234")
        form.type(R.id.et_bank, "中国农业银行")
        form.type(R.id.et_bankCard, "6228480000000000001")
        // Withdraw stays disabled until the amount has text; the minimum is checked only on tap,
        // so 9.99 is refused and 10 accepted.
        assertFalse(form.v<Button>(R.id.bt_withdrawal).isEnabled)
        form.type(R.id.et_withdrawal_price, "9.99")
        assertTrue(form.v<Button>(R.id.bt_withdrawal).isEnabled)
        expectToast("提现金额不能小于10元") { form.tap(R.id.bt_withdrawal) }
        form.type(R.id.et_withdrawal_price, "10")
        expectToast("提现申请已提交") { form.tap(R.id.bt_withdrawal) }
        assertTrue(form.isFinishing)
        // Subtracting TEN keeps the balance's scale: 100.00 minus 10 is 90.00, which must equal
        // the server's new balance exactly.
        assertEquals(before - BigDecimal.TEN, balance(me))

        center.tap(R.id.ll_detail)
        val details = opened(center, AccountListActivity::class.java)
        // The details screen holds one AccountListFragment per type; the withdrawal is listed by
        // the one with type 0.
        val seller = details.supportFragmentManager.fragments.first { it is AccountListFragment && it.type == 0 }
        val withdrawal = row(seller.requireView().v(R.id.recyclerView), 0)
        // take(4) ignores any later texts in the row.
        assertEquals(listOf("提现", "-10.00", "提现", "提现中"), texts(withdrawal).take(4))
        withdrawal.performClick()
        val detail = opened(details, AccountDetailsActivity::class.java)
        assertEquals(listOf("提现中", "-10.00", "提现中"), listOf(detail.text(R.id.tv_type), detail.text(R.id.tv_price), detail.text(R.id.tv_type2)))
    }

    @Test
    fun j60WithdrawalAmountKeepsTwoDecimalsTakesAllAndShowsTheServersRefusal() {
        val me = loginAs("13800000003")
        val form = launch(WithdrawalActivity::class.java)
        // The amount filter keeps at most two decimals, cuts anything after a leading zero and
        // puts 0 before a lone point: 12.345 gives 12.34, 05 gives 0, a point gives 0.
        form.type(R.id.et_withdrawal_price, "12.345")
        assertEquals("12.34", form.text(R.id.et_withdrawal_price))
        form.type(R.id.et_withdrawal_price, "05")
        assertEquals("0", form.text(R.id.et_withdrawal_price))
        form.type(R.id.et_withdrawal_price, ".")
        assertEquals("0.", form.text(R.id.et_withdrawal_price))
        // Take-all needs the loaded user, so the test waits for userBean before tapping.
        waitFor("the balance") { form.userBean != null }
        form.tap(R.id.tv_all_withdrawal)
        // Take-all copies the server's balance string as it stands.
        assertEquals(held(me).balance, form.text(R.id.et_withdrawal_price))

        form.type(R.id.et_name, "小李")
        form.type(R.id.et_id, "123")
        form.type(R.id.et_bank, "中国银行")
        form.type(R.id.et_bankCard, "6228480000000000002")
        // A three-digit id number is refused on tap and the form stays open.
        expectToast("身份证号格式不正确") { form.tap(R.id.bt_withdrawal) }
        assertFalse(form.isFinishing)
    }

    @Test
    fun j61CouponsListsTheCoupons() {
        val coupons = launch(CouponActivity::class.java)
        val rows = coupons.v<RecyclerView>(R.id.recyclerView)
        // Only the first row's texts are read; the adapter's count of 5 checks the whole list.
        assertEquals(listOf("优惠券", "满减优惠"), texts(row(rows, 0)))
        assertEquals(5, rows.adapter!!.itemCount)
        assertEquals("优惠券", coupons.text(R.id.tv_title))
    }
}
