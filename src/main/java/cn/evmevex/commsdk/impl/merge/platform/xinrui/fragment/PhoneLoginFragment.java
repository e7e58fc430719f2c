/*
 * Handles phone-number login by SMS code, shown as a fragment inside the login activity. Tapping
 * the get-code button checks the number and asks the SDK's login view model for a code. A result
 * of 1 disables that button and starts a 60-second countdown, which a later request or the
 * fragment's destruction cancels. The submit button accepts at most one click per two seconds,
 * then validates number, code and agreement checkbox before the SMS login call. That call's
 * callback finishes the activity, shows the error, or switches to the password-setting fragment
 * with the number and code.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.internal.PhoneLoginCallBack;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.WebPageDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;

public class PhoneLoginFragment extends KefuFragment {

    private EditText phoneEdit;
    private EditText codeEdit;
    private CheckBox agreeCheckBox;
    private TextView agreementUserView;
    private TextView agreementPrivacyView;
    private Button getCodeButton; // 获取验证码按钮
    private Button registerButton; //注册按钮
    private CountDownTimer countDownTimer;
    private ImageView closeButton; //关闭按钮
    /**
     * Time in milliseconds of the last accepted submit click; starting at 0 lets the first click
     * through.
     */
    private long lastClickTime = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "xinrui_phone_login"), container, false);
        // A clickable root consumes touches, so taps on empty parts of this screen do not fall
        // through to views underneath.
        root.setClickable(true);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneEdit = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_phone"));
        codeEdit = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_code"));

        agreeCheckBox = view.findViewById(ResourceUtil.getId(getActivity(), "cb_register"));
        agreementUserView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip"));
        agreementUserView.setOnClickListener(this);
        agreementPrivacyView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_private_policy"));
        agreementPrivacyView.setOnClickListener(this);
        getCodeButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_get_code"));
        getCodeButton.setOnClickListener(this);
        closeButton = view.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        closeButton.setOnClickListener(this);

        registerButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_reg_compete"));
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();

        // Each branch re-resolves its id by name; the two agreement links open a WebPageDialog on
        // the matching XinRuiSdk.config value and return early.
        if (id == ResourceUtil.getId(getActivity(), "tv_tip")) {
            WebPageDialog dialog = new WebPageDialog(getActivity()
                    , ResourceUtil.getStyleId(getActivity(), "xinrui_base_dialog")
                    , XinRuiSdk.config.agreement_user);
            dialog.show();
            return;
        }

        if (id == ResourceUtil.getId(getActivity(), "tv_private_policy")) {
            WebPageDialog dialog = new WebPageDialog(getActivity()
                    , ResourceUtil.getStyleId(getActivity(), "xinrui_base_dialog")
                    , XinRuiSdk.config.agreement_privacy);
            dialog.show();
            return;
        }

        if (id == ResourceUtil.getId(getActivity(), "btn_reg_compete")) {
            // A click within 2000 ms of the last accepted one is dropped without updating
            // lastClickTime. For example, a click accepted at 10 000 ms means one at 11 500 is
            // dropped and one at 12 100 is accepted. The time is recorded before validation, so a
            // click that fails validation still starts the window.
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                return;
            }

            lastClickTime = System.currentTimeMillis();

            loginWithSms(getActivity());
            return;
        }

        if (id == ResourceUtil.getId(getActivity(), "btn_get_code")) {
            String account = phoneEdit.getText().toString();
            // Only length is checked: 9 characters are rejected, while any 10 or more go on to the
            // request with type "register".
            if (account.length() < 10) {
                new StatusToast(getActivity(), StatusToast.errorStyle, getString(ResourceUtil.getStringId(getActivity(), "xinrui_pls_input_right_phone"))).show();
                return;
            }
            requestCaptcha(getActivity(), account, "register");
        } else if (id == ResourceUtil.getId(getActivity(), "close_btn")) {
            //关闭按钮
            loginActivity.switchFragment("UserAccountLoginFragment", null);
        }
    }

    /**
     * Inner rather than static, so its callbacks write straight to the enclosing fragment's
     * getCodeButton.
     */
    class CodeCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    总计时时长
         * @param countDownInterval 时间间隔(一般为1000ms)
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {//l是剩余时间
            // Integer division drops the fraction, so 59 800 ms left shows as "59s".
            getCodeButton.setText(l / 1000 + "s");
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Re-enabling here is what brings the button back after startCountDown disabled it.
            getCodeButton.setEnabled(true);
            getCodeButton.setText(ResourceUtil.getStringId(getCodeButton.getContext(), "xinrui_get_phone_code"));
        }


    }

    /**
     * Checks run in the order phone, code, agreement, and the first failure shows its toast and
     * stops. The view model is therefore called only with a number of at least 10 characters, a
     * code of at least 4 and the box ticked.
     */
    private void loginWithSms(final Activity activity) {
        final String smsCode = codeEdit.getText().toString();
        final String account = phoneEdit.getText().toString();

        if (account.length() < 10 || TextUtils.isEmpty(account)) {
            new StatusToast(getActivity(), StatusToast.errorStyle, getString(ResourceUtil.getStringId(getActivity(), "xinrui_pls_input_right_phone"))).show();
            return;
        }

        if (smsCode.length() < 4 || TextUtils.isEmpty(smsCode)) {
            new StatusToast(getActivity(), StatusToast.errorStyle, getString(ResourceUtil.getStringId(getActivity(), "xinrui_pls_input_right_code"))).show();
            return;
        }

        if (!agreeCheckBox.isChecked()) {
            new StatusToast(getActivity(), StatusToast.errorStyle, getString(ResourceUtil.getStringId(getActivity(), "xinrui_pls_checked_reg_tip"))).show();
            return;
        }

        XinRuiSdk.loginViewModel.phoneLoginWithSms(activity, account, smsCode, new PhoneLoginCallBack() {
            @Override
            public void onPhoneLoginSuccess(String userId) {
                // Finishing and login completion are skipped when the activity is already
                // finishing.
                if (!activity.isFinishing()) {
                    activity.finish();
                    XinRuiSdk.getInstance(activity).onLoginComplete();
                }
            }

            @Override
            public void onPhoneLoginFailed(String error) {
                new StatusToast(activity, StatusToast.errorStyle, error).show();
            }

            @Override
            public void onPhoneNewLogin() {
                // A new number goes on to the password step, carrying the number and code under
                // the keys "account" and "code".
                Bundle bundle = new Bundle();
                bundle.putString("account", account);
                bundle.putString("code", smsCode);
                loginActivity.switchFragment("UserPhoneLoginSetpwdFragment", bundle);
            }
        });
    }

    private void requestCaptcha(final Activity activity, String phone, String type) {
        XinRuiSdk.loginViewModel.getPhoneCaptcha(activity, phone, type, new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                // Only 1 counts as sent; any other code shows msg and leaves the button enabled
                // for another try.
                if (code == 1) {
                    startCountDown();
                } else {
                    new StatusToast(activity, StatusToast.errorStyle, msg).show();
                }
            }
        });
    }

    private void startCountDown() {
        // Stays disabled until onFinish, blocking repeat requests; the "60s" text covers the
        // moment before the first tick.
        getCodeButton.setEnabled(false);
        getCodeButton.setText("60s");
        // 60 s in total, ticking once per second. A timer from an earlier request is cancelled
        // first, so only the newest one drives the button.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1 * 1000);
        countDownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from writing to the button after the fragment is gone; the field
        // is null if no code was ever sent.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }


}
