package com.dalterio.module.account.data;

/**
 * Badge flags of the More menu, from the server's init answer.
 */
public class MenuFlags {

    public static boolean newService;
    public static boolean newMessage;
    public static boolean newGift;
}
