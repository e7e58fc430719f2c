/*
 * Pays for an order inside a WebView. It loads the order's payment page, exposes a
 * PageJsInteraction bridge under the name yyrhsdk, and routes the page's navigations. The page
 * reports its order id through onOrder. Once the dialog is dismissed with an order id set, an
 * OrderQueryTask runs five seconds later on the main thread, and OrderQueryCallback hands the
 * result to the callback passed in.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evmevex.commsdk.base.entity.SdkOrderInfo;
import cn.evmevex.commsdk.base.internal.ICallback;
import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.action.PageJsInteraction;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget.StatusToast;
import cn.evmevex.support.AppUtils;

/**
 * 支付界面
 */
public class PaymentDialog extends BaseDialog implements View.OnClickListener{

    Context context;
    private WebView webView;
    private WebSettings settings;
    /**
     * Stays empty until the page calls zfOrder, and while it is empty, dismissing the dialog
     * queries nothing.
     */
    String orderId;
    private ImageView closeButton;
    SdkOrderInfo orderInfo;
    ICallback callback;

    public PaymentDialog(Context context, int themeResId, SdkOrderInfo orderInfo, ICallback callback) {
        super(context, themeResId);
        this.context = context;
        this.orderInfo = orderInfo;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context,"xinrui_p_webview"));
        // In portrait the ll_p_wb block is scaled to 90% in both directions.
        if(!AppUtils.isLandscape(context)){
            LinearLayout linearLayout = findViewById(ResourceUtil.getId(context,"ll_p_wb"));
            linearLayout.setScaleX(0.9f);
            linearLayout.setScaleY(0.9f);
        }
        closeButton = findViewById(ResourceUtil.getId(context, "iv_reback_close"));
        closeButton.setOnClickListener(this);
        webView = findViewById(ResourceUtil.getId(context,"wb_with_xd"));
        settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        // Exposes the bridge to the page as window.yyrhsdk, so JavaScript calls such as zfColse or
        // zfOrder come back into this dialog's overrides.
        webView.addJavascriptInterface(new PageJsInteraction(this),"yyrhsdk");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){

            // Hands a non-web URL to whatever app handles it. If none can be started, a toast with
            // the xinrui_no_app_for_pay string is shown instead.
            private void launchIntent(String url) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                } catch (Exception e) {
                    showMessage(context.getString(ResourceUtil.getStringId(context, "xinrui_no_app_for_pay")));
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String pre = url.substring(0,5);
                if (pre.equals("http:") || pre.equals("https")) {
                    // html5
                    return super.shouldOverrideUrlLoading(view, url);
                } else if (url.equals("yyrhsdk://pay_close")){
                    dismiss();
                    return true;
                } else if (url.equals("yyrhsdk://pay_success")) {
                    dismiss();
                    return true;
                } else if (url.startsWith("yyrhsdk")) {
                    return true;
                }else {
                    launchIntent(url);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Downloads are not saved here; the URL is opened through an ACTION_VIEW intent so another
        // app takes it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                // 使用系统默认浏览器打开
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        webView.loadUrl(orderInfo.getPay_web_url());
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == ResourceUtil.getId(context,"iv_reback_close")){
           dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every call made while orderId is set posts its own query 5000 ms later on the main
        // looper. This holds whichever way the dialog was closed: by the button, by zfColse or by
        // a yyrhsdk link.
        if(!TextUtils.isEmpty(orderId)){
            new Handler(Looper.getMainLooper()).postDelayed(new OrderQueryTask(this),5000);
        }
    }

    @Override
    public void onOrder(String orderId) {
        super.onOrder(orderId);
        // Only the latest order id is kept; a second zfOrder call replaces the first.
        this.orderId = orderId;
    }

    @Override
    public void onClose() {
        super.onClose();
        dismiss();
    }

    @Override
    public void showMessage(String msg) {
        super.showMessage(msg);
        // Page messages are shown as an error-style StatusToast, whatever their content.
        StatusToast toast = new StatusToast(context, StatusToast.errorStyle, msg);
        toast.show();
    }
}
