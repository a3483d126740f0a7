/*
 * Collects the server endpoint addresses as string constants, each one HOST followed by a fixed
 * path, so changing HOST moves every endpoint together.
 */
package com.dalterio.framework.config;

/**
 * The SDK server's addresses.
 */
public class ApiUrls {
    /**
     * Every URL below is built from this constant. As compile-time constants, it and the derived
     * values are inlined into the classes that use them, so a change needs those classes rebuilt
     * too.
     */
    public static final String HOST = "https://msdk.example/";

    public static final String INIT_URL = HOST + "init";
    public static final String LOGIN_URL = HOST + "user/login";
    public static final String LOGOUT_URL = HOST + "user/logout";
    public static final String PAY_URL = HOST + "pay/order";
    public static final String ROLE_URL = HOST + "role/report";
    public static final String EXTENDS_URL = HOST + "role/extends";
    public static final String QUERY_CODE_URL = HOST + "active/query_code";
    public static final String SUBMIT_CODE_URL = HOST + "active/submit_code";
    public static final String REAL_NAME_URL = HOST + "user/real_name";
    public static final String ACCOUNT_INFO_URL = HOST + "account/info";
    public static final String BIND_INFO_URL = HOST + "account/bind_info";
    public static final String VERIFY_CODE_URL = HOST + "account/bind_phone";
    public static final String PASSWORD_STATE_URL = HOST + "account/password_state";
    public static final String VERIFY_PASSWORD_URL = HOST + "account/verify_password";
    public static final String CHANGE_PASSWORD_URL = HOST + "account/change_password";
}
