/*
 * Forwards calls made by page JavaScript to the BaseDialog it wraps. A dialog's WebView registers
 * an instance under a bridge name, and each annotated method hands its argument straight to the
 * matching dialog method, so the dialog subclass decides what each call does.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.action;

import android.webkit.JavascriptInterface;

import cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog.BaseDialog;

public class PageJsInteraction {

    private BaseDialog dialog;

    public PageJsInteraction(BaseDialog dialog) {
        this.dialog = dialog;
    }
    // 关闭窗口
    @JavascriptInterface
    public void zfColse() {
       dialog.onClose();
    }
    // 显示提示信息
    @JavascriptInterface
    public void showJsMsg(String msg) {
        dialog.showMessage(msg);
    }
    // 修改密码
    @JavascriptInterface
    public void modifyPwd(String pwd){
        dialog.modifyPassword(pwd);
    }

    @JavascriptInterface
    public void zfOrder(String orderId){
        dialog.onOrder(orderId);
    }

    @JavascriptInterface
    public void openq0q0(String url){
        dialog.openExternal(url);
    }

    @JavascriptInterface
    public String webExt(){
        return dialog.getExtInfo();
    }
    
    @JavascriptInterface
    public void switchAccount(){
        dialog.switchAccount();
    }

    @JavascriptInterface
    public void realNameResult(String info){
        dialog.onRealNameResult(info);
    }
}
