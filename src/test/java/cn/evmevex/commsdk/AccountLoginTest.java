/*
 * Drives the account-password screen of the login activity against the local server. A registered
 * account is prefilled and logs in, and the local input checks show their toasts. A wrong password
 * shows the server's message. The saved-accounts drop-down picks and removes sessions, and the
 * links switch fragments. Each test first registers accounts through the SDK, which stores them as
 * local sessions that the screen reads when it opens.
 */
package cn.evmevex.commsdk;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.XinRuiLoginActivity;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.RegisterFragment;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.RetrievePwdFragment;
import cn.evmevex.commsdk.impl.merge.user.UserSessionManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AccountLoginTest extends StandInTestBase {

    @Test
    public void prefilledSavedAccountLogsInAndTellsTheGame() throws Exception {
        registerAccount("player11", "secret11");
        // Cleared so that index 0 below is the answer to this login.
        gameAnswers.clear();
        XinRuiLoginActivity activity = openLogin("UserAccountLoginFragment");
        // The screen fills the account field from the last saved session, so no typing is needed.
        assertEquals("player11", ((EditText) view(activity, "reg_account_edit")).getText().toString());

        // cb_register starts unchecked, and a login is refused with a toast until it is clicked,
        // as the first input-check case shows.
        view(activity, "cb_register").performClick();
        click(activity, "reg_compete_btn");
        // The answer comes from a server thread; awaitGameAnswer pumps the main looper until it is
        // delivered.
        awaitGameAnswer();

        assertTrue(activity.isFinishing());
        // Code 1 marks success; registerAccount treats any other code as failure.
        assertTrue(gameAnswers.get(0).startsWith("1:"));
        // A successful login also attaches the floating icon to the game's content view.
        assertNotNull(floatingIcon());
    }

    @Test
    public void inputChecksStopTheLoginWithTheirToasts() throws Exception {
        XinRuiLoginActivity activity = openLogin("UserAccountLoginFragment");
        // Each row is account, password and the string resource name of the expected toast. All
        // rows run in order on one screen, so the checkbox state carries from row to row.
        String[][] cases = {
                {"player12", "secret12", "xinrui_pls_checked_reg_tip"},
                {"", "secret12", "xinrui_band_need_account"},
                {"player12", "", "xinrui_band_need_pwd"},
                {"play", "secret12", "xinrui_account_limit_6"},
                {"player12", "secr", "xinrui_pwd_limit_6"},
        };
        for (String[] c : cases) {
            // The first row runs with the checkbox unchecked, so even valid input is refused. It
            // is checked here once and stays checked for every later row.
            if (c[2].equals("xinrui_band_need_account")) {
                view(activity, "cb_register").performClick();
            }
            type(activity, "reg_account_edit", c[0]);
            type(activity, "reg_pwd_edit", c[1]);
            // Drops earlier toasts so lastToast can only read the one this tap shows.
            ShadowToast.reset();
            // The login button drops taps within 2 s of the last accepted one.
            setField(shown(activity), "lastClickTime", 0L);
            click(activity, "reg_compete_btn");
            // Every row fails locally, so its toast is already shown when click returns after
            // idling.
            assertEquals(string(activity, c[2]), lastToast());
        }
        // No row reaches the server, so the activity stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        registerAccount("player13", "secret13");
        XinRuiLoginActivity activity = openLogin("UserAccountLoginFragment");
        // The account field is already prefilled with player13, so only the password changes.
        type(activity, "reg_pwd_edit", "wrong13");
        view(activity, "cb_register").performClick();

        click(activity, "reg_compete_btn");

        // The text comes from the server's answer on another thread, so it is awaited rather than
        // read right away.
        assertEquals("Wrong password", awaitToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savedAccountsDropDownPickAndRemove() throws Exception {
        registerAccount("player14", "secret14");
        registerAccount("player15", "secret15");
        XinRuiLoginActivity activity = openLogin("UserAccountLoginFragment");
        ListView list = view(activity, "account_listview");

        // down_btn opens the saved-accounts list.
        click(activity, "down_btn");
        assertTrue(list.isShown());
        // The list is not laid out by itself in this environment, so it is measured and laid out
        // by hand before getChildAt can return rows.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        // Row 1 is player14 and row 0 is player15, so the list runs newest first.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("player14", ((EditText) view(activity, "reg_account_edit")).getText().toString());
        assertFalse(list.isShown());

        click(activity, "down_btn");
        // The close icon on row 0 removes player15, leaving player14 as the only session and the
        // last one.
        list.getChildAt(0).findViewById(ResourceUtil.getId(activity, "item_close")).performClick();
        assertEquals(1, UserSessionManager.getInstance().getLocalSession().size());
        assertEquals("player14", UserSessionManager.getInstance().getLocalLastSession().uname);
        // Laid out again so the child count reflects the list after the removal.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        assertEquals(1, list.getChildCount());

        // With the account field emptied, picking the row must fill both the account and its
        // stored password.
        type(activity, "reg_account_edit", "");
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("player14", ((EditText) view(activity, "reg_account_edit")).getText().toString());
        assertEquals("secret14", ((EditText) view(activity, "reg_pwd_edit")).getText().toString());
        assertFalse(list.isShown());
    }

    @Test
    public void xOnARecycledRowRemovesTheAccountItNowShows() throws Exception {
        registerAccount("player16", "secret16");
        registerAccount("player17", "secret17");
        XinRuiLoginActivity activity = openLogin("UserAccountLoginFragment");
        ListView list = view(activity, "account_listview");
        // Binds position 0 into a new row and then rebinds that same view to position 1, as a list
        // does when it recycles rows.
        View row = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, row, list);

        // Position 0 is player17 and position 1 is player16. The click removes player16, the
        // account the row shows last, so player17 remains.
        row.findViewById(ResourceUtil.getId(activity, "item_close")).performClick();

        assertEquals("player17", UserSessionManager.getInstance().getLocalLastSession().uname);
        assertEquals(1, UserSessionManager.getInstance().getLocalSession().size());
    }

    @Test
    public void showPasswordRegisterAndForgotPasswordLinks() {
        XinRuiLoginActivity activity = openLogin("UserAccountLoginFragment");
        EditText pwd = view(activity, "reg_pwd_edit");
        // iv_show_pwd toggles the password field between plain and masked text.
        click(activity, "iv_show_pwd");
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(activity, "iv_show_pwd");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(activity, "tv_forget_pwd");
        assertTrue(shown(activity) instanceof RetrievePwdFragment);
        // Closes the retrieve-password screen before the register link is tapped.
        click(activity, "close_btn");
        click(activity, "btn_register");
        assertTrue(shown(activity) instanceof RegisterFragment);
    }
}
