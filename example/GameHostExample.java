/*
 * Drives the SDK the way a game would, inside a Robolectric activity: init, then login through the
 * register screen, then a pay page, then the exit dialog. Server answers come back on other
 * threads and are posted to the main looper, so the test sleeps and drains that looper before it
 * reads any result. Robolectric only records a started activity, so the test builds the login
 * activity itself from the recorded Intent. Every result the SDK reports lands in one printing
 * callback.
 */
package example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.XinRuiLoginActivity;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.action.PageJsInteraction;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example host: a game activity under Robolectric that calls the SDK as a game does, against the
 * stand-in server at the address in the SDK's settings. Start the stand-in first:
 *   java stubs/PlatformStubServer.java &
 *   mvn -B test -Dtest=GameHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
    /**
     * Serves as init's login listener and as the pay and exit callback, so every result is printed
     * the same way.
     */
    private final ICallback print = new ICallback() {
        @Override
        public void onResult(int code, String data) {
            System.out.println("game got: code " + code + ", " + data);
        }
    };

    /** Lets server answers, which come from other threads, reach the main thread. */
    private static void wait(int millis) throws InterruptedException {
        // Runs millis / 50 rounds, each a 50 ms sleep followed by a drain of the main looper: 1000
        // gives 20 rounds, and anything under 50 gives none and returns at once.
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void play() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        XinRuiSdk sdk = XinRuiSdk.getInstance(game);
        // init must come before login, since it loads the settings that hold the server address
        // and opens the session store.
        sdk.init(game, print);

        sdk.login(game);
        Intent shown = shadowOf(game).getNextStartedActivity();
        System.out.println("SDK shows " + shown.getComponent().getShortClassName() + " on " + shown.getStringExtra(XinRuiLoginActivity.EXTRA_FRAGMENT));
        // The player registers the account the register screen suggests.
        XinRuiLoginActivity login = Robolectric.buildActivity(XinRuiLoginActivity.class, shown).setup().get();
        login.findViewById(ResourceUtil.getId(login, "btn_register")).performClick();
        // Runs the work that the click queued on the main thread before the account field is read.
        ShadowLooper.idleMainLooper();
        TextView account = login.findViewById(ResourceUtil.getId(login, "reg_account_edit"));
        System.out.println("player registers " + account.getText());
        login.findViewById(ResourceUtil.getId(login, "cb_register")).performClick();
        login.findViewById(ResourceUtil.getId(login, "reg_compete_btn")).performClick();
        wait(1000);

        sdk.pay(game, new SdkOrderInfo(XinRuiSdk.config.server_url + "/pay?order=demo-1", "game_id=1"), print);
        Dialog payment = ShadowDialog.getLatestDialog();
        WebView page = payment.findViewById(ResourceUtil.getId(game, "wb_with_xd"));
        System.out.println("SDK shows " + payment.getClass().getSimpleName() + " loading " + shadowOf(page).getLastLoadedUrl());
        // The pay page reports its order, then the player closes it; the SDK queries the order 5 s later.
        ((PageJsInteraction) shadowOf(page).getJavascriptInterface("yyrhsdk")).zfOrder("demo-1");
        payment.dismiss();
        // idleFor moves the main looper's clock forward and runs the tasks posted with a delay up
        // to that point; the wait after it lets any request they start answer.
        shadowOf(game.getMainLooper()).idleFor(Duration.ofSeconds(5));
        wait(1000);

        sdk.exit(game, print);
        Dialog exit = ShadowDialog.getLatestDialog();
        System.out.println("SDK shows " + exit.getClass().getSimpleName() + ": "
                + ((TextView) exit.findViewById(ResourceUtil.getId(game, "tv_tip"))).getText());
        exit.findViewById(ResourceUtil.getId(game, "find_pwd_confirm_btn")).performClick();
    }
}
