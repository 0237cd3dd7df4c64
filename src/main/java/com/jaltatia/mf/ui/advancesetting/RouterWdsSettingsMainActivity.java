/*
 * Shows whether the router bridges to an upstream router over WDS, lets the user turn that on or
 * off, and leads to the upstream router chooser. On init it requests host, WDS and config info for
 * the computed router type. If that reply holds a valid WDS entry, it also requests LAN status
 * before building the page; if not, it builds the page straight away. One event handler routes
 * each reply by comparing the event id with the stored request ids. The switch sends an open or
 * close request for the current band, and the refresh and connect-new buttons re-check LAN status
 * before opening the chooser.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.LanInfoBean;
import com.jaltatia.mf.bean.RouterWdsInfo;
import com.jaltatia.mf.bean.WdsRouterBasicInfo;
import com.jaltatia.mf.bean.WirelessBean;
import com.jaltatia.mf.bean.WirelessHostBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.SlipButton;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.ToastUtils;

public class RouterWdsSettingsMainActivity extends BaseTitleActivity
        implements SlipButton.OnChangedListener, View.OnClickListener {

	private SlipButton wdsSwitch;
	private LinearLayout detailsLayout;
	private LinearLayout connectedRouterInfoLayout;
	private TextView existedWdsInfoText;
	private Button refreshButton;
	private LinearLayout noServerSsidLayout;
    private LinearLayout serverRouterHeaderLayout;
    private Button connectNewButton;
	
	/**
	 * Ids returned by the appContext request calls; the event handler compares each incoming event
	 * id against these to tell which reply arrived.
	 */
	private int hostInfoRequestId;
	private int lanInfoRequestId;
	private int lanStatusRequestId;
	private int wdsSetRequestId;
	
	private WdsRouterBasicInfo validRouterWds;
	private WirelessBean wirelessInfo;
	private LanInfoBean lanConfig;
	private LanInfoBean routerLanConfig;

	/**
	 * Stays -1 until the host info reply arrives, and onChanged ignores the switch while it is -1.
	 */
	private int currentBand = -1;
	private int routerType;
	
	private MFAppEvent.AppEventHandler eventListener = new MFAppEvent.AppEventHandler() {
		@Override
		public void onEventMainThread(MFAppEvent.AppEvent event) {
			// A param0 of 0 means success; the details block and third title bar then follow the
			// switch state, while any other value is passed to handleAppEvent.
			if (event.id == wdsSetRequestId) {
				loadingDialog.dismiss();
				if (event.param0 == 0) {
					AppUtil.setVisibleIf(detailsLayout,
							wdsSwitch.getTurnOn());
					if (!wdsSwitch.getTurnOn()) {
						hideThirdTitleBar();
					}else{
						showThirdTitleBar();
					}
				} else {
					handleAppEvent(event);
				}
			} else if (event.id == hostInfoRequestId) {
				if (event.param0 == 0) {
					RouterWdsInfo routerWdsInfo = appContext
							.appGetRouterWdsInfo();
					wirelessInfo = appContext.appGetRouterAllWlanInfo();
					validRouterWds = routerWdsInfo.getValidRouterWds();
					currentBand = routerWdsInfo.mCurrentBand;
					// initPage reads lanConfig.ipaddr when a valid entry exists, so LAN status is
					// fetched first and the loading dialog stays open until that reply.
					if (validRouterWds != null) {
						lanInfoRequestId = appContext.devReqGetLANStatus(false) ;						
					}else{
						initPage();
						loadingDialog.dismiss();
					}
				} else {
					loadingDialog.dismiss();
					handleAppEvent(event);
				}
			} else if (event.id == lanInfoRequestId) {
				loadingDialog.dismiss();
				if(event.param0 == 0){
					lanConfig = appContext.appGetLanConfig();
					initPage();
				}else{
					handleAppEvent(event);
				}
			} else if (event.id == lanStatusRequestId) {
				loadingDialog.dismiss();
				if (event.param0 == 0) {
					routerLanConfig = appContext.appGetLanConfig();
					// Per the inline note, ip_mode 1 is dynamic: any other value, for example 0,
					// opens the chooser, while 1 only shows the red dot toast.
					if (Integer.parseInt(routerLanConfig.ip_mode) != 1) { // manual (1 is dynamic)
						AppUtil.startActivity(RouterWdsSettingsMainActivity.this, RouterWdsSetttingRouterChooseActivity.class);
					} else {
                        ToastUtils.showRedDotToast(getString(R.string.wan_settings_lan_dynamic));
					}
				} else {
					handleAppEvent(event);
				}
			}
		}
	};

    /**
     * Asks for LAN status before router choice.
     */
    private void requestLanStatus() {
        loadingDialog.show();
        lanStatusRequestId = appContext.devReqGetLANStatus(false);
    }


    @Override
	public void onChanged(boolean checkState) {
		// Switch changes made before host info has set the band send no request.
		if(currentBand == -1) return;
		// The switch state is sent as 1 for on and 0 for off; the reply is handled under
		// wdsSetRequestId.
		wdsSetRequestId = appContext.devReqWdsSetOpeningStatus(currentBand, checkState ? 1: 0);
		loadingDialog.show();
	}

	@Override
	protected void findView(View root) {
		wdsSwitch = (SlipButton) root.findViewById(R.id.slid_btn_settings_wds_open);
		detailsLayout = (LinearLayout) root.findViewById(R.id.settings_wds_details_info);
		connectedRouterInfoLayout = (LinearLayout) root.findViewById(R.id.ll_connected_router_info_block);
		existedWdsInfoText = (TextView) root.findViewById(R.id.tv_existed_wds_info);
		refreshButton = (Button) root.findViewById(R.id.btn_wds_slave_router_refresh);
        noServerSsidLayout = (LinearLayout) root.findViewById(R.id.ll_no_server_ssid_page);
        serverRouterHeaderLayout = (LinearLayout) root.findViewById(R.id.ll_server_router_existed_header);
        connectNewButton = (Button) root.findViewById(R.id.btn_wds_main_connect_new);
	}

	@Override
	public void onClick(View v) {
		// Both buttons run the same LAN status check, so the chooser opens only after the ip_mode
		// test in the handler passes.
		switch (v.getId()) {
		case R.id.btn_wds_main_connect_new:
		case R.id.btn_wds_slave_router_refresh:
            requestLanStatus();
            break;
		}

	}

	@Override
	protected void onDestroy() {
		// Unregistering stops replies to requests still in flight from reaching this destroyed
		// activity.
		appContext.unregisterEventListener(eventListener);
		super.onDestroy();
	}

	@Override
	protected void onInitFinished() {
		loadingDialog.show();
		// routerType was set in onPreLoad from the band info and WLAN_BS support, and the same
		// value is passed here.
		hostInfoRequestId = appContext
				.devReqGetHostAndWdsAndCfgInfo(routerType);
	}

	@Override
	protected void initContentView() {
		setContentLayout(R.layout.activity_settings_wds_main);
	}

	@Override
	protected void onPreLoad() {
		// The listener is registered before any request is issued, so no reply id can arrive
		// unheard.
		appContext.registerEventListener(eventListener);
		routerType = AppUtil.toBandwidthType(MainApplication.wlanBandInfo,
				appContext.supportFeature(MFAppContext.WLAN_BS));
		Logger.logInfo("RouterType: " + routerType);
	}

	@Override
	protected void onPostLoad() {
		wdsSwitch.setOnChangedListener(this);
		connectedRouterInfoLayout.setOnClickListener(this);
		getLeftButton().setOnClickListener(getBackClickListener());
		refreshButton.setOnClickListener(this);
		connectNewButton.setOnClickListener(this);
	}

	@Override
	protected void onLoadData() {
		loadingDialog = AppUtil.createLoadingDialog(this, null);
		dialog = AppUtil.createCancelDialog(this);
		setSubTitle(R.string.wan_settings_wds_title);
		showBackButton();
	}

	protected void initPage() {
		if (validRouterWds == null) {
			noServerSsidLayout.setVisibility(View.VISIBLE);
            serverRouterHeaderLayout.setVisibility(View.GONE);
			connectedRouterInfoLayout.setVisibility(View.GONE);
		} else {
			noServerSsidLayout.setVisibility(View.GONE);
			// The host band defaults to the WDS band, but when WLAN_BS is supported and
			// wlan_bs.bs_enable is positive the host info is read from band 4 instead.
			int wlanHostBand = currentBand;
			boolean ralinkSupport5G2 = appContext
					.supportFeature(MFAppContext.WLAN_BS)
					&& appContext.appGetRouterAllWlanInfo().wlan_bs != null
					&& CommonUtils
							.isPositive(appContext.appGetRouterAllWlanInfo().wlan_bs.bs_enable);
			if (ralinkSupport5G2) {
				wlanHostBand = 4;
			}
			WirelessHostBean wirelessHostBean = wirelessInfo
					.getHostWlanInfo(wlanHostBand);

			String wdsStatus = CommonUtils
					.getWdsStatusText(appContext.appGetWdsConfigStatus(currentBand));
			// Fills the format with the upstream SSID and password-or-default, the local host SSID
			// and password-or-default, and the LAN IP.
			String existedWdsInfo = CommonUtils.getStringSafe(
					R.string.wan_settings_wds_existed_wds_info,
					new Object[] {
					validRouterWds.mSsid,
					CommonUtils.getPasswordOrDefault(
							validRouterWds.mEncryption, validRouterWds.mKey),
					wirelessHostBean.ssid,
					CommonUtils.getPasswordOrDefault(
							wirelessHostBean.encryption, wirelessHostBean.key),
					lanConfig.ipaddr });
			existedWdsInfoText.setText(existedWdsInfo);
			// The switch is only ever turned on here; when mEnable is not positive it keeps
			// whatever state it already had.
			if (CommonUtils.isPositive(validRouterWds.mEnable)) {
				wdsSwitch.setTurnOn(true);
				AppUtil.setVisibleIf(detailsLayout, true);
			}
            // The status text from appGetWdsConfigStatus shows as the third title only while the
            // switch is on.
            if(wdsSwitch.getTurnOn()){
            	setThirdTitle(wdsStatus);
            }else{
            	hideThirdTitleBar();
            }
		}

	}
}
