/*
 * Plain holder that UserSessionManager writes to and reads from its JSON list; its fields are
 * named after the JSON keys.
 */
package cn.evmevex.commsdk.impl.merge.user;

/**
 * One locally saved login: the account, its password (empty after an SMS login) and the token
 * that logs it in again without the password.
 */
public class UserSession {
    public String uname;
    public String password;
    public String login_token;

    public UserSession(String uname, String password, String login_token) {
        this.uname = uname;
        this.password = password;
        this.login_token = login_token;
    }
}
