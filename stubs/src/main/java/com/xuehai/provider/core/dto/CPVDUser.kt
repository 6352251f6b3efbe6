// Stand-in for the platform's CPVDUser: the logged-in user.
package com.xuehai.provider.core.dto

class CPVDUser(
    val userId: Long,
    val schoolId: Int,
    val username: String?,
    val userType: Int,
    val loginStatus: Int,
    val environment: Int,
)
