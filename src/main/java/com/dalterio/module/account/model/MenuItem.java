package com.dalterio.module.account.model;

/**
 * One entry of the More menu, from the server's init answer.
 */
public class MenuItem {

    public String key;
    public String title;
    public String iconUrl;
    public String selectedIconUrl;
    public String url;
}
