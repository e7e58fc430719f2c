/*
 * Account-and-password login screen shown inside the login activity. onViewCreated binds the views
 * and routes every click to onClick. When saved sessions exist, it also fills a dropdown list and
 * prefills the first saved account. onClick dispatches by view id. The login button, limited to
 * one press per two seconds, runs login. Other ids toggle the account list or password masking,
 * switch to the register or retrieve-password screens, or open the agreement or privacy pages.
 * login validates the input, then passes the name, password and any token picked from the list to
 * the view model's accountLogin.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.adapter.UserListAdapter;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.WebPageDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;
import cn.evmevex.commsdk.impl.merge.user.UserSession;
import cn.evmevex.commsdk.impl.merge.user.UserSessionManager;

import java.util.ArrayList;

/**
 * Extends KefuFragment, which binds the customer-service button and sets loginActivity. Both
 * happen through the super calls in onViewCreated and onClick.
 */
public class AccountLoginFragment extends KefuFragment {
    private ImageView showPwdButton, dropdownButton;
    private ListView accountList;
    private TextView listTextView;
    private EditText accountInput, pwdInput;
    private ImageView arrowImage;
    /**
     * listShown records whether the account dropdown is open, and pwdVisible records whether the
     * password shows as plain text. Both start false and onClick flips them.
     */
    private boolean listShown = false, pwdVisible = false;
    private UserListAdapter accountAdapter;
    private Button registerButton, loginButton;
    /**
     * Stays null until an account is picked from the dropdown. The prefilled first account does
     * not set it.
     */
    private String loginToken;
    private CheckBox agreeCheckBox;
    private TextView tipView, privacyView;


    private void showAccountList() {


        // A null result shows the empty-list hint. An empty but non-null list takes the else
        // branch and shows the list view.
        if (getLocalSessions() == null) {
            listTextView.setVisibility(View.VISIBLE);
        } else {
            accountList.setVisibility(View.VISIBLE);
            listTextView.setVisibility(View.GONE);
        }

        listShown = true;
    }

    private void hideAccountList() {
        accountList.setVisibility(View.GONE);
        listTextView.setVisibility(View.GONE);
        listShown = false;
        // Resets the arrow here as well, because picking an item calls this method without going
        // through onClick.
        arrowImage.setImageResource(ResourceUtil.getMipmapId(this.getActivity(), "xinrui_arrow_normal"));
    }

    /**
     * Fetched again on every call rather than cached, so onViewCreated asks the session manager
     * twice.
     */
    private ArrayList<UserSession> getLocalSessions() {
        //本地保存的session
        return UserSessionManager.getInstance().getLocalSession();
    }


    /**
     * 防抖动操作，避免两次点击间隔太短
     */
    private long lastClickTime = 0;

    /**
     * Checks run in this order: agreement box, empty account, empty password, account length,
     * password length. The first failure shows an error toast and returns. Example: account
     * "abc12" with password "secret1" fails the length check (5 < 6), so no request is sent.
     */
    private void login(String uname, String pwd) {


        if (!agreeCheckBox.isChecked()) {
            new StatusToast(getActivity(), StatusToast.errorStyle, getString(ResourceUtil.getStringId(getActivity(), "xinrui_pls_checked_reg_tip"))).show();
            return;
        }

        if (TextUtils.isEmpty(uname)) {
            new StatusToast(getActivity(), StatusToast.errorStyle, getString(ResourceUtil.getStringId(getActivity(), "xinrui_band_need_account"))).show();
            return;
        } else if (TextUtils.isEmpty(pwd)) {
            new StatusToast(getActivity(), StatusToast.errorStyle, getString(ResourceUtil.getStringId(getActivity(), "xinrui_band_need_pwd"))).show();
            return;
        }

        if (uname.length() < 6) {
            new StatusToast(getActivity(), StatusToast.errorStyle, getString(ResourceUtil.getStringId(getActivity(), "xinrui_account_limit_6"))).show();
            return;
        }

        if (pwd.length() < 6) {
            new StatusToast(getActivity(), StatusToast.errorStyle, getString(ResourceUtil.getStringId(getActivity(), "xinrui_pwd_limit_6"))).show();
            return;
        }

        // Kept in a final local so the callback uses this activity even if the fragment has since
        // detached and getActivity would return null.
        final Activity activity = getActivity();
        XinRuiSdk.loginViewModel.accountLogin(activity, uname, pwd, loginToken, new ICallback() {
            @Override
            public void onResult(int code, String data) {
                // Code 1 means success. The activity is finished and the game told of the login
                // only if the activity is not already finishing. Any other code shows data as the
                // error text.
                if (code == 1) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                        XinRuiSdk.getInstance(activity).onLoginComplete();
                    }
                } else {
                    new StatusToast(activity, StatusToast.errorStyle, data).show();
                }
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "xinrui_account_login"), container, false);
        // A clickable root consumes taps on empty areas, so they do not reach views behind this
        // layout.
        root.setClickable(true);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Called first so the base class binds the customer-service button and sets loginActivity
        // before this fragment uses them.
        super.onViewCreated(view, savedInstanceState);
        //账户输入框
        accountInput = view.findViewById(ResourceUtil.getId(getActivity(), "reg_account_edit"));
        pwdInput = view.findViewById(ResourceUtil.getId(getActivity(), "reg_pwd_edit"));

        //⬇️按钮
        dropdownButton = view.findViewById(ResourceUtil.getId(getActivity(), "down_btn"));
        dropdownButton.setOnClickListener(this);
        //显示密码按钮
        showPwdButton = view.findViewById(ResourceUtil.getId(getActivity(), "iv_show_pwd"));
        showPwdButton.setOnClickListener(this);
        //空账户提示
        listTextView = view.findViewById(ResourceUtil.getId(getActivity(), "list_text"));
        //账户listview
        accountList = view.findViewById(ResourceUtil.getId(getActivity(), "account_listview"));
        //账户listview 箭头
        arrowImage = view.findViewById(ResourceUtil.getId(getActivity(), "down_btn"));
        // Found by the same down_btn id as dropdownButton, so both fields point at one view and
        // this registers the same listener again.
        arrowImage.setOnClickListener(this);

        //登录按钮
        loginButton = view.findViewById(ResourceUtil.getId(getActivity(), "reg_compete_btn"));
        loginButton.setOnClickListener(this);
        //底部协议提示
        tipView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_tip"));
        tipView.setOnClickListener(this);
        privacyView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_private_policy"));
        privacyView.setOnClickListener(this);
        //agreement checkbox
        agreeCheckBox = view.findViewById(ResourceUtil.getId(getActivity(), "cb_register"));
        //注册按钮
        registerButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_register"));
        registerButton.setOnClickListener(this);
        //忘记密码
        view.findViewById(ResourceUtil.getId(getActivity(), "tv_forget_pwd")).setOnClickListener(this);

        //本地保存的sessions
        if (getLocalSessions() != null) {
            // The adapter wraps the session list, and the item listener reads entries back through
            // accountAdapter.sessions by list position.
            accountAdapter = new UserListAdapter(getActivity(), getLocalSessions());

            accountList.setAdapter(accountAdapter);

            accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    accountInput.setText(accountAdapter.sessions.get(position).uname);
                    pwdInput.setText(accountAdapter.sessions.get(position).password);
                    // Picking a saved account also takes its login token, which login then sends
                    // along with the password.
                    loginToken = accountAdapter.sessions.get(position).login_token;

                    hideAccountList();
                }
            });

            // get(0) throws if the non-null list holds no sessions.
            accountInput.setText(accountAdapter.sessions.get(0).uname);
            pwdInput.setText(accountAdapter.sessions.get(0).password);
        }
    }

    @Override
    public void onClick(View view) {
        // Runs first so a tap on the customer-service button is handled by the base class.
        super.onClick(view);
        if (view.getId() == ResourceUtil.getId(getActivity(), "reg_compete_btn")) {
            long now = System.currentTimeMillis();
            // lastClickTime is updated before login validates anything. A press rejected by
            // validation therefore still blocks another press for two seconds. Example: a failed
            // press at 5000 ms makes a press at 6200 ms return early.
            if ((now - lastClickTime) < 2000) {
                //太快了，两次点击间隔不能小于2秒
                return;
            }
            lastClickTime = now;
            login(accountInput.getText().toString(), pwdInput.getText().toString());
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "down_btn")) {
            // Updates the arrow icon and the list visibility together, so listShown matches what
            // is on screen.
            if (!listShown) {
                arrowImage.setImageResource(ResourceUtil.getMipmapId(this.getActivity(), "xinrui_arrow_select"));
                showAccountList();
            } else {
                arrowImage.setImageResource(ResourceUtil.getMipmapId(this.getActivity(), "xinrui_arrow_normal"));
                hideAccountList();
            }


        } else if (view.getId() == ResourceUtil.getId(getActivity(), "iv_show_pwd")) {
            if (!pwdVisible) {
                pwdVisible = true;
                // HideReturnsTransformationMethod shows the password as plain text, and
                // PasswordTransformationMethod masks it again.
                pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showPwdButton.setImageResource(ResourceUtil.getMipmapId(this.getActivity(), "xinrui_eye_icon_normal"));
            } else {
                pwdVisible = false;
                pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPwdButton.setImageResource(ResourceUtil.getMipmapId(this.getActivity(), "xinrui_eye_icon_select"));
            }


        }

        //注册
        else if (view.getId() == ResourceUtil.getId(getActivity(), "btn_register")) {
            // loginActivity is set only when the host is XinRuiLoginActivity. The target fragment
            // is chosen by its name string.
            super.loginActivity.switchFragment("UserRegisterFragment", null);

        } else if (view.getId() == ResourceUtil.getId(getActivity(), "tv_forget_pwd")) {
            super.loginActivity.switchFragment("UserRetrievePwdFragment", null);
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "tv_tip")) {
            // Opens the user-agreement address from the SDK config in a web-page dialog.
            WebPageDialog agreementDialog = new WebPageDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "xinrui_base_dialog"), XinRuiSdk.config.agreement_user);

            agreementDialog.show();
            //用户协议
        } else if (view.getId() == ResourceUtil.getId(getActivity(), "tv_private_policy")) {
            // Opens the privacy-policy address from the SDK config in the same kind of dialog.
            WebPageDialog agreementDialog = new WebPageDialog(this.getActivity(), ResourceUtil.getStyleId(getActivity(), "xinrui_base_dialog"), XinRuiSdk.config.agreement_privacy);

            agreementDialog.show();
            //隐私保护
        }
    }


}
