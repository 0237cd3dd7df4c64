/*
 * Shows the account-deletion web page in a WebView and lets script on that page start the actual
 * logoff through a JavaScript bridge. onLoadData sets up the title bar, a spinner driven by load
 * progress, the bridge object named "android", and a WebViewClient that turns tel: and mailto:
 * links into a bottom dialog offering to dial the number or copy the address. When the page calls
 * callAPPLogOut, login state is reset, a cloud logout request is sent and its id is stored in
 * logoffRequestId. eventHandler, registered in onPreLoad and removed in onDestroy, matches the
 * reply by that id, clears the stored token and sends the user back to the app's start flow. A
 * failed load shows a retry view that reloads the same page.
 */
package com.jaltatia.mf.ui.accountmanage;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.BottomListDialog;
import com.jaltatia.mf.ui.widget.ErrorTryAgain;
import com.jaltatia.mf.ui.widget.LoadingView;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;

public class CloudAccountLogoffActivity extends BaseTitleActivity {

    private static final String TAG = CloudAccountLogoffActivity.class.getSimpleName();

    private WebView webView;
    private ErrorTryAgain errorTryAgain;
    private LoadingView loadingView;

    /**
     * Id returned by cloudReqLogout; eventHandler compares each incoming event id with it to
     * recognize the logoff reply, and it holds 0 until the page triggers a request.
     */
    private int logoffRequestId;

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_registration_protocol);
    }

    @Override
    protected void onPreLoad() {
        // Registered before any request can be sent so the logout reply always finds a listener;
        // onDestroy removes it.
        appContext.registerEventListener(eventHandler);
    }

    @Override
    protected void findView(View view) {
        webView = (WebView) findViewById(R.id.wb_cloud_registration_protocol);
        errorTryAgain = (ErrorTryAgain) findViewById(R.id.eta_cloud_registration_protocol_error);
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_registration_protocol);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(getBackClickListener());
        // Retry clears the blank page, reloads the same page and hides the error view;
        // onProgressChanged then restarts the spinner.
        errorTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.clearView();
                webView.loadUrl("https://portal.example/accountoff");
                errorTryAgain.hide(CloudAccountLogoffActivity.this);
            }
        });
    }

    /**
     * Clients and the bridge are attached before the loadUrl call at the end, so the first load
     * already has progress, error, link and script handling in place.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onLoadData() {
        showBackButton();
        hideRightButton();
        hideSubTitleBar();
        setSubTitleSub(R.string.account_logoff);
        getSubTitleSubView().setGravity(Gravity.CENTER);
        findViewById(R.id.layout_base_sub_title_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_title_divider_line).setVisibility(View.GONE);

        //	error view
        errorTryAgain.init(this, R.string.network_error_please_load_again);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner follows progress: any value below 100 starts it if idle, and 100
                // stops it if running, so repeated callbacks change nothing; for 10, 60, 100 it
                // starts once and stops once.
                if (newProgress == 100) {
                    if (loadingView.isLoading()) {
                        loadingView.stopLoading(CloudAccountLogoffActivity.this);
                    }
                } else {
                    if (!loadingView.isLoading()) {
                        loadingView.startLoading(CloudAccountLogoffActivity.this);
                    }
                }
            }
        });

        // Its annotated method is the only thing page script can call on the bridge; the
        // methodName argument is not used.
        class LogoffJsInterface {
            @JavascriptInterface
            public void callAPPLogOut (String methodName){
                // This is called from the JavaScript bridge thread, not the main thread, so the
                // work, which shows a dialog, runs on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //调用注销account接口
                        MainApplication.resetLoginState();
                        // The cloud login flag is cleared before the request goes out, so local
                        // state is logged out whatever the server replies.
                        MainApplication.instance.getAppContext().appSetCloudLogin(0);
                        // The returned id is what lets eventHandler pick this request's reply out
                        // of all app events.
                        logoffRequestId = appContext.cloudReqLogout(SharedPrefs.getUserEmail());
                        loadingDialog = AppUtil.createLoadingDialog(CloudAccountLogoffActivity.this, null);
                        loadingDialog.show();
                    }
                });
            }
        }
		// Once registered, page script reaches callAPPLogOut as window.android.callAPPLogOut(...).
		webView.addJavascriptInterface(new LogoffJsInterface(), "android");

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);// 设置webview推荐使用的窗口，使html界面自适应屏幕
        webSettings.setLoadWithOverviewMode(true);// 默认加载完毕后再缩放页面
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用本地缓存
        webSettings.setLoadsImagesAutomatically(true);
        // JavaScript must be on for the page to call the bridge registered above.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //	load error, show error view
                view.stopLoading();
                view.clearView();
                // Any load error replaces the page with the retry view; the spinner is left to
                // onProgressChanged.
                errorTryAgain.show(CloudAccountLogoffActivity.this);
            }

            /**
             * 拦截问题
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: and mailto: links are consumed here and never loaded, with the prefix cut
                // by its length: "tel:12345" gives substring(4) = "12345", and "mailto:" is 7
                // characters. Other URLs fall through to the default handling.
                boolean handled = false;
                if (url.startsWith("tel:")) {
                    showContactDialog(0, url.substring(4));
                    handled = true;
                } else if (url.startsWith("mailto:")) {
                    showContactDialog(1, url.substring(7));
                    handled = true;
                }
                return handled || super.shouldOverrideUrlLoading(view, url);
            }

        });

        // Shows the spinner at once for the first load; onProgressChanged stops it when progress
        // reaches 100.
        loadingView.startLoading(this);
        webView.loadUrl("https://portal.example/accountoff");

    }

    /**
     * Runs on the main thread for every app event but acts only on the reply to the stored logoff
     * request: it dismisses the dialog the bridge showed, drops the cloud token, clears the login
     * flag and routes to the start flow. The reply's result code is not read, so every matching
     * reply takes this path.
     */
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == logoffRequestId) {
                loadingDialog.dismiss();
                SharedPrefs.clearCloudAccessToken();
                MainApplication.instance.getAppContext().appSetCloudLogin(0);
                AppUtil.redirectToInitAppOnCloudLogin(CloudAccountLogoffActivity.this);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so a late logoff reply does not reach a destroyed
        // activity.
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    /**
     * Builds a one-item bottom dialog for a contact link: type 0 is a phone number, type 1 an
     * email address. The option text defaults to the copy-email string and is replaced, for
     * phones, by the dial string formatted with the number.
     */
    private void showContactDialog(int type, final String content) {
        String options = getString(R.string.account_logoff_copy_email_addr);
        if (type == 0) {
            //Phone call.
            options = getString(R.string.account_logoff_dial_phone, content);
        }

        final BottomListDialog bottomDialog = BottomListDialog.show(this, TAG,
                new ArrayList<String>(Collections.singleton(options)));
        bottomDialog.setTitleText(false, "");
        bottomDialog.setItemLayout(R.layout.dialog_account_logoff_contact);
        bottomDialog.setBottomOptionVisible(false);
        bottomDialog.setListener(new BottomListDialog.ActionListener() {
            @Override
            public void onItemClick(int position) {
                // The item click repeats the type check: it dials the number, or puts the address
                // on the clipboard and shows a toast. The dialog is closed in either case.
                if (type == 0) {
                    AppUtil.dialPhone(CloudAccountLogoffActivity.this, content);
                } else if (type == 1) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("Label", content);
                    cm.setPrimaryClip(mClipData);
                    ToastUtils.showRedDotToast(R.string.account_logoff_copy_email_toast);
                }
                bottomDialog.dismiss();
            }

            @Override
            public void onCancel() { }

            @Override
            public void onConfirm() { }
        });
    }
}
