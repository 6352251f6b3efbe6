// Stand-in for the platform's CPVDUserData: the current user from system properties xh.stub.userId, xh.stub.schoolId, xh.stub.userName, xh.stub.userType, xh.stub.environment.
package com.xuehai.provider.core.db

import android.content.Context
import com.xuehai.provider.core.dto.CPVDUser

object CPVDUserData {
    /** null when xh.stub.userId is not set (nobody logged in); the user is logged in (status 1), environment 1 by default. */
    @JvmStatic
    fun getUser(context: Context?): CPVDUser? {
        val userId = System.getProperty("xh.stub.userId")?.trim()?.toLongOrNull() ?: return null
        fun int(name: String, default: Int) = System.getProperty(name)?.trim()?.toIntOrNull() ?: default
        return CPVDUser(userId, int("xh.stub.schoolId", 0), System.getProperty("xh.stub.userName"),
            int("xh.stub.userType", 0), 1, int("xh.stub.environment", 1))
    }
}
