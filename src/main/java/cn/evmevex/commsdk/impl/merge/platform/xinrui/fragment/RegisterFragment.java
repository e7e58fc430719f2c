/*
 * Builds the account-registration screen: it inflates a layout, pre-fills a random account and a
 * random seven-digit password, and routes every tap through onClick, which dispatches on view id.
 * The register button passes both field values to attemptRegister, which checks the agreement box,
 * empty fields, an all-digit account and 6–20 length limits in that order, and stops at the first
 * failure with an error toast. Only input that passes every check reaches
 * XinRuiSdk.loginViewModel.accountRegister. A result code of 1 finishes the host activity and
 * reports login completion; any other code shows the message and replaces the account with a fresh
 * random one.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.WebPageDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Â§ÑÁêÜÊ≥®ÂÜåÁïåÈù¢ÁöÑ Fragment
 */
public class RegisterFragment extends KefuFragment {
    private ImageButton backButton;              // ËøîÂõûÊåâÈíÆ
    private Button registerButton;               // Ê≥®ÂÜåÊåâÈíÆ
    private EditText accountEdit;               // Ë¥¶Âè∑ËæìÂÖ•Ê°Ü
    private EditText pwdEdit;                   // ÂØÜÁ†ÅËæìÂÖ•Ê°Ü
    private ImageView clearIcon;                // Ê∏ÖÈô§ÊåâÈíÆ
    private ImageView showPwdIcon;              // ÊòæÁ§∫ÂØÜÁ†ÅÊåâÈíÆ
    private TextView tipText;                   // Áî®Êà∑ÂçèËÆÆÈìæÊé•
    private TextView privacyText;               // ÈöêÁßÅÊîøÁ≠ñÈìæÊé•
    private CheckBox agreeCheckBox;             // ÂêåÊÑèÂçèËÆÆÂ§çÈÄâÊ°Ü
    private Button phoneRegisterButton;          // ÊâãÊú∫Ê≥®ÂÜåÊåâÈíÆ
    private Button accountLoginButton;           // Ë¥¶Âè∑ÁôªÂΩïÊåâÈíÆ
    /**
     * Starts true, so the first tap on the eye icon masks the password and each later tap flips
     * between masked and plain text.
     */
    private boolean passwordVisible = true;     // ÂØÜÁ†ÅÊòØÂê¶ÊòæÁ§∫Ê†áÂøó
    /**
     * Time in milliseconds of the last register tap that got past the double-click guard; starting
     * at 0 makes the first tap always pass the 2000 ms check.
     */
    private long lastClickTime = 0;             // ‰∏äÊ¨°ÁÇπÂáªÊó∂Èó¥


    /**
     * Â∞ùËØïÊâßË°åÁî®Êà∑Ê≥®ÂÜå
     */
    private void attemptRegister(String account, String pwd) {
        // Ê£ÄÊü•ÊòØÂê¶ÂêåÊÑèÁî®Êà∑ÂçèËÆÆ
        if (!agreeCheckBox.isChecked()) {
            // Each rule returns right after its toast, so only the first failing rule is reported
            // and nothing is sent.
            new StatusToast(getActivity(), StatusToast.errorStyle,
                    getActivity().getString(ResourceUtil.getStringId(getActivity(), "xinrui_pls_checked_reg_tip"))).show();
            return;
        }

        // Ê£ÄÊü•Ë¥¶Âè∑ÊòØÂê¶‰∏∫Á©∫
        if (TextUtils.isEmpty(account)) {
            new StatusToast(getActivity(), StatusToast.errorStyle,
                    getActivity().getString(ResourceUtil.getStringId(getActivity(), "xinrui_band_need_account"))).show();
            return;
        }

        // Ê£ÄÊü•ÂØÜÁ†ÅÊòØÂê¶‰∏∫Á©∫
        if (TextUtils.isEmpty(pwd)) {
            new StatusToast(getActivity(), StatusToast.errorStyle,
                    getActivity().getString(ResourceUtil.getStringId(getActivity(), "xinrui_band_need_pwd"))).show();
            return;
        }

        // Ê£ÄÊü•Ë¥¶Âè∑ÊòØÂê¶‰∏çÂèØ‰ª•ÂÖ®‰∏∫Êï∞Â≠ó
        if (isAllDigits(account)) {
            // The all-digit rule runs before the length rule, so an account like "12345" gets the
            // all-digits message rather than the length message.
            new StatusToast(getActivity(), StatusToast.errorStyle,
                    getActivity().getString(ResourceUtil.getStringId(getActivity(), "xinrui_acount_not_only_number"))).show();
            return;
        }

        // Ê£ÄÊü•Ë¥¶Âè∑ÈïøÂ∫¶ÊòØÂê¶Á¨¶Âêà6Âà∞20‰∏™Â≠óÁ¨¶
        if (account.length() < 6 || account.length() > 20) {
            // Limits are inclusive: 6 and 20 characters pass, while 5 or 21 fail; the same range
            // applies to the password below.
            new StatusToast(getActivity(), StatusToast.errorStyle,
                    getActivity().getString(ResourceUtil.getStringId(getActivity(), "xinrui_regist_account_error"))).show();
            return;
        }

        // Ê£ÄÊü•ÂØÜÁ†ÅÈïøÂ∫¶ÊòØÂê¶Á¨¶Âêà6Âà∞20‰∏™Â≠óÁ¨¶
        if (pwd.length() < 6 || pwd.length() > 20) {
            new StatusToast(getActivity(), StatusToast.errorStyle,
                    getActivity().getString(ResourceUtil.getStringId(getActivity(), "xinrui_regist_pwd_error"))).show();
            return;
        }

        // ÊâßË°åÁî®Êà∑Ê≥®ÂÜå
        final Activity activity = getActivity();
        // Kept in a final local so the anonymous callback can use it; the callback works with this
        // reference instead of calling getActivity() again.
        XinRuiSdk.loginViewModel.accountRegister(activity, account, pwd, new ICallback() {

            @Override
            public void onResult(int errorCode, String errorMsg) {
                // Only code 1 counts as success; every other value is treated as a failure whose
                // errorMsg is shown as is.
                if (errorCode == 1) {
                    // Ê≥®ÂÜåÊàêÂäüÔºåÁªìÊùüÂΩìÂâç Activity
                    if (!activity.isFinishing()) {
                        // Both finishing and the completion notice sit behind the isFinishing
                        // check, so neither happens if the activity is already closing.
                        activity.finish();
                        XinRuiSdk.getInstance(activity).onLoginComplete();
                    }
                } else {
                    // Ê≥®ÂÜåÂ§±Ë¥•ÔºåÊòæÁ§∫ÈîôËØØ‰ø°ÊÅØ
                    new StatusToast(activity, StatusToast.errorStyle, errorMsg).show();
                    // After a failed attempt the account is swapped for a new random one, while
                    // the password field keeps what was sent.
                    accountEdit.setText(generateRandomAccount(7));
                }
            }
        });
    }

    /**
     * ÁîüÊàêÈöèÊú∫Ë¥¶Âè∑
     * @param length number of digits after the three leading letters
     * @return ÈöèÊú∫ÁîüÊàêÁöÑË¥¶Âè∑
     */
    public static String generateRandomAccount(int length) {
        // Builds three letters followed by length digits, so length 7 gives a 10-character account
        // that passes attemptRegister's length and all-digit rules; length 0 would give three
        // letters only.
        Random random = new Random();
        String account = "";
        // ÂâçÈù¢‰∏âÂ≠óÊØç
        for (int i = 0; i < 3; i++) {
            int value = random.nextInt(52);
            // Values 0–25 map to 'a'–'z' by adding 97, and 26–51 map to 'A'–'Z' through value % 26
            // + 65; for example 2 gives 'c' (99) and 30 gives 'E' (4 + 65 = 69).
            int asciiValue = value < 26 ? value + 97 : value % 26 + 65;
            account += (char) asciiValue;
        }
        // Ââ©‰ΩôÂÖ®ÈÉ®ÊòØÊï∞Â≠ó
        for (int i = 0; i < length; i++) {
            account += String.valueOf(random.nextInt(10));
        }
        return account;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is found by resource name and inflated without being attached to the
        // container, which the fragment framework attaches itself.
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "xinrui_register_dialog"), container, false);
        // A clickable root consumes touches on its empty areas, so they do not fall through to
        // views underneath.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ÂàùÂßãÂåñËßÜÂõæÁªÑ‰ª∂
        accountEdit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_account_edit"));
        pwdEdit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_pwd_edit"));

        // pre-fill a random account and a random numeric password
        accountEdit.setText(generateRandomAccount(7));
        pwdEdit.setText(generateRandomDigits(7));

        // The checkbox gets no listener; its state is only read when attemptRegister runs.
        agreeCheckBox = view.findViewById(ResourceUtil.getId(getActivity(), "cb_register"));
        clearIcon = view.findViewById(ResourceUtil.getId(getActivity(), "iv_clear_text"));
        // Every listener here is this fragment, so all taps arrive at onClick and are told apart
        // by resolved resource id.
        clearIcon.setOnClickListener(this);
        showPwdIcon = view.findViewById(ResourceUtil.getId(getActivity(), "iv_show_pwd"));
        showPwdIcon.setOnClickListener(this);
        tipText = view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip"));
        tipText.setOnClickListener(this);
        privacyText = view.findViewById(ResourceUtil.getId(getActivity(), "tv_private_policy"));
        privacyText.setOnClickListener(this);
        registerButton = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"));
        registerButton.setOnClickListener(this);
        phoneRegisterButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_phone_register"));
        phoneRegisterButton.setOnClickListener(this);
        accountLoginButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_account_login"));
        accountLoginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, before this fragment dispatches on the id.
        super.onClick(v);
        int viewId = v.getId();

        // Â§ÑÁêÜÊ≥®ÂÜåÊåâÈíÆÁÇπÂáª‰∫ã‰ª∂
        if (viewId == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
            // Èò≤Ê≠¢ÈáçÂ§çÁÇπÂáª
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                // Taps within 2000 ms of the last accepted one are dropped; after an accepted tap
                // at t=10000, a tap at 11500 is ignored and one at 12000 goes through.
                return;
            }
            // The time is recorded before validation, so even a tap that attemptRegister rejects
            // blocks further taps for two seconds.
            lastClickTime = System.currentTimeMillis();
            attemptRegister(accountEdit.getText().toString(), pwdEdit.getText().toString());
        }
        // Â§ÑÁêÜÊ∏ÖÁ©∫ÊåâÈíÆÁÇπÂáª‰∫ã‰ª∂
        else if (viewId ==  ResourceUtil.getId(getActivity(), "iv_clear_text")) {
            // Only the account field is cleared; the password stays as it was.
            accountEdit.setText("");
        }
        // Â§ÑÁêÜÊòæÁ§∫ÂØÜÁ†ÅÊåâÈíÆÁÇπÂáª‰∫ã‰ª∂
        else if (viewId ==  ResourceUtil.getId(getActivity(), "iv_show_pwd")) {
            // Visible means plain text via HideReturnsTransformationMethod with the selected eye
            // icon; hidden means PasswordTransformationMethod with the normal icon.
            if (passwordVisible) {
                passwordVisible = false;
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPwdIcon.setImageResource(ResourceUtil.getMipmapId(getActivity(), "xinrui_eye_icon_normal"));
            } else {
                passwordVisible = true;
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPwdIcon.setImageResource(ResourceUtil.getMipmapId(getActivity(), "xinrui_eye_icon_select"));
            }
        }
        // Â§ÑÁêÜÁî®Êà∑ÂçèËÆÆÁÇπÂáª‰∫ã‰ª∂
        else if (viewId ==  ResourceUtil.getId(getActivity(), "tv_tip")) {
            // ÊòæÁ§∫Áî®Êà∑ÂçèËÆÆ
            new WebPageDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "xinrui_base_dialog"),
                    XinRuiSdk.config.agreement_user).show();
        }
        // Â§ÑÁêÜÈöêÁßÅÊîøÁ≠ñÁÇπÂáª‰∫ã‰ª∂
        else if (viewId ==  ResourceUtil.getId(getActivity(), "tv_private_policy")) {
            // ÊòæÁ§∫ÈöêÁßÅÊîøÁ≠ñ
            new WebPageDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "xinrui_base_dialog"),
                    XinRuiSdk.config.agreement_privacy).show();
        }
        // Â§ÑÁêÜÊâãÊú∫Ê≥®ÂÜåÊåâÈíÆÁÇπÂáª‰∫ã‰ª∂
        else if (viewId ==  ResourceUtil.getId(getActivity(), "btn_phone_register")) {
            // Navigation is delegated to the host's switchFragment by fragment name, with no
            // arguments passed.
            loginActivity.switchFragment("UserPhoneLoginFragment", null);
        }
        // Â§ÑÁêÜË¥¶Âè∑ÁôªÂΩïÊåâÈíÆÁÇπÂáª‰∫ã‰ª∂
        else if (viewId ==  ResourceUtil.getId(getActivity(), "btn_account_login")) {
            loginActivity.switchFragment("UserAccountLoginFragment", null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, not just the first, so only an empty account field gets a
        // random account: one the user typed is kept after returning from the background.
        if (TextUtils.isEmpty(accountEdit.getText())) {
            accountEdit.setText(generateRandomAccount(7));
        }
    }

    /**
     * Uses SecureRandom for the pre-filled password.
     */
    String generateRandomDigits(int length) {
        // Appends length digits, each 0–9 from SecureRandom; leading zeros are kept, so length 7
        // always gives exactly 7 characters, such as "0381925".
        String digits = "";
        Random random = new SecureRandom();
        for (int i = 0; i < length; i++) {
            digits += String.valueOf(random.nextInt(10));
        }
        return digits;
    }
    /**
     * Scans from the end and returns false at the first non-digit; an empty string returns true
     * because the loop never runs, but attemptRegister rejects empty input before calling this.
     * Character.isDigit also accepts non-ASCII Unicode digits.
     */
    boolean isAllDigits(String str) {
        for (int i = str.length() - 1; i >= 0; i--) {
            char ch = str.charAt(i);
            if (!Character.isDigit(ch)) {
                return false;
            }
        }
        return true;
    }

}
