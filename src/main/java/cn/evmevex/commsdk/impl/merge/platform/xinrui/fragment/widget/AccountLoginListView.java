/*
 * One row of the account list: it inflates its layout into itself and exposes the icon, type
 * label, account name and two buttons as public fields that the switch-account fragment sets
 * directly. It also carries the password and token used when the row is tapped. Every constructor
 * runs initView, which wires the delete button to a DeleteClickListener that asks for confirmation
 * before removeSession is called.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.user.UserSessionManager;

/**
 * 对应xinrui_login_list.xml
 * 登录帐号列表 条目
 */
public class AccountLoginListView extends RelativeLayout {

    public ImageView iconView;
    public TextView typeView;
    public TextView accountView;
    public Button commonUseButton;
    public Button deleteButton;

    //用于登录的密码
    public String password;
    //另一种登录的token
    public String loginToken;

    public AccountLoginListView(Context context) {
        super(context);
        initView(context);
    }

    public AccountLoginListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AccountLoginListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    void initView(final Context context) {
        // Inflating with this as the root attaches the layout's children to the row itself, so the
        // findViewById calls below search those children.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "xinrui_login_list"), this);
        iconView = findViewById(ResourceUtil.getId(context, "iv_account_icon"));
        typeView = findViewById(ResourceUtil.getId(context, "tv_account_type"));
        accountView = findViewById(ResourceUtil.getId(context, "tv_account"));
        commonUseButton = findViewById(ResourceUtil.getId(context, "btn_common_use"));
        deleteButton = findViewById(ResourceUtil.getId(context, "btn_delete"));

        deleteButton.setOnClickListener(new DeleteClickListener(this, context));
    }

    /**
     * Removes the session keyed by the given user name from UserSessionManager;
     * ConfirmDeleteListener clears the row's views separately.
     */
    final void removeSession(String username, Context context) {
        UserSessionManager.getInstance().removeSession(username);
    }
}
