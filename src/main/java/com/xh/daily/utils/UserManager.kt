/*
 * Reads the current user from CPVDUserData and exposes its fields through a lazily created,
 * synchronized singleton. Every getter calls getUser again, so this class keeps no copy of the
 * user. When no user is stored, the getters fall back to 0, "0" or null, and checkUserValidity
 * exits the app.
 */
package com.xh.daily.utils

import com.xh.component.base.BaseApplication
import com.xh.xhcore.common.base.XhBaseApplication
import com.xuehai.provider.core.db.CPVDUserData
import com.xuehai.provider.core.dto.CPVDUser
import kotlin.LazyThreadSafetyMode

/**
 * 用户管理类
 */
class UserManager private constructor() {

    private val tag: String = "UserManager"

    // 线程安全的延迟初始化单例
    companion object {
        @JvmStatic
        val instance: UserManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { UserManager() }
    }

    fun checkUserValidity(){
        // 拿不到用户Id
        if(getUser() == null){
            LogUtil.e(tag, "用户ID失效了，重新登录")
            BaseApplication.getApplication().exitApp()
        }
    }

    fun isLogin(): Boolean{
        // Only a stored loginStatus of exactly 1 counts as logged in, and a missing user gives
        // false.
        return getUser()?.loginStatus == 1
    }

    fun getUserId(): Long {
        return getUser()?.userId ?: 0
    }

    fun getUserType(): Int {
        return getUser()?.userType ?: 0
    }

    fun getStrUserId(): String {
        return getUser()?.userId?.toString() ?: "0"
    }

    fun getUserName(): String? {
        return getUser()?.username
    }

    fun getSchoolId(): Int {
        return getUser()?.schoolId ?: 0
    }

    fun getUser(): CPVDUser? = CPVDUserData.getUser(XhBaseApplication.mContext)


}
