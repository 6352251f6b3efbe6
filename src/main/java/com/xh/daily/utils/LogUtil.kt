/*
 * Thin logging facade over LogUtils that fills in default tags and adds two behaviours of its own.
 * Debug messages sent through d(tag, message) are dropped when null or blank and are cut into
 * 3072-character pieces. json pretty-prints JSON text inside a box drawn with line characters,
 * sending every line through that same debug path. The other levels pass straight through, using
 * an empty tag or the class's simple name.
 */
package com.xh.daily.utils

import com.xh.xhcore.common.http.strategy.LogUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object LogUtil {
    private val LINE_SEPARATOR: String = System.getProperty("line.separator") ?: "\n"

    init {
        // Runs once, when LogUtil is first used, and registers this object's class name with
        // LogUtils.
        LogUtils.registerLogClass(this.javaClass.name)
    }

    fun d(message: String?) {
        d("", message)
    }

    fun d(tag: String?, message: String?) {
        if (message.isNullOrBlank()) {
            return
        }
        // Example: a 7000-character message is logged as pieces of 3072, 3072 and 856 characters,
        // in that order.
        if (message.length > 3 * 1024) {
            var rest: String = message
            while (rest.length > 3 * 1024) {
                val piece = rest.substring(0, 3 * 1024)
                rest = rest.substring(3 * 1024)
                LogUtils.d(tag, piece)
            }
            LogUtils.d(tag, rest)
        } else {
            LogUtils.d(tag, message)
        }
    }

    fun i(msg: String?) {
        LogUtils.i("", msg)
    }

    fun i(tag: String?, msg: String?) {
        LogUtils.i(tag, msg)
    }

    fun w(msg: String?) {
        LogUtils.w("", msg)
    }

    fun w(tag: String?, msg: String?) {
        LogUtils.w(tag, msg)
    }

    fun e(msg: String?) {
        LogUtils.e("", msg)
    }

    fun e(e: Exception?) {
        LogUtils.e( e)
    }

    fun e(tag: String?, msg: String?) {
        LogUtils.e(tag, msg)
    }

    fun e(tag: String?, msg: String?, e: Exception?) {
        LogUtils.e(tag, msg, e)
    }

    fun d(clazz: Class<*>?, msg: String?) {
        LogUtils.d(clazz?.simpleName, msg)
    }

    fun i(clazz: Class<*>?, msg: String?) {
        LogUtils.i(clazz?.simpleName, msg)
    }

    fun w(clazz: Class<*>?, msg: String?) {
        LogUtils.w(clazz?.simpleName, msg)
    }

    fun e(clazz: Class<*>?, msg: String?) {
        LogUtils.e(clazz?.simpleName, msg)
    }

    fun e(clazz: Class<*>?, e: Exception?) {
        LogUtils.e(clazz?.simpleName, e)
    }

    /**
     * 打印json
     */
    fun json(clazz: Class<*>?, headString: String?, json: String?) {
        printJson(clazz?.simpleName, json, headString?:"")
    }

    private fun printJson(tag: String?, json: String?, headString: String?) {
        var message = json

        //判断是否是json结构
        try {
            // Only text that starts exactly with { or [ is reformatted with four-space
            // indentation. Anything else, including invalid JSON whose parse error is swallowed
            // below, is printed as given, and null becomes an empty body.
            if (message == null) {
                message = ""
            } else if (message.startsWith("{")) {
                val jsonObject = JSONObject(message)
                message = jsonObject.toString(4) //返回格式化的json字符串，其中的数字4是缩进字符数
            } else if (message.startsWith("[")) {
                val jsonArray = JSONArray(message)
                message = jsonArray.toString(4)
            }
        } catch (e: JSONException) {
        }

        printLine(tag, true)
        // The head text becomes the first boxed line. Each resulting line gets a prefix, so none
        // is blank and d never drops it.
        message = headString + LINE_SEPARATOR + message
        val lines = message.split(LINE_SEPARATOR)
        for (line in lines) {
            d(tag, "║ $line")
        }
        printLine(tag, false)
    }

    private fun printLine(tag: String?, isTop: Boolean) {
        if (isTop) {
            d(tag, "╔═══════════════════════════════════════════════════════════════════════════════════════")
        } else {
            d(tag, "╚═══════════════════════════════════════════════════════════════════════════════════════")
        }
    }
}
