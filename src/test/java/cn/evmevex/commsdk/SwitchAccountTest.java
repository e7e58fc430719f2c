/*
 * Tests the switch-account screen, which lists saved sessions in fixed rows all_item_1, all_item_2
 * and so on, newest first. Tapping a row logs in with that session's token, and an answer that
 * arrives after leaving the page still logs in. Edit mode shows delete buttons that ask for
 * confirmation before removing a session. Sessions come from registerAccount or are saved directly
 * through UserSessionManager.
 */
package cn.evmevex.commsdk;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.XinRuiLoginActivity;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.ExitGameDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.PhoneLoginFragment;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget.AccountLoginListView;
import cn.evmevex.commsdk.impl.merge.user.UserSession;
import cn.evmevex.commsdk.impl.merge.user.UserSessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SwitchAccountTest extends StandInTestBase {

    @Test
    public void tapOnASavedRowLogsInWithItsToken() throws Exception {
        registerAccount("player51", "secret51");
        registerAccount("player52", "secret52");
        // The stored password is wrong: only the login token can log this row in.
        UserSession session = UserSessionManager.getInstance().getLocalLastSession();
        UserSessionManager.getInstance().saveSession(new UserSession(session.uname, "forgotten", session.login_token));
        gameAnswers.clear();
        XinRuiLoginActivity activity = openLogin("UserSwitchAccountFragment");
        AccountLoginListView row1 = view(activity, "all_item_1");
        // Row 1 holds the newest session, registered second.
        assertEquals("player52", row1.accountView.getText().toString());
        // Two sessions fill rows 1 and 2, so row 3 stays hidden.
        assertEquals(View.VISIBLE, ((View) view(activity, "all_item_2")).getVisibility());
        assertEquals(View.GONE, ((View) view(activity, "all_item_3")).getVisibility());

        // The row's click alone starts the login, which answers the game and finishes the
        // activity.
        row1.performClick();
        awaitGameAnswer();

        assertTrue(activity.isFinishing());
        assertTrue(gameAnswers.get(0).startsWith("1:"));
    }

    @Test
    public void answerAfterLeavingThePageStillLogsIn() throws Exception {
        registerAccount("player55", "secret55");
        gameAnswers.clear();
        XinRuiLoginActivity activity = openLogin("UserSwitchAccountFragment");

        ((View) view(activity, "all_item_1")).performClick();
        // Leaves for another login screen right after the tap, before the server answers; the
        // login must still reach the game.
        view(activity, "tv_other_login_type").performClick();
        // Commits the switch now, so the page is gone when the answer arrives.
        activity.getSupportFragmentManager().executePendingTransactions();
        awaitGameAnswer();

        assertTrue(activity.isFinishing());
        assertTrue(gameAnswers.get(0).startsWith("1:"));
    }

    @Test
    public void deleteAsksFirstThenRemovesTheSavedSession() throws Exception {
        UserSessionManager.getInstance().saveSession(new UserSession("player53", "secret53", "t53"));
        // Saved last, so it fills row 1; it has a phone-number name and an empty password.
        UserSessionManager.getInstance().saveSession(new UserSession("13800000054", "", "t54"));
        XinRuiLoginActivity activity = openLogin("UserSwitchAccountFragment");
        AccountLoginListView row1 = view(activity, "all_item_1");
        // Row 1's type label reads the phone-login string.
        assertEquals(string(activity, "xinrui_phone_login_user"), row1.typeView.getText().toString());

        // Edit mode shows each row's delete button and makes the row unclickable, so a tap cannot
        // log in.
        click(activity, "ib_edit_account");
        assertEquals(View.VISIBLE, row1.deleteButton.getVisibility());
        assertFalse(row1.isClickable());
        row1.deleteButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation reuses ExitGameDialog, with a tip that names the account.
        assertTrue(dialog instanceof ExitGameDialog);
        TextView tip = dialog.findViewById(ResourceUtil.getId(activity, "tv_tip"));
        assertEquals(string(activity, "xinrui_delete_account_tip") + "13800000054", tip.getText().toString());

        // Cancel keeps both sessions.
        dialog.findViewById(ResourceUtil.getId(activity, "find_pwd_cancel_btn")).performClick();
        assertEquals(2, UserSessionManager.getInstance().getLocalSession().size());
        row1.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(activity, "find_pwd_confirm_btn")).performClick();

        // Confirm removes the phone session, player53 becomes the last session, and row 1 is
        // emptied.
        assertEquals(1, UserSessionManager.getInstance().getLocalSession().size());
        assertEquals("player53", UserSessionManager.getInstance().getLocalLastSession().uname);
        assertEquals(0, row1.getChildCount());
        // tv_other_login_type opens phone login from this screen.
        click(activity, "tv_other_login_type");
        assertTrue(shown(activity) instanceof PhoneLoginFragment);
    }
}
