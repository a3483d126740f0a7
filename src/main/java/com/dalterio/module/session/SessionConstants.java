/*
 * Holds the signed-in account's token and uid in shared static fields.
 */
package com.dalterio.module.session;

public class SessionConstants {

    /** The signed-in account. */
    public static class SessionHolder {
        public static String accessToken;
        public static String uid;
    }
}
