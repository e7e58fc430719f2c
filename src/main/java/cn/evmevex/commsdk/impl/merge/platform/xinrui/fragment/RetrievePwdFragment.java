/*
 * Builds the password-reset screen, where a phone number, a verification code and a new password
 * are entered. The get-code button sends a "modify_pwd" captcha request through
 * XinRuiSdk.loginViewModel; on result code 1 the button is disabled and a 60-second
 * CodeCountDownTimer, created in onViewCreated, rewrites its label every second and re-enables it
 * at the end. The confirm button checks phone, code and password lengths before calling
 * resetPassword. On success the screen switches to the account-login fragment. The timer must
 * exist before startCountdown runs, and onDestroy cancels it.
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
import android.widget.EditText;
import android.widget.ImageView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.WebPageDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;

public class RetrievePwdFragment extends KefuFragment{
    public interface RetrieveCallback {
        void onSuccess(String message);
        void onFailure(String error);
    }

    private EditText phoneEdit;             // ÊâãÊú∫Âè∑ËæìÂÖ•Ê°Ü
    private EditText codeEdit;              // È™åËØÅÁ†ÅËæìÂÖ•Ê°Ü
    private EditText newPwdEdit;            // Êñ∞ÂØÜÁ†ÅËæìÂÖ•Ê°Ü
    private Button getCodeButton;           // Ëé∑ÂèñÈ™åËØÅÁ†ÅÊåâÈíÆ
    private Button confirmButton;           // Á°ÆËÆ§ÊåâÈíÆ
    private ImageView closeIcon;            // ÂÖ≥Èó≠ÊåâÈíÆÂõæÊ†á

    /**
     * Assigned in onViewCreated with a 60000 ms total and a 1000 ms tick, so it is null before the
     * view is created.
     */
    private CodeCountDownTimer countDownTimer;  // È™åËØÅÁ†ÅÂÄíËÆ°Êó∂ÂØπË±°

    /**
     * Ëé∑ÂèñÊâãÊú∫È™åËØÅÁ†Å
     * @param activity Activity ‰∏ä‰∏ãÊñá
     * @param phone ÊâãÊú∫Âè∑Á†Å
     * @param type purpose of the captcha request, e.g. "modify_pwd"
     */
    private void requestPhoneCode(final Activity activity, String phone, String type) {
        // Ë∞ÉÁî® ViewModel ÊñπÊ≥ïËé∑ÂèñÊâãÊú∫È™åËØÅÁ†Å
        XinRuiSdk.loginViewModel.getPhoneCaptcha(activity, phone, type, new ICallback() {
            @Override
            public void onResult(int resultCode, String message) {
                // Only code 1 starts the countdown; any other code shows the returned message and
                // leaves the button enabled, so the user can request again at once.
                if (resultCode == 1) {
                    startCountdown();  // ÂêØÂä®ÂÄíËÆ°Êó∂
                } else {
                    new StatusToast(activity, StatusToast.errorStyle, message).show();
                }
            }
        });
    }

    /**
     * ÂêØÂä®È™åËØÅÁ†ÅÂÄíËÆ°Êó∂
     */
    private void startCountdown() {
        // Disabling the button first stops new captcha requests while the timer runs; onFinish
        // re-enables it.
        getCodeButton.setEnabled(false);
        getCodeButton.setText("60s");
        countDownTimer.start();
    }

    /**
     * Êèê‰∫§ÂØÜÁ†ÅÈáçÁΩÆËØ∑Ê±Ç
     * @param activity Activity ‰∏ä‰∏ãÊñá
     * @param phone ÊâãÊú∫Âè∑Á†Å
     * @param code È™åËØÅÁ†Å
     * @param newPwd Êñ∞ÂØÜÁ†Å
     */
    private void requestPasswordReset(final Activity activity, String phone, String code, String newPwd) {
        // Ë∞ÉÁî® ViewModel ÊñπÊ≥ïÈáçÁΩÆÂØÜÁ†Å
        XinRuiSdk.loginViewModel.resetPassword(activity, phone, newPwd, code, new ICallback() {
            @Override
            public void onResult(int resultCode, String message) {
                // Success shows the returned message in the success style and then leaves this
                // screen for account login.
                if (resultCode == 1) {
                    new StatusToast(activity, StatusToast.successStyle, message).show();
                    loginActivity.switchFragment("UserAccountLoginFragment", null);
                } else {
                    // On failure the screen stays open and all three fields keep their contents,
                    // so the user can correct and resubmit.
                    new StatusToast(activity, StatusToast.errorStyle, message).show();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "xinrui_retrieve_pwd"), container, false);
        // A clickable root consumes touches on empty areas so they do not reach views underneath.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ÂàùÂßãÂåñUIÁªÑ‰ª∂
        phoneEdit = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_phone"));
        codeEdit = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_code"));
        newPwdEdit = view.findViewById(ResourceUtil.getId(getActivity(), "et_user_pwd"));
        getCodeButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_get_code"));
        confirmButton = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"));
        closeIcon = view.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));

        // ËÆæÁΩÆÁÇπÂáª‰∫ã‰ª∂ÁõëÂê¨Âô®
        getCodeButton.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // The help text is only looked up to attach the listener; no field keeps a reference to
        // it.
        view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip_2")).setOnClickListener(this);

        // ÂàùÂßãÂåñÈ™åËØÅÁ†ÅÂÄíËÆ°Êó∂
        countDownTimer = new CodeCountDownTimer(60000, 1000);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the branches below then match the view id
        // against ids resolved by name.
        super.onClick(v);
        int id = v.getId();

        // Ëé∑ÂèñÈ™åËØÅÁ†ÅÊåâÈíÆÁÇπÂáª‰∫ã‰ª∂
        if (id == ResourceUtil.getId(getActivity(), "btn_get_code")) {
            String phoneNum = phoneEdit.getText().toString();
            // Only the length is checked, not the characters: "123456789" (9 chars) is rejected,
            // while any 10 or more characters pass.
            if (phoneNum.length() < 10) {
                new StatusToast(getActivity(), StatusToast.errorStyle,
                        getString(ResourceUtil.getStringId(getActivity(), "xinrui_pls_input_right_phone"))).show();
                return;
            }
            // The request type "modify_pwd" marks the code as being for a password change.
            requestPhoneCode(getActivity(), phoneNum, "modify_pwd");
        }
        // Á°ÆËÆ§ÊåâÈíÆÁÇπÂáª‰∫ã‰ª∂ ÊâßË°åÂØÜÁ†Å‰øÆÊîπ
        else if (id == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
            String phone = phoneEdit.getText().toString();
            String code = codeEdit.getText().toString();
            String pwd = newPwdEdit.getText().toString();

            // The same phone rule as the get-code button is applied again, since the field may
            // have been edited after the code was sent.
            if (phone.length() < 10) {
                new StatusToast(getActivity(), StatusToast.errorStyle,
                        getString(ResourceUtil.getStringId(getActivity(), "xinrui_pls_input_right_phone"))).show();
                return;
            }
            // Codes shorter than 4 characters are rejected, so "123" fails and "1234" passes;
            // there is no upper limit.
            if (code.length() < 4 || TextUtils.isEmpty(code)) {
                new StatusToast(getActivity(), StatusToast.errorStyle,
                        getString(ResourceUtil.getStringId(getActivity(), "xinrui_pls_input_right_code"))).show();
                return;
            }
            // The new password needs at least 6 characters; unlike registration, no 20-character
            // maximum is enforced here.
            if (pwd.length() < 6 || TextUtils.isEmpty(pwd)) {
                new StatusToast(getActivity(), StatusToast.errorStyle,
                        getString(ResourceUtil.getStringId(getActivity(), "xinrui_pwd_limit_6"))).show();
                return;
            }

            // Ë∞ÉÁî®ÈáçÁΩÆÂØÜÁ†ÅÊé•Âè£
            requestPasswordReset(getActivity(), phone, code, pwd);
        }
        // ÂÖ≥Èó≠ÊåâÈíÆ
        else if (id == ResourceUtil.getId(getActivity(), "close_btn")) {
            // Closing does not end the activity; it just returns to the account-login fragment.
            loginActivity.switchFragment("UserAccountLoginFragment", null);
        }
        // Â∏ÆÂä©ËØ¥Êòé
        else if (id == ResourceUtil.getId(getActivity(), "tv_tip_2")) {
            // The help page opens from XinRuiSdk.config.service_center in a dialog using the
            // half-black style.
            new WebPageDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "xinrui_half_black_dialog"), XinRuiSdk.config.service_center).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ÂÅúÊ≠¢ÂÄíËÆ°Êó∂
        if (countDownTimer != null) {
            // Cancelling stops further ticks from touching getCodeButton once the fragment is
            // destroyed; the null check covers a fragment whose view was never created.
            countDownTimer.cancel();
        }
    }

    /**
     * È™åËØÅÁ†ÅÂÄíËÆ°Êó∂
     */
    class CodeCountDownTimer extends CountDownTimer {
        /**
         * Total and interval are in milliseconds; this screen passes 60000 and 1000 for a
         * one-minute countdown that ticks every second.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * The label shows whole seconds left by integer division, so 59400 ms remaining displays
         * as "59s".
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // ÂÄíËÆ°Êó∂ËøáÁ®ã‰∏≠Êõ¥Êñ∞ÊåâÈíÆÊñáÊú¨
            getCodeButton.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // ÂÄíËÆ°Êó∂ÁªìÊùüÂêéÊÅ¢Â§çÊåâÈíÆÁä∂ÊÄÅ
            getCodeButton.setEnabled(true);
            // This overload takes a string resource id, so the button gets its localized "get
            // phone code" text back instead of a number.
            getCodeButton.setText(ResourceUtil.getStringId(getCodeButton.getContext(), "xinrui_get_phone_code"));
        }
    }

}
