/*
 * Receives one image load's outcome: either the decoded bitmap, or the url with an error text.
 */
package com.dalterio.framework.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImageLoadCallback {

    void onLoaded(ImageView iv, Bitmap bitmap, String url);

    void onFailed(ImageView iv, String imgUrl, String errMsg);
}
