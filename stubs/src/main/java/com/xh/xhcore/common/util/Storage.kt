// Stand-in for the core library's MMKVUtil and XHSPUtil: key-value storage in SharedPreferences (MMKVUtil: one preferences file per file path).
package com.xh.xhcore.common.util

import android.content.Context
import android.content.SharedPreferences
import com.xh.xhcore.common.base.XhBaseApplication

object MMKVUtil {
    private fun prefs(filePath: String): SharedPreferences = XhBaseApplication.mContext
        .getSharedPreferences("mmkv_" + filePath.replace(Regex("[^A-Za-z0-9._-]"), "_"), Context.MODE_PRIVATE)

    @JvmStatic
    fun initMMKV() {
    }

    @JvmStatic
    fun getBoolean(filePath: String, key: String, defaultValue: Boolean): Boolean = prefs(filePath).getBoolean(key, defaultValue)

    @JvmStatic
    fun put(filePath: String, key: String, value: Any?) {
        XHSPUtil.write(prefs(filePath), key, value)
    }
}

object XHSPUtil {
    private fun prefs(): SharedPreferences =
        XhBaseApplication.mContext.getSharedPreferences("xh_sp", Context.MODE_PRIVATE)

    /** The stored value of key, of the type of defaultValue, or defaultValue when absent. */
    @JvmStatic
    fun get(key: String?, defaultValue: Any): Any {
        val p = prefs()
        if (!p.contains(key)) return defaultValue
        return when (defaultValue) {
            is Boolean -> p.getBoolean(key, defaultValue)
            is Int -> p.getInt(key, defaultValue)
            is Long -> p.getLong(key, defaultValue)
            is Float -> p.getFloat(key, defaultValue)
            else -> p.getString(key, defaultValue.toString()) ?: defaultValue
        }
    }

    @JvmStatic
    fun put(key: String?, value: Any?) {
        write(prefs(), key, value)
    }

    internal fun write(prefs: SharedPreferences, key: String?, value: Any?) {
        val e = prefs.edit()
        when (value) {
            is Boolean -> e.putBoolean(key, value)
            is Int -> e.putInt(key, value)
            is Long -> e.putLong(key, value)
            is Float -> e.putFloat(key, value)
            null -> e.remove(key)
            else -> e.putString(key, value.toString())
        }
        e.apply()
    }
}
