/*
 * Holds one process-wide flag, written by MenuConfig.load from the init answer.
 */
package com.dalterio.module.account.data;

public class MenuFlag {

    public static boolean giftTip;
}
