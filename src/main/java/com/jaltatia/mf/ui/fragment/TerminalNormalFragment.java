/*
 * Shows the router's connected devices as a filterable list, refreshing it by polling on a Timer
 * while the fragment is resumed. Each poll asks the app context for host info and keeps the
 * returned task id; the shared event handler matches incoming events against that id and the ids
 * of the unblock and HNAT requests. On a successful host-info event the list is split into
 * per-connection buckets, the filter drop-down is built or refreshed, and the chosen bucket is
 * handed to the adapter. Tapping a row opens its details, and a row's forbid control offers to
 * unblock that device.
 */
package com.jaltatia.mf.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.RouterHostInfoBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.adapter.TerminalListAdapter;
import com.jaltatia.mf.ui.devicemanage.TerminalInfoActivity;
import com.jaltatia.mf.ui.widget.BottomPopupMenu;
import com.jaltatia.mf.ui.widget.ExpandTabView;
import com.jaltatia.mf.ui.widget.FilterDropDownView;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.ui.widget.PullRefreshView;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.DeviceDbHelper;
import com.jaltatia.mf.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class TerminalNormalFragment extends Fragment implements AdapterView.OnItemClickListener,
                                                                TerminalListAdapter.ForbidClickListener {
    /**
     * Runs on the Timer's own thread, not the UI thread; each run overwrites hostInfoTaskId, so
     * only the latest request's event is matched by the handler.
     */
    private class HostInfoRefreshTask extends TimerTask {
        public void run() {
            requestHostInfo();
        }
    }

    private PullRefreshView pullRefreshView;
    private ExpandTabView expandTabView;
    private FilterDropDownView filterDropDownView;    
    private View foregroundView;
    /**
     * True until the first build of the device list; that build creates the drop-down tab and
     * registers its listener once.
     */
    private boolean firstLoad;
    private ArrayList<String> tabTitles;
    private ArrayList<View> tabViews;
    /**
     * Index into the filter array built for the current router type, so the same index can mean
     * different buckets, e.g. 2 is guests for type 0 but the 5G list for type 1.
     */
    private int selectedFilter;
    private boolean hnatOn;
    private ListView listView;
    private TerminalListAdapter adapter;
    /**
     * Stays null until the first successful host-info event; buildDeviceList iterates it, so it
     * must not run earlier.
     */
    private ArrayList<RouterHostInfoBean> hostInfoList = null;
    private ProgressDialog progressDialog;
    private View normalLayout;
    private View loadingLayout;
    private ImageView loadingImage;
    private MFAppContext appContext;    
    /**
     * Id of the newest host-info request; events carrying an older id fall through to the
     * handler's final branch and are ignored.
     */
    private int hostInfoTaskId;
    private int unbindEventId;
    private Timer refreshTimer;
    /**
     * Adapter row removed when the unblock request succeeds.
     */
    private int forbidPosition;
    private int hnatEventId;
    
    /**
     * These bucket lists are reused across builds: buildDeviceList clears them rather than
     * reallocating, and the selected one is copied into the caller's list.
     */
    private ArrayList<RouterHostInfoBean> allDevices = null;
    private ArrayList<RouterHostInfoBean> wifi2gDevices = null;
    private ArrayList<RouterHostInfoBean> wifi5gDevices = null;
    private ArrayList<RouterHostInfoBean> wifi51gDevices= null;
    private ArrayList<RouterHostInfoBean> wifi54gDevices= null;
    private ArrayList<RouterHostInfoBean> guestDevices = null;
    private ArrayList<RouterHostInfoBean> wiredDevices = null;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_terminal_normal, container, false);
        
        appContext = MainApplication.instance.getAppContext();
        appContext.registerEventListener(eventHandler);
        expandTabView = (ExpandTabView)view.findViewById(R.id.drop_down_expand_tabview);
        foregroundView = view.findViewById(R.id.foreground_view); 
        tabTitles = new ArrayList<String>();
        tabViews = new ArrayList<View>();
        firstLoad = true;
        selectedFilter = 0;
        hnatOn = false;
        pullRefreshView = (PullRefreshView)view.findViewById(R.id.prv_terminal_refresh);
        listView = (ListView)view.findViewById(R.id.normal_terminal_listvu);
        normalLayout = view.findViewById(R.id.terminal_normal_layout);
        loadingLayout = view.findViewById(R.id.terminal_layout_loading);
        loadingImage = (ImageView)view.findViewById(R.id.hyfi_progress_image);
        adapter = new TerminalListAdapter(inflater, new DeviceDbHelper(getActivity()));
        adapter.setForbidClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The pull gesture only hides the refresh indicator after about two seconds; fresh data
        // still comes from the Timer polling.
        pullRefreshView.setRefreshListener(new PullRefreshView.RefreshListener() {
            @Override
            public void onRefresh(PullRefreshView view) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An interrupt only shortens the wait; the indicator is still stopped
                        // below.
                        try { Thread.sleep(2000); } catch(InterruptedException e) {}
                        final Activity activity = getActivity();
                        // The fragment may have been detached during the sleep, leaving no
                        // activity to post to.
                        if (activity == null) return;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pullRefreshView.stopRefreshing();
                            }                            
                        });
                    }
                }).start();
            }            
        });
        return view;
    }
    
    public void onResume() {
        // A timer left from before means polling is already running. Otherwise the loading view is
        // shown until the first result, and polling starts after HOST_INFO_REFRESH_DELAY (1000
        // ms), repeating every AppUtil.getRequestTimeout() ms.
        if (refreshTimer == null) {
            showLoading();
            refreshTimer = new Timer();
            refreshTimer.schedule(
                new HostInfoRefreshTask(),
                HOST_INFO_REFRESH_DELAY,
                AppUtil.getRequestTimeout());
        }
        // The answer arrives as an event with this id and updates hnatOn in the handler.
        if (appContext.supportFeature(MFAppContext.HNAT)) {
            hnatEventId = appContext.devReqGetHnatEnable();
        }
        
        super.onResume();
    }
    
    public void onPause() {
        // Cancelling and nulling the timer here makes the next onResume start polling afresh and
        // show the loading view again.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        
        super.onPause();
    }
    
    public void onStop() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        
        super.onStop();
    }
    
    public void onDestroy() {
        // Cancels polling and stops event delivery; the outstanding host-info task is also
        // cancelled so no late result targets a destroyed view.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        appContext.unregisterEventListener(eventHandler);
        appContext.appCancelTaskByID(hostInfoTaskId);
        
        super.onDestroy();
    }
    
    @Override
    public void onForbidClick(final View view, final int position) {
        // The bottom menu is built on the hosting activity's parent activity. Its single button
        // starts the unblock request for the tapped row.
        final BottomPopupMenu popup = new BottomPopupMenu("", getActivity().getParent());
        popup.addButtonRes(R.string.host_settings_not_block,
            true,
            1,
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host bean is read from the row's view holder when the button is pressed,
                    // so it reflects whatever that view shows at that moment.
                    final RouterHostInfoBean hostInfo =
                            ((TerminalListAdapter.TerminalViewHolder)view.getTag()).hostInfo;
                    popup.dismiss();
                    if (hostInfo == null) return;

                    // Position and event id are saved so the handler can dismiss the dialog and
                    // remove this row once the matching event arrives.
                    forbidPosition = position;
                    progressDialog = AppUtil.createLoadingDialog(getActivity(),
                            CommonUtils.getString(R.string.host_settings_doing));
                    unbindEventId = appContext.devReqUnbandDevice(hostInfo.lmac, hostInfo.hostname);
                    progressDialog.show();
                }
            });
        popup.show();
    }
    
    public ExpandTabView getExpandTabView() { return expandTabView; }
    
    @Override
    public void onItemClick(AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {
        // Each row's tag holds a TerminalViewHolder; rows whose holder has no host bean do nothing
        // when tapped.
        RouterHostInfoBean hostInfo = ((TerminalListAdapter.TerminalViewHolder)view.getTag()).hostInfo;
        
        if (hostInfo == null) return;
        
        Intent intent = new Intent(getActivity(), TerminalInfoActivity.class);
        // The detail screen gets the host bean together with the last known HNAT state.
        intent.putExtra("host", hostInfo);
        intent.putExtra("hnatOn", hnatOn);
        getActivity().startActivity(intent);
    }
    
    private void setupFilterListener() {
        // Picking a filter hides the foreground overlay and updates the tab header; the list is
        // rebuilt only when the index differs from the current one.
        filterDropDownView.setOnSelectListener(new FilterDropDownView.OnSelectListener() {
            @Override
            public void onSelect(String text, int position) {
                foregroundView.setVisibility(View.GONE);
                updateTabText(filterDropDownView, text);
                if (selectedFilter != position) {                    
                    selectedFilter = position;
                    ArrayList<RouterHostInfoBean> data = new ArrayList<RouterHostInfoBean>();
                    buildDeviceList(data);
                    showDeviceList(data);
                }
            }
        });
    }
    
    /**
     * Works only when the given view is one of the registered tabs and its title differs from the
     * picked text. The text must contain a full-width "（", otherwise substring throws. The title
     * and subtitle are always written to tab 0.
     */
    private void updateTabText(View tabView, String currentTabText) {
        expandTabView.collapse();
        final int index = indexOfTab(tabView);
        if (index < 0) return;
        // For picked text "Wired（4）" the tab shows title "Wired" and the device-count subtitle
        // formatted with "4".
        final String oldText = expandTabView.getTabTitle(index);
        if (!oldText.equals(currentTabText)) {
            final String countText = extractDeviceCount(currentTabText);
            final String title = currentTabText.substring(0, currentTabText.indexOf("（"));
            final String text =
                    String.format(getString(R.string.device_connected_device), countText);
            expandTabView.setTabTitle(title, 0);
            expandTabView.setSubtitle(text, 0);
        }
    }
    
    private int indexOfTab(View tabView) {
        for (int i = 0; i < tabViews.size(); i++) {
            // Matches by reference, since the tab views are the exact drop-down instances added in
            // buildDeviceList.
            if (tabViews.get(i) == tabView) return i;
        }
        return -1;
    }
    
    /**
     * Returns the text between full-width "（" and "）", e.g. "2.4G（3）" gives "3". If the closing
     * mark is missing (index -1) or comes first, or neither is present (both -1), the result is
     * "0".
     */
    private String extractDeviceCount(String tabTitle) {
        int countStartIndex = tabTitle.indexOf("（");
        int countEndIndex = tabTitle.indexOf("）");
        if (countStartIndex < countEndIndex) {
            return tabTitle.substring(countStartIndex + 1, countEndIndex);
        } else {
            return "0";
        }
    }
    
    /**
     * Appends blocked devices to data first, then the bucket picked by selectedFilter, so blocked
     * rows always lead the list. It also refreshes the filter labels and the tab header with the
     * new counts.
     */
    private void buildDeviceList(ArrayList<RouterHostInfoBean> data) {
        int totalCount = 0;
        int total2GCount = 0;
        int total5GCount = 0;
        int total51GCount = 0;
        int total54GCount = 0;
        int guestCount = 0;
        int totalWiredCount = 0;
        
        // Buckets are emptied on every build so counts and contents come only from the current
        // hostInfoList.
        if (null != this.allDevices) {
            this.allDevices.clear();
        } else {
            this.allDevices = new ArrayList<RouterHostInfoBean>();
        }
        if (null != this.wifi2gDevices) {
            this.wifi2gDevices.clear();
        } else {
            this.wifi2gDevices = new ArrayList<RouterHostInfoBean>();
        }
        if (null != this.wifi5gDevices) {
            this.wifi5gDevices.clear();
        } else {
            this.wifi5gDevices = new ArrayList<RouterHostInfoBean>();
        }
        if (null != this.wifi51gDevices) {
            this.wifi51gDevices.clear();
        } else {
            this.wifi51gDevices = new ArrayList<RouterHostInfoBean>();
        }
       if (null != this.wifi54gDevices) {
            this.wifi54gDevices.clear();
        } else {
            this.wifi54gDevices = new ArrayList<RouterHostInfoBean>();
        }
        if (null != this.guestDevices) {
            this.guestDevices.clear();
        } else {
            this.guestDevices = new ArrayList<RouterHostInfoBean>();
        }
        if (null != this.wiredDevices) {
            this.wiredDevices.clear();
        } else {
            this.wiredDevices = new ArrayList<RouterHostInfoBean>();
        }
        
        for (int i = 0; i < hostInfoList.size(); i++) {
            // Blocked devices are shown under every filter and are left out of every count.
            if (hostInfoList.get(i).blocked == 1) { // blocked device
                data.add(hostInfoList.get(i));
                continue;
            }
            // Every unblocked device counts toward the total, even one whose type or wifi_mode
            // matches no bucket below; such a device appears only under the all-devices filter.
            totalCount++;
            allDevices.add(hostInfoList.get(i));
            // type: 0 wired, 2 guest, 1 wireless (split by wifi_mode 0..3)
            if (hostInfoList.get(i).type == 0) {
                totalWiredCount++;
                wiredDevices.add(hostInfoList.get(i));
            } else if (hostInfoList.get(i).type == 2) {
                guestCount++;
                guestDevices.add(hostInfoList.get(i));
            } else if (hostInfoList.get(i).type == 1) {
                if (hostInfoList.get(i).wifi_mode == 0) {
                    total2GCount++;
                    wifi2gDevices.add(hostInfoList.get(i));
                } else if (hostInfoList.get(i).wifi_mode == 1) {
                    total5GCount++;
                    wifi5gDevices.add(hostInfoList.get(i));
                } else if (hostInfoList.get(i).wifi_mode == 2) {
                    total51GCount++;
                    wifi51gDevices.add(hostInfoList.get(i));
                } else if (hostInfoList.get(i).wifi_mode == 3) {
                    total54GCount++;
                    wifi54gDevices.add(hostInfoList.get(i));
                }
            }
        }
        
        String[] filters = null;
        ArrayList<RouterHostInfoBean> showedData = null;
        // Router type 0 or any unknown value gives four filters, type 1 gives five with a 5G
        // entry, and type 2 gives six with two extra 5G bands.
        final int rangeType = MainApplication.instance.getAppContext().appGetRouterType();

        switch (rangeType) {
        case 0:
        default:
            filters = new String[] { 
                String.format(getString(R.string.device_connect_net), totalCount),
                String.format(getString(R.string.device_connect_2g_net), total2GCount),
                String.format(getString(R.string.device_connect_guest_net), guestCount),
                String.format(getString(R.string.device_connect_wired_net), totalWiredCount),
            };
            // Each inner switch must list buckets in the same order as the filters array above,
            // since one index selects both the label and the data.
            switch (selectedFilter) {
            case 0:
                showedData = allDevices;
                break;
            case 1:
                showedData = wifi2gDevices;
                break;
            case 2:
                showedData = guestDevices;
                break;
            case 3:
                showedData = wiredDevices;
                break;
            default:
                break;
            }
            break;
        case 1:
            filters = new String[] { 
                String.format(getString(R.string.device_connect_net), totalCount),
                String.format(getString(R.string.device_connect_2g_net), total2GCount),
                String.format(getString(R.string.device_connect_5g_net), total5GCount),
                String.format(getString(R.string.device_connect_guest_net), guestCount),
                String.format(getString(R.string.device_connect_wired_net), totalWiredCount),
            };
            switch (selectedFilter) {
            case 0:
                showedData = allDevices;
                break;
            case 1:
                showedData = wifi2gDevices;
                break;
            case 2:
                showedData = wifi5gDevices;
                break;
            case 3:
                showedData = guestDevices;
                break;
            case 4:
                showedData = wiredDevices;
                break;
            default:
                break;
            }
            break;
        case 2:
            filters = new String[] { 
                String.format(getString(R.string.device_connect_net), totalCount),
                String.format(getString(R.string.device_connect_2g_net), total2GCount),
                String.format(getString(R.string.device_connect_51g_net), total51GCount),
                String.format(getString(R.string.device_connect_54g_net), total54GCount),
                String.format(getString(R.string.device_connect_guest_net), guestCount),
                String.format(getString(R.string.device_connect_wired_net), totalWiredCount),
            };
            switch (selectedFilter) {
            case 0:
                showedData = allDevices;
                break;
            case 1:
                showedData = wifi2gDevices;
                break;
            case 2:
                showedData = wifi51gDevices;
                break;
            case 3:
                showedData = wifi54gDevices;
                break;
            case 4:
                showedData = guestDevices;
                break;
            case 5:
                showedData = wiredDevices;
                break;
            default:
                break;
            }
            break;
        }
        
        // showedData stays null when selectedFilter has no case for this router type; data then
        // holds only blocked devices.
        if (showedData != null) {
            data.addAll(showedData);
        }
        final int selectedIndex = selectedFilter;
        // The tab header takes the label before "（" and the count inside the parentheses of the
        // selected filter string, so the formatted resources must contain both full-width marks.
        final String title = filters[selectedIndex].substring(0, filters[selectedIndex].indexOf("（"));
        final String countText = extractDeviceCount(filters[selectedFilter]);
        final String text =
                String.format(getString(R.string.device_connected_device), countText);
        expandTabView.setSubtitle(text, 0);
        expandTabView.setTabTitle(title, 0);
        // Only the first build creates the drop-down and its tab; later builds just replace its
        // items so the counts shown stay current.
        if (firstLoad) {
            filterDropDownView = new FilterDropDownView(getActivity(), Arrays.asList(filters));
            tabViews.add(filterDropDownView);
            tabTitles.add(text);
            expandTabView.setTabs(tabTitles, tabViews, null, R.layout.custom_toggle_button_underline);
            setupFilterListener();
            firstLoad = false;
        } else {
        	filterDropDownView.setItems(Arrays.asList(filters));        	
        }
    }
    
    /**
     * Switches from the loading view to the list, then decides whether rows show IP addresses
     * before setting the adapter data.
     */
    private void showDeviceList(final ArrayList<RouterHostInfoBean> data) {
        showContent();
        // With HNAT supported, IPs are shown only while HNAT reports enabled (1). Without it, the
        // endpoint-management feature shows them unless MainApplication.hideHostIp is set;
        // otherwise they are hidden.
        if (appContext.supportFeature(MFAppContext.HNAT)) {
            hnatOn = appContext.appGetIHnatEnable() == 1;
            if (!hnatOn) {
                adapter.showIpAddress = false;
            } else {
            	adapter.showIpAddress = true;
            }
        } else if (appContext.supportFeature(MFAppContext.EPT_MANAGE) && !MainApplication.hideHostIp){
            adapter.showIpAddress = true;
        } else {
            adapter.showIpAddress = false;
        }
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }
    
    private void showLoading() {
        // The list and the pull-refresh area are hidden while the loading animation runs;
        // showContent reverses each step and stops the animation.
        normalLayout.setVisibility(View.GONE);
        pullRefreshView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        AppUtil.startLoadingAnimation(loadingImage, getActivity());
    }
    
    private void showContent() {
        normalLayout.setVisibility(View.VISIBLE);
        pullRefreshView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        loadingImage.clearAnimation();
    }
    
    private void requestHostInfo() {
        // Called from the Timer thread; the returned id is what the event handler compares
        // against.
        hostInfoTaskId = appContext.devReqGetHostInfoAndLimitTime();
    }    
    
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // Events are routed by the id their request returned. A success (param0 0) returns
            // early; a failed host-info or unblock event reaches the shared error handling at the
            // end.
            if (event.id == hostInfoTaskId) {
                if (event.param0 == 0) {
                    hostInfoList = appContext.appGetHostInfoList();
                    // Sorts the returned list in place with the bean's natural ordering before
                    // bucketing.
                    Collections.sort(hostInfoList);
                    for (int i = 0; i < hostInfoList.size(); i++) {
                        RouterHostInfoBean host = hostInfoList.get(i);
                        // Records the current host's MAC only while none is stored, so the first
                        // host flagged as current wins and later polls keep it.
                        if (CommonUtils.isNullOrBlank(MainApplication.currentHostMac)) {
                            if (CommonUtils.isPositive(host.is_cur_host)) {
                                MainApplication.currentHostMac = host.mac;
                            }
                        }
                    }
                    ArrayList<RouterHostInfoBean> data = new ArrayList<RouterHostInfoBean>();
                    buildDeviceList(data);
                    showDeviceList(data);
                    return;
                }
            } else if (event.id == unbindEventId) {
                // The dialog is dismissed for every unblock result, success or not.
                progressDialog.dismiss();
                if (event.param0 == 0) {
                    ToastUtils.showToast(R.string.host_settings_unforbidden_right);
                    // Success removes the row directly instead of waiting for the next poll.
                    adapter.removeItem(forbidPosition);
                    return;
                }
            } else if (event.id == hnatEventId) {
                if (event.param0 == 0) {
                    // Even on success, hnatOn is true only if the feature is still supported and
                    // the stored value is 1.
                    hnatOn = appContext.supportFeature(MFAppContext.HNAT) &&
                             appContext.appGetIHnatEnable() == 1;
                    return;
                } else {
                    // A failed HNAT query turns IP-related behaviour off and then reports the
                    // error like the other failures.
                    hnatOn = false;
                }
            } else {
                // Events with any other id belong to other screens and are ignored.
                return;
            }
            handleEventError(event);
        }
    };
    
    /**
     * param0 of -10 means a cloud error: it is passed to AppUtil.handleCloudError and its lparam
     * picks the message. Any other negative value shows the generic connection message, and zero
     * or positive values show nothing.
     */
    protected void handleEventError(MFAppEvent.AppEvent event) {
        String toastText = null;
        
        if (event.param0 == -10) {
            AppUtil.handleCloudError(getActivity(), event.lparam);
            toastText = CommonUtils.getErrorMessage(event.lparam);
        } else if (event.param0 < 0) {
            toastText = AppUtil.getConnectionErrorMessage();
        } else {
            return;
        }
        
        ToastUtils.showRedDotToast(toastText);
    }
    
    /**
     * Delay in milliseconds before the first poll after resuming, i.e. one second.
     */
    private static final int HOST_INFO_REFRESH_DELAY = 1 * 1000;
}
