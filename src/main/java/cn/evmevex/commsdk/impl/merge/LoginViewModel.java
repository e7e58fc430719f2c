/*
 * Turns each login-screen action into a form POST through SdkRequest and routes the answer back.
 * Password or token login, register, SMS login and set password go through LoginResult. On code 1
 * it stores the account in SdkLoginInfo and in the session store before the caller hears of it.
 * SMS sending and password reset only forward the code and data through forward.
 */
package cn.evmevex.commsdk.impl.merge;

import android.app.Activity;
import android.text.TextUtils;

import cn.evmevex.commsdk.base.entity.ResultInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.IRequestCallback;
import cn.evmevex.commsdk.base.internal.PhoneLoginCallBack;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.network.SdkRequest;
import cn.evmevex.commsdk.impl.merge.user.UserSession;
import cn.evmevex.commsdk.impl.merge.user.UserSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account calls of the login screens. Code 1 is success; any other code comes with the server's
 * message. Callbacks run on the main thread.
 */
public class LoginViewModel {
    /**
     * Server code of a phone login whose number has no account yet.
     */
    public static final int CODE_NEW_PHONE = 2;

    /**
     * Logs in by the login token when one is given, else by the password.
     */
    public void accountLogin(Activity activity, String uname, String pwd, String loginToken, ICallback callback) {
        // TextUtils.isEmpty treats null and "" alike, so either one picks the password form. The
        // session saved on success keeps pwd as passed, even on a token login.
        String body = TextUtils.isEmpty(loginToken)
                ? SdkRequest.form("uname", uname, "password", pwd)
                : SdkRequest.form("uname", uname, "login_token", loginToken);
        SdkRequest.getInstance().post("/user/login", body, new LoginResult(uname, pwd, callback));
    }

    public void accountRegister(Activity activity, String account, String pwd, ICallback callback) {
        SdkRequest.getInstance().post("/user/register", SdkRequest.form("uname", account, "password", pwd),
                new LoginResult(account, pwd, callback));
    }

    /**
     * @param type purpose of the code: "register" for phone login, "modify_pwd" for a reset
     */
    public void getPhoneCaptcha(Activity activity, String phone, String type, ICallback callback) {
        // The answer is forwarded unchanged, so the caller gets code 1 or the server's message
        // with no login state touched.
        SdkRequest.getInstance().post("/sms/send", SdkRequest.form("phone", phone, "type", type), forward(callback));
    }

    public void phoneLoginWithSms(Activity activity, String phone, String code, final PhoneLoginCallBack callback) {
        // LoginResult fills SdkLoginInfo before this callback runs, so code 1 can read user_id
        // from it. Code 2 leaves SdkLoginInfo untouched, because LoginResult parses only on code
        // 1.
        SdkRequest.getInstance().post("/user/phone_login", SdkRequest.form("phone", phone, "code", code),
                new LoginResult(phone, "", new ICallback() {
                    @Override
                    public void onResult(int code, String data) {
                        if (code == 1) {
                            callback.onPhoneLoginSuccess(SdkLoginInfo.getInstance().user_id);
                        } else if (code == CODE_NEW_PHONE) {
                            callback.onPhoneNewLogin();
                        } else {
                            callback.onPhoneLoginFailed(data);
                        }
                    }
                }));
    }

    /**
     * Creates the account of a new phone number with the SMS code it logged in with.
     */
    public void setPassword(Activity activity, String account, String password, String code, ICallback callback) {
        // Goes through LoginResult, so a success here also logs the number in and saves it as the
        // latest session.
        SdkRequest.getInstance().post("/user/set_password",
                SdkRequest.form("phone", account, "password", password, "code", code),
                new LoginResult(account, password, callback));
    }

    public void resetPassword(Activity activity, String phone, String newPwd, String code, ICallback callback) {
        // Only forwards the answer: a reset saves no session and does not log the player in.
        SdkRequest.getInstance().post("/user/reset_password",
                SdkRequest.form("phone", phone, "password", newPwd, "code", code), forward(callback));
    }

    /**
     * Passes the server's code and data through unchanged, without touching SdkLoginInfo or the
     * saved sessions.
     */
    private static IRequestCallback forward(final ICallback callback) {
        return new IRequestCallback() {
            @Override
            public void onResponse(ResultInfo info) {
                callback.onResult(info.code, info.data);
            }
        };
    }

    /**
     * On success saves the session and fills SdkLoginInfo, then hands the answer on.
     */
    private static class LoginResult implements IRequestCallback {
        private final String uname;
        private final String password;
        private final ICallback callback;

        LoginResult(String uname, String password, ICallback callback) {
            this.uname = uname;
            this.password = password;
            this.callback = callback;
        }

        @Override
        public void onResponse(ResultInfo info) {
            // A code-1 answer must carry user_id, token, user_center and login_token. If any is
            // missing, the caller gets code -1 with the parse message and never sees code 1.
            if (info.code == 1) {
                try {
                    JSONObject data = new JSONObject(info.data);
                    SdkLoginInfo loginInfo = SdkLoginInfo.getInstance();
                    loginInfo.user_id = data.getString("user_id");
                    loginInfo.token = data.getString("token");
                    loginInfo.user_center = data.getString("user_center");
                    // saveSession puts this account first, which is the entry XinRuiSdk.login
                    // checks for the next auto-login.
                    UserSessionManager.getInstance().saveSession(
                            new UserSession(uname, password, data.getString("login_token")));
                } catch (JSONException e) {
                    callback.onResult(-1, "Bad server answer: " + e.getMessage());
                    return;
                }
            }
            // Non-success codes, including 2, reach the callback with the server's data untouched.
            callback.onResult(info.code, info.data);
        }
    }
}
