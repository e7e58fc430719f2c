/*
 * Checks what login does on the game's activity. With no saved session, it asks the game to start
 * the login activity on the account screen. With a saved session, it shows an auto-login dialog
 * that logs in by itself unless cancelled. If the saved session is refused, it falls back to the
 * account screen. The started activity is built from the intent recorded on the game's shadow.
 */
package cn.evmevex.commsdk;

import android.app.Dialog;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.XinRuiLoginActivity;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.AutoLoginDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.AccountLoginFragment;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.XinruiSwitchAccountFragment;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;
import cn.evmevex.commsdk.impl.merge.user.UserSession;
import cn.evmevex.commsdk.impl.merge.user.UserSessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginEntryTest extends StandInTestBase {

    @Test
    public void noSavedSessionOpensAccountLogin() {
        XinRuiSdk.getInstance(game).login(game);

        assertTrue(shown(startedLoginActivity()) instanceof AccountLoginFragment);
    }

    @Test
    public void savedSessionLogsInByItselfAndTellsTheGame() throws Exception {
        registerAccount("player01", "secret01");
        // Cleared so that index 0 is the answer of the login below.
        gameAnswers.clear();

        XinRuiSdk.getInstance(game).login(game);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AutoLoginDialog);
        TextView account = dialog.findViewById(ResourceUtil.getId(game, "auto_login_account_text"));
        assertTrue(account.getText().toString().startsWith("player01"));

        awaitGameAnswer();
        // A successful auto-login hands the game code 1 and a JSON object that begins with
        // user_id.
        assertTrue(gameAnswers.get(0).startsWith("1:{\"user_id\":"));
        assertFalse(dialog.isShowing());
        assertNotNull("floating menu shown", floatingIcon());
    }

    @Test
    public void cancelOpensSwitchAccount() throws Exception {
        registerAccount("player02", "secret02");
        XinRuiSdk.getInstance(game).login(game);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Cancelling stops the automatic login and opens the switch-account screen instead.
        dialog.findViewById(ResourceUtil.getId(game, "auto_login_cancel_text")).performClick();

        assertFalse(dialog.isShowing());
        XinRuiLoginActivity activity = startedLoginActivity();
        assertTrue(shown(activity) instanceof XinruiSwitchAccountFragment);
        // Waits and drains the looper so that an automatic login, had the cancel not stopped it,
        // would have reached the game.
        Thread.sleep(2200);
        idle();
        assertTrue("no login after cancel", gameAnswers.isEmpty());
    }

    @Test
    public void failedAutoLoginOpensAccountLogin() throws Exception {
        // A session for an account never registered on the server, so the automatic login is
        // refused.
        UserSessionManager.getInstance().saveSession(new UserSession("nobody01", "secret", "stale-token"));

        XinRuiSdk.getInstance(game).login(game);
        // The refusal arrives from a server thread, so the looper is pumped until the login
        // activity is requested.
        await(() -> shadowOf(game).peekNextStartedActivity() != null);

        assertTrue(shown(startedLoginActivity()) instanceof AccountLoginFragment);
        // The game hears nothing about the failed attempt.
        assertEquals(0, gameAnswers.size());
    }
}
