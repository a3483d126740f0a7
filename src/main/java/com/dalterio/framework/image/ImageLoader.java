/*
 * Fetches images over HTTP on a cached thread pool, keeps up to 32 decoded bitmaps in memory, and
 * delivers each result through an ImageLoadCallback on the main thread. The url is stored as the
 * ImageView's tag before any work, and the main-thread delivery checks that tag. A view that was
 * re-targeted to another url therefore drops the older answer without calling either callback. A
 * single shared instance is created on first use.
 */
package com.dalterio.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from urls off the main thread and answers on it. Only the last url asked for an
 * ImageView is answered for it.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * LruCache without a sizeOf override counts entries, so this holds at most 32 bitmaps whatever
     * their byte size, evicting the least recently used.
     */
    private LruCache<String, Bitmap> cache = new LruCache<>(32);

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void load(final String url, final ImageView iv, final ImageLoadCallback callback) {
        // Tagging comes first, so even a cache hit makes any earlier pending load for this view
        // stale.
        iv.setTag(url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            // A cache hit answers synchronously on the calling thread, before load returns.
            callback.onLoaded(iv, cached, url);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    // Any status other than 200 is reported as failure text, for example "HTTP
                    // 404".
                    if (code != HttpURLConnection.HTTP_OK) {
                        error = "HTTP " + code;
                    } else {
                        InputStream in = connection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // decodeStream returns null for data it cannot decode; that case is
                        // reported as a failure and not cached.
                        if (bitmap == null) {
                            error = "not an image";
                        } else {
                            cache.put(url, bitmap);
                        }
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    error = e.toString();
                }
                final Bitmap result = bitmap;
                final String errMsg = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(iv.getTag())) {
                            return;
                        }
                        if (result != null) {
                            callback.onLoaded(iv, result, url);
                        } else {
                            callback.onFailed(iv, url, errMsg);
                        }
                    }
                });
            }
        });
    }
}
