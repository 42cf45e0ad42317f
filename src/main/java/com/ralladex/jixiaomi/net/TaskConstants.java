/*
 * Shared constants: one timeout value, integer status codes from -1 to 3 describing how an
 * extension run ended, and two key strings used for stored preferences.
 */
package com.ralladex.jixiaomi.net;

public class TaskConstants {

    // 网速 最大时间
    public static final int TIMEOUT = 18000;

    // 扩展运行状态-没有
    public static final int DEX_STATUS_RUN_NONEED = -1;

    // 扩展运行正确
    public static final int DEX_STATUS_RUN_OK = 0;

    // 扩展运行错误
    public static final int DEX_STATUS_RUN_FAILED = 1;

    // md5校验错误
    public static final int DEX_STATUS_RUN_MD5_ERROR = 2;

    // 标志为自己运行成功
    public static final int DEX_STATUS_RUN_MYSLEF = 3;

    // sp运行次数
    public static final String SP_RUNTIME = "SP_RUNTIME";

    // sp请求渠道
    public static final String SP_REFID = "SP_REFID";
}
