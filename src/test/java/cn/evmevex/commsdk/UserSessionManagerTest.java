/*
 * Checks, under Robolectric, that the session store lists accounts newest first with one entry per
 * account name, caps the short list at three, and forgets an account when it is removed.
 */
package cn.evmevex.commsdk;

import cn.evmevex.commsdk.impl.merge.user.UserSession;
import cn.evmevex.commsdk.impl.merge.user.UserSessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserSessionManagerTest {

    /**
     * Joins the sessions' unames with single spaces and trims the trailing one, so a whole list
     * order can be compared as one string such as "b d c a".
     */
    private static String names(ArrayList<UserSession> sessions) {
        StringBuilder names = new StringBuilder();
        for (UserSession session : sessions) {
            names.append(session.uname).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void mostRecentFirstOnePerAccountLimitThreeAndRemoval() {
        UserSessionManager manager = UserSessionManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        assertNull(manager.getLocalSession());
        assertNull(manager.getLocalLastSession());
        assertTrue(manager.getLocalSessionLimit3().isEmpty());

        for (String name : new String[]{"a", "b", "c", "d"}) {
            manager.saveSession(new UserSession(name, "p" + name, "t" + name));
        }
        // Saving "b" again must move it to the front without leaving its old entry: after a, b, c,
        // d the order is d c b a, and re-saving b gives b d c a. The last session must then carry
        // the new password and token.
        manager.saveSession(new UserSession("b", "new", "tb2"));

        assertEquals("b d c a", names(manager.getLocalSession()));
        assertEquals("b d c", names(manager.getLocalSessionLimit3()));
        assertEquals("new", manager.getLocalLastSession().password);
        assertEquals("tb2", manager.getLocalLastSession().login_token);

        // Removal is by account name, and the remaining sessions keep their relative order.
        manager.removeSession("d");
        assertEquals("b c a", names(manager.getLocalSession()));
    }
}
