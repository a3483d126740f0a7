/*
 * Holds fixed message texts as public string constants for other classes to show; no logic lives
 * here.
 */
package com.dalterio.framework.config;

public class Messages {

    public static final String ACCOUNT_INFO_PARSE_ERROR = "账号信息服务端数据解析异常！";
    public static final String BIND_INFO_PARSE_ERROR = "绑定信息服务端数据解析异常！";
    public static final String PASSWORD_STATE_PARSE_ERROR = "密码状态服务端数据解析异常！";
    public static final String PASSWORD_CHECK_PARSE_ERROR = "校验密码服务端数据解析异常！";
}
