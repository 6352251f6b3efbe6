/*
 * Builds and creates the app's storage directories under external storage. getBasePath makes a
 * per-school root, and the file and database getters extend it with a fixed folder, the package
 * name and the user id. Each of these getters creates its folders every time it runs. All three
 * return paths ending in a separator, so callers can append names directly.
 */
package com.xh.daily.utils

import android.os.Environment
import com.xh.daily.util.FileUtils
import com.xh.xhcore.common.base.XhBaseApplication
import com.xh.xhcore.common.config.XmConfig
import java.io.File

class FileManager {
    companion object {
        private const val DIR_XUEHAI = "xuehai"
        private const val DIR_MMKV = "mmkv"
        private const val DIR_FILE = "filebases"
        private const val DIR_DATABASE = "databases"
        const val DIR_LOCAL_LOG = "XHDailyDrillLocalLog"
        private const val FILE_MMKV_CONFIG_NAME = "CacheConfig.ini"

        /**
         * 获取文件夹根目录
         */
        @JvmStatic
        fun getBasePath(): String {
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            val schoolId = UserManager.instance.getSchoolId()
            // Example: storage at /storage/emulated/0 and school id 12 give
            // /storage/emulated/0/xuehai/12, and then the trailing slash is added.
            val xuehaiDirectory = externalStorageDirectory.path + File.separator + DIR_XUEHAI + File.separator + schoolId
            val basePath = appendFileSeparator(xuehaiDirectory)
            FileUtils.makeFolders(basePath)
            return basePath
        }

        /**
         * 获取文件的存放目录
         */
        @JvmStatic
        fun getBaseFilePath(): String {
            val xuehaiDirectory = getBasePath()
            val userId = UserManager.instance.getUserId()
            // No separator is inserted before DIR_FILE because getBasePath already ends with one;
            // with user id 7 the result is the base followed by filebases/, the package name, /7/.
            val cacheFilePath =
                xuehaiDirectory + DIR_FILE + File.separator + XhBaseApplication.sPackageName + File.separator + userId
            val filePath = appendFileSeparator(cacheFilePath)
            FileUtils.makeFolders(filePath)
            return filePath
        }

        /**
         * 获取数据库存放目录
         */
        @JvmStatic
        fun getBaseDatabasePath(): String {
            val xuehaiDirectory = getBasePath()
            val userId = UserManager.instance.getUserId()
            val cacheFilePath =
                xuehaiDirectory + DIR_DATABASE + File.separator + XhBaseApplication.sPackageName + File.separator + userId
            val databasePath = appendFileSeparator(cacheFilePath)
            FileUtils.makeFolders(databasePath)
            return databasePath
        }

        /**
         * mmkv路径
         */
        @JvmStatic
        fun getMMKVPath(): String {
            // Only builds the path under XmConfig's directory; unlike the getters above, it
            // creates no folder.
            return XmConfig.getDir() + "/" + FILE_MMKV_CONFIG_NAME
        }

        /**
         * 拼接/符号
         */
        @JvmStatic
        fun appendFileSeparator(path: String): String {
            // Adds a slash only when one is missing: "a/b" becomes "a/b/", while "a/b/" comes back
            // unchanged.
            return if (path.endsWith(File.separator)) {
                path
            } else path + "/"
        }

    }
}
