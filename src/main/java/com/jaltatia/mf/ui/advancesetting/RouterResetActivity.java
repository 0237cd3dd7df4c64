/*
 * Runs a factory reset of the router, then moves the phone back onto the router's default Wi-Fi.
 * onPreLoad registers the event listener, records the current BSSID and works out the expected
 * post-reset SSID. onInitFinished starts the spinner and sends the reset request. The listener
 * turns the reply into handler messages. On success the app logs out, saves a Wi-Fi profile and
 * opens SettingReconnectActivity; when that screen returns, the success screen shows and the app
 * restarts. On failure the error view is shown. The listener stays registered until onDestroy.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.SettingReconnectActivity;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ErrorTryAgain;
import com.jaltatia.mf.ui.widget.LoadingView;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.ToastUtils;

public class RouterResetActivity extends BaseTitleActivity {
    private TextView resetTitleView;

    private ImageView iconView;

    private LinearLayout resultLayout;

    private LoadingView loadingView;
    private ErrorTryAgain errorView;
    /**
     * Id returned by devReqResetRouter. The listener ignores any event with a different id, so
     * replies to other requests on the shared app context don't drive this screen.
     */
    private int resetRequestId;
    /**
     * Network id from WifiManager.addNetwork, or -1 when adding failed. It is forwarded to the
     * reconnect screen as wifimanager_netid.
     */
    private int netId;
    private WifiManager wifiManager;
    /**
     * ssid is the expected default network name from onPreLoad, and stays null when no router MAC
     * is stored. bssid is the access point the phone was using before the reset.
     */
    private String ssid, bssid;
    private MFAppEvent.AppEventHandler eventListener = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            int reqId = event.id;
            if (reqId == resetRequestId) {
                // A param0 of 0 means the reset succeeded. Any other value is a failure, and its
                // reason is read from lparam.
                if (event.param0 == 0) {

                    // 恢复出厂成功后，清除登录状态
                    MainApplication.resetLoginState();
                    MainApplication.instance.getAppContext().appSetCloudLogin(0);
                    SharedPrefs.clearCloudAccessToken();

                    Message msg1 = new Message();
                    msg1.what = 0;
                    // The device-reported wait time travels in arg1 so that case 0 of the handler
                    // can pass it on as offline_time.
                    msg1.arg1 = appContext.appGetIWaitTime();
                    handler.sendMessage(msg1);
                } else {
                    handleAppEvent(event);//显示失败原因
                    Message msg = new Message();
                    msg.what = 1; //错误
                    msg.obj = CommonUtils.getErrorMessage(event.lparam);
                    handler.sendMessage(msg);//加载失败界面
                }
            }
        }
    };

    /**
     * Replaces any saved profile with the same SSID by a new one built with a null key, then makes
     * it the active network. Removing first keeps one profile per SSID. enableNetwork and
     * reconnect run only when addNetwork returned a real id.
     */
    private void saveLocalWifiConfiguration(String ssid) {
        Logger.logDebug("saveLocalWifiConfiguration " + ssid);

        WifiConfiguration config = AppUtil.createWifiConfiguration(ssid, null);
        WifiConfiguration fitConfiguration = AppUtil.findWifiConfigurationBySsid(wifiManager, ssid, false);
        if (fitConfiguration != null) {
            wifiManager.removeNetwork(fitConfiguration.networkId);
        }
        netId = wifiManager.addNetwork(config);
        if (netId != -1) {
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();
        }
    }

    /**
     * Stores the target network in the shared guidance entity and opens the reconnect screen for a
     * result. The empty password on both paths matches the null key used in
     * saveLocalWifiConfiguration. onActivityResult reacts whatever result code comes back.
     */
    private void startReconnect(int offlinetime) {
        MainApplication.guidanceEntity.enableBS = true;
        MainApplication.guidanceEntity.wifiBSSSID = ssid;
        MainApplication.guidanceEntity.wifiBSPWD = "";

        Intent intent = new Intent(this, SettingReconnectActivity.class);
        intent.putExtra("reconnect_type", 4);
        intent.putExtra("passwd", "");
        intent.putExtra("wifimanager_netid", netId);
        intent.putExtra("offline_time", offlinetime);
        intent.putExtra("ssid", ssid);
        intent.putExtra("bssid", bssid);
        startActivityForResult(intent, 0);

    }
    private void requestReset() {
        //发送恢复出厂请求
        resetRequestId = appContext.devReqResetRouter();
    }

    @Override
    protected boolean isProtocolRequired() {
        return true;
    }

    @Override
    protected void findView(View v) {
        loadingView = (LoadingView) findViewById(R.id.lv_reset_router_loading_action);
        errorView = (ErrorTryAgain) findViewById(R.id.eta_reset_router_error);

        resetTitleView = (TextView) findViewById(R.id.tv_reset_router_title);

        iconView = (ImageView) findViewById(R.id.iv_reset_router);

        resultLayout = (LinearLayout) findViewById(R.id.layout_reset_router);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 重连页面返回后显示恢复成功
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onBackPressed() {
        // While the reset request is in flight, back is refused with a toast, so the user can't
        // leave before the outcome is known.
        if (!loadingView.isLoading()) {
            finish();
        } else {
            ToastUtils.showToast(R.string.router_reset_doing);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        appContext.unregisterEventListener(eventListener);
        super.onDestroy();
    }

    @Override
    protected void onInitFinished() {
        // The spinner starts before the request, so onBackPressed already blocks leaving while the
        // reply is pending.
        loadingView.startLoading(this, R.string.router_reset_doing);
        requestReset();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_reset_router);
    }

    @Override
    protected void onPreLoad() {
        // Paired with the unregister call in onDestroy.
        appContext.registerEventListener(eventListener);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Read now from the current connection and later handed to the reconnect screen as bssid.
        bssid =  wifiManager.getConnectionInfo().getBSSID();
        String routerMac = SharedPrefs.getRouterMac(null);
        if (routerMac != null) {
            boolean isHyfi = appContext.supportFeature(MFAppContext.HYFI);
            // Example: a stored MAC of 00-1A-2B-3C-4D-5E normally gives the suffix 4D5E (last five
            // characters, dash removed). When HYFI is supported it gives 5E (last two characters).
            // The suffix is upper-cased and appended to the matching prefix string.
            ssid = getResources().getString(isHyfi ? R.string.ssid_hyfi_prefix :  R.string.ssid_prefix) + (isHyfi ? routerMac.substring(routerMac.length() - 2) : routerMac.substring(routerMac.length() - 5).replace("-", "")).toUpperCase();
        }
    }

    @Override
    protected void onPostLoad() {
        super.onPostLoad();
        getLeftButton().setOnClickListener(getBackClickListener());
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.router_reset);
        // The title buttons start hidden. Case 1 of the handler shows the back button only after a
        // failure.
        hideLeftButton();
        hideRightButton();
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 means the reset succeeded, 1 means it failed with msg.obj as the text, and 3
            // means the reconnect screen has returned.
            switch (msg.what) {
                case 0:
                    saveLocalWifiConfiguration(ssid);
                    final int offlineTime = msg.arg1;

                    // The reconnect screen opens 2 seconds after the Wi-Fi profile has been added
                    // and enabled.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startReconnect(offlineTime);
                        }
                    }, 2000);
                    break;
                case 1:
                    loadingView.stopLoading(RouterResetActivity.this);

                    errorView.setErrorMessage(RouterResetActivity.this, msg.obj.toString());
                    errorView.show(RouterResetActivity.this);

                    showBackButton();
                    break;
                case 3:
                    loadingView.stopLoading(RouterResetActivity.this);
                    resultLayout.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.icon_right);
                    resetTitleView.setText(R.string.router_reset_done_success);
                    // Success stays on screen for 2 seconds before the app is sent back through
                    // its start-up flow, matching the login state cleared on success.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            AppUtil.redirectToInitAppOnRestore(RouterResetActivity.this);
                        }
                    }, 2000);
                    break;
            }
            // Returning false leaves the message to Handler.handleMessage, which does nothing for
            // a plain Handler built with a callback.
            return false;
        }
    });
}
