/*
 * Collects request parameters in a map and renders them as a URL-encoded query string for GET
 * requests. Header entries go into a separate map that getQueryString does not read.
 */
package com.cyrero.sanguo.xxsgz;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class HttpParam {

	public Map<String, Object> mHandlerMap = new HashMap<String, Object>();
	public Map<String, Object> mParamMap = new HashMap<String, Object>();

	/**
	 * 增加请求字段
	 * 
	 * @param key 字段名字
	 * @param value 字段值
	 */
    public void addHeader(String key, Object value) {
		mHandlerMap.put(key, value);
	}

    public void addParam(String key, Object value) {
		mParamMap.put(key, value);
	}

    /**
     * Builds "k1=v1&k2=v2" from entries with non-null, non-empty values, encoding both key and
     * value; e.g. {a:"x y", b:null} gives "a=x+y". Pair order follows HashMap iteration, so it is
     * unspecified, and index counts pairs so "&" goes only between them.
     */
    public String getQueryString() {
		String queryString = "";
		int index = 0;
		Iterator<Entry<String, Object>> iterator = mParamMap.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<String, Object> entry = iterator.next();
			String key = entry.getKey();
			Object valueObj = entry.getValue();
			if (valueObj == null) {
				continue;
			}
			String value = valueObj.toString();
			if ("".equals(value)) {
				continue;
			}
			try {
				key = encode(key);
				value = encode(value);
				if (index > 0) {
                    queryString += "&";
				}
                queryString += key;
                queryString += "=";
                queryString += value;
			} catch (UnsupportedEncodingException ex) {
				Log.e("HttpRequest", "UnsupportedEncodingException: " + ex.getMessage());
		    }
			index++;
		}
		return queryString;
	}

    private String encode(String value) throws UnsupportedEncodingException {
		if (value.contains("@")) {
			return URLEncoder.encode(value, "utf-8").replace("%40", "@");
		}
		return URLEncoder.encode(value, "utf-8");
	}
	@Override
	public String toString() {
		return "HttpParam{" +
				", mHandlerMap=" + mHandlerMap +
				", mParamMap=" + mParamMap +
				'}';
	}

}
