/*
 * Turns timestamps and Dates into text in fixed patterns, and computes day, week and month bounds
 * as epoch milliseconds. Formatters and calendars are created inside each call and never kept in
 * fields, in the default locale and time zone except getWeekTimeFrame, which fixes GMT+8. Day
 * arithmetic either adds fixed MIN, HOUR and DAY steps to a timestamp or goes through Calendar.add
 * and set. The string helpers parse yyyy-MM or yyyy-MM-dd text, throwing ParseException when it
 * does not match, and drive month paging, week padding and day comparisons.
 */
package com.xh.daily.util

import com.xh.daily.network.response.DailyPointDetailItem
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtils {
    /**
     * 日期格式
     */
    const val FORMAT_YYYY_MM = "yyyy-MM"
    const val FORMAT_YYYY_MM_DD = "yyyy-MM-dd"
    const val FORMAT_YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm"
    const val FORMAT_M_D_C = "M月d日"
    const val FORMAT_MM_DD = "MM-dd"
    const val FORMAT_MM_DOT_DD = "MM.dd"

    /**
     * 时间戳单位换算
     */
    const val MIN = 60 * 1000
    /**
     * Units are milliseconds: MIN = 60000, so HOUR is 3600000 and DAY is 86400000.
     */
    const val HOUR = 60 * MIN
    const val DAY = 24 * HOUR

    // 下标与 Calendar.DAY_OF_WEEK - 1 对应，0 为周日
    val weekNames = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /**
     * The Long is boxed and handed to DateFormat.format(Object), which accepts a Number and reads
     * it as epoch milliseconds.
     */
    fun format(timestamp: Long, format: String): String {
        val dateFormat = SimpleDateFormat(format, Locale.getDefault())
        return dateFormat.format(timestamp)
    }

    /**
     * A null date yields an empty string rather than an exception.
     */
    fun format(date: Date?, format: String): String {
        val dateFormat = SimpleDateFormat(format, Locale.getDefault())
        return if (date == null) "" else dateFormat.format(date)
    }

    @JvmStatic
    fun formatTime(date: Date): String {
        val dateFormat = SimpleDateFormat(FORMAT_YYYY_MM_DD_HH_MM, Locale.getDefault())
        return dateFormat.format(date)
    }

    @JvmStatic
    fun formatTimeToMonthDate(date: Date): String {
        val dateFormat = SimpleDateFormat(FORMAT_MM_DD, Locale.getDefault())
        return dateFormat.format(date)
    }

    fun formatTimeToMonthDate(date: Date, format: String): String {
        val dateFormat = SimpleDateFormat(format, Locale.getDefault())
        return dateFormat.format(date)
    }

    @JvmStatic
    fun formatTimeToMonthDateC(date: Date): String {
        val dateFormat = SimpleDateFormat(FORMAT_M_D_C, Locale.getDefault())
        return dateFormat.format(date)
    }

    @JvmStatic
    fun getYMDTimeMain(time: Long): String {
        val sdf = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
        return sdf.format(Date(time))
    }

    @JvmStatic
    fun getYMDTime(time: Long): String {
        val sdf = SimpleDateFormat(FORMAT_YYYY_MM_DD, Locale.getDefault())
        return sdf.format(Date(time))
    }

    @JvmStatic
    fun getYMDHMTime(time: Long): String {
        val sdf = SimpleDateFormat(FORMAT_YYYY_MM_DD_HH_MM, Locale.getDefault())
        return sdf.format(Date(time))
    }

    @JvmStatic
    fun getYMTime(time: Long): String {
        val sdf = SimpleDateFormat(FORMAT_YYYY_MM, Locale.getDefault())
        return sdf.format(Date(time))
    }

    @JvmStatic
    fun getYearMonthDayFromDate(date: Date?, separator: String?): String {
        if (null == date || null == separator) return ""
        // The separator goes into the pattern twice and unquoted: "/" gives yyyy/MM/dd and output
        // like 2024/03/05, while any letters in it would be read as pattern fields.
        val pattern = String.format(Locale.getDefault(), "yyyy%sMM%sdd", separator, separator)
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        return sdf.format(date)
    }

    /**
     * 获取当前时间的过去多少天对应的开始和结束的时间戳
     */
    @JvmStatic
    fun getCurrentTimeIntervalOfPastDays(days: Int): LongArray {
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        // Start is today's 00:00:00 stepped back by whole days in milliseconds, with the trailing
        // 1000L making the product Long, and the end is today's 23:59:59. With days = 7 the range
        // runs from midnight seven days ago to the end of today, and with 0 it covers today only.
        val startTime: Long = calendar.timeInMillis - days * 24 * 60 * 60 * 1000L
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        val endTime: Long = calendar.timeInMillis
        return longArrayOf(startTime, endTime)
    }

    @JvmStatic
    fun getTimeYearAndMonth(time: Long): String {
        return SimpleDateFormat("yyyyMM", Locale.getDefault()).format(Date(time))
    }

    @JvmStatic
    fun formatTimeToMonthDateAndWeekDay(time: Long): String {
        val dateStr = SimpleDateFormat(FORMAT_MM_DD, Locale.getDefault()).format(Date(time))
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        val dayOfWeek = calendar[Calendar.DAY_OF_WEEK] - 1
        val weekName = weekNames[dayOfWeek]
        return "$dateStr $weekName"
    }

    fun formatTimeToWeekDay(time: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        val dayOfWeek = calendar[Calendar.DAY_OF_WEEK] - 1
        return weekNames[dayOfWeek]
    }

    @JvmStatic
    @Throws(ParseException::class)
    fun calculateDaysByNow(startDate: String): Int {
        val sdf = SimpleDateFormat(FORMAT_YYYY_MM_DD, Locale.getDefault())
        val c1 = Calendar.getInstance()
        val c2 = Calendar.getInstance()
        c1.time = sdf.parse(startDate)
        c2.timeInMillis = System.currentTimeMillis()
        // sdf.parse gives local midnight of startDate. The gap to now is truncated to whole days
        // and 1 is added so the start day counts as day 1: started today gives 1, yesterday gives
        // 2, ten days ago gives 11.
        val referenceTime = c2.timeInMillis - c1.timeInMillis
        return (referenceTime / DAY).toInt() + 1
    }

    /**
     * 获取今天24点
     */

    @JvmStatic
    fun getEndOfToday(): Long {
        // Adding one DAY to now and truncating to midnight yields the start of tomorrow, which
        // getDateTime uses as the end of today.
        return getStartOfDay(System.currentTimeMillis() + DAY)
    }

    @JvmStatic
    fun getStartOfDay(times: Long): Long {
        val cal = Calendar.getInstance()
        cal.time = Date(times)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    /**
     * 今天返回"今天"，昨天返回"昨天"，更早返回 yyyy-MM-dd
     */
    fun getDateTime(times: Long): String {
        // diff is measured back from tomorrow's midnight, so a time earlier today is under DAY
        // away and one from yesterday is under 2 × DAY. For example, yesterday at 20:00 gives a
        // diff of 28 hours, so 昨天. A time at or past tomorrow's midnight makes diff zero or
        // negative and also yields 今天.
        val diff = getEndOfToday() - times
        return when {
            diff < DAY -> {
                "今天"
            }
            diff < 2 * DAY -> {
                "昨天"
            }
            else -> {
                getYMDTime(times)
            }
        }
    }


    /**
     * 获取今天22点30分
     */
    fun getTodayEnd(): Long {
        // Today's midnight plus 22 hours and 30 minutes in fixed milliseconds, that is 22:30
        // today.
        return getStartOfDay(System.currentTimeMillis()) + 22 * HOUR + 30 * MIN
    }


    /**
     * 将时间戳所在周格式化为 M月d日-M月d日 格式（周一至周日）
     * @param time 时间戳
     * @return 格式化后的时间字符串
     */
    fun getWeekTimeInterval(time: Long): String {
        val date = Date(time)
        val sdf = SimpleDateFormat(FORMAT_M_D_C)
        val calendar = Calendar.getInstance()
        val endCalendar = Calendar.getInstance()

        // 获取当前时间所在周的第一天
        calendar.time = date
        endCalendar.time = date
        val startDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1
        // DAY_OF_WEEK - 1 runs from 0 for Sunday to 6 for Saturday, and mapping Sunday to 7
        // numbers Monday 1 through Sunday 7, so the week runs from Monday to Sunday.
        val firstDayOfWeek = if (startDayOfWeek > 0) startDayOfWeek else 7
        val daysToSubtractForFirst = 1 - firstDayOfWeek

        // 获取当前时间所在周的最后一天
        val daysToSubtractForLast = 7 - firstDayOfWeek

        // 计算第一天和最后一天的时间戳
        calendar.add(Calendar.DAY_OF_MONTH, daysToSubtractForFirst)
        // For a Wednesday (3) the shifts are -2 and +4 days, so 2024-03-06 gives "3月4日-3月10日"; for
        // a Sunday (7) they are -6 and 0.
        val firstDayOfWeekTime = calendar.time

        endCalendar.add(Calendar.DAY_OF_MONTH, daysToSubtractForLast)
        val lastDayOfWeekTime = endCalendar.time

        // 格式化第一天和最后一天的时间为字符串
        val firstDayOfWeekStr = sdf.format(firstDayOfWeekTime)
        val lastDayOfWeekStr = sdf.format(lastDayOfWeekTime)
        return "$firstDayOfWeekStr-$lastDayOfWeekStr"
    }


    /**
     * Calendar.add rolls the year, so a January date gives the previous December, such as
     * "2023年12月".
     */
    fun getLastMonth(date: Date): String {
        val sdf = SimpleDateFormat("yyyy年M月")
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MONTH, -1)
        return sdf.format(calendar.time)
    }

    fun getNextMonth(date: Date): String {
        val sdf = SimpleDateFormat("yyyy年M月")
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MONTH, 1)
        return sdf.format(calendar.time)
    }

    fun getYyyyMFormat(date: Date): String {
        val sdf = SimpleDateFormat("yyyy年M月")
        return sdf.format(date)
    }

    /**
     * Calendar.add clamps the day to the shorter month and keeps the time of day: 2024-03-31 10:00
     * gives the timestamp of 2024-02-29 10:00.
     */
    fun getLastMonthTime(date: Date): Long {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MONTH, -1)
        return calendar.time.time
    }

    fun getNextMonthTime(date: Date): Long {
        val calendar = Calendar.getInstance()
        calendar.time = date
        calendar.add(Calendar.MONTH, 1)
        return calendar.time.time
    }


    fun getWeekTimeFrame(date: Date): Pair<Long, Long> {
        // The fixed GMT+8 zone makes the Monday-to-Sunday bounds independent of the device time
        // zone.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))

        calendar.time = date
        // Adjust date if it's Sunday, because Sunday should be considered as the end of the week
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // Sunday has DAY_OF_WEEK 1, so without this step the shift below would be +1 day, to
            // the next Monday; from Saturday (7) it is -5 days, back to the Monday of the same
            // week.
            calendar.add(Calendar.DAY_OF_YEAR, -1)
        }

        // Set calendar to the first day of the week
        calendar.add(Calendar.DAY_OF_WEEK, -(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY))
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        val firstDayOfWeek = calendar.timeInMillis

        // Set calendar to the last day of the week
        calendar.add(Calendar.DAY_OF_WEEK, 6)
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999

        // Six days after Monday with the time set to 23:59:59.999, so the pair is inclusive at
        // both ends.
        val lastDayOfWeek = calendar.timeInMillis

        return Pair(firstDayOfWeek, lastDayOfWeek)
    }

    fun getMonthTimeFrame(date: Date): Pair<Long, Long> {
        val calendar = Calendar.getInstance()
        calendar.time = date

        // Set calendar to the first day of the month
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        val firstDayOfMonth = calendar.timeInMillis

        // Move calendar to the next month and set it to the first day of the month
        calendar[Calendar.MONTH] = calendar[Calendar.MONTH] + 1
        // For December the month just raised to 12 is rolled by the lenient Calendar into January
        // of the next year. Day 1 was set before the increment, so no day overflow can shift the
        // result. Any date in February 2024 ends at 2024-02-29 23:59:59.999.
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0

        // Subtract 1 millisecond to get the time for the end of the current month
        val lastDayOfMonth = calendar.timeInMillis - 1

        return Pair(firstDayOfMonth, lastDayOfMonth)
    }

    fun weekPaddingDays(time: String, isFirst: Boolean): List<DailyPointDetailItem> {
        val dateFormat = SimpleDateFormat(FORMAT_YYYY_MM_DD)
        val date = dateFormat.parse(time)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = date.time
        // Sunday (DAY_OF_WEEK 1) gives (1+5)%7+1 = 7, Monday (2) gives 1 and Saturday (7) gives 6.
        val weekNum = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1//1是周一，7是周日
        val result = mutableListOf<DailyPointDetailItem>()
        if (isFirst && weekNum > 1) {
            for (i in 0 until weekNum - 1) {
                val temp = DailyPointDetailItem()
                temp.date = getYMDTime(date.time - (i + 1) * DAY)
                // Each earlier day is inserted at index 0, so the list stays in date order: for a
                // Wednesday, Tuesday is added first and Monday then lands before it. A Monday
                // first row yields an empty list.
                result.add(0, temp)
            }
        } else if (!isFirst && weekNum < 7) {
            for (i in weekNum + 1..7) {
                val temp = DailyPointDetailItem()
                // A Wednesday (3) runs i from 4 to 7, adding dates 1 to 4 days later, Thursday
                // through Sunday. A Sunday last row yields an empty list, and only date is filled
                // in each item.
                temp.date = getYMDTime(date.time + (i - weekNum) * DAY)
                result.add(temp)
            }
        }
        return result
    }

    fun getLastMonth(month: String, startMonth: String): String? {
        val monthDateFormat = SimpleDateFormat(FORMAT_YYYY_MM)
        val monthDate = monthDateFormat.parse(month)
        // startMonth is parsed as a full yyyy-MM-dd day, and that day's own midnight is used. With
        // month "2024-03" and startMonth "2024-02-15", March 1 is later, so "2024-02" is returned;
        // with month "2024-02", February 1 is not later, so the result is null.
        val startMonthTimestamp = getMonthStart(startMonth)
        if (monthDate.time <= startMonthTimestamp) {
            return null
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = monthDate.time
        calendar.add(Calendar.MONTH, -1)
        return monthDateFormat.format(calendar.time)
    }

    fun getNextMonth(month: String): String? {
        val monthDateFormat = SimpleDateFormat(FORMAT_YYYY_MM)
        val monthDate = monthDateFormat.parse(month)
        // Paging forward stops at the current month: a month whose first day is at or after this
        // month's first day, such as the current month itself, returns null.
        val endMonthTimestamp = getMonthStart(System.currentTimeMillis())
        if (monthDate.time >= endMonthTimestamp) {
            return null
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = monthDate.time
        calendar.add(Calendar.MONTH, 1)
        return monthDateFormat.format(calendar.time)
    }


    fun getMonthStart(time: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    @Throws(ParseException::class)
    fun getMonthStart(day: String): Long {
        val monthDateFormat = SimpleDateFormat(FORMAT_YYYY_MM_DD)
        // Returns the midnight of the given day as written, not of the first of its month.
        return monthDateFormat.parse(day).time
    }

    fun gtToday(day: String): Boolean {
        val dateFormat = SimpleDateFormat(FORMAT_YYYY_MM_DD)
        // Compares that day's midnight with now, so today gives false and any later day gives
        // true.
        return dateFormat.parse(day).time > System.currentTimeMillis()
    }

    fun ltDay(time: String, day: String): Boolean {
        val dateFormat = SimpleDateFormat(FORMAT_YYYY_MM_DD)
        val timeDate = dateFormat.parse(time)
        val dayDate = dateFormat.parse(day)
        // Strict comparison of both days' midnights, so the same day gives false.
        return timeDate.time < dayDate.time
    }


}
