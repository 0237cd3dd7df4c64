/*
 * Start-up screen. onCreate either sends the user straight to another screen when the Intent
 * carries a known extra_login_type, or shows an animated welcome layout and starts the boot-up
 * check. One second later messageHandler runs checkBootupStatus, which probes DNS on a shared
 * single-thread executor. Back on the UI thread, it either asks the cloud for the newest app
 * version or moves on at once. appEventHandler receives that reply, stores the version data on
 * success and calls navigateNext either way. navigateNext chooses the local device list, the cloud
 * device list or cloud login from the cloud-mode flag, Wi-Fi state, a saved token and network
 * availability.
 */
package com.jaltatia.mf.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.AppNewVersionInfo;
import com.jaltatia.mf.bean.RouterDiscoverDatagram;
import com.jaltatia.mf.concurrent.SingleThreadExecutorHolder;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.advancesetting.AboutActivity;
import com.jaltatia.mf.ui.entrysection.CloudDeviceActivity;
import com.jaltatia.mf.ui.entrysection.LocalDeviceActivity;
import com.jaltatia.mf.ui.entrysection.LoginAdminActivity;
import com.jaltatia.mf.ui.entrysection.LoginCloudActivity;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;

import java.util.ArrayList;

public class InitAppActivity extends Activity {
    private ConnectivityManager connectivityManager;
    /**
     * Set by a back press so that a boot-up check still queued in messageHandler is dropped once
     * the user leaves.
     */
    private boolean exiting;
    private ImageView bootupImage;
    private AnimationDrawable bootupAnimation;
    private RouterDiscoverDatagram routerDiscoverDatagram;
    private MFAppContext appContext;

    /**
     * Read from extra_login_type in onCreate. It is -1 when the extra is missing, and that value
     * falls through to the welcome screen.
     */
    private int loginType = 0;

    /**
     * Message code used only for the delayed boot-up check.
     */
    private static final int MESSAGE_WHAT_CHECK_BS = 0xc;
    //获取最新App版本的请求id
    private int newestAppRequestId;

    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // Only the reply to this activity's requestNewestApp call is handled; all other events
            // are ignored here.
            if(event.id == newestAppRequestId){
                // A param0 of 0 means success: the newest version's code, name and log are saved
                // and the pending new-app boot-up messages are cleared. On failure nothing is
                // saved, but navigation still goes ahead below.
                if(event.param0 == 0){
                    AppNewVersionInfo appNewest = appContext.appGetAppNewVersionInfo();
                    SharedPrefs.setAppVersionCode(appNewest.mVersionCode);
                    SharedPrefs.setAppVersionName(appNewest.mVersionName);
                    SharedPrefs.setAppVersionLog(appNewest.mVersionLog);
                    MainApplication.getPushMsgDao().clearNewAppBootup();
                }
                navigateNext();
            }
        }
    };

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After a back press the delayed check does nothing, so no screen is opened on top of
            // a leaving activity.
            if (exiting) {
                return;
            }
            switch (msg.what) {
                case MESSAGE_WHAT_CHECK_BS:
                    checkBootupStatus();
                    break;
            }
        }
    };

    private void scheduleBootupCheck() {
        // checkBootupStatus runs about 1000 ms later, delivered through messageHandler.
        messageHandler.sendEmptyMessageDelayed(MESSAGE_WHAT_CHECK_BS, 1000);
    }

    private void startTabGroup(String homeTabLabel) {
        // The given label is passed on as launch_type; for example, loginType 4 passes "状态" and
        // loginType 5 passes "设置".
        Intent camera = new Intent(this, TabActivityGroup.class);
        camera.putExtra("launch_type", homeTabLabel);
        startActivity(camera);
    }

    private void navigateNext() {
        // In local mode, Wi-Fi decides between the LAN device list and cloud login. In cloud mode,
        // both a saved token and an active network are needed, otherwise cloud login opens.
        if(!MainApplication.isCloudMode()){
            //WiFi已连接时直接进入局域网设备列表
            if (AppUtil.isWifiConnected(this)) {
                openLocalDevice();
            } else {
                openCloudLogin();
            }
        }else {
            //已有云端token且网络可用时进入云端设备列表
            if(SharedPrefs.getCloudAccessToken() != null && connectivityManager.getActiveNetworkInfo() != null){
                //设置token与MF，保持与MF同步
                MainApplication.instance.getAppContext().appSetToken(SharedPrefs.getCloudAccessToken());
                MainApplication.instance.getAppContext().appSetCloudLogin(1);
                openCloudDevices();
            }else {
                openCloudLogin();
            }
        }
    }

    //核心调用cloud设备查询
    private void openCloudDevices() {
        Intent intent = new Intent(this, CloudDeviceActivity.class);
        startActivity(intent);
    }

    /**
     * Same target as openCloudDevices. Used by loginType 8 and by the return from the About
     * screen.
     */
    private void openCloudDevicesAfterLogin() {
        Intent intent = new Intent(this, CloudDeviceActivity.class);
        startActivity(intent);
    }

    //核心调用cloud login
    private void openCloudLogin() {
        Intent intent = new Intent(this, LoginCloudActivity.class);
        startActivity(intent);
    }

    private void openLocalAdminLogin() {
        Intent intent = new Intent(this, LoginAdminActivity.class);
        intent.putExtra("extra_login_type", 2);
        // routerDiscoverDatagram is only ever assigned null in this class, so the MAC comes from
        // SharedPrefs, falling back to an empty string.
        String routerMac = this.routerDiscoverDatagram == null ? SharedPrefs.getRouterMac("")
                : this.routerDiscoverDatagram.mac;
        intent.putExtra("extra_router_mac", routerMac);
        startActivity(intent);
    }

    private void openLocalDevice() {
        Intent intent = new Intent(this, LocalDeviceActivity.class);
        intent.putExtra("isFromInit", true);
        startActivity(intent);
    }

    private void openAbout() {
        // Request code 1 is matched in onActivityResult, which picks the next screen when About
        // returns.
        startActivityForResult(new Intent(this, AboutActivity.class), 1);
    }

    private void requestNewestApp() {
        // The returned id is stored so that appEventHandler can pick out the matching reply.
        newestAppRequestId = appContext.cloudReqRetrieveNewestApp();
    }

    private void checkBootupStatus() {
        // The pending new-app messages are read here only for the debug log line.
        ArrayList bootupMessages = MainApplication.getPushMsgDao().getNewAppMessages();
        Logger.logDebug(bootupMessages != null ? "Has bootup msg to display size " + bootupMessages.size() :
                "bootup check new app");
        SingleThreadExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The probe runs on the executor thread, and its result reaches the UI thread as a
                // final local captured by the inner Runnable.
                final boolean dnsReachable = AppUtil.isDnsReachable();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished while the probe ran; in that case no
                        // screen is started.
                        if (isFinishing()) {
                            return;
                        } else {
                            // Without DNS, the version request is skipped and navigation happens
                            // at once. With DNS, navigation waits for the version reply in
                            // appEventHandler.
                            if(!dnsReachable){
                                navigateNext();
                                return;
                            }else {
                                requestNewestApp();
                                return;
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从关于界面返回，做本地登录状态标志位的区分
        if(requestCode == 1){
            if(SharedPrefs.getCloudAccessToken() != null){
                MainApplication.setCloudMode(true);
                openCloudDevicesAfterLogin();
            }else {
                openCloudLogin();
            }
        }
    }

    @Override
    public void onBackPressed() {
        exiting = true;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.appContext = MainApplication.instance.getAppContext();

        // When an already running task is brought to the front, this instance closes at once
        // instead of replaying the start-up flow.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Each code from 3 to 10 routes straight to a screen and returns before the layout is set.
        // On those paths no animation, connectivity service or event listener is set up. Any other
        // value, including -1, shows the welcome screen.
        loginType = getIntent().getIntExtra("extra_login_type", -1);
        if(loginType == 3){
            finish();
            return;
        }
        if(loginType == 4){
            startTabGroup("状态");
            return;
        }
        if(loginType == 5){
            startTabGroup("设置");
            return;
        }
        if(loginType == 6){
            openLocalAdminLogin();
            return;
        }
        if(loginType == 7){
            openCloudLogin();
            return;
        }
        if(loginType == 8){
            openCloudDevicesAfterLogin();
            return;
        }
        if(loginType == 10){
            openLocalDevice();
            return;
        }
        if(loginType == 9){
            openAbout();
            return;
        }
        setContentView(R.layout.activity_welcome_tplink);

        bootupImage = (ImageView) findViewById(R.id.bootup_animate);
        // The ImageView's drawable must be an AnimationDrawable or this cast throws. It is started
        // in onResume.
        bootupAnimation = (AnimationDrawable) bootupImage.getDrawable();
        connectivityManager = (ConnectivityManager) MainApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        routerDiscoverDatagram = null;

        exiting = false;
        scheduleBootupCheck();
        // The listener is in place before the version request can go out, since that happens only
        // after the one-second delay.
        appContext.registerEventListener(appEventHandler);
    }

    @Override
    protected void onDestroy() {
        // This also runs when onCreate returned early without registering the listener.
        appContext.unregisterEventListener(appEventHandler);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The animation is null when onCreate routed straight to another screen, since the layout
        // was never loaded.
        if (bootupAnimation != null) {
            bootupAnimation.start();
        }

    }
}
