/*
 * Four process-wide account flags, all false until some code sets them.
 */
package com.dalterio.module.account.data;

public class LoginState {

    public static boolean mobileBound;
    public static boolean emailBound;
    public static boolean idVerified;
    public static boolean guestAccount;
}
