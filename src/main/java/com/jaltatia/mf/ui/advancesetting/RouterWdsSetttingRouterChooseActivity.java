/*
 * Lists upstream routers found by a WDS scan, strongest signal first, and opens the details screen
 * for the one picked. A scan starts at init and again each time the right refresh button is
 * pressed. Its reply refills the shared routerList from server list 0, plus the lists chosen by
 * MainApplication.wlanBandInfo. It then sorts the list and passes it to the adapter that was built
 * on that same list. A click at a position past the end of the list opens details with a blank
 * entry marked as encrypted.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.RouterWdsScanBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.adapter.WdsRouterAdapter;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.LoadingView;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouterWdsSetttingRouterChooseActivity extends BaseTitleActivity
        implements AdapterView.OnItemClickListener {


    //views
    private ListView routerListView;
    private LoadingView loadingView;

    private WdsRouterAdapter adapter;

    /**
     * The same instance is given to the adapter in onPreLoad and is cleared and refilled in place
     * on each scan reply.
     */
    private List<RouterWdsScanBean> routerList;


    private int scanRequestId;
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == scanRequestId) {
                loadingView.stopLoading(RouterWdsSetttingRouterChooseActivity.this);
                if (event.param0 == 0) {
                    routerList.clear();
                    routerList.addAll(appContext.appGetWdsServerRouterList(0));
                    int routerBand = MainApplication.wlanBandInfo;
                    // Example: a wlanBandInfo of 1 or 4 adds list 1, and 2 or 5 adds lists 2 and
                    // 3; any other value leaves only list 0.
                    if (routerBand == 1 || routerBand == 4) {
                        routerList.addAll(appContext.appGetWdsServerRouterList(1));
                    } else if (routerBand == 2 || routerBand == 5) {
                        routerList.addAll(appContext.appGetWdsServerRouterList(2));
                        routerList.addAll(appContext.appGetWdsServerRouterList(3));
                    }
                    //sort list
                    sortAndShowRouters();
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };

    private void startScan() {
        // The loading view, list visibility and request id are all set on the UI thread; the same
        // reply handler then matches the new scanRequestId.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.startLoading(RouterWdsSetttingRouterChooseActivity.this);
                routerListView.setVisibility(View.VISIBLE);
                // The bandwidth type is derived the same way as the main WDS screen's routerType,
                // from the band info and WLAN_BS support.
                scanRequestId = appContext
                        .devReqScanAndGetScanWdsInfo(AppUtil.toBandwidthType
                                (MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)));
            }
        });
    }

    @Override
    protected void findView(View view) {
        routerListView = (ListView) view.findViewById(R.id.settings_wds_router_list);
        loadingView = (LoadingView) view.findViewById(R.id.lv_wds_router_init_loding);
    }

    @Override
    protected void onDestroy() {
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    private void openDetails(RouterWdsScanBean wds, boolean isExisted) {
        Intent intent = new Intent(this, RouterWdsSettingsDetailsActivity.class);
        // onItemClick always passes false here, so serverKey is never added on that path.
        intent.putExtra("existedServerRouter", isExisted);
        intent.putExtra("bandType", wds.mBandType);
        intent.putExtra("needPwd", CommonUtils.isPositive
                (wds.mEncryption));
        // A blank or null SSID leaves the serverSsid extra out entirely rather than sending an
        // empty value.
        if (!CommonUtils.isNullOrBlank(wds.mSsid)) {
            intent.putExtra("serverSsid", wds.mSsid);
        }
        intent.putExtra("serverBssid", wds.mBssid);
        if (isExisted) {
            intent.putExtra("serverKey", wds.mKey);
        }
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RouterWdsScanBean wds;
        // A position at or past the list size gets a blank entry with mEncryption 1, so the
        // details screen gets needPwd true and no serverSsid.
        if (position < routerList.size()) {
            wds = routerList.get(position);
        } else {
            wds = new RouterWdsScanBean();
            wds.mEncryption = 1;
        }
        openDetails(wds, false);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        startScan();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_settings_wds_router_choose);
    }

    @Override
    protected void onPreLoad() {
        appContext.registerEventListener(eventHandler);
        // Created before any scan runs, since the reply handler and onItemClick both read it.
        routerList = new ArrayList<RouterWdsScanBean>();
        adapter = new WdsRouterAdapter(this, routerList);
        routerListView.setAdapter(adapter);
    }

    @Override
    protected void onPostLoad() {
        super.onPostLoad();
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        routerListView.setOnItemClickListener(this);
        getLeftButton().setOnClickListener(getBackClickListener());
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        setTitle(R.string.wan_settings_wds_choose_main_router);
        showBackButton();
        getTitleView().setTextSize(17.0F);
        getRightButton().setText(R.string.refresh);
        getRightButton().setVisibility(View.VISIBLE);
    }

    public void sortAndShowRouters() {
        Collections.sort(routerList, new Comparator<RouterWdsScanBean>() {
            @Override
            public int compare(RouterWdsScanBean lhs, RouterWdsScanBean rhs) {
                // Sorts by descending mRssi: with lhs -40 and rhs -70 the result is -30, so the
                // -40 router is listed first.
                return rhs.mRssi - lhs.mRssi;
            }
        });
        adapter.setItems(routerList);
    }
}
