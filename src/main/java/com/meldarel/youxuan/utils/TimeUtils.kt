/*
 * Formats and parses dates and turns time gaps into short Chinese text. Millisecond unit constants
 * feed getTimeFormatText, which describes elapsed time as "ago" text. The parsers return null
 * instead of throwing, and coverAndTimeFormatText chains converToDate into getTimeFormatText,
 * falling back to the raw string. The dateDiff variants measure the time left until a later moment
 * in days and hours. Every call builds a new SimpleDateFormat in the default locale, and only the
 * pattern-taking parser fixes its time zone.
 */
package com.meldarel.youxuan.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * One day is 86,400,000 ms, so hour is 3,600,000 and minute is 60,000.
 */
private const val day = 1000L * 60 * 60 * 24         //一天
private const val hour = day / 24           //一小时
private const val minute = hour  / 60 //一分
const val FORMAT_DAY = "MM-dd"
/**
 * A month is a fixed 31 days and a year is twelve of those, 372 days, so long gaps are
 * approximate.
 */
private const val month = day * 31           //一月
private const val year = month * 12         //一年

const val FORMAT_TIME_SECOND = "yyyy-MM-dd HH:mm:ss"
const val FORMAT_DIVIDE = "hh:mm"

/**
 * A null date gives an empty string; formatting uses the device's default time zone.
 */
fun getChineseDay(date: Date?): String {
    if (date == null)
        return ""
    val sdf = SimpleDateFormat("yyyy年MM月dd日")
    return sdf.format(date)
}

fun getDay(date: Date?): String {
    if (date == null)
        return ""
    val sdf = SimpleDateFormat("yyyy-MM-dd")
    return sdf.format(date)
}

/**
 * Any SimpleDateFormat pattern is accepted, for example FORMAT_TIME_SECOND; an invalid pattern
 * throws from the constructor.
 */
fun formatTime(date: Date?, format: String): String {
    if (date == null)
        return ""
    val sdf = SimpleDateFormat(format)
    return sdf.format(date)
}

/**
 * Reads the current moment from Calendar and joins year, one-based month, day, hour, minute and
 * second without zero padding, so 9 o'clock appears as "9", not "09".
 */
fun formatBestTime(date: Date?, format: String): String {
    val c = Calendar.getInstance()
    val sb = StringBuilder()
    sb.append(c.get(Calendar.YEAR))
    sb.append("/")
    sb.append(c.get(Calendar.MONTH) + 1)
    sb.append("/")
    sb.append(c.get(Calendar.DATE))
    sb.append(" ")
    sb.append(c.get(Calendar.HOUR_OF_DAY))
    sb.append(":")
    sb.append(c.get(Calendar.MINUTE))
    sb.append(":")
    sb.append(c.get(Calendar.SECOND))
    return sb.toString()
}

/**
 * Parses "yyyy-MM-dd" in the default zone; any exception, including one from a null input, yields
 * null.
 */
fun converToDate(strDate: String?): Date? {
    var date: Date? = null
    try {
        date = SimpleDateFormat("yyyy-MM-dd").parse(strDate)
    } catch (e: Exception) {
    }
    return date
}

/**
 * Parses in the Asia/Shanghai zone whatever the device zone is; failures are logged and give null.
 */
fun converToDate(strDate: String?, pattern: String): Date? {
    var date: Date? = null
    try {
        val simpleDateFormat = SimpleDateFormat(pattern)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        date = simpleDateFormat.parse(strDate)
    } catch (e: Exception) {
        logd("TimeUtils", "e==" + e.message)
    }

    return date
}

/**
 * The JVM name avoids a signature clash with the two-argument top-level converToDate.
 */
@JvmName("converToDateOf")
fun String?.converToDate(pattern: String): Date? = converToDate(this, pattern)

/**
 * A timestamp three hours old becomes "3个小时前"; unparseable input is returned as given, and null
 * becomes "".
 */
fun coverAndTimeFormatText(strDate: String?, pattern: String): String {
    val date = converToDate(strDate, pattern)
    return if (date != null) getTimeFormatText(date) else strDate ?: ""
}

/**
 * Formats and re-parses the current time to drop milliseconds, then splits the gap into whole days
 * and leftover hours. A gap of 90,000,000 ms gives "1天1时", and exactly 86,400,000 gives "1天". Gaps
 * under a day still carry "0天" plus hours, and past or sub-second gaps give "0天".
 */
fun dateDiff(endDate: Date?): String {
    val df = SimpleDateFormat(FORMAT_TIME_SECOND)
    var currTime = Calendar.getInstance()
    var curTime = currTime.time

    val formatTime = df.format(curTime)
    try {
        logd("diff","curDate=="+curTime.time)
        var curDate = df.parse(formatTime)
        var endTim = endDate!!.time
        var startTime = curDate.time
        logd("diff","endTime"+ endTim +"==startTime=="+ startTime)
        val diff = endTim - startTime//这样得到的差值是毫秒级别
        logd("diff","diff=="+ diff)

        val day = diff / ( 24 * 60 * 60 * 1000)
        logd("diff","day=="+ day)

        val hour = (diff / (60 * 60 * 1000) - day * 24)
        logd("diff","hour=="+ hour)

        val minute = (diff / (60 * 1000) - day * 24 * 60 - hour * 60)
        val second = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60)
        if (day>=1){
            if (hour == 0L){
                return "$day" + "天"
            }else{
                return "$day" + "天" + hour +"时"
            }
        }else if (hour>=1){
            return "$day" + "天" + hour +"时"
        }else if (second>=1){
            return "$day" + "天" + hour +"时"
        }else{
            return "0天"
        }
    } catch (e : ParseException) {
        e.printStackTrace()
    }
    return ""
}

/**
 * Same split as the Date version, but the hour part is always appended, so exactly one day gives
 * "1天0时".
 */
fun dateDiff(endTime: String?): String? {
    val df = SimpleDateFormat(FORMAT_TIME_SECOND)
    var currTime = Calendar.getInstance()
    var curTime = currTime.time
    val formatTime = df.format(curTime)
    try {
        logd("diff","curDate=="+curTime.time)
        // Must match FORMAT_TIME_SECOND. A null endTime or a ParseException returns null.
        var endDate = df.parse(endTime ?: return null)
        var endTim = endDate.time
        var curDate = df.parse(formatTime);
        var startTime = curDate.time
        logd("diff","endTime"+ endTim +"==startTime=="+ startTime)
        val diff = endTim - startTime//这样得到的差值是毫秒级别
        logd("diff","diff=="+ diff)

        val day = diff / ( 24 * 60 * 60 * 1000)
        logd("diff","day=="+ day)

        val hour = (diff / (60 * 60 * 1000) - day * 24)
        logd("diff","hour=="+ hour)

        val minute = (diff / (60 * 1000) - day * 24 * 60 - hour * 60)
        val second = (diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - minute * 60)
        if (day>=1){
            return "$day" + "天" + hour +"时"
        }else if (hour>=1){
            return "$day" + "天" + hour +"时"
        }else if (second>=1){
            return "$day" + "天" + hour +"时"
        }else{
            return "0天"
        }
    } catch (e : ParseException) {
        e.printStackTrace()
    }
    return null
}

/**
 * Picks the largest unit the elapsed time strictly exceeds: 90 minutes gives "1个小时前", and exactly
 * one hour gives "60分钟前". Under a minute, or a future date, gives "刚刚".
 */
fun getTimeFormatText(date: Date?): String {
    if (date == null) {
        return ""
    }
    val diff = Date().time - date.time
    when {
        diff > year ->{
            return (diff / year).toString() + "年前"
        }
        diff > month ->{
            return (diff / month).toString() + "个月前"
        }
        diff > day ->{
            return (diff / day).toString() + "天前"
        }
        diff > hour ->{
            return (diff / hour).toString() + "个小时前"
        }
        diff > minute ->{
            return (diff / minute).toString() + "分钟前"
        }
    }
    return "刚刚"

}
