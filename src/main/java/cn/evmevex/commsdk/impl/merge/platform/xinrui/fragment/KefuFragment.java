/*
 * Base fragment that gives login screens a customer-service button and a typed reference to the
 * host login activity. Subclasses must call super.onViewCreated and super.onClick for this to
 * work. A layout may lack the button, and the config can hide it. A tap opens the service-center
 * page only when its address is non-empty.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.XinRuiLoginActivity;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.WebPageDialog;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.impl.XinRuiSdk;

/**
 * 联系客服的fragment
 * 放于所有fragment的base中，使得所有fragment都有联系客服的功能
 */
public class KefuFragment extends Fragment implements View.OnClickListener {
    /**
     * Stays null unless the host activity is a XinRuiLoginActivity. Subclasses use it to switch
     * screens.
     */
    public XinRuiLoginActivity loginActivity;
    private ImageButton kefuButton;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //联系客服按钮
        kefuButton = view.findViewById(ResourceUtil.getId(getActivity(), "btn_kefu"));
        // findViewById returns null for layouts without btn_kefu, so this skips wiring for them.
        if (kefuButton != null) {
            kefuButton.setOnClickListener(this);
            if (!XinRuiSdk.config.isShowKf) {
                kefuButton.setVisibility(View.GONE);
            }
        }

        if (getActivity() instanceof XinRuiLoginActivity) {
            loginActivity = (XinRuiLoginActivity) getActivity();
        }
    }

    @Override
    public void onClick(View view) {
        // The id is looked up by name on every click, so each subclass's onClick can pass any view
        // here safely.
        if (view.getId() == ResourceUtil.getId(getActivity(), "btn_kefu")) {
            // A null or empty service_center address makes the tap do nothing.
            if (!TextUtils.isEmpty(XinRuiSdk.config.service_center)) {
                WebPageDialog dialog = new WebPageDialog(getActivity(), ResourceUtil.getStyleId(getActivity(), "xinrui_base_dialog"),
                        XinRuiSdk.config.service_center);
                dialog.show();
            }

        }
    }
}
