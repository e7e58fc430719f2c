/*
 * Exercises the phone-number login screen. It requests an SMS code from the local server and types
 * the code the server recorded. A known number then logs in directly, while a new number moves on
 * to a set-password screen that registers and logs in. The tests also cover a set-password answer
 * that arrives after the screen was left, and the local checks and server refusal for bad numbers
 * and codes. Codes are read back from the server by phone number and purpose, such as register.
 */
package cn.evmevex.commsdk;

import android.os.Bundle;
import android.widget.Button;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.XinRuiLoginActivity;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.PhoneRegisterPwdFragment;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;
import cn.evmevex.commsdk.impl.merge.user.UserSessionManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PhoneLoginTest extends StandInTestBase {

    /** Asks for a code on the open screen and types the one the stand-in made. */
    private void getAndTypeCode(XinRuiLoginActivity activity, String phone, String type) throws Exception {
        type(activity, "et_user_phone", phone);
        click(activity, "btn_get_code");
        final Button getCode = view(activity, "btn_get_code");
        // The button showing 60s while disabled is taken as the sign that the code request went
        // through before the code is read from the server.
        await(() -> "60s".equals(getCode.getText().toString()));
        assertFalse(getCode.isEnabled());
        // smsCode returns the code the server issued for this number and purpose.
        type(activity, "et_user_code", server.smsCode(phone, type));
    }

    @Test
    public void newNumberGoesOnToSetPasswordWhichLogsIn() throws Exception {
        XinRuiLoginActivity activity = openLogin("UserPhoneLoginFragment");
        // A number with no account, so the code step cannot log it in.
        getAndTypeCode(activity, "13800000031", "register");
        view(activity, "cb_register").performClick();

        click(activity, "btn_reg_compete");
        await(() -> shown(activity) instanceof PhoneRegisterPwdFragment);
        // Moving to the set-password screen tells the game nothing yet.
        assertTrue(gameAnswers.isEmpty());

        type(activity, "reg_pwd_edit", "secret31");
        view(activity, "cb_register").performClick();
        click(activity, "reg_compete_btn");
        awaitGameAnswer();

        assertTrue(activity.isFinishing());
        assertTrue(gameAnswers.get(0).startsWith("1:"));
        // The phone number becomes the saved account name.
        assertEquals("13800000031", UserSessionManager.getInstance().getLocalLastSession().uname);
    }

    @Test
    public void knownNumberLogsInAndTellsTheGame() throws Exception {
        // Written by the setPassword callback; non-null means the answer arrived.
        final String[] created = new String[1];
        // Creates the account for this number beforehand: a register code first, then setPassword
        // with that code.
        XinRuiSdk.loginViewModel.getPhoneCaptcha(game, "13800000032", "register", (code, data) -> { });
        await(() -> server.smsCode("13800000032", "register") != null);
        XinRuiSdk.loginViewModel.setPassword(game, "13800000032", "secret32", server.smsCode("13800000032", "register"),
                (ICallback) (code, data) -> created[0] = code + data);
        await(() -> created[0] != null);

        XinRuiLoginActivity activity = openLogin("UserPhoneLoginFragment");
        // Now that the number has an account, the same code flow logs in directly without the
        // set-password screen.
        getAndTypeCode(activity, "13800000032", "register");
        view(activity, "cb_register").performClick();
        click(activity, "btn_reg_compete");
        awaitGameAnswer();

        assertTrue(activity.isFinishing());
        assertTrue(gameAnswers.get(0).startsWith("1:"));
    }

    @Test
    public void setPasswordAnswerAfterLeavingTheScreenStillLogsIn() throws Exception {
        // Gets a register code up front so the set-password screen can be opened directly with the
        // account and code arguments.
        XinRuiSdk.loginViewModel.getPhoneCaptcha(game, "13800000034", "register", (code, data) -> { });
        await(() -> server.smsCode("13800000034", "register") != null);
        Bundle args = new Bundle();
        args.putString("account", "13800000034");
        args.putString("code", server.smsCode("13800000034", "register"));
        XinRuiLoginActivity activity = openLogin("UserPhoneLoginFragment");
        // Opens the set-password screen with the number and code it needs, skipping the code
        // screen.
        activity.switchFragment("UserPhoneLoginSetpwdFragment", args);
        idle();
        type(activity, "reg_pwd_edit", "secret34");
        view(activity, "cb_register").performClick();

        // Taps without idling and leaves the screen at once, so the server's answer reaches a
        // fragment that is no longer shown.
        view(activity, "reg_compete_btn").performClick();
        view(activity, "close_btn").performClick();
        // Commits the close now, so the fragment is really gone before the answer is awaited.
        activity.getSupportFragmentManager().executePendingTransactions();
        awaitGameAnswer();

        assertTrue(activity.isFinishing());
        assertTrue(gameAnswers.get(0).startsWith("1:"));
    }

    @Test
    public void wrongCodeAndInputChecks() throws Exception {
        XinRuiLoginActivity activity = openLogin("UserPhoneLoginFragment");
        // A number this short is refused locally, before any request.
        type(activity, "et_user_phone", "13800");
        click(activity, "btn_get_code");
        assertEquals(string(activity, "xinrui_pls_input_right_phone"), lastToast());

        type(activity, "et_user_phone", "13800000033");
        // A two-digit code is refused locally.
        type(activity, "et_user_code", "12");
        click(activity, "btn_reg_compete");
        assertEquals(string(activity, "xinrui_pls_input_right_code"), lastToast());

        // A well-formed code that the server never issued, so the refusal text comes from the
        // server.
        type(activity, "et_user_code", "123456");
        view(activity, "cb_register").performClick();
        // Resets lastClickTime so this tap is not dropped after the earlier tap on the same
        // button.
        setField(shown(activity), "lastClickTime", 0L);
        click(activity, "btn_reg_compete");
        assertEquals("Wrong verification code", awaitToast());
        assertFalse(activity.isFinishing());
    }
}
