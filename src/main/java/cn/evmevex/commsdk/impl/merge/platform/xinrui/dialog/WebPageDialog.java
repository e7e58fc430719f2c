/*
 * Shows a web page in a dialog that only its close button or the page itself can close. It picks a
 * layout by orientation, extends into the display cutout on Android P and later, loads the given
 * URL into a transparent WebView and exposes a PageJsInteraction bridge named yyrhsdk. Web links
 * stay in the view, and links with the mqqwpa scheme are turned into intents for other apps. The
 * page can also open outside links through openExternal.
 */
package cn.evmevex.commsdk.impl.merge.platform.xinrui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.action.PageJsInteraction;
import cn.evmevex.commsdk.impl.merge.platform.xinrui.fragment.widget.StatusToast;
import cn.evmevex.support.AppUtils;

import java.net.URISyntaxException;

/**
 * 内置网页显示
 */
public class WebPageDialog extends BaseDialog {

    private ImageView closeButton;
    private Context context;
    private WebView webView;
    private WebSettings settings;
    private String url;

    public WebPageDialog(Context context) {
        super(context);
        this.context = context;
    }

    public WebPageDialog(Context context, int themeResId, String url) {
        super(context, themeResId);
        this.context = context;
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppUtils.isLandscape(context)) {
            setContentView(ResourceUtil.getLayoutId(context, "xinrui_usercenter_portait_dialog"));
        } else {
            setContentView(ResourceUtil.getLayoutId(context, "xinruiemail_dialog"));
        }
        // From API 28 the window lays out under the system bars and into short-edge cutouts, so
        // content can fill the whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window dialogWindow = getWindow();
            dialogWindow.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            dialogWindow
                    .addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // Back and outside taps do nothing; closing goes through close_btn or the page's zfColse
        // call.
        setCancelable(false);
        webView = findViewById(ResourceUtil.getId(context, "wb_user_info"));
        closeButton = findViewById(ResourceUtil.getId(context, "close_btn"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is destroyed first, so after this button is used the view can no
                // longer be used. Closing through zfColse dismisses without destroying it.
                webView.destroy();
                dismiss();
            }
        });
        settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.addJavascriptInterface(new PageJsInteraction(this), "yyrhsdk");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http:") || url.startsWith("https")) {
                    // html5
                    return super.shouldOverrideUrlLoading(view, url);
                } else if(url.startsWith("mqqwpa://")){
                    //调起QQ客户端
                    try {
                        Intent intent = parseBrowsableIntent(url);
                        context.startActivity(intent);
                    } catch (URISyntaxException | ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    webView.goBack();
                    return true;
                }else {
                    return true;
                }
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                // 使用系统默认浏览器打开
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        });
        // The view's background is made clear and its alpha zeroed, so the dialog's own layout
        // shows through behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webView.loadUrl(url);
    }

    @Override
    public void onClose() {
        super.onClose();
        this.dismiss();
    }

    @Override
    public void showMessage(String msg) {
        super.showMessage(msg);
        StatusToast toast = new StatusToast(context, StatusToast.errorStyle, msg);
        toast.show();
    }

    @Override
    public void openExternal(String url) {
        super.openExternal(url);
        Log.i("openq0q0", url);
        // An empty or null URL does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if(url.equals("mqqwpa://")){
            try {
                Intent intent = context.getPackageManager()
                        .getLaunchIntentForPackage("com.tencent.mobileqq");
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            try {
                Intent intent = parseBrowsableIntent(url);
                context.startActivity(intent);
            } catch (URISyntaxException | ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses an intent: or other URI with Intent.parseUri and marks it BROWSABLE. It then clears
     * any component and, from API 15, any selector, so the system picks a target only from the
     * intent's action, data and categories.
     */
    private static Intent parseBrowsableIntent(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
        return intent;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
