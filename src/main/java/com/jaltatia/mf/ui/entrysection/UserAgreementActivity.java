/*
 * Shows the user agreement or the privacy policy in a WebView, chosen by an int extra that start
 * puts on the intent. onLoadData picks the URL, wires a progress callback that drives the loading
 * view and an error callback that swaps the page for a retry panel, then starts the first load.
 * Tapping the retry panel reloads the current URL.
 */
package com.jaltatia.mf.ui.entrysection;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ErrorTryAgain;
import com.jaltatia.mf.ui.widget.LoadingView;
import com.jaltatia.mf.util.SharedPrefs;

public class UserAgreementActivity extends BaseTitleActivity {
    /**
     * Only a default; onLoadData replaces it with the URL stored in SharedPrefs, when one is
     * stored, before the first load, and retry reloads whatever is current.
     */
    private String agreementUrl = "http://static.vendor.example/agreement.html";
    private WebView agreementWebView;
    private ErrorTryAgain errorTryAgain;
    private LoadingView loadingView;

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_registration_protocol);
    }

    /**
     * A type of 1 opens the privacy policy; any other value opens the user agreement.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("user_agreement_type", type);
        context.startActivity(intent);
    }

    public void backAction(View view) {
        finish();
    }

    @Override
    protected void findView(View rootView) {
        agreementWebView = (WebView) findViewById(R.id.wb_cloud_registration_protocol);
        errorTryAgain = (ErrorTryAgain) findViewById(R.id.eta_cloud_registration_protocol_error);
        loadingView = (LoadingView) findViewById(R.id.lv_cloud_registration_protocol);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        errorTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementWebView.clearView();
                agreementWebView.loadUrl(agreementUrl);
                // The panel is hidden after the reload starts; a new failure shows it again
                // through onReceivedError.
                errorTryAgain.hide(UserAgreementActivity.this);
            }
        });
    }

    @Override
    protected void onLoadData() {
        int type = getIntent().getIntExtra("user_agreement_type", 0);
        showBackButton();
        hideRightButton();
        hideSubTitleBar();
        findViewById(R.id.layout_title_divider_line).setVisibility(View.GONE);
        errorTryAgain.init(this, R.string.network_error_please_load_again);
        // A null stored URL leaves the default in place.
        String storedUrl = type == 1 ? SharedPrefs.getGlobalAgreePrivacyPolicyUrl() : SharedPrefs.getGlobalAgreeUserProtocolUrl();
        if (storedUrl != null) {
            agreementUrl = storedUrl;
        }
        agreementWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 stops the loading view and any lower value starts it; the isLoading
                // checks keep repeated callbacks from starting or stopping it twice.
                if (newProgress == 100) {
                    if (loadingView.isLoading()) {
                        loadingView.stopLoading(UserAgreementActivity.this);
                    }
                } else {
                    if (!loadingView.isLoading()) {
                        loadingView.startLoading(UserAgreementActivity.this);
                    }
                }
            }
        });
        agreementWebView.getSettings().setUseWideViewPort(true);
        agreementWebView.getSettings().setLoadWithOverviewMode(true);
        // With no cache, each load fetches the current text from the network.
        agreementWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        agreementWebView.getSettings().setLoadsImagesAutomatically(true);
        agreementWebView.getSettings().setJavaScriptEnabled(true);
        agreementWebView.getSettings().setDomStorageEnabled(true);
        agreementWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Stops the load and blanks the page so the retry panel is not shown over a partly
                // loaded page.
                view.stopLoading();
                view.clearView();
                errorTryAgain.show(UserAgreementActivity.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens inside this WebView rather than in an external browser;
                // returning true tells the WebView the load was handled here.
                view.loadUrl(url);
                return true;
            }
        });
        // The loading view starts before the load, so it is visible before the first progress
        // callback arrives.
        loadingView.startLoading(this);
        agreementWebView.loadUrl(agreementUrl);
    }
}
