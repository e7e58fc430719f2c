/*
 * Shows a non-cancelable spinner with the last locally saved account and, two seconds later, logs
 * that account in automatically unless the user taps cancel first. The builder creates the dialog
 * and keeps it, its timer and its text views in static fields, so only one such dialog is tracked
 * at a time. AutoLoginTask runs on the timer thread, dismisses the dialog through the builder and
 * calls the view model's accountLogin. AutoLoginResultCallback then reports the outcome to the
 * builder's LoginCallback.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.LoginViewModel;
import cn.evmevex.commsdk.impl.merge.user.UserSession;
import cn.evmevex.commsdk.impl.merge.user.UserSessionManager;

import java.util.Timer;
import java.util.TimerTask;

public class AutoLoginDialog extends Dialog {

    private ImageView loadingView;
    private static TextView cancelText;
    private static TextView accountText;
    private static AutoLoginDialog instance;
    private static Timer timer;

    public AutoLoginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Converts density-independent pixels to pixels and truncates the result: at density 1.5, 3
     * dps is 4.5 px and becomes 4.
     */
    public static int dpToPx(float dps, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, context.getResources().getDisplayMetrics());
    }

    public interface LoginCallback {
        void onSuccess();

        void onFailure();
    }

    public static class AutoLoginBuilder {
        Context context;
        private DialogInterface.OnClickListener confirmListener;
        private ImageView loadingView;
        UserSession session;

        LoginViewModel viewModel;
        LoginCallback callback;

        public AutoLoginBuilder(Context context, LoginViewModel viewModel) {
            this.context = context;
            this.viewModel = viewModel;
        }

        public AutoLoginBuilder setConfirmListener(DialogInterface.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public AutoLoginBuilder setCallback(LoginCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Stops the pending timer, if any, and dismisses the dialog stored by the last create.
         * create must have run first.
         */
        public void dismissDialog() {
            if (timer != null) {
                timer.cancel();
            }
            instance.dismiss();
        }

        /**
         * The builder gets one task, made when the builder is made. A TimerTask can be scheduled
         * only once, so create works for only one call per builder.
         */
        TimerTask timerTask = new AutoLoginTask(this);

        public AutoLoginDialog create() {
            LayoutInflater layoutInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            instance = new AutoLoginDialog(context, ResourceUtil.getStyleId(context, "xinrui_base_dialog"));
            View mlayout = layoutInflater.inflate(ResourceUtil.getLayoutId(context, "xinrui_auto_login_dialog"), null);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            instance.addContentView(mlayout, layoutParams);
            cancelText = instance.findViewById(ResourceUtil.getId(context, "auto_login_cancel_text"));
            accountText = instance.findViewById(ResourceUtil.getId(context, "auto_login_account_text"));
            loadingView = instance.findViewById(ResourceUtil.getId(context, "iv_loading"));

            Animation loadingAnimation = AnimationUtils.loadAnimation(context, ResourceUtil.getAnimId(context, "xinrui_rotate_anim"));
            loadingView.startAnimation(loadingAnimation);

            if (cancelText != null) {
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling the timer before the two seconds pass keeps AutoLoginTask
                        // from running. The choice is then reported to confirmListener with
                        // BUTTON_POSITIVE, so that listener must be set before the user taps.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = null;
                        confirmListener.onClick(instance, BUTTON_POSITIVE);
                    }
                });
            }
            String accountTips = context.getString(ResourceUtil
                    .getStringId(context, "xinrui_enter_game_tip"));
            // The session is kept on the builder because AutoLoginTask reads its uname, password
            // and login_token from here. The manager must have a last session, since its uname is
            // read right away.
            session = UserSessionManager.getInstance()
                    .getLocalLastSession();
            String accountMsg = session.uname + "\n\n" + accountTips;
            accountText.setText(accountMsg);
            instance.setCancelable(false);
            timer = new Timer();
            // Nothing else starts the login: after 2000 ms the task fires on the timer's own
            // thread.
            timer.schedule(timerTask, 2000);
            return instance;
        }
    }
}
