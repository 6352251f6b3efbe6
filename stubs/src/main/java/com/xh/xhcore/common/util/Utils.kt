// Stand-in for the core library's small utilities (DensityUtil, JsonUtil, XHAppUtil, XHDeviceUtil, XHFileUtil, XHKeyBoardUtil, XHScreenUtil, XHTipView, XhPermissionUtil).
package com.xh.xhcore.common.util

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.xh.xhcore.common.base.XhBaseApplication
import java.io.File
import java.util.UUID

object DensityUtil {
    @JvmStatic
    fun getDensityScale(): Float = Resources.getSystem().displayMetrics.density

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * getDensityScale() + 0.5f).toInt()
}

object JsonUtil {
    private val gson = Gson()

    /** null when json is null or not parseable as clazz. */
    @JvmStatic
    fun <T> parseObject(json: String?, clazz: Class<T>): T? =
        try { gson.fromJson(json, clazz) } catch (e: RuntimeException) { null }

    @JvmStatic
    fun toJsonString(any: Any?): String = gson.toJson(any)
}

object XHAppUtil {
    @JvmStatic
    fun getVersionName(): String = XhBaseApplication.mContext.let {
        it.packageManager.getPackageInfo(it.packageName, 0).versionName ?: ""
    }
}

object XHDeviceUtil {
    /** A random id made on first use and kept in the app's preferences. */
    @JvmStatic
    fun getUUID(context: Context): String {
        val prefs = context.getSharedPreferences("xh_device", Context.MODE_PRIVATE)
        return prefs.getString("uuid", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("uuid", it).apply() }
    }
}

object XHFileUtil {
    @JvmStatic
    fun isFileExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()
}

object XHKeyBoardUtil {
    @JvmStatic
    fun openKeybord(editText: EditText?, context: Context?) {
        editText ?: return
        editText.requestFocus()
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}

object XHScreenUtil {
    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}

object XHTipView {
    /** The platform never asks for an update here, so there is no dialog. */
    @JvmStatic
    fun getTipUpdateDialog(context: Context?, onExit: () -> Unit): Dialog? = null
}

object XhPermissionUtil {
    @JvmStatic
    fun hasPermissions(context: Context, vararg permissions: String): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
