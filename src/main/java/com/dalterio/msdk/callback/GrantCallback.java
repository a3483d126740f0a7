/*
 * Called when permissions are granted. SJoyMSDK starts its init request from it.
 */
package com.dalterio.msdk.callback;

public interface GrantCallback {
    void onGranted();
}
