/*
 * Opens the login screens through StandInTestBase helpers, clicks each link and inspects the
 * WebPageDialog it shows through Robolectric shadows. The URL the dialog's WebView loaded is
 * compared with the static XinRuiSdk.config values, and the page's bridge object is fetched under
 * the name "yyrhsdk" and called directly, as the page's script would. Because that config is
 * static and shared, any test that changes it restores it.
 */
package cn.evmevex.commsdk;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.XinRuiLoginActivity;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.action.PageJsInteraction;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.WebPageDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Agreement, privacy and customer service pages from the login screens, and their JS bridge.
 */
public class WebPagesTest extends StandInTestBase {

    /**
     * Fails the test if the latest dialog is not a WebPageDialog. The WebView is found by the
     * resource name "wb_user_info", resolved at run time through ResourceUtil.
     */
    private static WebView pageOf(Dialog dialog) {
        assertTrue(dialog instanceof WebPageDialog);
        return dialog.findViewById(ResourceUtil.getId(dialog.getContext(), "wb_user_info"));
    }

    /**
     * Dismisses each page after reading its URL, so dialogs do not stack up between the clicks of
     * one test.
     */
    private static String openedUrl(XinRuiLoginActivity activity, String link) {
        click(activity, link);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String url = shadowOf(pageOf(dialog)).getLastLoadedUrl();
        dialog.dismiss();
        return url;
    }

    @Test
    public void loginScreenLinksOpenTheirPages() {
        XinRuiLoginActivity activity = openLogin("UserAccountLoginFragment");
        assertEquals(XinRuiSdk.config.agreement_user, openedUrl(activity, "tv_tip"));
        assertEquals(XinRuiSdk.config.agreement_privacy, openedUrl(activity, "tv_private_policy"));
        assertEquals(XinRuiSdk.config.service_center, openedUrl(activity, "btn_kefu"));
        assertTrue(XinRuiSdk.config.service_center.startsWith("http://127.0.0.1:8765/"));

        // idle() runs the pending work of the fragment switch, so the retrieve-password fragment's
        // views exist before "tv_tip_2" is clicked.
        activity.switchFragment("UserRetrievePwdFragment", null);
        idle();
        assertEquals(XinRuiSdk.config.service_center, openedUrl(activity, "tv_tip_2"));
    }

    @Test
    public void supportButtonHiddenWhenTheConfigSaysSo() {
        // This is the shared static config. The finally block sets it back to true, or later tests
        // that click "btn_kefu" would find the button hidden.
        XinRuiSdk.config.isShowKf = false;
        try {
            XinRuiLoginActivity activity = openLogin("UserAccountLoginFragment");
            assertEquals(View.GONE, ((View) view(activity, "btn_kefu")).getVisibility());
        } finally {
            XinRuiSdk.config.isShowKf = true;
        }
    }

    @Test
    public void jsBridgeShowsMessagesTellsThePageAndCloses() throws Exception {
        XinRuiLoginActivity activity = openLogin("UserAccountLoginFragment");
        click(activity, "tv_tip");
        Dialog dialog = ShadowDialog.getLatestDialog();
        PageJsInteraction bridge = (PageJsInteraction) shadowOf(pageOf(dialog)).getJavascriptInterface("yyrhsdk");

        bridge.showJsMsg("hello from the page");
        assertEquals("hello from the page", lastToast());
        // With the default portrait configuration, the JSON the bridge hands the page must report
        // portrait. The landscape test below checks the other case.
        assertTrue(bridge.webExt().contains("\"orientation\":\"portrait\""));
        bridge.modifyPwd("newSecret77");
        // Every captured log message is scanned, so the new password must not be written to the
        // log anywhere during modifyPwd.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("newSecret77"));
        }
        bridge.zfColse();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void chatLinksWithNoAppToOpenThemLeaveThePageOpen() {
        // With activity checking on, starting an intent that nothing resolves throws, as on a
        // device with no app for these chat schemes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        XinRuiLoginActivity activity = openLogin("UserAccountLoginFragment");
        click(activity, "btn_kefu");
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = pageOf(dialog);

        // One chat link goes through the WebViewClient's URL override and the other through the
        // bridge's openq0q0. Both must fail quietly, leaving the page open and starting no
        // activity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mqqwpa://im/chat?chat_type=wpa&uin=1");
        ((PageJsInteraction) shadowOf(page).getJavascriptInterface("yyrhsdk")).openq0q0("weixin://dl/chat");
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapePageUsesItsOwnLayout() {
        XinRuiLoginActivity activity = openLogin("UserAccountLoginFragment");
        click(activity, "tv_tip");
        PageJsInteraction bridge = (PageJsInteraction) shadowOf(pageOf(ShadowDialog.getLatestDialog())).getJavascriptInterface("yyrhsdk");
        assertTrue(bridge.webExt().contains("\"orientation\":\"landscape\""));
    }
}
