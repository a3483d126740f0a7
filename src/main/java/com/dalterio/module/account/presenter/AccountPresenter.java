/*
 * Drives the account and security screens by turning each user action into one network request and
 * passing the result to an AccountCallback. Each public method hands an anonymous RequestCallback
 * to AccountApi or SecurityApi. On success it parses response.data as JSON and calls the matching
 * loaded or verified method of the callback. A parse error or request failure goes to the matching
 * failed method instead. Account info responses also set static flags in LoginState, which other
 * code can read after this presenter reports back.
 */
package com.dalterio.module.account.presenter;

import android.app.Activity;

import com.dalterio.framework.config.AppInfo;
import com.dalterio.framework.config.Messages;
import com.dalterio.framework.sign.RequestCallback;
import com.dalterio.framework.sign.ResponseData;
import com.dalterio.module.account.contract.security.AccountActions;
import com.dalterio.module.account.contract.security.AccountCallback;
import com.dalterio.module.account.data.AccountApi;
import com.dalterio.module.account.data.LoginState;
import com.dalterio.module.account.model.AccountInfo;
import com.dalterio.module.session.api.SecurityApi;
import com.dalterio.module.toast.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no request state of its own, so several loads can be in flight at once. Each one reports
 * only through its own pair of callback methods.
 */
public class AccountPresenter implements AccountActions {

    /**
     * Used as the context for every request, toast and guest check. Callbacks keep using it until
     * their responses arrive.
     */
    private Activity activity;
    private AccountCallback callback;

    public AccountPresenter(Activity activity, AccountCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {

    }

    /**
     * Builds an AccountInfo from whichever of the mobile, email and id keys are present. A missing
     * key leaves that field unset rather than failing. onAccountInfoLoaded is then called once per
     * successful parse.
     */
    @Override
    public void loadAccountInfo() {
        try {
            // The outer catch compiles only because this call declares JSONException, so it covers
            // a failure while building the request. In that case no RequestCallback method ever
            // runs.
            AccountApi.requestAccountInfo(activity, new RequestCallback() {
                @Override
                public void onSuccess(ResponseData response) {
                    try {
                        AccountInfo info = new AccountInfo();
                        JSONObject data = new JSONObject(response.data);
                        if (data.has("mobile")) {
                            info.mobile = data.getString("mobile");
                            // These LoginState flags are only ever set to true here and never
                            // cleared. A key missing from a later response leaves a flag set by an
                            // earlier response untouched.
                            LoginState.mobileBound = true;
                        }
                        if (data.has("email")) {
                            info.email = data.getString("email");
                            LoginState.emailBound = true;
                        }
                        if (data.has("id")) {
                            info.idNumber = data.getString("id");
                            LoginState.idVerified = true;
                        }
                        // The guest flag is set on both the success and failure paths, so it
                        // reflects the local guest state even when the request fails.
                        if (AppInfo.isGuest(activity)) {
                            LoginState.guestAccount = true;
                        }
                        callback.onAccountInfoLoaded(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(activity, Messages.ACCOUNT_INFO_PARSE_ERROR);
                        // A null message marks a local parse error. onFailure passes the server's
                        // message instead.
                        callback.onAccountInfoFailed(null);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    if (AppInfo.isGuest(activity)) {
                        LoginState.guestAccount = true;
                    }
                    callback.onAccountInfoFailed(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onAccountInfoFailed(null);
        }
    }

    @Override
    public void loadSocialBinding() {
        try {
            SecurityApi.requestBindInfo(activity, new RequestCallback() {
                @Override
                public void onSuccess(ResponseData response) {
                    try {
                        AccountInfo info = new AccountInfo();
                        JSONObject data = new JSONObject(response.data);
                        // Both binding keys are optional. A response such as {"wxu":"a"} yields an
                        // AccountInfo with only wechatUser set and qqUser left as it was built.
                        if (data.has("wxu")) {
                            info.wechatUser = data.getString("wxu");
                        }
                        if (data.has("qqu")) {
                            info.qqUser = data.getString("qqu");
                        }
                        callback.onBindInfoLoaded(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(activity, Messages.BIND_INFO_PARSE_ERROR);
                        callback.onBindInfoFailed(null);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    callback.onBindInfoFailed(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onBindInfoFailed(null);
        }
    }

    @Override
    public void submitVerifyCode(String phone, String email, String verifyCode) {
        // This call declares no checked JSONException, unlike requestAccountInfo, so it needs no
        // surrounding try.
        SecurityApi.verifyCode(activity, new RequestCallback() {
            @Override
            public void onSuccess(ResponseData response) {
                callback.onVerifySuccess();
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onVerifyFailed(message);
            }
        }, phone, email, verifyCode);
    }

    @Override
    public void submitPassword(String oldPassword, String newPassword) {
        SecurityApi.changePassword(activity, new RequestCallback() {
            @Override
            public void onSuccess(ResponseData response) {
                callback.onPasswordChanged();
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onPasswordChangeFailed(message);
            }
        }, oldPassword, newPassword);
    }

    @Override
    public void loadPasswordState() {
        SecurityApi.requestPasswordState(activity, new RequestCallback() {
            @Override
            public void onSuccess(ResponseData response) {
                try {
                    // The defaults apply when keys are absent. A response of {} reports isEmpty
                    // true and an empty value.
                    boolean isEmpty = true;
                    String value = "";
                    JSONObject data = new JSONObject(response.data);
                    if (data.has("is_empty")) {
                        isEmpty = data.getBoolean("is_empty");
                    }
                    if (data.has("pwd")) {
                        value = data.getString("pwd");
                    }
                    callback.onPasswordStateLoaded(isEmpty, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(activity, Messages.PASSWORD_STATE_PARSE_ERROR);
                    callback.onPasswordStateFailed(null);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onPasswordStateFailed(message);
            }
        });
    }

    @Override
    public void requestPasswordToken(String opt) {
        try {
            AccountApi.verifyPassword(activity, opt, new RequestCallback() {
                @Override
                public void onSuccess(ResponseData response) {
                    try {
                        JSONObject data = new JSONObject(response.data);
                        // getString throws JSONException when f_token is missing, so a response
                        // without a token takes the parse-error path rather than reporting a null
                        // token.
                        String token = data.getString("f_token");
                        callback.onPasswordVerified(token, response.message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(activity, Messages.PASSWORD_CHECK_PARSE_ERROR);
                        // Unlike the other parse errors in this class, this one passes a message
                        // instead of null to the failed callback.
                        callback.onPasswordVerifyFailed(Messages.PASSWORD_CHECK_PARSE_ERROR);
                    }
                }

                @Override
                public void onFailure(int code, String message) {
                    callback.onPasswordVerifyFailed(message);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onPasswordVerifyFailed("校验密码数据组装异常！");
        }
    }
}
