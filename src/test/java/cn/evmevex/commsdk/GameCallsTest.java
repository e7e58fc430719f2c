/*
 * Covers the calls a game makes once it is logged in. Paying opens a web page dialog, and the
 * order is queried from the local server five seconds after that dialog closes. The floating icon
 * opens the user center, and a repeated tap is ignored. Exit asks for confirmation first. Pay and
 * exit results go to a per-call callback, not to the game's login listener, and are gathered as
 * code:data strings.
 */
package cn.evmevex.commsdk;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.action.PageJsInteraction;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.ExitGameDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.PaymentDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.WebPageDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay, floating menu and exit calls a game makes after init.
 */
public class GameCallsTest extends StandInTestBase {

    /** Pays, lets the page report the order, closes the page and returns the game's answer. */
    private String payAndClose(String orderId) throws Exception {
        // Collects this pay call's answers apart from gameAnswers.
        List<String> answers = new ArrayList<>();
        // The order id travels in the query string; the test checks that exactly this URL is
        // handed to the WebView.
        String payUrl = "http://127.0.0.1:" + server.port() + "/pay?order=" + orderId;
        XinRuiSdk.getInstance(game).pay(game, new SdkOrderInfo(payUrl, "game_id=7"), (code, data) -> answers.add(code + ":" + data));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PaymentDialog);
        WebView page = dialog.findViewById(ResourceUtil.getId(game, "wb_with_xd"));
        assertEquals(payUrl, shadowOf(page).getLastLoadedUrl());

        ((PageJsInteraction) shadowOf(page).getJavascriptInterface("yyrhsdk")).zfOrder(orderId);
        dialog.findViewById(ResourceUtil.getId(game, "iv_reback_close")).performClick();
        assertFalse(dialog.isShowing());
        // Advances the main looper clock to just short of five seconds after the close; any query
        // already due would run now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        // Gives an early query, had one been sent, time to come back from the server thread before
        // the emptiness check.
        Thread.sleep(200);
        idle();
        assertTrue("no query before 5 s", answers.isEmpty());
        // The last 100 ms reach the five-second mark, so the delayed query runs and its answer is
        // awaited.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        await(() -> !answers.isEmpty());
        return answers.get(0);
    }

    @Test
    public void paymentQueriesTheOrderFiveSecondsAfterThePageCloses() throws Exception {
        // order61 was never marked paid, so the answer is code 0 with the server's unpaid text.
        // Marking order62 paid first turns its answer to code 1.
        assertEquals("0:Order order61 is unpaid", payAndClose("order61"));
        server.markPaid("order62");
        assertEquals("1:Order order62 is paid", payAndClose("order62"));
    }

    @Test
    public void floatingMenuOpensTheUserCenterOncePerTwoSeconds() throws Exception {
        registerAccount("player63", "secret63");
        // Completing login shows the floating icon on the game's activity.
        XinRuiSdk.getInstance(game).onLoginComplete();
        View icon = floatingIcon();
        assertNotNull(icon);

        icon.performClick();
        Dialog userCenter = ShadowDialog.getLatestDialog();
        assertTrue(userCenter instanceof WebPageDialog);
        WebView page = userCenter.findViewById(ResourceUtil.getId(game, "wb_user_info"));
        // The user center loads the URL held in the login info, which ends with the user's id.
        assertEquals(SdkLoginInfo.getInstance().user_center, shadowOf(page).getLastLoadedUrl());
        assertTrue(SdkLoginInfo.getInstance().user_center.endsWith("/page/user_center?user_id=" + SdkLoginInfo.getInstance().user_id));

        // A second tap straight after the first opens no new dialog, so the latest dialog is still
        // the first one.
        icon.performClick();
        assertSame(userCenter, ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitConfirmTellsTheGameAndCancelDoesNot() throws Exception {
        registerAccount("player64", "secret64");
        XinRuiSdk.getInstance(game).onLoginComplete();
        List<String> answers = new ArrayList<>();

        XinRuiSdk.getInstance(game).exit(game, (code, data) -> answers.add(code + ":" + data));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitGameDialog);
        // Cancel closes the dialog without calling back and leaves the floating icon in place.
        dialog.findViewById(ResourceUtil.getId(game, "find_pwd_cancel_btn")).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(answers.isEmpty());
        assertNotNull(floatingIcon());

        XinRuiSdk.getInstance(game).exit(game, (code, data) -> answers.add(code + ":" + data));
        // Confirm answers 1:exit and removes the floating icon from the game's content view.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(game, "find_pwd_confirm_btn")).performClick();
        assertEquals("1:exit", answers.get(0));
        assertNull(floatingIcon());
    }
}
