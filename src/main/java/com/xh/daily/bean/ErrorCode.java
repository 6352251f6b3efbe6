/*
 * Maps numeric error codes to user-facing messages in a SparseArray built once at class load;
 * getValue returns the message for a code, or null for a code without an entry.
 */
package com.xh.daily.bean;

import android.util.SparseArray;

public class ErrorCode {
    /**
     * 登录信息已过期
     */
    public static final int LOGIN_INFO_EXPIRED = 107000401;

    /**
     * 本地弹出toast
     */
    public static int LOCAL_TOAST = 10001;

    /**
     * 网络未连接
     */
    public static int NETWORK_NOT_CONNECTED = 10002;

    /**
     * 离线模式
     */
    public static int OFFLINE_STATE = 10003;

    /**
     * 接口返回数据异常
     */
    public static int JSON_EXCEPTION = 10004;

    /**
     * 读取题目包数据异常
     */
    public static final int TOPIC_READ_PACK_ERROR = 10006;

    /**
     * Keys are taken from the code fields' values when the static block runs.
     */
    private static final SparseArray<String> codeMap;


    static {
        codeMap = new SparseArray<>();
        codeMap.put(LOGIN_INFO_EXPIRED, "登录信息已过期，请重新登录平台");
        codeMap.put(LOCAL_TOAST, "");
        codeMap.put(TOPIC_READ_PACK_ERROR, "读取题目包数据异常，请尝试重新打开该作业或者清除云作业数据后再重试");
        codeMap.put(NETWORK_NOT_CONNECTED, "网络未连接");
        codeMap.put(OFFLINE_STATE, "离线模式！网络连接后重新打开应用将退出离线模式");
        codeMap.put(JSON_EXCEPTION, "出错了，请联系星桥老师，或者先看看别的");
    }


    public static String getValue(int code) {
        if (codeMap == null) {
            return "";
        }
        // The null default makes an unlisted code, such as 10005, return null.
        return codeMap.get(code, null);
    }

}
