/*
 * The one object a game talks to. init stores the game activity and the login listener in the
 * singleton, opens the session store and loads the settings into the static config, which
 * SdkRequest reads for every request; login, pay and exit all depend on init having run. login
 * either opens the login activity or, when a session is saved, shows the auto-login dialog built
 * on the shared loginViewModel. Success ends in onLoginComplete, which reports to the listener and
 * shows the floating menu. pay and exit only show dialogs and hand them the game's callback.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.entity.SdkLoginInfo;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.LoginViewModel;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.XinRuiLoginActivity;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.AutoLoginDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.ExitGameDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.PaymentDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.floating.FloatingMenu;
import cn.evmevex.commsdk.impl.merge.user.UserSessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The SDK's start: the game calls init once, then login, pay and exit.
 */
public class XinRuiSdk {
    /**
     * Settings file in the assets.
     */
    public static final String CONFIG_FILE = "xinrui_config.json";

    public static LoginViewModel loginViewModel = new LoginViewModel();
    /**
     * Filled by init. It is static, so SdkRequest reads the server address without a reference to
     * the SDK object.
     */
    public static Config config = new Config();

    private static XinRuiSdk instance;
    private Activity gameActivity;
    private ICallback loginListener;

    public static class Config {
        public String server_url;
        public boolean isShowKf;
        public String service_center;
        public String agreement_user;
        public String agreement_privacy;
    }

    /**
     * The context is not kept: the first call creates the instance and every later call returns
     * the same one.
     */
    public static synchronized XinRuiSdk getInstance(Context context) {
        if (instance == null) {
            instance = new XinRuiSdk();
        }
        return instance;
    }

    /**
     * Reads the settings and keeps the game's activity and its login listener, which
     * onLoginComplete tells the user id and token.
     */
    public void init(Activity activity, ICallback loginListener) {
        // Stored before the settings are read, so they stay set even if reading then throws.
        this.gameActivity = activity;
        this.loginListener = loginListener;
        UserSessionManager.getInstance().init(activity);
        try {
            InputStream in = activity.getAssets().open(CONFIG_FILE);
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            in.close();
            // server_url is required and throws if absent; the other keys fall back to false or an
            // empty string.
            config.server_url = json.getString("server_url");
            config.isShowKf = json.optBoolean("isShowKf");
            config.service_center = json.optString("service_center");
            config.agreement_user = json.optString("agreement_user");
            config.agreement_privacy = json.optString("agreement_privacy");
        } catch (Exception e) {
            // Any failure, from a missing asset to bad JSON, surfaces as an IllegalStateException,
            // so a broken settings file stops the game at init.
            throw new IllegalStateException("cannot read " + CONFIG_FILE, e);
        }
    }

    /**
     * With a saved session, logs it in after a short wait unless the player switches account;
     * without one, opens account login.
     */
    public void login(final Activity activity) {
        // Checks only the most recent saved session; an empty store sends the player straight to
        // account login.
        if (UserSessionManager.getInstance().getLocalLastSession() == null) {
            openLoginActivity(activity, "UserAccountLoginFragment");
            return;
        }
        new AutoLoginDialog.AutoLoginBuilder(activity, loginViewModel)
                .setCallback(new AutoLoginDialog.LoginCallback() {
                    @Override
                    public void onSuccess() {
                        // Goes through onLoginComplete, so the game hears of an auto-login exactly
                        // as of any other login.
                        onLoginComplete();
                    }

                    @Override
                    public void onFailure() {
                        openLoginActivity(activity, "UserAccountLoginFragment");
                    }
                })
                .setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The confirm button of the auto-login dialog leads to the switch-account
                        // screen instead of finishing the login.
                        openLoginActivity(activity, "UserSwitchAccountFragment");
                    }
                })
                .create().show();
    }

    private void openLoginActivity(Activity activity, String fragmentName) {
        // The screen name travels as the EXTRA_FRAGMENT extra, which XinRuiLoginActivity reads in
        // onCreate.
        Intent intent = new Intent(activity, XinRuiLoginActivity.class);
        intent.putExtra(XinRuiLoginActivity.EXTRA_FRAGMENT, fragmentName);
        activity.startActivity(intent);
    }

    /**
     * Tells the game who logged in and shows the floating menu on its activity.
     */
    public void onLoginComplete() {
        SdkLoginInfo info = SdkLoginInfo.getInstance();
        JSONObject data = new JSONObject();
        try {
            // Reads whatever the last successful login stored in SdkLoginInfo; the game gets code
            // 1 with a JSON object holding user_id and token.
            data.put("user_id", info.user_id).put("token", info.token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        loginListener.onResult(1, data.toString());
        // Uses the activity given to init, not the one passed to login.
        FloatingMenu.getInstance(gameActivity).show();
    }

    public void pay(Activity activity, SdkOrderInfo orderInfo, ICallback callback) {
        // If the xinrui_base_dialog style is missing, getStyleId returns 0, which Dialog takes as
        // its default theme.
        new PaymentDialog(activity, ResourceUtil.getStyleId(activity, "xinrui_base_dialog"), orderInfo, callback).show();
    }

    /**
     * Asks the player; a confirm releases the floating menu and tells the game with code 1.
     */
    public void exit(final Activity activity, final ICallback callback) {
        new ExitGameDialog.ExitGameBuilder(activity)
                .setConfirmListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The menu is released before the game is told, so it is already gone when
                        // the game handles code 1.
                        FloatingMenu.getInstance(activity).release();
                        callback.onResult(1, "exit");
                    }
                })
                .setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; the game's callback is not called.
                        dialog.dismiss();
                    }
                })
                .create().show();
    }
}
