/*
 * Plain data holder with five public string fields, all null until assigned.
 */
package com.dalterio.module.account.model;

public class AccountInfo {

    public String mobile;
    public String email;
    public String idNumber;
    public String wechatUser;
    public String qqUser;
}
