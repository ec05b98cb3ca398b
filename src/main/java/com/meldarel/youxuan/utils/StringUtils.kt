/*
 * Helpers for reading the app version, guessing a file type from its name, masking and validating
 * user text, managing EditText input, and placing phone calls. They are independent top-level
 * functions, with two links: isVideoFile builds on getMimeType, and the String extension delegates
 * to isChinaPhone. The version lookups catch package-manager exceptions and return fallback values
 * instead of throwing. Each regex check compiles its pattern again on every call.
 */
package com.meldarel.youxuan.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionX
import java.net.URLConnection
import java.util.regex.Pattern

/**
 * Matched as a substring of the MIME type, so any "video/..." type counts.
 */
const val PREFIX_VIDEO = "video/"
/**
 * On API 28 and above reads the long version code, otherwise widens the int one; any exception
 * while reading package info falls through to 999.
 */
fun getVersionCode(context: Context): Long {
    try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode.toLong()
        }
    } catch (e: Exception) {
    }
    return 999
}

/**
 * Looks up the extension in the JDK's built-in file-name map; unknown extensions give null.
 */
fun getMimeType(fileName: String): String? {
    val fileNameMap = URLConnection.getFileNameMap()
    return fileNameMap.getContentTypeFor(fileName)
}

fun isVideoFile(fileName: String): Boolean {
    val mimeType = getMimeType(fileName)
    // For example "clip.mp4" is true when the map reports "video/mp4"; an empty name is always
    // false.
    return !TextUtils.isEmpty(fileName) && mimeType?.contains(PREFIX_VIDEO) == true
}

/**
 * app版本名
 */
fun getVersionName(context: Context): String {
    return try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        packageInfo.versionName
    } catch (e: Exception) {
        ""
    }
}

/**
 * Keeps the first and last characters and collapses the middle into one "*": "abcd" gives "a*d".
 * Up to two characters are returned unchanged.
 */
fun replaceName(str: String): String {
    val cs = str.toCharArray()
    return if (cs.size <= 2) {
        str
    } else {
        // For "abcd" the range 1 until 3 (size - 1) is replaced by a single star.
        str.replaceRange(1, cs.size - 1, "*")
    }
}

fun replacePhone(str: String): String {
    if (str.isEmpty()) return ""
    // Masks the middle four digits of each 11-digit run, so "13812345678" becomes "138****5678";
    // shorter digit runs pass through unchanged.
    return str.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
}

//验证手机号码
fun isChinaPhone(str: String): Boolean {
    if (str.isEmpty()) return false
    // Requires exactly 11 digits starting with 13x, 14x, 15x, 166, 17x, 18x or 19x; the anchors
    // reject longer strings.
    val p =
        Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(166)|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}\$")
    val m = p.matcher(str)
    return m.matches()
}

/**
 * A distinct JVM name keeps this from clashing with the top-level isChinaPhone(String), which
 * compiles to the same static signature.
 */
@JvmName("isChinaPhoneOf")
fun String.isChinaPhone(): Boolean = isChinaPhone(this)

fun checkUsername(account: String?): Boolean {
    // Allows one or more ASCII letters, digits, hyphens, underscores or CJK unified ideographs
    // from the given range.
    val pattern = "^[-a-z_A-Z0-9\\u4e00-\\u9fa5]+$"
    val compiledPattern = Pattern.compile(pattern)
    val matcher = compiledPattern.matcher(account)
    return matcher.matches()
}

fun checkPassword(passwordStr: String): Boolean {
    // Eight or more ASCII letters or digits; any symbol or space fails.
    val pattern = "^[a-zA-Z\\d]{8,}$"
    val compiledPattern = Pattern.compile(pattern)
    val matcher = compiledPattern.matcher(passwordStr)
    return matcher.matches()
}

/**
 * True when the touch falls outside the EditText's window rectangle, taken from its window
 * location plus its width and height; the comparisons are strict, so a touch exactly on an edge
 * counts as outside.
 */
fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
    if (v != null && v is EditText) {
        val leftTop = intArrayOf(0, 0)
        //获取输入框当前的location位置
        v.getLocationInWindow(leftTop)
        val left = leftTop[0]
        val top = leftTop[1]
        val bottom = leftTop[1] + v.getHeight()
        val right = left + v.getWidth()
        return !(event.x > left && event.x < right
                && event.y > top && event.y < bottom)
    }
    // 焦点不是 EditText 则忽略
    return false
}

/**
 * edittext未输入内容时，第一个字符不能为 . 和 0
 * 保留两位小数
 */
fun keepTwoDecimal(text: EditText) {
    val temp = text.text.toString()
    if (temp != null) {
        val posDot = temp.indexOf(".")
        if (temp.contains(".")) {
            // More than two digits after the dot: "1.234" is cut to "1.23" and the cursor is moved
            // to the end.
            if (temp.length - 1 - posDot > 2) {
                val subSequence = temp.subSequence(0, posDot + 3)
                text.setText(subSequence)
                text.setSelection(subSequence.length)
            }
        }
        // A lone "." becomes "0." with the cursor placed after it.
        if (temp.trim { it <= ' ' }.substring(0) == ".") {
            text.setText("0$temp")
            text.setSelection(2)
        }
        // A leading zero not followed by a dot is cut back to "0", so "05" becomes "0".
        if (temp.startsWith("0")) {
            if (temp.trim { it <= ' ' }.length > 1) {
                if (temp.substring(1, 2) != ".") {
                    text.setText(temp.subSequence(0, 1))
                    text.setSelection(1)
                }
            }
        }
    }
}

fun callPhone(context: FragmentActivity, phoneNum: String) {
    // Asks for CALL_PHONE through PermissionX. When it is granted, ACTION_CALL dials at once;
    // otherwise ACTION_DIAL opens the dialer with the number filled in, which needs no permission.
    PermissionX.init(context)
        .permissions(Manifest.permission.CALL_PHONE)
        .request { allGranted, grantedList, deniedList ->
            if (allGranted) {//有打电话的权限
                val intent = Intent(Intent.ACTION_CALL)
                val data = Uri.parse("tel:$phoneNum")
                intent.setData(data)
                context.startActivity(intent)
            } else {
                //打开拨号界面
                val intent = Intent(Intent.ACTION_DIAL)
                val data = Uri.parse("tel:$phoneNum")
                intent.setData(data)
                context.startActivity(intent)
            }
        }
}
