/*
 * Tests password reset by phone. The screen requests a modify_pwd code from the local server,
 * types that code and a new password, and submits. Success shows a toast with the success icon and
 * returns to account login, after which the new password logs in through the view model. An
 * unknown number and a short password are both refused, the short password locally.
 */
package cn.evmevex.commsdk;

import android.widget.ImageView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.XinRuiLoginActivity;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.AccountLoginFragment;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RetrievePwdTest extends StandInTestBase {

    /**
     * Waits for the server to record a modify_pwd code and then types it; unlike the phone-login
     * helper, it does not watch the button.
     */
    private void requestCode(XinRuiLoginActivity activity, String phone) throws Exception {
        type(activity, "et_user_phone", phone);
        click(activity, "btn_get_code");
        await(() -> server.smsCode(phone, "modify_pwd") != null);
        type(activity, "et_user_code", server.smsCode(phone, "modify_pwd"));
    }

    @Test
    public void resetWithTheCodeLetsTheNewPasswordLogIn() throws Exception {
        // The account name is a phone number, so it can be reset by phone.
        registerAccount("13800000041", "secret41");
        XinRuiLoginActivity activity = openLogin("UserRetrievePwdFragment");
        requestCode(activity, "13800000041");
        type(activity, "et_user_pwd", "newsecret41");

        click(activity, "reg_compete_btn");

        assertEquals("Password reset", awaitToast());
        // The toast's icon tells success from error: its drawable must come from the
        // xinrui_tips_success mipmap.
        ImageView icon = ShadowToast.getLatestToast().getView().findViewById(ResourceUtil.getId(activity, "toast_iv"));
        assertEquals(ResourceUtil.getMipmapId(activity, "xinrui_tips_success"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(shown(activity) instanceof AccountLoginFragment);
        String[] login = new String[1];
        // Code 1 from a direct accountLogin confirms that the new password was stored.
        XinRuiSdk.loginViewModel.accountLogin(game, "13800000041", "newsecret41", null, (code, data) -> login[0] = code + "");
        await(() -> login[0] != null);
        assertEquals("1", login[0]);
    }

    @Test
    public void unknownNumberAndShortPasswordAreRefused() throws Exception {
        XinRuiLoginActivity activity = openLogin("UserRetrievePwdFragment");
        requestCode(activity, "13800000042");
        // Five characters fail the local length check before any request.
        type(activity, "et_user_pwd", "short");
        click(activity, "reg_compete_btn");
        assertEquals(string(activity, "xinrui_pwd_limit_6"), lastToast());

        type(activity, "et_user_pwd", "newsecret42");
        click(activity, "reg_compete_btn");
        // The server refuses a number with no account, and the toast then uses the error icon.
        assertEquals("No account for 13800000042", awaitToast());
        ImageView icon = ShadowToast.getLatestToast().getView().findViewById(ResourceUtil.getId(activity, "toast_iv"));
        assertEquals(ResourceUtil.getMipmapId(activity, "xinrui_tips_error"), shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
