package com.ralladex.jixiaomi.config;

/**
 * 常量
 */
public class ConstantsApp {

    /**
     * 检查更新接口
     */
    public static final String UP_HTTP_URL = "http://files.example/update/check";
}
