/*
 * Runs one HTTP GET off the main thread and hands the body back to MainActivity. The caller passes
 * a base URL, a query string and a call type to execute. doInBackground fetches the text, and
 * onPostExecute, on the main thread, routes it to the login or charge callback by that type.
 */
package com.cyrero.sanguo.xxsgz;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest extends AsyncTask<String, Integer, String> {
    private String urlNameString;

    private MainActivity mainActivity;
    private String callType;

    public HttpRequest(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Reads the stream in 1 KB chunks into memory, closes both streams, and decodes the bytes with
     * the platform default charset.
     */
    private String streamToString(InputStream inputStream) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        byte[] bytes = new byte[1024];
        int count = -1;
        while ((count = inputStream.read(bytes)) != -1) {
            byteArrayOutputStream.write(bytes, 0, count);
        }
        byteArrayOutputStream.close();
        inputStream.close();
        return new String(byteArrayOutputStream.toByteArray());
    }

    @Override
    protected String doInBackground(String... params) {
        // params must hold at least three entries: the base URL, the query string (joined with
        // "?") and the call type.
        urlNameString = params[0] + "?" + params[1];
        callType = params[2];
        String res = "";
        HttpURLConnection conn = null;

        try {
            URL url = new URL(urlNameString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setUseCaches(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.addRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            // A non-200 status or any exception leaves res as "", and the callbacks receive that;
            // an empty string fails JSON parsing in callbackLogin, which then schedules a retry.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                res = streamToString(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        return res;
    }

    @Override
    protected void onPostExecute(String result) {
        // A call type other than "login" or "charge" drops the result.
        switch (callType){
            case "login":
                mainActivity.callbackLogin(result);
                break;
            case "charge":
                mainActivity.callbackCharge(result);
                break;
        }
    }
}
