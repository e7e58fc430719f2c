/*
 * Handles the final step of phone sign-up: takes the phone number and SMS code from the fragment
 * arguments and lets the user choose a password. All three go to the SDK's login view model
 * through setPassword. The submit button accepts at most one click per two seconds, and inputs are
 * checked before the call. A result of 1 finishes the hosting activity and reports login
 * completion; anything else shows the returned message. The close button switches back to the
 * phone login fragment by name.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.WebPageDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;

public class PhoneRegisterPwdFragment extends KefuFragment {
    private EditText pwdEdit;
    private CheckBox agreeCheckBox;
    private TextView agreementUserView;
    private TextView agreementPrivacyView;
    private Button registerButton; //注册按钮
    private ImageButton closeButton; //关闭按钮
    /**
     * Number and SMS code from the arguments, fixed for this view's lifetime; the user cannot edit
     * them here.
     */
    private String account;
    private String code;

    private long lastClickTime = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "xinrui_phone_register_setpwd_dialog"), container, false);
        root.setClickable(true);
        // The arguments must carry "account" and "code", the keys the phone login step fills; they
        // are read once when the view is created.
        Bundle bundle = getArguments();
        account = bundle.getString("account");
        code = bundle.getString("code");
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pwdEdit = view.findViewById(ResourceUtil.getId(getActivity(), "reg_pwd_edit"));
        agreeCheckBox = view.findViewById(ResourceUtil.getId(getActivity(), "cb_register"));
        agreementUserView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip"));
        agreementUserView.setOnClickListener(this);
        agreementPrivacyView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_private_policy"));
        agreementPrivacyView.setOnClickListener(this);
        registerButton = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"));
        registerButton.setOnClickListener(this);
        closeButton = view.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();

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


        if (id == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
            // Same 2000 ms window as the login screen: a dropped click is logged and does not move
            // lastClickTime.
            if (System.currentTimeMillis() - lastClickTime < 2000) {
                Logger.i("调用登录接口太频繁，拦截此次操作");
                return;
            }

            lastClickTime = System.currentTimeMillis();
            submitRegister(getActivity());
        } else if (id == ResourceUtil.getId(getActivity(), "close_btn")) {
            //关闭按钮
            loginActivity.switchFragment("UserPhoneLoginFragment", null);
        }
    }

    /**
     * The order of checks decides which toast appears: number at least 10 characters, password at
     * least 6, code at least 4, then the agreement box. The first failure stops the submit. For
     * example, a 5-character password with the box unticked shows only the password message.
     */
    private void submitRegister(final Activity activity) {
        String password = pwdEdit.getText().toString();

        if (account.length() < 10 || TextUtils.isEmpty(account)) {
            new StatusToast(getActivity(), StatusToast.errorStyle, getString(ResourceUtil.getStringId(getActivity(), "xinrui_pls_input_right_phone"))).show();
            return;
        }

        if (password.length() < 6 || TextUtils.isEmpty(password)) {
            new StatusToast(getActivity(), StatusToast.errorStyle, getString(ResourceUtil.getStringId(getActivity(), "xinrui_pwd_limit_6"))).show();
            return;
        }

        if (code.length() < 4 || TextUtils.isEmpty(code)) {
            new StatusToast(getActivity(), StatusToast.errorStyle, getString(ResourceUtil.getStringId(getActivity(), "xinrui_pls_input_right_code"))).show();
            return;
        }

        if (!agreeCheckBox.isChecked()) {
            new StatusToast(getActivity(), StatusToast.errorStyle, getString(ResourceUtil.getStringId(getActivity(), "xinrui_pls_checked_reg_tip"))).show();
            return;
        }

        XinRuiSdk.loginViewModel.setPassword(activity, account, password, code, new ICallback() {
            @Override
            public void onResult(int code, String message) {
                if (code == 1) {
                    // Login completion is reported only if the activity was not already finishing.
                    if (!activity.isFinishing()) {
                        activity.finish();
                        XinRuiSdk.getInstance(activity).onLoginComplete();
                    }
                } else {
                    new StatusToast(activity, StatusToast.errorStyle, message).show();
                }
            }
        });
    }

    /**
     * Listener shape with one failure and one success callback, each taking a message.
     */
    public interface ResultListener {
        void onFailed(String message);

        void onSuccess(String message);
    }
}
