/*
 * Appends timestamped text entries to per-school, per-user log files on external storage without
 * blocking the caller. A public write formats the entry with the app version and time, offers it
 * to a queue, and starts a drain thread only if none is running. That thread polls entries one by
 * one into the synchronized private write, which picks a file name and appends the text as UTF-8.
 * The folder comes from init, or lazily from UserManager on a write while it is still unset. The
 * companion also keeps two stopwatches that print elapsed seconds to standard output.
 */
package com.xh.component.base

import android.os.Environment
import android.text.TextUtils
import com.xh.daily.utils.UserManager
import com.xh.xhcore.common.util.XHAppUtil
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Queue
import java.util.concurrent.LinkedBlockingQueue

// 错误日志
private const val KEY_EXCEPTION: String = "异常日志"
// 日历日志
private const val KEY_LOG_FILE: String = "日历日志"
// 日志信息
private const val KEY_CONTENT: String = "KEY_CONTENT"
// 日志文件名
private const val KEY_LOG_NAME: String = "KEY_LOG_NAME"

/**
 * 类型: class
 * 类名: LogManager
 * 功能: 后台写入本地每日日志
 */
class LogManager private constructor() {
    // 应用版本号
    private val versionName: String = XHAppUtil.getVersionName()

    // 信息写入队列和待写入的键值对
    private var queue: Queue<Map<String, String>>

    // 主要用于记录日志文件名和对应的时间（当前天）
    private var hashMap: MutableMap<String, String>

    // 本地文件保存路径
    private var dirPath: String? = null

    // 是否正在写
    private var isWriting: Boolean = false

    // 初始化，更改本地路径
    fun init(userId: Long, schoolId: Int) {
        // When external storage is unmounted or removable, dirPath stays unset, so every later
        // write retries init and then drops its entry.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) return
        if (Environment.isExternalStorageRemovable()) return
        val externalStorage = Environment.getExternalStorageDirectory()
        if (externalStorage != null && externalStorage.exists()) {
            // For school 12 and user 345, the folder is the external storage root, then
            // XHDailyDrillLocalLog/12/345.
            val file = File(externalStorage.absolutePath + File.separator + "XHDailyDrillLocalLog" + File.separator + schoolId + File.separator + userId + File.separator)
            if (!file.exists()) file.mkdirs()
            dirPath = file.absolutePath
            deleteExpiredFile(file.absolutePath)
        }
    }

    private fun defaultInitDirPath() {
        if (dirPath.isNullOrEmpty()) {
            // Only fills an unset path; calling init directly with another user and school
            // switches the folder for entries written afterwards.
            init(UserManager.instance.getUserId(), UserManager.instance.getSchoolId())
        }
    }

    fun writeException(content: String?) {
        if (content.isNullOrEmpty()) return
        write(KEY_EXCEPTION, content)
    }

    /**
     * A null exception still writes, with its message rendered as the text null.
     */
    fun writeException(content: String?, exception: Exception?) {
        if (content.isNullOrEmpty()) return
        write(
            KEY_EXCEPTION, "$content：${exception?.message}"
        )
    }

    fun writeException(clazz: Class<*>, methodName: String, content: String?, exception: Exception?) {
        if (content.isNullOrEmpty()) return
        write(KEY_EXCEPTION, "${clazz.name}__${methodName}__${content}__${exception?.message}")
    }

    // 写入消息
    fun write(workId: String?, content: String?, map: Map<String, String>?) {
        // A null or empty map appends getStringByMap's fixed placeholder instead of key lines.
        if (workId.isNullOrEmpty() || content.isNullOrEmpty()) return
        write(
            workId,
            content + getStringByMap(map)
        )
    }

    // 写入消息
    fun write(logName: String?, content: String?) {
        defaultInitDirPath()
        if (dirPath.isNullOrEmpty() || logName.isNullOrEmpty() || content.isNullOrEmpty()) return
        // 键值对
        val map = HashMap<String, String>()
        // Each entry becomes the bracketed version, the time, an arrow and the content, then two
        // CRLF breaks, so entries are separated by a blank line.
        map[KEY_CONTENT] = "【$versionName】 ${getTime("")} -->>> $content\r\n\r\n"
        map[KEY_LOG_NAME] = logName
        // 未处理信息入队
        queue.offer(map)
        // Only one drain thread is started while isWriting is true. It clears the flag under the
        // same lock as the poll that finds the queue empty, so an entry offered meanwhile is
        // either picked up by its loop or starts a new thread.
        synchronized(queue) {
            if (isWriting) return
            isWriting = true
        }
        // A new thread is created each time draining restarts, and it ends as soon as a poll finds
        // the queue empty.
        Thread {
            //运行在子线程中
            // 出队
            var queued: Map<String, String>? = synchronized(queue) { queue.poll().also { if (it == null) isWriting = false } }
            // 写操作
            while (queued != null) {
                write(queued)
                queued = synchronized(queue) { queue.poll().also { if (it == null) isWriting = false } }
            }
        }.start()
    }

    private fun <K, V> getStringByMap(map: Map<K, V>?): String {
        if (map.isNullOrEmpty()) return "空"
        var str = ""
        for ((k, v) in map) {
            str += "\r\n【$k】 --> 【$v】"
        }
        return str
    }

    private fun <T> getStringByList(list: List<T>?): String {
        if (list.isNullOrEmpty()) return "空"
        var str = ""
        for (item in list) {
            str += "\r\n$item"
        }
        return str
    }

    // 当前时间格式化（默认格式为年月日时分秒）
    private fun getTime(value: String?, format: String = "yyyy年MM月dd日HH时mm分ss秒"): String {
        // A non-empty value overrides format; the text is always the current time in the
        // Simplified Chinese locale.
        val pattern = if (value.isNullOrEmpty()) format else value
        val sdf = SimpleDateFormat(pattern, Locale.SIMPLIFIED_CHINESE)
        return sdf.format(Date(System.currentTimeMillis()))
    }

    /**
     * Serializes all file appends on this instance's monitor.
     */
    @Synchronized
    // 一次写操作
    private fun write(map: Map<String, String>) {
        dirPath?.let { dirPath ->
            if (dirPath.isBlank()) return
            val logName = map[KEY_LOG_NAME]
            val content = map[KEY_CONTENT]
            if (logName.isNullOrEmpty() || content.isNullOrEmpty()) return
            // Exception logs get one file per calendar day. Any other name keeps the date of its
            // first write in this process, cached in hashMap, so a log named work first written on
            // day D goes on to work(D).txt after midnight. A blank but non-empty name also gets
            // the fixed log prefix before its date.
            val fileName = when (logName) {
                KEY_EXCEPTION -> {
                    "${KEY_EXCEPTION}_${getTime("", "yyyy年MM月dd日")}.txt"
                }
                else -> {
                    if (hashMap.containsKey(logName)) {
                        "${logName}(${hashMap[logName] ?: ""}).txt"
                    } else {
                        val value =
                            if (logName.isBlank()) KEY_LOG_FILE + "_" + getTime(
                                "",
                                "yyyy年MM月dd日"
                            ) else getTime("", "yyyy年MM月dd日")
                        hashMap[logName] = value
                        "${logName}($value).txt"
                    }
                }
            }
            // The folder is recreated if it was deleted since init, and the stream appends. Any
            // I/O failure is printed, and that entry is lost.
            try {
                File(dirPath).apply {
                    if (!this.exists()) this.mkdirs()
                }
                val logFile = File(dirPath, fileName)
                if (!logFile.exists()) logFile.createNewFile()
                FileOutputStream(logFile, true).use { writeStream ->
                    map[KEY_CONTENT]?.let {
                        writeStream.write(it.toByteArray(charset("UTF-8")))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun deleteExpiredFile(dir: String) {
    }

    companion object {
        val instance: LogManager = LogManager()

        private var lapStartTime: Long = 0L
        fun initTime() { lapStartTime = System.currentTimeMillis() }
        /**
         * Prints the seconds since the last initTime or outDiff and starts a new lap; for example,
         * 1500 ms prints 1.5.
         */
        fun outDiff(message: String) {
            println("$message ==>>> ${(System.currentTimeMillis() - lapStartTime) / 1000.0}秒")
            lapStartTime = System.currentTimeMillis()
        }
        fun outDiff(tag: String, message: String) {
            println("【$tag】$message ==>>> ${(System.currentTimeMillis() - lapStartTime) / 1000.0}秒")
            lapStartTime = System.currentTimeMillis()
        }

        private var totalStartTime: Long = 0L
        fun startTime() { totalStartTime = System.currentTimeMillis() }
        /**
         * Unlike outDiff, this does not reset totalStartTime, so each call measures from the last
         * startTime.
         */
        fun endTime(message: String) {
            println("$message ==>>> 总计耗时 ${(System.currentTimeMillis() - totalStartTime) / 1000.0}秒")
        }
        fun endTime(tag: String, message: String) {
            println("【$tag】$message ==>>> 总计耗时 ${(System.currentTimeMillis() - totalStartTime) / 1000.0}秒")
        }
    }

    /**
     * Runs after the property initializers. The LinkedBlockingQueue takes offer and poll from
     * different threads, while hashMap is only touched inside the synchronized write.
     */
    init {
        queue = LinkedBlockingQueue()
        hashMap = HashMap()
    }
}
