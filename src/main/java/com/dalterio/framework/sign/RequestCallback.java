/*
 * Receives one request's outcome: the full response, or a failure code and message.
 */
package com.dalterio.framework.sign;

public interface RequestCallback {
    void onSuccess(ResponseData response);

    void onFailure(int code, String message);
}
