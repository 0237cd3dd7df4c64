/*
 * Lists the devices returned by the hyfi connected-device query and runs the reboot, delete and
 * reset requests that the detail screen hands back through its activity result. Each request goes
 * through appContext, which returns an id; that id is kept in a field, and the event handler
 * matches incoming events against the stored ids, treating param0 == 0 as success. The devices
 * list is shared by the handler, onActivityResult and the adapter, and is created in onPreLoad.
 * The query is started by pull-to-refresh, by onInitFinished, after a reset, and on return from
 * the add-device screen.
 */
package com.jaltatia.mf.ui.wifison;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.DevHyFiConnectedBean;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.adapter.WifiSonConnectedAdapter;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.PullRefreshView;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class WifiSonConnectedActivity extends BaseTitleActivity implements PullRefreshView.RefreshListener {
    private PullRefreshView refreshView;
    private TextView emptyView;
    private ListView listView;

    /**
     * Backing list shared with the adapter. A successful query replaces it, while a rename, the
     * reboot flag and a delete change it in place.
     */
    private ArrayList<DevHyFiConnectedBean> devices;
    private WifiSonConnectedAdapter adapter;

    /**
     * Copy of the device returned by the detail screen. Its MAC picks the entry in devices that
     * later reboot or delete events apply to.
     */
    private DevHyFiConnectedBean selectedDevice;

    /**
     * Id of the latest request of each kind. Events whose id matches none of these four are
     * ignored.
     */
    private int queryRequestId;
    private int deleteRequestId;
    private int rebootRequestId;
    private int resetRequestId;
    protected ProgressDialog rebootResetLoadingDialog;
    /**
     * The four checks are separate ifs, not else-ifs, so an event id equal to more than one stored
     * id is handled by each matching block.
     */
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {

            // wifison query
            if (event.id == queryRequestId) {
                if (event.param0 == 0) {
                    // On success the list is read again from appContext rather than from the
                    // event. This replaces the instance the adapter was built with, and
                    // showDevices then hands the new list to the adapter.
                    devices = appContext.appGetConnectedDeviceHyFiList();
                    showDevices();
                } else {
                    handleAppEvent(event);
                }
                // Runs on both success and failure, so the pull spinner always stops once the
                // query answers.
                refreshView.stopRefreshing();
            }
            if (event.id == rebootRequestId) {
                if (event.param0 == 0) {
                    adapter.setItems(devices);
                    // The loading dialog stays up and the device stays flagged as rebooting for
                    // appGetIWaitTime() seconds; for example, 60 gives a 60000 ms delay. Only
                    // after that wait is the flag cleared and success shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (DevHyFiConnectedBean dev : devices) {
                                // The first device whose MAC equals the selected one, compared
                                // with ==, has its rebooting flag cleared.
                                if (dev.getMac() == selectedDevice.getMac()) {
                                    dev.setReboot(false);
                                    break;
                                }
                            }
                            adapter.setItems(devices);
                            rebootResetLoadingDialog.dismiss();
                            ToastUtils.showToast(getString(R.string.wifi_son_reboot_success));
                        }
                    }, appContext.appGetIWaitTime() * 1000);// 界面等待用户重启成功
                } else {
                    // On failure the rebooting flag set in onActivityResult is cleared at once,
                    // with no wait.
                    rebootResetLoadingDialog.dismiss();
                    for (DevHyFiConnectedBean dev : devices) {
                        if (dev.getMac() == selectedDevice.getMac()) {
                            dev.setReboot(false);
                            break;
                        }
                    }
                    adapter.setItems(devices);
                    handleAppEvent(event);
                }
            }
            if (event.id == deleteRequestId) {
                if (event.param0 == 0) {
                    // An Iterator is used so the matching entry can be removed during the walk
                    // without a ConcurrentModificationException.
                    Iterator<DevHyFiConnectedBean> iterator = devices.iterator();
                    while (iterator.hasNext()) {
                        if (iterator.next().getMac() == selectedDevice.getMac()) {
                            iterator.remove();
                            break;
                        }
                    }
                    // If that removal left the list empty, showDevices hides the list and shows the
                    // empty view.
                    showDevices();
                    ToastUtils.showToast(getString(R.string.wifi_son_delete_success));
                } else {
                    handleAppEvent(event);
                }
            }
            if (event.id == resetRequestId) {
                if (event.param0 == 0) {
                    // After the wait a refresh is started, so the list is queried again once the
                    // reset is reported.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rebootResetLoadingDialog.dismiss();
                            ToastUtils.showToast(getString(R.string.wifi_son_reset_success));
                            refreshView.startRefreshing();
                        }
                    }, appContext.appGetIWaitTime() * 1000);//界面等待用户重置成功
                } else {
                    rebootResetLoadingDialog.dismiss();
                    handleAppEvent(event);
                }
            }
        }
    };

    /**
     * In the empty branch the adapter is not updated, so it keeps its previous items while the
     * list is hidden.
     */
    private void showDevices() {
        if (devices.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            adapter.setItems(devices);
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh(PullRefreshView view) {
        // Only records the new request id; the answer arrives later through eventHandler.
        queryRequestId = appContext.devReqGetHyfiConnectedDevice();
    }

    @Override
    protected void findView(final View view) {
        super.findView(view);

        refreshView = (PullRefreshView) findViewById(R.id.wifison_device_connected_refresh_layout);
        emptyView = (TextView) findViewById(R.id.wifison_device_connected_empty_tv);
        listView = (ListView) findViewById(R.id.wifison_device_connected_list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are ignored, so cancelling a child screen changes nothing
        // here.
        if (resultCode == RESULT_OK) {
            // Request code 0 comes from the detail screen, whose result always carries the name
            // flag, the option and the device.
            if (requestCode == 0) {
                boolean nameChanged = intent.getBooleanExtra("name_changed", false);
                // selectedDevice is replaced by the returned copy, which carries the new name when
                // a rename succeeded on the detail screen.
                selectedDevice = intent.getParcelableExtra(DevHyFiConnectedBean.TAG);
                if (nameChanged) {
                    for (DevHyFiConnectedBean dev : devices) {
                        if (dev.getMac() == selectedDevice.getMac()) {
                            dev.setName(selectedDevice.getName());
                            break;
                        }
                    }
                    adapter.setItems(devices);
                }
                int option = intent.getIntExtra("wifison_option", -1);
		/* option: 0 not changed; 1 reboot; 2 delete; 3 reset; */
                if (option == 1) {
                    for (DevHyFiConnectedBean dev : devices) {
                        if (dev.getMac() == selectedDevice.getMac()) {
                            // The flag is set before the request is sent, so the adapter can show
                            // the device as rebooting until the reboot event clears it.
                            dev.setReboot(true);
                            break;
                        }
                    }
                    rebootResetLoadingDialog.setMessage(R.string.wifi_son_rebooting);
                    rebootResetLoadingDialog.show();
                    rebootRequestId = appContext.devReqRebootHyfiDevice(selectedDevice.getIdx());
                } else if (option == 2) {
                    // Unlike reboot and reset, delete opens no loading dialog; the entry is
                    // removed only when the success event arrives.
                    deleteRequestId = appContext.devReqRemoveHyfiDevice(selectedDevice.getIdx());
                } else if (option == 3) {
                    rebootResetLoadingDialog.setMessage(R.string.wifi_son_reseting);
                    rebootResetLoadingDialog.show();
                    resetRequestId = appContext.devReqResetHyfiDevice(selectedDevice.getIdx());
                }
            }
            // Request code 1 is the add-device screen, started from the subtitle button; on OK the
            // list is reloaded.
            if (requestCode == 1) {
                refreshView.startRefreshing();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen through a home intent instead of finishing this activity.
        Intent backIntent = new Intent(Intent.ACTION_MAIN);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        backIntent.addCategory(Intent.CATEGORY_HOME);
        startActivity(backIntent);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed only on destroy, so events that arrive while the screen is
        // paused still update the list.
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        refreshView.stopRefreshing();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onInitFinished() {
        refreshView.startRefreshing();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_wifi_son_connected);
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        // The listener is registered before any request can be sent, so no answer is missed.
        appContext.registerEventListener(eventHandler);
        devices = new ArrayList<>();
        adapter = new WifiSonConnectedAdapter(this, devices);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPostLoad() {
        super.onPostLoad();
        refreshView.setRefreshListener(this);
        getSubTitleRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WifiSonConnectedActivity.this, WifiSonAddDeviceActivity.class);
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        setSubTitle(R.string.terminal_wifi_son_tab_indicator);
        getSubTitleRightButton().setImageResource(R.drawable.wifison_add_device_selector);
        getSubTitleRightButton().setVisibility(View.VISIBLE);
        // The reboot and reset paths show this dialog, so it must exist before a detail result
        // arrives.
        rebootResetLoadingDialog = AppUtil.createLoadingDialog(this, "");
    }
}
