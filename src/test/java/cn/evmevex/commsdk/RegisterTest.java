/*
 * Tests the account-register screen. It opens with a generated account and password that register
 * and log in. A taken name shows the server's message and a new generated account. Local rules
 * refuse bad accounts and passwords, typed text survives the activity going to the background and
 * back, and links lead to phone login and account login.
 */
package cn.evmevex.commsdk;

import android.content.Intent;
import android.widget.EditText;

import cn.evmevex.commsdk.impl.merge.platform.xinrui.XinRuiLoginActivity;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.AccountLoginFragment;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.PhoneLoginFragment;
import cn.evmevex.commsdk.impl.merge.user.UserSessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends StandInTestBase {

    /**
     * Reads an EditText's current text by resource name.
     */
    private static String text(XinRuiLoginActivity activity, String name) {
        return ((EditText) view(activity, name)).getText().toString();
    }

    @Test
    public void prefilledRandomAccountRegistersAndTellsTheGame() throws Exception {
        XinRuiLoginActivity activity = openLogin("UserRegisterFragment");
        String account = text(activity, "reg_account_edit");
        // The generated account is three letters then seven digits, and the password is seven
        // digits.
        assertTrue(account.matches("[a-zA-Z]{3}[0-9]{7}"));
        assertTrue(text(activity, "reg_pwd_edit").matches("[0-9]{7}"));

        // Checks cb_register, which starts unchecked.
        view(activity, "cb_register").performClick();
        click(activity, "reg_compete_btn");
        awaitGameAnswer();

        assertTrue(activity.isFinishing());
        assertTrue(gameAnswers.get(0).startsWith("1:"));
        // The new account is saved as the last session.
        assertEquals(account, UserSessionManager.getInstance().getLocalLastSession().uname);
    }

    @Test
    public void takenAccountShowsTheServerMessageAndANewAccount() throws Exception {
        registerAccount("taken21", "secret21");
        XinRuiLoginActivity activity = openLogin("UserRegisterFragment");
        // Replaces the generated name with one already registered.
        type(activity, "reg_account_edit", "taken21");
        view(activity, "cb_register").performClick();

        click(activity, "reg_compete_btn");

        assertEquals("The account taken21 already exists", awaitToast());
        // After the refusal the screen puts a new name into the account field.
        assertNotEquals("taken21", text(activity, "reg_account_edit"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void accountRulesStopTheRegister() throws Exception {
        XinRuiLoginActivity activity = openLogin("UserRegisterFragment");
        // Checked once for every row; each row sets both fields and resets lastClickTime so its
        // tap counts.
        view(activity, "cb_register").performClick();
        // Rows test an all-digit account, a five-character account and a 24-character password;
        // each names the string resource of its toast.
        String[][] cases = {
                {"12345678", "secret22", "xinrui_acount_not_only_number"},
                {"abc12", "secret22", "xinrui_regist_account_error"},
                {"player22", "secret22secret22secret22", "xinrui_regist_pwd_error"},
        };
        for (String[] c : cases) {
            type(activity, "reg_account_edit", c[0]);
            type(activity, "reg_pwd_edit", c[1]);
            setField(shown(activity), "lastClickTime", 0L);
            click(activity, "reg_compete_btn");
            assertEquals(string(activity, c[2]), lastToast());
        }
    }

    @Test
    public void typedAccountStaysAfterTheGameComesBack() {
        // Built by hand rather than through openLogin, to keep the controller for driving the
        // lifecycle.
        Intent intent = new Intent(game, XinRuiLoginActivity.class).putExtra(XinRuiLoginActivity.EXTRA_FRAGMENT, "UserRegisterFragment");
        ActivityController<XinRuiLoginActivity> controller = Robolectric.buildActivity(XinRuiLoginActivity.class, intent).setup();
        type(controller.get(), "reg_account_edit", "typed23");

        // Sends the activity to the background and back without recreating it; the typed name must
        // survive this.
        controller.pause().stop().restart().resume();

        assertEquals("typed23", text(controller.get(), "reg_account_edit"));
    }

    @Test
    public void clearAndLinksToPhoneAndAccountLogin() {
        XinRuiLoginActivity activity = openLogin("UserRegisterFragment");
        // iv_clear_text empties the account field.
        click(activity, "iv_clear_text");
        assertEquals("", text(activity, "reg_account_edit"));

        click(activity, "btn_phone_register");
        assertTrue(shown(activity) instanceof PhoneLoginFragment);
        // Goes back to the register screen, with no arguments, to test its other link.
        activity.switchFragment("UserRegisterFragment", null);
        idle();
        click(activity, "btn_account_login");
        assertTrue(shown(activity) instanceof AccountLoginFragment);
    }
}
