/*
 * Checks the local state the app's features build on: the signed-in user, held by UserHelper in
 * memory and by RoomHelper in Room; the separately keyed search and city histories in
 * SearchHistoryStore; and the pure formatting and validation rules in utils. Each store test
 * clears its store before its first assertion, so results do not depend on test order. The time
 * tests read the clock once and offset every case from it by whole units plus a margin, so each
 * case lands inside one bucket however slowly the test runs.
 */
package com.meldarel.youxuan

import android.widget.EditText
import com.google.gson.Gson
import com.meldarel.youxuan.bean.MyCityBean
import com.meldarel.youxuan.bean.UserBean
import com.meldarel.youxuan.room.RoomHelper
import com.meldarel.youxuan.store.SearchHistoryStore
import com.meldarel.youxuan.utils.UserHelper
import com.meldarel.youxuan.utils.checkPassword
import com.meldarel.youxuan.utils.checkUsername
import com.meldarel.youxuan.utils.converToDate
import com.meldarel.youxuan.utils.coverAndTimeFormatText
import com.meldarel.youxuan.utils.dateDiff
import com.meldarel.youxuan.utils.getOrderType
import com.meldarel.youxuan.utils.getSellOrderType
import com.meldarel.youxuan.utils.getTimeFormatText
import com.meldarel.youxuan.utils.isChinaPhone
import com.meldarel.youxuan.utils.isVideoFile
import com.meldarel.youxuan.utils.keepTwoDecimal
import com.meldarel.youxuan.utils.replaceName
import com.meldarel.youxuan.utils.replacePhone
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** What the jobs stand on: the user store (real Room), the search histories and the rules in utils. */
class StoreAndRulesTest : AppTest() {

    /**
     * Only the id, nickname, phone and token vary; every other positional argument is fixed, so
     * the tests compare just those four.
     */
    private fun user(id: Int, name: String, phone: String, token: String) =
        UserBean("", null, 0, 0, "2024-01-01", 0, "", null, name, phone, "", 0, token, id, "0.00")

    @Test
    fun userStoreKeepsOneRowPerUserAndFillsWhatAnUpdateLacks() = runBlocking {
        // Both the in-memory holder and the Room table are emptied, so getUser starts from null.
        UserHelper.clear()
        RoomHelper.clearUser()
        assertNull(UserHelper.getUser())

        UserHelper.putUserId(7)
        RoomHelper.insertUser(user(7, "甲", "13800000007", "t1"))
        // Two inserts share id 7, and the query below finds one row with the second nickname, 乙.
        RoomHelper.insertUser(user(7, "乙", "13800000007", "t2"))
        // Dropping the held bean makes the next read depend on what was stored, not on the object
        // in memory.
        UserHelper.userBean = null
        assertEquals(listOf("乙"), RoomHelper.userDao.queryAll().map { it.nickName })
        assertEquals("t2", UserHelper.getAuthUser().token)

        // a fresh copy from the server lacks phone and token: the stored ones stay
        UserHelper.updateUser(Gson().fromJson("""{"userId":7,"nickName":"丙","addr":"","headImage":"","role":"user"}""", UserBean::class.java))
        // Cleared again, so the values checked below are the ones the update left in storage.
        UserHelper.userBean = null
        val stored = UserHelper.getAuthUser()
        // The parsed bean carries no phone or token, yet both come back as inserted, while the
        // nickname 丙 comes from the update.
        assertEquals(listOf("丙", "13800000007", "t2"), listOf(stored.nickName, stored.phone, stored.token))

        // clear() and clearUser() are called separately: the first is checked through isLogin and
        // getUser, the second through the empty Room table.
        UserHelper.clear()
        assertFalse(UserHelper.isLogin())
        assertNull(UserHelper.getUser())
        RoomHelper.clearUser()
        assertTrue(RoomHelper.userDao.queryAll().isEmpty())
    }

    @Test
    fun searchHistoriesMoveRepeatsToTheFrontAndKeepTheirOwnKeys() {
        SearchHistoryStore.clear()
        // The repeated 苹果 is not stored twice but moves to the front, giving 苹果 then 梨.
        listOf("苹果", "梨", "苹果").forEach { SearchHistoryStore.saveSearchHistory(it) }
        assertEquals(listOf("苹果", "梨"), SearchHistoryStore.getSearchHistory())
        SearchHistoryStore.deleteSearchHistory("梨")
        // Deleting a term that is not in the list (无) changes nothing and throws nothing.
        SearchHistoryStore.deleteSearchHistory("无")
        assertEquals(listOf("苹果"), SearchHistoryStore.getSearchHistory())

        SearchHistoryStore.saveProductsSearchHistory("樱桃")
        SearchHistoryStore.saveSupplySearchHistory("大米")
        SearchHistoryStore.saveCaigouSearchHistory("玉米")
        SearchHistoryStore.savePublishSearchHistory("海带")
        // clear() empties only the general list; the products, caigou and publish histories keep
        // their single entries.
        SearchHistoryStore.clear()
        assertEquals(emptyList<String>(), SearchHistoryStore.getSearchHistory())
        assertEquals(listOf("樱桃"), SearchHistoryStore.getProductsSearchHistory())
        assertEquals(listOf("玉米"), SearchHistoryStore.getCaigouSearchHistory())
        assertEquals(listOf("海带"), SearchHistoryStore.getPublishSearchHistory())
        // clearSupply likewise touches only its own key, as the products history still holding 樱桃
        // shows.
        SearchHistoryStore.clearSupply()
        assertEquals(emptyList<String>(), SearchHistoryStore.getSupplySearchHistory())
        assertEquals(listOf("樱桃"), SearchHistoryStore.getProductsSearchHistory())

        // cities read back from JSON still match a new one with the same fields
        SearchHistoryStore.saveAddressHistory(MyCityBean("1", "济南", arrayListOf()))
        SearchHistoryStore.saveAddressHistory(MyCityBean("2", "青岛", arrayListOf()))
        // The second 济南 replaces the first instead of adding an entry and moves to the front,
        // giving 济南 then 青岛.
        SearchHistoryStore.saveAddressHistory(MyCityBean("1", "济南", arrayListOf()))
        assertEquals(listOf("济南", "青岛"), SearchHistoryStore.getAddressHistory().map { it.name })
        // A newly built bean removes the stored 青岛, so matching goes by field values.
        SearchHistoryStore.deleteAddressHistory(MyCityBean("2", "青岛", arrayListOf()))
        assertEquals(listOf("济南"), SearchHistoryStore.getAddressHistory().map { it.name })
    }

    @Test
    fun agesAndCountdowns() {
        val now = System.currentTimeMillis()
        val min = 60_000L
        val hour = 60 * min
        val day = 24 * hour
        // Each offset sits away from a bucket edge. Thirty seconds ago and a future time both give
        // 刚刚, 5 min 1 s gives 5分钟前, 90 min gives 1个小时前, 3 days gives 3天前, 40 days gives 1个月前, 400
        // days gives 1年前, and null gives an empty string.
        assertEquals(
            listOf("刚刚", "刚刚", "5分钟前", "1个小时前", "3天前", "1个月前", "1年前", ""),
            listOf(now - 30_000, now + day, now - 5 * min - 1000, now - 90 * min, now - 3 * day - 1000,
                now - 40 * day, now - 400 * day, null).map { getTimeFormatText(it?.let(::Date)) })

        // server times are Beijing time whatever the device's zone
        assertEquals(1704067200000L, converToDate("2024-01-01 08:00:00", "yyyy-MM-dd HH:mm:ss")!!.time)
        // A string that does not parse with the pattern comes back unchanged, while null gives an
        // empty string.
        assertEquals("昨天", coverAndTimeFormatText("昨天", "yyyy-MM-dd HH:mm:ss"))
        assertEquals("", coverAndTimeFormatText(null, "yyyy-MM-dd HH:mm:ss"))

        // time left until a deadline
        assertEquals("2天", dateDiff(Date(now + 2 * day + 30_000)))
        // The extra 30 s keeps each deadline past a whole unit by the time dateDiff reads the
        // clock. Two days gives 2天 with no hour part, 1 day 3 h gives 1天3时, 30 min gives 0天0时, and
        // a past deadline gives 0天.
        assertEquals("1天3时", dateDiff(Date(now + day + 3 * hour + 30_000)))
        assertEquals("0天0时", dateDiff(Date(now + 30 * min + 30_000)))
        assertEquals("0天", dateDiff(Date(now - hour)))
        // A date with no time part and a null string both give null rather than text.
        assertNull(dateDiff("2024-01-01"))
        assertNull(dateDiff(null as String?))
    }

    @Test
    fun orderStatesReadDifferentlyForBuyerAndSeller() {
        val codes = listOf(0, 12, 1, 14, 16, 17, 20, 24, 27, 99)
        assertEquals(listOf("待付款", "待付款", "待发货", "退款已拒绝", "待收货", "售后已拒绝", "取消售后", "退货中", "将货品寄回", "售后完成"),
            codes.map { getOrderType(it) })
        // The same code reads differently by side: 16 is 待收货 for the buyer but 售后已取消 for the
        // seller, and 17 is 售后已拒绝 for the buyer but 待收货 for the seller.
        assertEquals(listOf("待付款", "待付款", "待发货", "待发货", "售后已取消", "待收货", "待发货", "待货品寄回", "退货中", "售后完成"),
            codes.map { getSellOrderType(it) })
    }

    @Test
    fun phonesNamesPasswordsAndAmounts() {
        // Eleven digits starting 138, 147, 166 or 199 pass. The prefixes 162 and 128 fail, as do
        // ten digits, twelve digits and the empty string.
        assertEquals(listOf(true, true, true, true, false, false, false, false, false),
            listOf("13800000001", "14700000000", "16600000000", "19900000000", "16200000000", "12800000000",
                "1380000000", "138000000012", "").map { isChinaPhone(it) })
        assertEquals("138****5678", replacePhone("13812345678"))
        // One or two characters stay as they are. Longer names keep the first and last character
        // and replace the whole middle with one star, so a.b.c becomes a*c.
        assertEquals(listOf("", "张", "张三", "张*四", "张*三", "a*c"), listOf("", "张", "张三", "张小四", "张张三", "a.b.c").map { replaceName(it) })
        assertEquals(listOf(true, false, false), listOf("a.mp4", "a.png", "a.heic").map { isVideoFile(it) })
        // abc12345 passes, while abc1234 (seven characters) and abc_12345 (an underscore) fail.
        assertEquals(listOf(true, false, false), listOf("abc12345", "abc1234", "abc_12345").map { checkPassword(it) })
        // Chinese letters, digits, a hyphen and an underscore pass; an exclamation mark fails.
        assertEquals(listOf(true, false), listOf("果园-老张_1", "老张!").map { checkUsername(it) })

        val price = EditText(app)
        // keepTwoDecimal edits the field in place. 3.456 is cut to 3.45, a lone dot becomes 0.,
        // and 05 becomes 0.
        assertEquals(listOf("3.45", "0.", "0", "12.5"), listOf("3.456", ".", "05", "12.5").map {
            price.setText(it)
            keepTwoDecimal(price)
            price.text.toString()
        })
    }
}
