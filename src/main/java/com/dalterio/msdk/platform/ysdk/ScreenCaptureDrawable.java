/*
 * Supplies a captured screen image as a Bitmap. SJoyMSDK keeps one through
 * setScreenCaptureDrawable.
 */
package com.dalterio.msdk.platform.ysdk;

import android.graphics.Bitmap;

public interface ScreenCaptureDrawable {
    Bitmap captureImage();
}
