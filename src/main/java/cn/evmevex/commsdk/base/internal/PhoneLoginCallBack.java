/*
 * LoginViewModel.phoneLoginWithSms maps code 1, code 2 and any other code onto these three
 * methods.
 */
package cn.evmevex.commsdk.base.internal;

/**
 * Result of a phone number plus SMS code login.
 */
public interface PhoneLoginCallBack {
    void onPhoneLoginSuccess(String userId);

    void onPhoneLoginFailed(String error);

    /**
     * The number has no account yet: a password must be set for it.
     */
    void onPhoneNewLogin();
}
