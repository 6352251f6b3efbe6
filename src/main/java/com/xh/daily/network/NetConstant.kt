/*
 * Collects the daily drill endpoint paths and the file upload addresses as named values, so
 * requests refer to them by name instead of repeating strings.
 */
package com.xh.daily.network

object NetConstant {
    /**
     * These paths are relative; only the two upload URLs below are absolute.
     */
    val GET_TODAY = "/api/v1/daily-drill/today"
    val GET_POINTS = "/api/v1/daily-drill/points/summary"
    val POST_FEEDBACK = "/api/v1/daily-drill/feedback"
    val GET_HISTORY_STATE = "/api/v1/daily-drill/history/stats"
    /**
     * The history list reads the points path itself, while GET_POINTS adds /summary to the same
     * path.
     */
    val GET_HISTORY_LIST = "/api/v1/daily-drill/points"
    val GET_DETAIL = "/api/v1/daily-drill/detail"
    val GET_FEEDBACK_CONFIG = "/api/v1/daily-drill/feedback/config"
    val POST_SUBMIT = "/api/v1/daily-drill/submit"
    val GET_LAUNCH_DATE = "/api/v1/daily-drill/launch-date"
    val GET_BADGE_STATUS = "/api/v1/daily-drill/badge/status"
    val GET_RANK_LIST = "/api/v1/daily-drill/leaderboard"

    /**
     * 单文件上传
     */
    val BASE_FILE_OSS_UPLOAD_URL =
        "https://fileserver.example/XHFileServer/file/upload/CA106004"

    /**
     * Absolute URL, like the single-file upload above, under a zip upload path.
     */
    val BATCH_UPLOAD_URL =
        "https://fileserver.example/XHFileServer/file/zip/upload/CA201001"
}
