/*
 * Shared Robolectric setup for the SDK tests. One local server runs for each test class on a free
 * port. Before each test, the SDK is initialised on a fresh game activity and pointed at that
 * server. Helpers open the login activity on a named fragment, find views by resource name, click
 * and type, read toasts and the floating icon, and register accounts. Server answers arrive on
 * other threads and are posted to the main looper, so tests use await, which polls and drains the
 * looper, rather than a single idle.
 */
package cn.evmevex.commsdk;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.XinRuiLoginActivity;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.floating.FloatingMenu;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.PlatformStubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A game activity that has called the SDK's init, against the stand-in server on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {
    /**
     * Lives for the whole class, so accounts and codes from one test are still there in the next;
     * the tests use distinct names, numbers and order ids.
     */
    protected static PlatformStubServer server;
    /**
     * A plain activity created fresh for each test; the SDK starts the login activity from it and
     * adds the floating icon to it.
     */
    protected Activity game;
    /** What the SDK told the game's login listener, as "code:data". */
    protected final List<String> gameAnswers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take a free port, read back through port().
        server = new PlatformStubServer(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void initSdk() throws Exception {
        // The floating menu is a process-wide singleton; each test starts with a new game activity.
        setField(FloatingMenu.class, "instance", null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener given to init fills gameAnswers with every answer the SDK sends the game.
        XinRuiSdk.getInstance(game).init(game, new ICallback() {
            @Override
            public void onResult(int code, String data) {
                gameAnswers.add(code + ":" + data);
            }
        });
        // Points the SDK's configured server URL at the local server's port.
        XinRuiSdk.config.server_url = "http://127.0.0.1:" + server.port();
    }

    /** Sets a private field of an object, or a static one of a class. */
    protected static void setField(Object target, String name, Object value) throws Exception {
        // A Class target means a static field, set with a null receiver. Otherwise the field is
        // looked up only on the object's own class, since getDeclaredField does not search
        // superclasses.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }

    /** Runs the main looper until the condition holds: server answers arrive from other threads. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Ten-second limit. Each round sleeps 10 ms so other threads can deliver, then runs what
        // they posted to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock; delayed tasks need
     * idleFor, as the pay test shows.
     */
    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected XinRuiLoginActivity openLogin(String fragmentName) {
        Intent intent = new Intent(game, XinRuiLoginActivity.class).putExtra(XinRuiLoginActivity.EXTRA_FRAGMENT, fragmentName);
        // setup drives the activity to resumed, so the fragment named by EXTRA_FRAGMENT is already
        // added.
        return Robolectric.buildActivity(XinRuiLoginActivity.class, intent).setup().get();
    }

    /** The login activity the SDK asked the game's activity to start, started. */
    protected XinRuiLoginActivity startedLoginActivity() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next one.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(XinRuiLoginActivity.class, intent).setup().get();
    }

    protected static Fragment shown(XinRuiLoginActivity activity) {
        // Idles first so pending fragment transactions commit before fl_login_container is looked
        // up.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(ResourceUtil.getId(activity, "fl_login_container"));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T view(Activity activity, String name) {
        // The cast goes unchecked to whatever type the caller assigns, so a wrong type fails at
        // the caller.
        return (T) activity.findViewById(ResourceUtil.getId(activity, name));
    }

    protected static void click(Activity activity, String name) {
        view(activity, name).performClick();
        // Idles so work the click posted on the main looper is done on return; server answers
        // still need await.
        idle();
    }

    protected static void type(Activity activity, String name, String text) {
        TextView field = view(activity, name);
        field.setText(text);
    }

    /** The floating menu's icon on the game's activity, or null. */
    protected View floatingIcon() {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The game activity sets no content of its own, so any first child of its content frame is
        // taken as the icon.
        return content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    protected static String lastToast() {
        // getLatestToast returns null when no toast has been shown, so this fails if none was.
        View toast = ShadowToast.getLatestToast().getView();
        // The SDK's toasts use their own layout, so the text is read from its toast_text view.
        return ((TextView) toast.findViewById(ResourceUtil.getId(toast.getContext(), "toast_text"))).getText().toString();
    }

    protected static String string(Activity activity, String name) {
        return activity.getString(ResourceUtil.getStringId(activity, name));
    }

    /** Waits until a new toast shows and returns its text. */
    protected static String awaitToast() throws Exception {
        // Counts the toasts before waiting, so a toast shown earlier cannot satisfy the wait.
        final int before = ShadowToast.shownToastCount();
        await(() -> ShadowToast.shownToastCount() > before);
        return lastToast();
    }

    protected void awaitGameAnswer() throws Exception {
        await(() -> !gameAnswers.isEmpty());
    }

    /** Registers an account on the stand-in through the SDK, which saves it as the last session. */
    protected void registerAccount(String uname, String password) throws Exception {
        final List<String> answer = new ArrayList<>();
        // Uses the SDK's own register call, so the session is stored locally the way the SDK
        // stores it.
        XinRuiSdk.loginViewModel.accountRegister(game, uname, password, new ICallback() {
            @Override
            public void onResult(int code, String data) {
                answer.add(code + ":" + data);
            }
        });
        await(() -> !answer.isEmpty());
        // Any code other than 1 fails the test, with the answer as the message.
        if (!answer.get(0).startsWith("1:")) {
            fail(answer.get(0));
        }
    }
}
