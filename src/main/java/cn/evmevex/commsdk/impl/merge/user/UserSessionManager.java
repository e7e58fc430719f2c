/*
 * Keeps the sessions as one JSON array string under "sessions" in the "xinrui_sessions"
 * preferences file, with index 0 the latest. Every read parses the whole array again and every
 * change rewrites all of it. The stored string is therefore the only state besides the preferences
 * handle. saveSession and removeSession both go through withoutAccount, which keeps at most one
 * entry per account.
 */
package cn.evmevex.commsdk.impl.merge.user;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Locally saved sessions, one per account, most recent first, kept in SharedPreferences.
 * init must run first; the SDK's init does it.
 */
public class UserSessionManager {
    private static final String KEY_SESSIONS = "sessions";
    private static UserSessionManager instance;
    private SharedPreferences preferences;

    public static synchronized UserSessionManager getInstance() {
        if (instance == null) {
            instance = new UserSessionManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Uses the application context, so holding the preferences does not keep the passed
        // activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("xinrui_sessions", Context.MODE_PRIVATE);
    }

    /**
     * @return all saved sessions, or null when none is saved
     */
    public ArrayList<UserSession> getLocalSession() {
        ArrayList<UserSession> sessions = readSessions();
        return sessions.isEmpty() ? null : sessions;
    }

    /**
     * @return the three most recent sessions at most; empty, never null, when none is saved
     */
    public ArrayList<UserSession> getLocalSessionLimit3() {
        ArrayList<UserSession> sessions = readSessions();
        // Copies the subList, which would otherwise be a view of the parsed list. With 5 sessions
        // it returns entries 0 to 2; with 1 it returns just that one.
        return new ArrayList<UserSession>(sessions.subList(0, Math.min(3, sessions.size())));
    }

    /**
     * @return the most recent session, or null when none is saved
     */
    public UserSession getLocalLastSession() {
        ArrayList<UserSession> sessions = readSessions();
        return sessions.isEmpty() ? null : sessions.get(0);
    }

    /**
     * Saves the session as the most recent one, in place of any earlier session of its account.
     */
    public void saveSession(UserSession session) {
        ArrayList<UserSession> sessions = withoutAccount(session.uname);
        // Saved [b, a, c] plus a new session for a gives [a, b, c], with the old entry for a gone.
        sessions.add(0, session);
        writeSessions(sessions);
    }

    public void removeSession(String uname) {
        writeSessions(withoutAccount(uname));
    }

    private ArrayList<UserSession> withoutAccount(String uname) {
        ArrayList<UserSession> sessions = readSessions();
        // Walks backwards so that removing an entry does not shift the ones still to be checked.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (sessions.get(i).uname.equals(uname)) {
                sessions.remove(i);
            }
        }
        return sessions;
    }

    private ArrayList<UserSession> readSessions() {
        ArrayList<UserSession> sessions = new ArrayList<UserSession>();
        try {
            // A missing key reads as an empty array. Stored text that is not an array of objects
            // with a uname throws IllegalStateException.
            JSONArray array = new JSONArray(preferences.getString(KEY_SESSIONS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // password and login_token read as empty strings when absent.
                sessions.add(new UserSession(item.getString("uname"), item.optString("password"), item.optString("login_token")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return sessions;
    }

    private void writeSessions(ArrayList<UserSession> sessions) {
        JSONArray array = new JSONArray();
        try {
            for (UserSession session : sessions) {
                array.put(new JSONObject().put("uname", session.uname)
                        .put("password", session.password).put("login_token", session.login_token));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply writes to disk in the background, while reads through the same SharedPreferences
        // see the new value at once.
        preferences.edit().putString(KEY_SESSIONS, array.toString()).apply();
    }
}
