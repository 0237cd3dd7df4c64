/*
 * Waits for the phone to rejoin the router's Wi-Fi after a settings change, with the screen text
 * chosen by the "reconnect_type" extra. onInitFinished starts a background monitor thread that
 * first drops Wi-Fi for the offline period, then polls every 6 s until Wi-Fi is connected or a
 * minute past that period. A connected Wi-Fi leads to checkReconnect and verifyConnectedRouter,
 * which match the SSID or BSSID and then finish, open another screen, or query the router and
 * cloud through messageHandler codes 6 to 10. Every failure path opens ReconnectFailedActivity and
 * sets reconnectFail, which lets onResume and the connectivity receiver retry the check.
 */
package com.jaltatia.mf.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.entity.RouterConnectWithCloudStatusResult;
import com.jaltatia.mf.bean.entity.TPException;
import com.jaltatia.mf.cloud.CloudInfoRequester;
import com.jaltatia.mf.cloud.ResponseCallback;
import com.jaltatia.mf.cloud.RouterModuleRequest;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.GsonUtil;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SuccessCallback;
import com.jaltatia.mf.ui.entrysection.LocalDeviceActivity;
import com.jaltatia.mf.ui.statussection.MFRouterStatusActivity;

import java.util.concurrent.locks.ReentrantLock;

public class SettingReconnectActivity extends BaseTitleActivity {
    private static final String LOG_TAG = SettingReconnectActivity.class.getName();
    /**
     * Milliseconds from the "offline_time" extra in seconds; the default of 30 gives 30000.
     */
    private int offlineTimeoutMillis;
    /**
     * Saved Wi-Fi network id, -1 when the extra is absent; with -1 the monitor never re-enables a
     * network and fails once the offline period is over and Wi-Fi is down.
     */
    private int networkId;
    private String routerSsid;
    private String routerPassWord;
    private String routerBssid;
    /**
     * From "reconnect_type", default 1; type 1 uses the guide layout and, after a match, also
     * queries the router and cloud, while 2 to 6 pick the texts in onLoadData.
     */
    private int reconnectType;
    private LinearLayout wifiInfo;
    private TextView ssid;
    private TextView passWord;
    private TextView firstline;
    private TextView secondline;
    private ImageView reconnectImage;
    private ConnectivityManager connectivityManager;
    private WifiManager wifiManager;
    private boolean needCheckPermission;
    /**
     * Set only by handleReconnectFailure; while true, onResume and every Wi-Fi-connected broadcast
     * run checkReconnect again.
     */
    private boolean reconnectFail = false;

    /**
     * Read by the monitor under stateLock on each pass; a true value ends the loop and leads to
     * handleReconnectFailure.
     */
    private boolean stopRequested;
    private ReentrantLock stateLock;
    /**
     * While set, messageHandler drops every message; onResume clears it.
     */
    private boolean ignoreMessages;

    /**
     * A parse result of null sends no message; connect_status "1" sends 6 and any other value or
     * an error sends 7, and both codes open InitAppActivity.
     */
    private void checkCloudStatus() {
        CloudInfoRequester.getClientInfo(SettingReconnectActivity.this, true, null, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                RouterConnectWithCloudStatusResult routerStatusResult = GsonUtil.parseJson(response,
                        RouterConnectWithCloudStatusResult.class);
                if( routerStatusResult != null ) {
                    if ("1".equals(routerStatusResult.cloud_status.client_info.connect_status)) {
                        messageHandler.sendEmptyMessage(6);
                    } else {
                        messageHandler.sendEmptyMessage(7);
                    }
                }
            }

            @Override
            public void onError(TPException exception) {
                messageHandler.sendEmptyMessage(7);
            }
        });
    }

    /**
     * Created with the activity, so it runs on the looper of the creating thread; the network
     * callbacks post codes here instead of acting on their own threads. 8 and 10 report failure, 9
     * starts the cloud check.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (ignoreMessages) {
                return;
            }
            switch (msg.what) {
                case 6: {
                    openInitApp();
                }
                break;

                case 7: {
                    openInitApp();
                }
                break;

                case 8:
                case 10: {
                    handleReconnectFailure();
                }
                break;

                case 9: {
                    checkCloudStatus();
                }
                break;
                default:
                    break;
            }

        }

    };

    /**
     * With needCheckPermission, verification waits for the permission success callback on the UI
     * thread; otherwise it runs at once on the caller's thread, which is the monitor thread or the
     * main thread from onResume or the receiver.
     */
    private void checkReconnect() {
        if( needCheckPermission ) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkLocationPermission(new SuccessCallback() {
                        @Override
                        public void onSuccess() {
                            verifyConnectedRouter();
                        }
                    });
                }
            });
        } else {
            verifyConnectedRouter();
        }
    }

    private void verifyConnectedRouter() {
        WifiInfo currentWifi = wifiManager.getConnectionInfo();
        String curSSID = currentWifi.getSSID();
        String curBSSID = currentWifi.getBSSID();
        Logger.logDebug(LOG_TAG, "BSSID " + curSSID + " discover BSSID " + routerSsid);
        // A match on either the unquoted SSID or the exact BSSID counts as success; a null BSSID
        // from getConnectionInfo only fails the BSSID comparison.
        if(CommonUtils.equalsUnquoted(curSSID,routerSsid,true, false) || (curBSSID != null && curBSSID.equals(routerBssid))) {
            Logger.logDebug(LOG_TAG, "Reconnect Success");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reconnectImage.setImageResource(R.drawable.icon_right);
                    reconnectImage.clearAnimation();
                    // The guide layout of type 1 hides the image; other types show the tick icon.
                    if (reconnectType == 1) {
                        reconnectImage.setVisibility(View.GONE);
                    } else {
                        reconnectImage.setVisibility(View.VISIBLE);
                    }
                    firstline.setText(R.string.setting_reconnect_success);
                    secondline.setVisibility(View.INVISIBLE);
                    // The right button is hidden so the user cannot leave through it once the
                    // match is shown.
                    getRightButton().setVisibility(View.GONE);
                }
            });
            try {
                // Blocks the calling thread for 800 ms so the success view is on screen before
                // navigation; an interrupt skips navigation entirely.
                Thread.sleep(800);
            } catch (InterruptedException e) {
                return;
            }
            // Relay setups open LocalDeviceActivity with "isFromInit" and leave this activity in
            // place.
            if(getIntent().getBooleanExtra("isWirelessRelay", false)
                    || getIntent().getBooleanExtra("isWiredRelay", false)) {
                Intent intentMain = new Intent(SettingReconnectActivity.this, LocalDeviceActivity.class);
                intentMain.putExtra("isFromInit", true);
                startActivity(intentMain);
                return;
            }
            // Types other than 1 hand RESULT_OK back to the starting screen and close this one.
            if(reconnectType != 1) {
              setResult(RESULT_OK);
              finish();
                return;
            }
            Logger.logError("init setting", " RouterNetworkApi.checkRouterAfterReconnect");
            // Type 1 confirms the router answers: error_code 0 posts 9 to check the cloud status,
            // any other code or a request error posts 10 for failure.
            RouterModuleRequest.requestModuleSpec(SettingReconnectActivity.this, false, null, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    if (GsonUtil.parseErrorCodeRsp(response).error_code == 0) {
                        messageHandler.sendEmptyMessage(9);
                    } else {
                        messageHandler.sendEmptyMessage(10);
                    }
                }

                @Override
                public void onError(TPException exception) {
                    messageHandler.sendEmptyMessage(10);
                }
            });
        } else {
            // Connected to some other network: reported as a failure, so a later connectivity
            // change can retry.
            handleReconnectFailure();
        }
    }

    private void startMonitor() {
        monitorThread.start();
    }

    /**
     * A Thread can be started only once, so startMonitor works once per activity instance; a
     * second call throws IllegalThreadStateException.
     */
    private Thread monitorThread = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                // The first 4 s are waited out before any Wi-Fi action; an interrupt here ends
                // the thread.
                Thread.sleep(4000);
            } catch (InterruptedException e1) { return; }

            // Cleared after the 4 s wait, so only a request made during the loop stops it.
            stateLock.lock();
            stopRequested = false;
            stateLock.unlock();
            long startTimeMillis = System.currentTimeMillis();

            while (true) {
                boolean wifiConnected = false;
                NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                stateLock.lock();
                if ( stopRequested ) {
                    stateLock.unlock();
                    break;
                }
                stateLock.unlock();

                // No Wi-Fi network info at all ends the loop as a failure.
                if (wifiNetInfo == null) {
                    break;
                }

                // With offline 30000 ms and 6 s steps: pass 0 disconnects, passes at about 6 to 24
                // s re-enable the saved network, passes from 30 to 90 s check the connection, and
                // a pass after 90 s gives up.
                long ellapsed = System.currentTimeMillis() - startTimeMillis;
                if (ellapsed < offlineTimeoutMillis) {
                    // Still inside the offline period: disconnect first, after 5s ask for the saved network again
                    if(ellapsed >= 5*1000 && networkId != -1) {
                        wifiManager.enableNetwork(networkId, true);
                        wifiManager.reconnect();
                    } else {
                        wifiManager.disconnect();
                    }

                } else if (System.currentTimeMillis() - startTimeMillis > offlineTimeoutMillis + 60*1000) {
                    // Time out, give up.
                    break;
                } else {
                    // Offline period is over: show the finished hint
                    if ((System.currentTimeMillis() - startTimeMillis) > offlineTimeoutMillis) {


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only the reboot (3) and reset (4) types change text here; the
                                // other types keep their loading text.
                                if(reconnectType == 3) {
                                    firstline.setText(R.string.setting_reconnect_wifi_reboot_finish);
                                    secondline.setVisibility(View.VISIBLE);
                                }
                                if(reconnectType == 4) {
                                    firstline.setText(R.string.setting_reconnect_wifi_reboot_finish);
                                    secondline.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                    }

                    // Connected: verification runs on this thread and the thread returns, so a
                    // mismatch is reported by verifyConnectedRouter rather than after the loop.
                    wifiConnected = wifiNetInfo.isConnected();
                    // Continue to wait until router online again
                    Logger.logDebug(LOG_TAG, "Router SSID " + routerSsid);
                    if (wifiConnected) {
                        Logger.logError("init setting", "wifi isConnected");
                        checkReconnect();
                        return;
                    } else {
                        Logger.logError("init setting", "wifi not Connected");
                        boolean connectResult;
                        if(networkId == -1) {
                            break;
                        }
                        // Each pass while disconnected asks for the saved network again; both
                        // results are only logged.
                        boolean enableResult = wifiManager.enableNetwork(networkId, true);
                        connectResult = wifiManager.reconnect();

                        Logger.logDebug(LOG_TAG, "Reconnect network id " + networkId + " enableResult " + enableResult + " reconnectResult " + connectResult);
                    }
                }

                try {
                    // An interrupt here, as from the right button, ends the thread without the
                    // failure screen.
                    Thread.sleep(6000);
                } catch (InterruptedException e1) {
                    return;
                }
            }
            // Reached by every break: stop requested, no Wi-Fi info, no saved network id, or the
            // extra minute run out.
            handleReconnectFailure();
        }
    });

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a failed attempt is retried, and only when a connectivity broadcast finds Wi-Fi
            // connected.
            if(reconnectFail && AppUtil.isWifiConnected(SettingReconnectActivity.this)) {
                checkReconnect();
            }
            Logger.logDebug(MFRouterStatusActivity.class.getName(), "SettingReconnect connectivity change ");

        }
    };

    private void openReconnectFailed() {
        Intent reconnectFailedIntent = new Intent(SettingReconnectActivity.this, ReconnectFailedActivity.class);
        // Forwards the "lanIp" extra under the key "lan_ip".
        reconnectFailedIntent.putExtra("lan_ip", getIntent().getStringExtra("lanIp"));
        reconnectFailedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(reconnectFailedIntent);
    }


    private void openInitApp() {
        Intent intent = new Intent(SettingReconnectActivity.this, InitAppActivity.class);

        intent.putExtra("extra_login_type", 4);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The flag is set on the calling thread before the screen change is posted to the UI thread,
     * so onResume and the receiver can retry later.
     */
    private void handleReconnectFailure() {
        reconnectFail = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openReconnectFailed();
            }
        });
    }

    /**
     * On ACTION_DOWN outside the focused view the soft keyboard is hidden; the event is always
     * passed on.
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (AppUtil.isTouchOutsideView(v, event)) {
                AppUtil.hideSoftKeyboard(v.getWindowToken(), mInputMethodManager);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void findView(View mainView) {
        reconnectImage = ((ImageView) findViewById(R.id.iv_process_reconnect_img));
        firstline = (TextView)findViewById(R.id.setting_reconnect_firstline);
        secondline = (TextView)findViewById(R.id.setting_reconnect_secondline);
        wifiInfo = (LinearLayout)findViewById(R.id.setting_reconnect_wifi_info);
        ssid = (TextView)(wifiInfo.findViewById(R.id.setting_reconnect_ssid));
        passWord = (TextView)(wifiInfo.findViewById(R.id.setting_reconnect_passwd));
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume; broadcasts arriving while paused are not seen.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after a failure checks the current Wi-Fi again before listening for changes.
        if(reconnectFail) {
            checkReconnect();
        }
        // The broadcast permission from a string resource means only senders holding that
        // permission reach networkReceiver.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), getApplicationContext().getString(R.string.send_push_msg), null);
        ignoreMessages = false;
    }


    @Override
    protected void onInitFinished() {
        reconnectFail = false;
        // The lock must exist before startMonitor, since the monitor locks it after its initial
        // sleep.
        stateLock = new ReentrantLock();
        startMonitor();
    }

    @Override
    protected void initContentView() {
        reconnectType = getIntent().getIntExtra("reconnect_type",1);
        if(reconnectType == 1) {
            setContentLayout(R.layout.activity_setting_reconect_guide);
        } else {
            setContentLayout(R.layout.activity_setting_reconect);
        }
    }


    @Override
    protected void onPreLoad() {
        routerSsid = getIntent().getStringExtra("ssid");
        Logger.logDebug(LOG_TAG, "RouterSsid " + routerSsid);
        routerPassWord = getIntent().getStringExtra("passwd");
        routerBssid = getIntent().getStringExtra("bssid");

        // Seconds times 1000, e.g. 30 becomes 30000 ms.
        offlineTimeoutMillis = getIntent().getIntExtra("offline_time", 30) * 1000;
        networkId = getIntent().getIntExtra("wifimanager_netid", -1);
        needCheckPermission = getIntent().getBooleanExtra("need_check_permission", false);

        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected void onPostLoad() {
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Interrupting ends the monitor at its current or next sleep, so it cannot post a
                // failure after the redirect.
                monitorThread.interrupt();
                AppUtil.redirectToInitAppOnUnbind(SettingReconnectActivity.this);
            }
        });
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.save_success);
        AppUtil.startLoadingAnimation(reconnectImage, this);
        ssid.setText(routerSsid);
        getRightButton().setText(R.string.dhcp_setting_mode_off);
        // An empty password shows the "not set" text instead of a blank field.
        passWord.setText((routerPassWord.length() == 0)?getResources().getString(R.string.setting_reconnect_passwd_not_set):routerPassWord);
        // Types 3 and 4 hide the second line until the monitor's offline period ends.
        if(reconnectType == 3) {
            firstline.setText(R.string.setting_reconnect_wifi_rebooting);
            setSubTitle(R.string.router_reboot);
            secondline.setVisibility(View.INVISIBLE);
        }
        if(reconnectType == 4) {
            firstline.setText(R.string.setting_reconnect_wifi_resetting);
            setSubTitle(R.string.router_reset);
            secondline.setVisibility(View.INVISIBLE);
        }
        // Firmware update (6), LAN change (5) and wireless change (2) only set the title and first
        // line; type 1 keeps the layout's defaults.
        if(reconnectType == 6) {
            setSubTitle(R.string.advanced_settings_update_firmware);
            firstline.setText(R.string.device_update_firmware_wait_doing);
        }
        if(reconnectType == 5) {
            setSubTitle(R.string.lan_settings_name);
            firstline.setText(R.string.setting_reconnect_lan_change);
        }
        if(reconnectType == 2) {
            setSubTitle(R.string.setting_wireless_tittle);
            firstline.setText(R.string.setting_reconnect_wifi_change);
        }
    }
}
