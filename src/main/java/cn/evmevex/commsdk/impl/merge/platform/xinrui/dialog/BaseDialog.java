/*
 * Gives every bridge call from PageJsInteraction a default handling that only logs. Subclasses
 * such as PaymentDialog and WebPageDialog override the calls they act on and call these defaults
 * to keep the log line.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.evmevex.commsdk.base.utils.Logger;
import cn.evmevex.support.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本类实现
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void onClose(){
        Logger.i("zfColse");
    }

    public void showMessage(String msg) {
        Logger.i("showJsMsg:"+msg);
    }

    public void modifyPassword(String pwd) {
        Logger.i("modifyPwd");
    }

    public void onOrder(String orderId) {
        Logger.i("zfOrder:"+orderId);
    }

    public void openExternal(String url) {
        Logger.i("openq0q0:"+url);
    }

    public void switchAccount() {
        Logger.i("switchAccount");
    }

    public String getExtInfo(){
        // Builds the JSON the page reads, with orientation set to landscape or portrait from the
        // current screen and a fixed version string, e.g. {"orientation":"portrait","version":...}
        // on an upright phone. If a put throws JSONException, the keys already put are still
        // returned.
        JSONObject obj = new JSONObject();
        try {
            if(AppUtils.isLandscape(getContext())){
                obj.put("orientation","landscape");
            }else {
                obj.put("orientation","portrait");
            }
            obj.put("version", "3.0.304");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.i("webExt : "+obj.toString());
        return obj.toString();
    }

    public void onRealNameResult(String info) {
        Logger.i("realNameResult:"+info);
    }
}
