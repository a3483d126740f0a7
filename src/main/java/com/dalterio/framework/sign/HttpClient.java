/*
 * Sends a URL-encoded form POST on a shared cached thread pool, reads the whole body as UTF-8
 * JSON, and posts the outcome to the main thread. A server code of 0 calls onSuccess with the
 * filled ResponseData; any other code calls onFailure. Local failures of any kind, such as a
 * timeout, an HTTP error status or a body without an integer code, become code -1 with the
 * exception text as the message.
 */
package com.dalterio.framework.sign;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a form to the SDK server off the main thread and answers on it. Code 0 is success.
 */
public class HttpClient {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void post(final String url, final Map<String, String> params, final RequestCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ResponseData response = new ResponseData();
                try {
                    StringBuilder body = new StringBuilder();
                    // Entries with a null value are left out, and the rest are joined in the map's
                    // iteration order; for example {a="1 2", b=null} gives the body a=1+2.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (entry.getValue() == null) {
                            continue;
                        }
                        body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(entry.getKey(), "utf-8"))
                                .append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.toString().getBytes("utf-8"));
                    out.close();
                    // For statuses of 400 and above, getInputStream throws, so such answers land
                    // in the catch with code -1.
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, count);
                    }
                    in.close();
                    conn.disconnect();
                    JSONObject json = new JSONObject(bytes.toString("utf-8"));
                    // code is required, and a missing one fails the whole call; message and data
                    // become an empty string when absent.
                    response.code = json.getInt("code");
                    response.message = json.optString("message");
                    response.data = json.optString("data");
                } catch (Exception e) {
                    response.code = -1;
                    response.message = e.toString();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.code == 0) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(response.code, response.message);
                        }
                    }
                });
            }
        });
    }
}
