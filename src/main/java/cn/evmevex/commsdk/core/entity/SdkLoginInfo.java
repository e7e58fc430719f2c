/*
 * One shared, mutable instance. LoginResult overwrites its fields on each successful login, and
 * onLoginComplete reads them to report the user id and token.
 */
package cn.evmevex.commsdk.core.entity;

/**
 * The logged-in user, filled by a successful login before its callback runs.
 */
public class SdkLoginInfo {
    private static final SdkLoginInfo instance = new SdkLoginInfo();

    public String user_id;
    public String token;
    public String user_center;

    public static SdkLoginInfo getInstance() {
        return instance;
    }
}
