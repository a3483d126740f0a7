/*
 * Shows one of two icon strings in an ImageView: select shows the selected one and deselect shows
 * the normal one. Each string is first tried as the name of a bundled drawable, and if none exists
 * it is loaded as an url through the shared ImageLoader.
 */
package com.dalterio.module.account.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.ResourceUtil;

/**
 * Swaps a menu icon between its selected and normal image: a bundled drawable name or an url.
 */
public class IconSelector {

    private Context context;
    private ImageView imageView;
    private String selected;
    private String normal;

    public IconSelector(Context context, ImageView imageView, String selected, String normal) {
        this.context = context;
        this.imageView = imageView;
        this.selected = selected;
        this.normal = normal;
    }

    public void select() {
        show(selected);
    }

    public void deselect() {
        show(normal);
    }

    private void show(String icon) {
        // A null or empty icon leaves the current image as it is.
        if (TextUtils.isEmpty(icon)) {
            return;
        }
        int id = ResourceUtil.getDrawableId(icon, context);
        // A zero id is taken to mean there is no drawable by that name, so the string goes on to
        // the loader as an url.
        if (id != 0) {
            imageView.setImageResource(id);
            return;
        }
        ImageLoader.getInstance(context).load(icon, imageView, new ImageLoadCallback() {
            @Override
            public void onLoaded(ImageView iv, Bitmap bitmap, String url) {
                // The bitmap is set on the view that the loader hands back.
                iv.setImageBitmap(bitmap);
            }

            @Override
            public void onFailed(ImageView iv, String imgUrl, String errMsg) {
                // The current image stays.
            }
        });
    }
}
