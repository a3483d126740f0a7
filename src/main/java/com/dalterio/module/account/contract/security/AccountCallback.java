/*
 * Declares the answers to account requests as six pairs of success and failure methods, covering
 * account info, bindings, verify code, password change, password state and password check; each
 * failure carries only a message.
 */
package com.dalterio.module.account.contract.security;

import com.dalterio.module.account.model.AccountInfo;

public interface AccountCallback {

    void onAccountInfoLoaded(AccountInfo info);

    void onAccountInfoFailed(String message);

    void onBindInfoLoaded(AccountInfo info);

    void onBindInfoFailed(String message);

    void onVerifySuccess();

    void onVerifyFailed(String message);

    void onPasswordChanged();

    void onPasswordChangeFailed(String message);

    void onPasswordStateLoaded(boolean isEmpty, String value);

    void onPasswordStateFailed(String message);

    void onPasswordVerified(String token, String message);

    void onPasswordVerifyFailed(String message);
}
