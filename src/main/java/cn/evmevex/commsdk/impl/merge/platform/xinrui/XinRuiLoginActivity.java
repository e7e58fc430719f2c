/*
 * The single activity behind every login screen. onCreate reads the screen name from
 * EXTRA_FRAGMENT, and switchFragment maps that name to a fragment placed in fl_login_container.
 * XinRuiSdk starts it with "UserAccountLoginFragment" or "UserSwitchAccountFragment".
 * switchFragment is public, so code holding the activity can change screens by name and pass
 * optional arguments.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.AccountLoginFragment;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.PhoneLoginFragment;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.PhoneRegisterPwdFragment;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.RegisterFragment;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.RetrievePwdFragment;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.XinruiSwitchAccountFragment;

/**
 * Hosts the login screens, one fragment at a time. It opens on the screen its Intent names, or on
 * account login.
 */
public class XinRuiLoginActivity extends FragmentActivity {
    /**
     * Intent extra that holds a screen name such as "UserRegisterFragment"; the names are compared
     * exactly.
     */
    public static final String EXTRA_FRAGMENT = "fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "xinrui_login_activity"));
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        // A missing extra means account login.
        switchFragment(name == null ? "UserAccountLoginFragment" : name, null);
    }

    /**
     * Replaces the shown screen. An unknown name shows account login.
     */
    public void switchFragment(String name, Bundle args) {
        Fragment fragment;
        if ("UserRegisterFragment".equals(name)) {
            fragment = new RegisterFragment();
        } else if ("UserPhoneLoginFragment".equals(name)) {
            fragment = new PhoneLoginFragment();
        } else if ("UserPhoneLoginSetpwdFragment".equals(name)) {
            fragment = new PhoneRegisterPwdFragment();
        } else if ("UserSwitchAccountFragment".equals(name)) {
            fragment = new XinruiSwitchAccountFragment();
        } else if ("UserRetrievePwdFragment".equals(name)) {
            fragment = new RetrievePwdFragment();
        } else {
            fragment = new AccountLoginFragment();
        }
        // args may be null, in which case the fragment gets no arguments.
        fragment.setArguments(args);
        // replace drops whatever screen was in the container. commit applies the change later on
        // the main thread, not before this method returns.
        getSupportFragmentManager().beginTransaction()
                .replace(ResourceUtil.getId(this, "fl_login_container"), fragment)
                .commit();
    }
}
