package com.xh.daily.utils

/**
 * None of the root URLs end in a slash, so any path appended to them must start with one.
 */
object MicroServerConst {

    /**
     * app id
     */
    const val APP_ID = "YOUR_APP_ID"

    /**
     * 微服务平台ID
     */
    const val MICRO_SERVER_APP_ID = "YOUR_MICRO_SERVER_APP_ID"

    //微服务平台 找关系 接口所需参数 dds小名片
    const val MICRO_BOX_SERVICE = ""

    //服务类型ID 企校中台找关系 接口所需参数 dds小名片
    const val MICRO_SERVICE_TYPE_ID = "SB103015"

    //微服务 文件搜索 接口所需参数 dds 文件夹
    /**
     * 微服务平台文件夹ID
     */
    const val MICRO_SERVER_FILE_BOX_ID = "SB103013"

    //服务管理系统地址
    const val ALL_SERVICE_CONTROL_ROOT = "http://control.example" //所有服务的入口

    /**
     * 正式地址
     */
    const val RELEASE_URL_ROOT = "https://release.example"

    /**
     * 预发布地址
     */
    const val PRE_RELEASE_URL_ROOT = "http://staging.example"

    /**
     * 测试地址
     */
    const val TEST_URL_ROOT = "http://192.168.10.19:8078"

    /**
     * 前端本地开发地址
     */
    const val DEVELOP_URL_ROOT = "http://192.168.5.59:8088"
}
