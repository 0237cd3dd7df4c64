/*
 * Android screen that finds routers on the phone's Wi-Fi network, lists them, and sends the user
 * to admin login or admin password setup for the router they pick. onPreLoad registers
 * eventHandler, runs the bind-status check and agreement fetch on a background executor, and
 * starts discovery through offerAppUpdateOrDiscover once the user protocol is agreed. Replies to
 * the discover and config-status requests reach eventHandler, which matches them by request id and
 * turns them into numbered messages for mainHandler. mainHandler switches the layout among
 * searching, device list, not-found and no-Wi-Fi states, or opens the next activity. The paused
 * and backPressed flags, set by lifecycle callbacks, make mainHandler drop messages that arrive
 * while the screen is not in front.
 */
package com.jaltatia.mf.ui.entrysection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.RouterDiscoverDatagram;
import com.jaltatia.mf.bean.RouterModuleSpec;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.advancesetting.AboutActivity;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.base.InitAppActivity;
import com.jaltatia.mf.ui.initsetting.SettingAdminPasswordActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.ErrorDialog;
import com.jaltatia.mf.ui.widget.PullRefreshView;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.FailureCallback;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.concurrent.CachedThreadExecutorHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registers itself as the click listener of the device list (see onPostLoad), so onItemClick
 * receives row taps.
 */
public class LocalDeviceActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {

    private View noDeviceView;
    private TextView noDeviceTextView;
    private SpannableStringBuilder noDeviceText;
    private Button tryAgainButton;
    private View progressView;
    private ImageView progressImage;
    private ListView deviceListView;
    private PullRefreshView refreshView;
    private TextView topRemindText;

    private View noWifiView;
    private Button noWifiRefreshButton;
    private Button goToWifiSettingsButton;

    private View resultLayout;

    /**
     * Set only by row taps; the automatic single-router selection in mainHandler passes the device
     * straight to selectRouter without storing it here.
     */
    private RouterDiscoverDatagram selectedDevice;

    /**
     * True between onPause and onResume; while true, mainHandler discards every message, including
     * delayed ones posted before the pause.
     */
    private boolean paused = false;
    private ProgressDialog checkStatusLoadingDialog = null;
    /**
     * One-shot skip flag: when false, the next onResume starts no discovery and sets it back to
     * true. It is cleared by onActivityResult for request code 1 and by onResume itself when the
     * user protocol is not agreed.
     */
    private boolean resumeDiscover = true;
    /**
     * Set by onBackPressed and cleared by onResume; like paused, it makes mainHandler ignore
     * pending messages during the redirect.
     */
    private boolean backPressed;
    private DeviceListAdapter deviceAdapter;
    /**
     * Ids returned by appContext when a request is sent; eventHandler compares event.id with them,
     * so only the most recent request of each kind is recognised.
     */
    private int checkStatusRequestId;

    private int discoverRequestId;
    private ErrorDialog errorDialog;
    /**
     * The list last delivered by message 7; onItemClick indexes it by row position. The adapter is
     * given this same list object.
     */
    private ArrayList<RouterDiscoverDatagram> devices;

    /**
     * Message codes sent by eventHandler: 4 opens admin login, 5 opens admin password setup, 6
     * shows not-found, 7 shows the device list carried in msg.obj, 8 starts discovery again.
     * Runnables posted with postDelayed do not pass through handleMessage, so the flag check does
     * not stop them.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (backPressed || paused) {
                return;
            }
            switch (msg.what) {
                case 4:
                    Intent intent = new Intent(LocalDeviceActivity.this, LoginAdminActivity.class);
                    intent.putExtra("extra_login_type", 1);
                    startActivity(intent);
                    break;
                case 5:
                    Intent i = new Intent(LocalDeviceActivity.this, SettingAdminPasswordActivity.class);
                    i.putExtra("extra_type", 1);
                    startActivity(i);
                    break;
                case 6:
                    showNotFound();
                    deviceAdapter.clearDevices();
                    refreshView.stopRefreshing();
                    break;
                case 7:
                    showDeviceList();
                    ArrayList<RouterDiscoverDatagram> deviceList = (ArrayList<RouterDiscoverDatagram>) msg.obj;
                    devices = deviceList;
                    // isFromInit is static and starts as null, so the intent extra is read only by
                    // the first device-list message of the process.
                    if (MainApplication.isFromInit == null) {
                        MainApplication.isFromInit = getIntent().getBooleanExtra("isFromInit", false);
                    }
                    //check version when init
                    if (MainApplication.isFromInit && SharedPrefs.getAppVersionCode(0) <= AppUtil.getVersionCode(LocalDeviceActivity.this)) {
                        if (deviceList.size() == 1) {
                            selectRouter(deviceList.get(0));
                        }
                        MainApplication.isFromInit = false;
                    }
                    // The string resource takes the router count; three routers formats it with 3.
                    topRemindText.setText(CommonUtils.getFormattedString(R.string.discover_n_router, deviceList.size()));
                    deviceAdapter.setDevices(deviceList);
                    refreshView.stopRefreshing();
                    break;
                case 8:
                    discoverDevices();
                    break;
            }
        }
    };


    /**
     * The dialog exists only after onLoadData; before that, only the request is sent. Its reply is
     * handled under checkStatusRequestId in eventHandler.
     */
    private void checkConfigStatus() {
        if (checkStatusLoadingDialog != null && !checkStatusLoadingDialog.isShowing()) {
            checkStatusLoadingDialog.show();
        }
        checkStatusRequestId = appContext.devReqCheckCfgStatus();
    }

    /**
     * Asks for the bind status (cf. LoginAdminActivity); nothing on this screen waits for the
     * answer.
     */
    private void checkBindStatus() {
        appContext.devReqCheckBindStatus();
    }

    /**
     * Reads the phone's own IPv4 address from the Wi-Fi connection as an int, converts it to text
     * with intToIp, and passes it to the discover request. The result arrives later in
     * eventHandler under discoverRequestId.
     */
    private void discoverDevices() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        discoverRequestId = appContext.devReqDiscoverDevice(CommonUtils.intToIp(info.getIpAddress()));
    }

    /**
     * The URL-suffix resource is compiled as a regular expression, not a literal, and every match
     * in the not-found message becomes a clickable link.
     */
    private CharSequence buildNoRouterText() {
        String text = getResources().getString(R.string.router_select_not_find_router);
        // Kept in a field because addUrlSpan writes its spans into this builder.
        noDeviceText = new SpannableStringBuilder(text);
        String url = getString(R.string.router_web_url_suffix);
        Pattern pattern = Pattern.compile(url);
        Matcher matcher = pattern.matcher(noDeviceText);
        while (matcher.find()) {
            // 为sb中每处URL设置一个clickspan
            addUrlSpan(matcher);
        }
        return noDeviceText;
    }

    /**
     * The span covers only the matched text, but a click opens the full router_web_url resource
     * through an ACTION_VIEW intent. updateDrawState forces an underline.
     */
    private void addUrlSpan(Matcher matcher) {
        int start = matcher.start();
        int end = matcher.end();
        final String url = getString(R.string.router_web_url);
        ClickableSpan urlSpan = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                // 处理打开网页

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };
        // EXCLUSIVE_INCLUSIVE widens the span over text inserted at its end but not at its start.
        noDeviceText.setSpan(urlSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    private void goToInitActivity() {
        Intent intent = new Intent(this, InitAppActivity.class);
        intent.putExtra("extra_login_type", 7);
        // CLEAR_TOP removes activities above an existing InitAppActivity, and finish() takes this
        // screen off the stack as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openWifiSettings() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    /**
     * Without Wi-Fi no request is sent: the list is emptied, the no-Wi-Fi view is shown, and the
     * pull-refresh indicator is stopped after 500 ms. With Wi-Fi, the current view stays until the
     * discover reply arrives.
     */
    private void startDiscovery() {
        if (!AppUtil.isWifiConnected(this)) {
            deviceAdapter.clearDevices();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.stopRefreshing();
                }
            }, 500);
            showCannotFind();
            return;
        }
        discoverDevices();
    }


    /**
     * Each show* method sets the visibility of all four content views, so exactly one of the list,
     * not-found, no-Wi-Fi and progress views is visible afterwards. Only showSearching starts the
     * loading animation; the other three stop it.
     */
    private void showDeviceList() {
        noDeviceView.setVisibility(View.GONE);
        deviceListView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        setSubTitle(R.string.tabhost_router);
        noWifiView.setVisibility(View.GONE);
        refreshView.setEnabled(true);
        progressImage.clearAnimation();
    }

    private void showNotFound() {
        noDeviceView.setVisibility(View.VISIBLE);
        deviceListView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        noWifiView.setVisibility(View.GONE);
        // Pull-to-refresh is disabled here, so from this state only the try-again button restarts
        // discovery.
        refreshView.setEnabled(false);
        setSubTitle(R.string.router_select_not_find_router_title);
        topRemindText.setText(R.string.router_select_not_find_reason);
        progressImage.clearAnimation();
    }

    private void showCannotFind() {
        noDeviceView.setVisibility(View.GONE);
        deviceListView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        noWifiView.setVisibility(View.VISIBLE);
        refreshView.setEnabled(true);
        setSubTitle(R.string.router_select_cannot_find_title);
        topRemindText.setText(R.string.router_select_cannot_find_remind);
        progressImage.clearAnimation();
    }

    private void showSearching() {
        // Pull-to-refresh is disabled while the progress view is shown, and the whole result
        // layout is hidden.
        refreshView.setEnabled(false);
        noDeviceView.setVisibility(View.GONE);
        deviceListView.setVisibility(View.GONE);
        noWifiView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        setSubTitle(R.string.tabhost_router);
        AppUtil.startLoadingAnimation(progressImage, this);
    }

    /**
     * When user selects one router device. Saves the selected device, connects
     * to it and checks its configuration status.
     */
    private void selectRouter(RouterDiscoverDatagram device) {
        SharedPrefs.saveRouterDatagram(device);
        MainApplication.currentDeviceAlias = device.alias;
        // The router connection is recreated on the device's IP at port 80 before the admin login
        // type and user name from the datagram are set. The config-status request is sent last.
        MainApplication.instance.getAppContext().appDeleteAndCreateRouterComm(device.getIp(), 80);
        MainApplication.setRouterIp(device.getIp());
        Logger.logInfo("feature:" + device.getFeature());
        Logger.logInfo("adminUserName:" + device.getUserName());
        appContext.setAdminLoginType(device.getFeature());
        appContext.setAdminUserName(device.getUserName());
        checkConfigStatus();
    }

    @Override
    protected void findView(View contentView) {
        super.findView(contentView);
        noDeviceView = findViewById(R.id.router_select_no_device);
        noDeviceTextView = (TextView) findViewById(R.id.router_select_no_device_tv);
        tryAgainButton = (Button) findViewById(R.id.btn_try_again);
        progressView = findViewById(R.id.router_select_refresh);
        resultLayout = findViewById(R.id.ll_router_select_result);
        deviceListView = (ListView) findViewById(R.id.router_select_list);
        refreshView = (PullRefreshView) findViewById(R.id.tabhost_refresh_device);
        topRemindText = (TextView) findViewById(R.id.tv_top_remind);
        noWifiView = findViewById(R.id.router_select_no_wifi);
        goToWifiSettingsButton = (Button) findViewById(R.id.btn_go_to_wifi_settings);
        progressImage = (ImageView) findViewById(R.id.router_select_progress_image);
        noWifiRefreshButton = (Button) findViewById(R.id.btn_no_wifi_refresh);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the AboutActivity opened from the update dialog. Since
        // onActivityResult runs before onResume, returning from it makes the following onResume
        // skip discovery once.
        resumeDiscover = requestCode != 1;

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        backPressed = true;
        // backPressed is set first so that messages already queued for mainHandler are dropped
        // during the redirect.
        AppUtil.redirectToInitAppOnLaunch(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener registered in onPreLoad is removed here. The loading dialog is dismissed so
        // its window does not outlive the activity.
        appContext.unregisterEventListener(eventHandler);
        if (checkStatusLoadingDialog != null && checkStatusLoadingDialog.isShowing()) {
            checkStatusLoadingDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions agree with the adapter's rows because the adapter holds this same list object.
        selectedDevice = devices.get(position);
        selectRouter(selectedDevice);
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Until the user protocol is accepted and up to date, resuming does not start discovery.
        // The privacy dialog callback calls offerAppUpdateOrDiscover instead.
        if (!SharedPrefs.hasAgreedUserProtocol() || SharedPrefs.hasUserProtocolUpdate()) {
            resumeDiscover = false;
        }
        appContext.appSetCloudLogin(0);
        paused = false;
        backPressed = false;
        // startDiscovery does not call showSearching, so the previous result view stays on screen
        // until the new reply arrives.
        if (resumeDiscover) {
            startDiscovery();
        } else {
            this.resumeDiscover = true;
        }
        super.onResume();
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
    }

    /**
     * Offers an update when the stored version code is greater than the installed one. For
     * example, stored 15 and installed 14 shows a non-cancelable dialog with the version log.
     * Ignore dismisses it and starts discovery; update opens AboutActivity for result code 1
     * without discovering.
     */
    private void offerAppUpdateOrDiscover() {
        if (SharedPrefs.getAppVersionCode(0) > AppUtil.getVersionCode(this)) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setCancelable(false);
            confirmDialog.setContent(SharedPrefs.getAppVersionLog());
            confirmDialog.getLeftButton().setText(R.string.welcome_update_dialog_ignore);
            confirmDialog.getRightButton().setText(R.string.common_update_new_version);
            confirmDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    startDiscovery();
                }
            });
            confirmDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    Intent intent = new Intent(LocalDeviceActivity.this, AboutActivity.class);
                    startActivityForResult(intent, 1);
                }
            });
            confirmDialog.show();
        } else {
            startDiscovery();
        }
    }


    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_router_select);
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        // Registered before any request below is sent, so the replies to them reach eventHandler.
        appContext.registerEventListener(eventHandler);
        // Clears the router module spec held by MainApplication, leaving none from an earlier
        // router.
        MainApplication.setRouterModuleSpec((RouterModuleSpec) null);
        new Hashtable<Integer, RouterModuleSpec>();
        deviceAdapter = new DeviceListAdapter(this);
        showPrivacyDialog(new FailureCallback() {
            @Override
            public void onFailure() {
                offerAppUpdateOrDiscover();
            }
        });

        // The bind-status check and the agreement index fetch, whose update flag the next privacy
        // consent reads, run off the main thread on the shared cached executor.
        CachedThreadExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                checkBindStatus();
                fetchAgreementFile();
            }
        });

        // Without protocol agreement, offerAppUpdateOrDiscover is left to the privacy dialog callback. This keeps
        // discovery from starting twice or starting before consent.
        if (!SharedPrefs.hasAgreedUserProtocol() || SharedPrefs.hasUserProtocolUpdate()) {
            return;
        }
        offerAppUpdateOrDiscover();
    }

    @Override
    protected void onPostLoad() {
        super.onPostLoad();
        tryAgainButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The buttons show the progress view before discovering, whereas pull-to-refresh
                // calls startDiscovery alone because the pull view shows its own indicator.
                showSearching();
                startDiscovery();
            }
        });
        // The right title button leaves this screen for InitAppActivity (see goToInitActivity).
        getRightButton().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goToInitActivity();
            }
        });
        deviceListView.setOnItemClickListener(this);
        refreshView.setRefreshListener(new PullRefreshView.RefreshListener() {

            @Override
            public void onRefresh(PullRefreshView view) {
                startDiscovery();
            }
        });
        goToWifiSettingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openWifiSettings();
            }
        });
        noWifiRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSearching();
                startDiscovery();

            }
        });
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        setSubTitle(R.string.tabhost_router);
        getRightButton().setText(R.string.login_and_register);
        getRightButton().setVisibility(View.VISIBLE);

        noDeviceTextView.setText(buildNoRouterText());
        // LinkMovementMethod is needed for taps on the ClickableSpan in the not-found text to
        // reach its onClick.
        noDeviceTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The null check keeps a single dialog instance if onLoadData runs again.
        if (checkStatusLoadingDialog == null) {
            checkStatusLoadingDialog = ProgressDialog.create(this);
            checkStatusLoadingDialog.setCancelable(false);
        }

        deviceListView.setAdapter(deviceAdapter);
        // The screen starts in the searching state; the first discovery reply replaces it.
        showSearching();

    }

    /**
     * Events are sorted by request id. A config-status reply either shows an error or sends
     * message 4 or 5. A discover reply sends message 6 or 7, so all layout changes happen in
     * mainHandler.
     */
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {

            if (event.id == checkStatusRequestId) {
                if (checkStatusLoadingDialog != null && checkStatusLoadingDialog.isShowing()) {
                    checkStatusLoadingDialog.dismiss();
                }
                // Only the pair param0 == -10 and lparam == -40401 lets the flow continue; any
                // other reply shows an ErrorDialog with code 10100, created once and reused. When
                // it continues, an auth code of -40405 leads to password setup (message 5), and
                // any other value leads to login (message 4).
                if (event.param0 != -10 || event.lparam != -40401) {
                    if (errorDialog == null) {
                        errorDialog = new ErrorDialog(LocalDeviceActivity.this, 10100);
                    }
                    errorDialog.show();
                } else if (appContext.appGetIAuthCode() == -40405) {
                    mainHandler.sendEmptyMessage(5);
                } else {
                    mainHandler.sendEmptyMessage(4);
                }
            } else if (event.id == discoverRequestId) {
                int ret = event.param0;
                // A failed discover (nonzero param0) shows not-found after 500 ms, while a
                // successful discover with an empty list shows it at once.
                if (ret != 0) {
                    mainHandler.sendEmptyMessageDelayed(6, 500);
                    Log.v(LocalDeviceActivity.class.getName(), "discover exception");
                    return;
                }
                ArrayList<RouterDiscoverDatagram> deviceList = appContext.appGetLocalRouterDeviceList();
                if (deviceList.size() == 0) {
                    mainHandler.sendEmptyMessage(6);
                } else {
                    Message m = new Message();
                    m.what = 7;
                    m.obj = deviceList;
                    mainHandler.sendMessage(m);
                }
            }
        }
    };

    /**
     * The adapter starts with its own empty list. setDevices replaces it with the activity's list
     * object, so after that, clearDevices empties the same list that onItemClick reads.
     */
    private class DeviceListAdapter extends BaseAdapter {

        private List<RouterDiscoverDatagram> devices = new ArrayList<RouterDiscoverDatagram>();
        private LayoutInflater inflater;

        public DeviceListAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void clearDevices() {
            this.devices.clear();
            notifyDataSetChanged();
        }

        public void setDevices(ArrayList<RouterDiscoverDatagram> devices) {
            this.devices = devices;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices != null ? devices.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return devices != null ? devices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; new rows are inflated without a parent, and their views
            // are looked up again on each call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.router_discover_item, null);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.router_item_image);
            TextView name = (TextView) convertView.findViewById(R.id.router_item_name);
            TextView ip = (TextView) convertView.findViewById(R.id.router_item_ip);
            View devider = convertView.findViewById(R.id.router_item_bottom_divider);
            RouterDiscoverDatagram device = devices.get(position);
            name.setText(device.alias);
            // The view with id router_item_ip shows the device MAC address in upper case, and the
            // name view shows the alias.
            ip.setText(device.mac.toUpperCase());
            imageView.setImageResource(R.drawable.router_local);
            // Only the last row shows its bottom divider; with three devices, only position 2
            // shows it.
            devider.setVisibility(position == devices.size() - 1 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
