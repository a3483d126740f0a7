/*
 * Declares the account and security requests a screen can make, together with onAttach and
 * onDetach hooks that bracket them.
 */
package com.dalterio.module.account.contract.security;

public interface AccountActions {

    void onAttach();

    void onDetach();

    void loadAccountInfo();

    void loadSocialBinding();

    void submitVerifyCode(String phone, String email, String verifyCode);

    void submitPassword(String oldPassword, String newPassword);

    void loadPasswordState();

    void requestPasswordToken(String opt);
}
