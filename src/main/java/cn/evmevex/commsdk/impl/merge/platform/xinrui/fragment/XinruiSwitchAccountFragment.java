/*
 * Shows up to three locally stored user sessions as rows the user can tap to switch account. It
 * also has an edit mode that reveals a delete button on each row, and a link to the phone login
 * screen. onViewCreated wires the rows and controls to onClick, then loadLocalSessions fills the
 * rows through bindSessionView. A row tap passes the shown name and the credentials stored on that
 * row to doAccountLogin, which throttles taps and calls the SDK login view model. The editing flag
 * and lastClickTime keep their values across clicks.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget.AccountLoginListView;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget.StatusToast;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;
import cn.evmevex.commsdk.impl.merge.user.UserSession;
import cn.evmevex.commsdk.impl.merge.user.UserSessionManager;

import java.util.ArrayList;

public class XinruiSwitchAccountFragment extends KefuFragment {
    //编辑按钮
    private TextView editAccountView;
    private TextView otherLoginTypeView;
    //第一个帐号
    private AccountLoginListView accountItem1;
    //第二个帐号
    private AccountLoginListView accountItem2;
    //第三个帐号
    private AccountLoginListView accountItem3;

    //是否正在编辑，删除帐号 显示/隐藏
    private boolean editing = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //锁定页面
        View view = inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "xinrui_switch_account_login"), container, false);
        // A clickable root consumes touches, so taps on empty parts of this page do not fall
        // through to the views underneath it.
        view.setClickable(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editAccountView = view.findViewById(ResourceUtil.getId(getActivity(), "ib_edit_account"));

        accountItem1 = view.findViewById(ResourceUtil.getId(getActivity(), "all_item_1"));
        accountItem2 = view.findViewById(ResourceUtil.getId(getActivity(), "all_item_2"));
        accountItem3 = view.findViewById(ResourceUtil.getId(getActivity(), "all_item_3"));

        //设置点击
        accountItem1.setOnClickListener(this);
        accountItem2.setOnClickListener(this);
        accountItem3.setOnClickListener(this);

        //第三个帐号界面设置
        accountItem3.commonUseButton.setVisibility(View.GONE);

        editAccountView.setOnClickListener(this);

        otherLoginTypeView = view.findViewById(ResourceUtil.getId(getActivity(), "tv_other_login_type"));
        otherLoginTypeView.setOnClickListener(this);

        //显示本地存储的用户会话
        loadLocalSessions();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtil.getId(getActivity(), "ib_edit_account")) {
            //编辑
            if (editing) {
                //已经在编辑，点击变为原来状态
                //画drawable
                Drawable leftDrawable = getResources().getDrawable(ResourceUtil.getMipmapId(getActivity(), "xinrui_edit_account"));
                // setCompoundDrawables draws using the drawable's own bounds, so they are set to
                // its minimum size first; without them the icon would have zero size.
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());

                editAccountView.setCompoundDrawables(null, null, leftDrawable, null);
                editAccountView.setText("");
                editing = false;

                //显示常用标记
                accountItem1.commonUseButton.setVisibility(View.VISIBLE);
                accountItem2.commonUseButton.setVisibility(View.VISIBLE);

                //删除不可见
                accountItem1.deleteButton.setVisibility(View.GONE);
                accountItem2.deleteButton.setVisibility(View.GONE);
                accountItem3.deleteButton.setVisibility(View.GONE);
                accountItem1.setClickable(true);
                accountItem2.setClickable(true);
                accountItem3.setClickable(true);
            } else {
                //没有编辑，点击展示编辑
                //隐藏常用标记
                editAccountView.setCompoundDrawables(null, null, null, null);
                editAccountView.setText(ResourceUtil.getStringId(getActivity(), "xinrui_commit_edit"));
                editing = true;

                //删除可见
                accountItem1.deleteButton.setVisibility(View.VISIBLE);
                accountItem2.deleteButton.setVisibility(View.VISIBLE);
                accountItem3.deleteButton.setVisibility(View.VISIBLE);

                //常用不显示
                accountItem1.commonUseButton.setVisibility(View.GONE);
                accountItem2.commonUseButton.setVisibility(View.GONE);

                // While editing, the rows stop taking clicks so a tap aimed at deletion cannot
                // start a login; the delete buttons keep their own listeners.
                accountItem1.setClickable(false);
                accountItem2.setClickable(false);
                accountItem3.setClickable(false);
            }
        } else if (id == ResourceUtil.getId(getActivity(), "all_item_1")) {
            // The name comes from the row's text, while password and loginToken are the fields
            // bindSessionView copied from the session; a row that was never bound passes null for
            // both.
            String userName = accountItem1.accountView.getText().toString();
            doAccountLogin(userName, accountItem1.password, accountItem1.loginToken);
        } else if (id == ResourceUtil.getId(getActivity(), "all_item_2")) {
            String userName = accountItem2.accountView.getText().toString();
            doAccountLogin(userName, accountItem2.password, accountItem2.loginToken);
        } else if (id == ResourceUtil.getId(getActivity(), "all_item_3")) {
            String userName = accountItem3.accountView.getText().toString();
            doAccountLogin(userName, accountItem3.password, accountItem3.loginToken);
        } else if (id == ResourceUtil.getId(getActivity(), "tv_other_login_type")) {
            loginActivity.switchFragment("UserPhoneLoginFragment", null);
        }
    }

    /**
     * Time of the last accepted login attempt in milliseconds; the initial 0 lets the first tap
     * through.
     */
    private long lastClickTime = 0;
    /**
     * 使用本地token/password，尝试切换用户登录
     * @param userName
     * @param password
     * @param loginToken
     */
    private void doAccountLogin(final String userName, final String password, final String loginToken) {
        // Taps within 2000 ms of the last accepted one are dropped: with lastClickTime at 10000, a
        // tap at 11500 returns (1500 < 2000) and one at 12100 proceeds. Dropped taps do not move
        // the window.
        if (System.currentTimeMillis() - lastClickTime < 2000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        //直接尝试用token登录
        final Activity activity = getActivity();
        XinRuiSdk.loginViewModel.accountLogin(activity, userName, password, loginToken, new ICallback() {
            @Override
            public void onResult(int code, String msg) {
                // A code of 1 counts as success; any other code shows msg in an error toast.
                if (code == 1) {
                    //登录成功
                    if (!activity.isFinishing()) {
                        activity.finish();
                        XinRuiSdk.getInstance(activity).onLoginComplete();
                    }
                } else {
                    new StatusToast(activity, StatusToast.errorStyle, msg).show();
                }
            }
        });
    }


    /**
     * 显示本地用户会话
     */
    private void loadLocalSessions() {
        UserSessionManager manager = UserSessionManager.getInstance();
        // Sessions map by index onto the three fixed rows; entries past index 2 are ignored, and
        // rows without a session keep the visibility their layout gives them.
        ArrayList<UserSession> sessions = manager.getLocalSessionLimit3();

        for (int i = 0; i < sessions.size(); i++) {
            if (i == 0) {
                bindSessionView(accountItem1, sessions.get(i));
            } else if (i == 1) {
                bindSessionView(accountItem2, sessions.get(i));
            } else if (i == 2) {
                //第三条登出就不要显示常用标识
                bindSessionView(accountItem3, sessions.get(i));
            }
        }
    }

    /**
     * Stores the session's password and login_token on the row so that a later tap can log in with
     * them.
     */
    private void bindSessionView(AccountLoginListView item, UserSession session) {
        item.setVisibility(View.VISIBLE);

        //绑定账号
        item.accountView.setText(session.uname);
        item.password = session.password;
        item.loginToken = session.login_token;

        // An all-digit user name is treated as a phone account and gets the phone label and icon;
        // other names keep the layout's defaults.
        if (isNumeric(session.uname)) {
            //手机登录就显示手机登录
            item.typeView.setText(ResourceUtil.getStringId(getActivity(), "xinrui_phone_login_user"));
            item.iconView.setImageResource(ResourceUtil.getMipmapId(getActivity(), "xinrui_phone_icon"));
        }
    }

    /**
     * Scans backwards from the last character and stops at the first non-digit, so "user88"
     * returns false at 'r'. Character.isDigit accepts any Unicode decimal digit, and an empty
     * string returns true because the loop never runs.
     */
    boolean isNumeric(String str) {
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
