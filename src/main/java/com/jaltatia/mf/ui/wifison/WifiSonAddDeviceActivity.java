/*
 * Runs the screen that scans for devices through appContext and lets the user add them one at a
 * time. Each request returns an id that is stored in a field; appEventHandler matches incoming
 * events against those ids and treats param0 == 0 as success. Starting a scan leads to a status
 * poll every 2 seconds, and each poll merges new results into deviceList until the status reports
 * the end and a summary dialog shows addedCount. Tapping a list item sends an add request. Leaving
 * while a scan runs asks first and sends a stop request, and the activity ends with RESULT_OK once
 * that request succeeds.
 */
package com.jaltatia.mf.ui.wifison;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.DevHyFiSearchedBean;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.adapter.WifiSonSearchedAdapter;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class WifiSonAddDeviceActivity extends BaseTitleActivity {

    private LinearLayout startScanLayout;
    private LinearLayout scanningLayout;
    private ImageView scanningIcon;
    private TextView searchCountText;
    private TextView emptyHintText;
    private ListView deviceListView;
    private LinearLayout searchInfoLayout;

    /**
     * Holds the raw result of the last poll, trimmed in place down to devices not yet in
     * deviceList.
     */
    private ArrayList<DevHyFiSearchedBean> searchedDevices;
    /**
     * Accumulated list shown by the adapter; entries are only appended, so the order follows
     * discovery.
     */
    private ArrayList<DevHyFiSearchedBean> deviceList;
    private WifiSonSearchedAdapter adapter;

    /**
     * Counts the successful adds on this screen and is shown in the scan-finish dialog.
     */
    private int addedCount;
    private DevHyFiSearchedBean selectedDevice;
    private Handler handler = new Handler();
    /**
     * Each holds the id of the last request of its kind; an event is handled by every branch whose
     * id it matches.
     */
    private int scanStatusRequestId;
    private int startScanRequestId;
    private int addDeviceRequestId;
    private int stopScanRequestId;
    /**
     * True from the scan start tap until a poll reports the end; it decides whether back asks
     * before leaving.
     */
    private boolean scanning;
    private ConfirmDialog finishDialog;

    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == scanStatusRequestId) {
                if (event.param0 == 0) {
                    // Status 1 means the scan is still running, so the list is refreshed and the
                    // next poll is scheduled; 0 means the scan is done.
                    switch (appContext.appGetHyFiScanStatus()) {
                        case 1: // in scanning
                            refreshDeviceList();
                            // Each poll is a new request with a new id, so only the reply to the
                            // latest poll continues the chain.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scanStatusRequestId = appContext.devReqScanHyfiStatus();
                                }
                            }, 2000);
                            break;
                        case 0: // finished
                            // Cleared before the dialog opens, so a back press afterwards leaves
                            // without the cancel prompt.
                            scanning = false;
                            setScanningVisible(false);
                            refreshDeviceList();
                            showScanFinishDialog();
                            break;
                        default:
                            break;
                    }
                } else {
                    // A failed status request ends the polling chain, because no further poll is
                    // scheduled.
                    setScanningVisible(false);
                    handleAppEvent(event);
                }
            }

            if (event.id == startScanRequestId) {
                if (event.param0 == 0) {
                    // A successful start opens the polling chain with its first status request.
                    scanStatusRequestId = appContext.devReqScanHyfiStatus();
                } else {
                    setScanningVisible(false);
                    handleAppEvent(event);
                }
            }

            if (event.id == addDeviceRequestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    // Marks the first list entry whose index matches the selected device as added,
                    // so the adapter can show its state.
                    for (DevHyFiSearchedBean deviceBean : deviceList) {
                        if (selectedDevice.getDeviceIndex() == deviceBean.getDeviceIndex()) {
                            deviceBean.setHasAdded(true);
                            break;
                        }
                    }
                    addedCount++;
                    adapter.setItems(deviceList);
                } else {
                    handleAppEvent(event);
                }
            }

            if (event.id == stopScanRequestId) {
                // The activity finishes only when the stop succeeds; on failure it stays open with
                // the loading dialog hidden.
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    finishWithResult();
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };

    private void finishWithResult() {
        Intent data = new Intent();
        // RESULT_OK is set whether or not any device was added.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Removes from searchedDevices each device whose index equals that of an entry already in
     * deviceList. For example, with A and B listed and a poll returning A, B and C, only C is left
     * to append.
     */
    private void removeAddedFromSearched() {
        Iterator<DevHyFiSearchedBean> iterator = searchedDevices.iterator();
        while (iterator.hasNext()) {
            DevHyFiSearchedBean searchedDevice = iterator.next();
            for (DevHyFiSearchedBean deviceBean : deviceList) {
                if (searchedDevice.getDeviceIndex().equals(deviceBean.getDeviceIndex())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private void handleBackPress() {
        // With no scan running the screen closes at once; otherwise the user must confirm and the
        // stop request must succeed first.
        if (!scanning) {
            finishWithResult();
        } else {
            showCancelScanDialog();
        }
    }

    private void showScanFinishDialog() {
        // finishDialog is reused for both dialogs; here its OK button closes the dialog and ends
        // the activity.
        finishDialog = ConfirmDialog.create(this);
        finishDialog.setTitleText(CommonUtils.getFormattedString(R.string.add_wifi_son_scan_finish, addedCount));
        finishDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDialog.dismiss();
                finishWithResult();
            }
        });
        finishDialog.show();
    }

    private void showCancelScanDialog() {
        finishDialog = new ConfirmDialog(this);
        // allAdded also returns true for an empty list, so with no devices the plain back prompt
        // is shown.
        finishDialog.setTitleText(allAdded() ? R.string.add_wifi_son_back_prompt : R.string.add_wifi_son_back_partially);
        finishDialog.getLeftButton().setText(R.string.dialog_cancel);
        finishDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDialog.dismiss();
            }
        });
        finishDialog.getRightButton().setText(R.string.common_back);
        finishDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishDialog.dismiss();
                // The activity stays open until the stop reply arrives in appEventHandler.
                stopScanRequestId = appContext.devReqStopScanHyfiDevice();
                loadingDialog.show();
            }
        });
        finishDialog.show();
    }

    private void refreshDeviceList() {
        // searchedDevices is replaced with the latest result on each poll.
        searchedDevices = appContext.appGetSearchedDeviceHyFiList();

        // remove bean from scan result if it has already been added to deviceList
        removeAddedFromSearched();

        deviceList.addAll(searchedDevices);

        searchInfoLayout.setVisibility(View.VISIBLE);
        // Only a non-empty list passes items to the adapter; an empty one shows the hint and the
        // no-device text instead.
        if (deviceList.size() == 0) {
            deviceListView.setVisibility(View.GONE);
            emptyHintText.setVisibility(View.VISIBLE);
            searchCountText.setText(getString(R.string.wifi_son_search_no_device_found));
        } else {
            deviceListView.setVisibility(View.VISIBLE);
            emptyHintText.setVisibility(View.GONE);
            searchCountText.setText(CommonUtils.getFormattedString(R.string.wifi_son_search_device_found_num, deviceList.size()));
            adapter.setItems(deviceList);
        }
    }

    private void setScanningVisible(final boolean visible) {
        // Posting to the UI thread lets this method be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(WifiSonAddDeviceActivity.this, R.anim.round_loading);
                if (visible) {
                    startScanLayout.setVisibility(View.GONE);
                    scanningLayout.setVisibility(View.VISIBLE);
                    // Clearing first restarts the rotation from the start.
                    scanningIcon.clearAnimation();
                    scanningIcon.startAnimation(animation);
                } else {
                    scanningIcon.clearAnimation();
                    scanningLayout.setVisibility(View.GONE);
                    startScanLayout.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    private boolean allAdded() {
        boolean allAdded = true;
        for (DevHyFiSearchedBean deviceBean : deviceList) {
            if (!deviceBean.isHasAdded()) {
                allAdded = false;
                break;
            }
        }
        return allAdded;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        searchCountText = (TextView) findViewById(R.id.wifi_son_device_add_hint_num_tv);
        emptyHintText = (TextView) findViewById(R.id.wifi_son_add_device_hint_tv);
        deviceListView = (ListView) findViewById(R.id.wifi_son_add_device_listview);
        searchInfoLayout = (LinearLayout) findViewById(R.id.wifi_son_search_info_layout);
        startScanLayout = (LinearLayout) findViewById(R.id.wifi_son_add_refresh_layout);
        scanningLayout = (LinearLayout) findViewById(R.id.wifi_son_add_refreshing_layout);
        scanningIcon = (ImageView) findViewById(R.id.wifi_son_add_refreshing_iv);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_wifi_son_add_device);
    }

    @Override
    protected void onPreLoad() {
        // Uses deviceListView, so findView must have run before this.
        super.onPreLoad();
        appContext.registerEventListener(appEventHandler);
        scanning = false;
        addedCount = 0;
        searchedDevices = new ArrayList<DevHyFiSearchedBean>();
        deviceList = new ArrayList<DevHyFiSearchedBean>();
        // The adapter gets deviceList at creation, and later setItems calls pass the same list.
        adapter = new WifiSonSearchedAdapter(this, deviceList);
        deviceListView.setAdapter(adapter);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });

        startScanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanning view and flag are set before the request returns; the start reply
                // then either begins polling or hides the view again.
                setScanningVisible(true);
                scanning = true;
                startScanRequestId = appContext.devReqStartFindHyfiDevice();
            }
        });

        adapter.setItemClickListener(new WifiSonSearchedAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                loadingDialog.show();
                // Stored so the add reply can mark the matching entry in deviceList.
                selectedDevice = deviceList.get(position);
                addDeviceRequestId = appContext.devReqAddHyfiDevice(selectedDevice.getDeviceIndex());
            }
        });
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        setSubTitle(R.string.add_wifi_son_device);
        getLeftButton().setVisibility(View.VISIBLE);
        // The add and stop flows show this dialog, so it must exist before those taps happen.
        loadingDialog = AppUtil.createLoadingDialog(this, null);
    }

}
