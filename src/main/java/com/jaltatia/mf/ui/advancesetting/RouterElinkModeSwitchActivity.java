/*
 * Switches the router's bridge mode through a radio list whose button ids equal the mode's index
 * in the fetched name list, so a checked id is also the bridge status value sent to the device.
 * onInitFinished requests the current status. The event handler routes each response by comparing
 * its id with the id stored when that request was sent. Save follows a different chain for each
 * target. Status 1 first reads the network setting and asks for confirmation when the WAN type is
 * 0. Status 0 first reads the elink sync state, and when sync is on it offers to turn sync off
 * first, set the mode directly, or cancel. A successful set shows a result dialog and then closes
 * the screen.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.RouterProtocolBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.ResultDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;

import java.util.ArrayList;

public class RouterElinkModeSwitchActivity extends BaseTitleActivity {

	private RadioGroup modeGroup;
	private ArrayList<String> modeNames;

	/**
	 * selectedBridgeStatus follows the checked radio id, and currentBridgeStatus is the value last
	 * read from the device. Save is enabled only while the two differ.
	 */
	private int selectedBridgeStatus;
	private int currentBridgeStatus;
	/**
	 * Ids returned by the devReq calls. An incoming event goes to the branch whose stored id it
	 * equals.
	 */
	private int statusRequestId;
	private int bridgeRequestId;
	private int synRequestId;
	private int networkRequestId;
	private int elinkRequestId;
	private RouterProtocolBean netSetting;

	private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
		@Override
		public void onEventMainThread(MFAppEvent.AppEvent event) {
			if (event.id == statusRequestId) {
				loadingDialog.dismiss();
				// A param0 of 0 takes the success path; any other value goes to a retry dialog or
				// handleAppEvent.
				if (event.param0 == 0) {
					currentBridgeStatus = appContext.appGetIBridgeStatus();
					selectedBridgeStatus = currentBridgeStatus;
					// This works because initViews gave each radio button its list index as its
					// id, so status 1 checks the second button.
					modeGroup.check(currentBridgeStatus);
				} else {
					showRetryDialog();
				}
			}
			if (event.id == bridgeRequestId) {
				loadingDialog.dismiss();
				if (event.param0 == 0) {
					showSuccessAndFinish();
				} else {
					handleAppEvent(event);
				}
			}
			if (event.id == networkRequestId) {
				if (event.param0 == 0) {
					netSetting = appContext.appGetNetSetting();
					// WAN type 0 pauses for user confirmation; any other WAN type sends the bridge
					// change at once with the loading dialog still up.
					if (netSetting.mNetSettingProtocol.mWanType == 0) {
						loadingDialog.dismiss();
						showBridgeConfirmDialog();
					} else {
						requestBridgeChange();
					}
				} else {
					loadingDialog.dismiss();
					handleAppEvent(event);
				}
			}

			// With elink sync on, the user chooses how to proceed in showElinkSyncDialog. With sync off, the
			// bridge change goes out directly.
			if (event.id == elinkRequestId) {
				if (event.param0 == 0) {
					boolean isOpenElink = CommonUtils.isPositive(appContext.appGetElinkSynEnable());
					if (isOpenElink) {
						loadingDialog.dismiss();
						showElinkSyncDialog();
					} else {
						requestBridgeChange();
					}
				} else {
					loadingDialog.dismiss();
					handleAppEvent(event);
				}
			}
			if (event.id == synRequestId) {
				if (event.param0 == 0) {
					// Sync has just been turned off, so the bridge change follows and the loading
					// dialog stays shown until its response arrives.
					requestBridgeChange();
				} else {
					loadingDialog.dismiss();
					handleAppEvent(event);
				}
			}
		}
	};

	private void initViews() {
		// The index is used as the view id, which ties the list order to the status values. Every
		// button is followed by a padded divider except the last, which gets a full-width one.
		for (int i = 0; i < modeNames.size(); i++) {
			RadioButton radioBtn = AppUtil.inflateRadioButton(this);
			String name = modeNames.get(i);
			radioBtn.setId(i);
			radioBtn.setText(name);
			modeGroup.addView(radioBtn, AppUtil.createItemLayoutParams(context));
			if (i != modeNames.size() - 1) {
				modeGroup.addView(LayoutInflater.from(this).inflate(
						R.layout.setting_divider_line_padding_with_layout, null));
			} else {
				modeGroup.addView(LayoutInflater.from(this).inflate(
						R.layout.setting_divider_line_with_layout, null));
			}
		}
	}

	private void requestBridgeChange() {
		// When this is reached from a chained response, the dialog is already showing, so it is
		// not shown twice.
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		bridgeRequestId = appContext.devReqSetBridgeStatus(selectedBridgeStatus);
	}

	private void showBridgeConfirmDialog() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(context);
		confirmDialog.setTitleText(R.string.advanced_settings_elink_bridge_mode_hint);
		confirmDialog.getLeftButton().setText(R.string.dialog_cancel);
		confirmDialog.getRightButton().setText(R.string.dialog_ok);
		confirmDialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {

			@Override
			public void onClick(View button) {
				// Only the right (OK) button sends the change; either button closes the dialog.
				if (button.getId() == confirmDialog.getRightButton().getId()) {
					requestBridgeChange();
				}
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	/**
	 * Confirm reruns onInitFinished, which shows the loading dialog and asks for the bridge status
	 * again.
	 */
	private void showRetryDialog() {
		dialog.bindCloseButton(this);
		dialog.bindConfirmButton(new Runnable() {
			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onInitFinished();
					}
				});
			}
		});
		dialog.show();
	}

	private void showSuccessAndFinish() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ResultDialog resultDialog = new ResultDialog(context);
				resultDialog.getResultText().setText(R.string.action_result_right);
				// The success dialog stays up for 3000 ms, then the screen finishes.
				resultDialog.showThenDismiss(3000, new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
			}
		});
	}

	@Override
	protected void findView(View view) {
		modeGroup = (RadioGroup) findViewById(R.id.rg_router_settings_elink_mode_options_item);
	}

	@Override
	protected void initContentView() {
		setContentLayout(R.layout.activity_router_elink_mode_switch);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		appContext.unregisterEventListener(eventHandler);
		super.onDestroy();
	}

	@Override
	protected void onInitFinished() {
		loadingDialog.show();
		statusRequestId = appContext.devReqGetBridgeStatus();
	}

	@Override
	protected void onPreLoad() {
		appContext.registerEventListener(eventHandler);
		// The order of these names sets the radio ids, so name index N stands for bridge status N.
		modeNames = appContext.appGetDefaultEnumDisplayNames("network", "bridge_status", "enable");
	}

	@Override
	protected void onPostLoad() {
		getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingDialog.show();
				// The chain depends on the target mode: 1 reads the network setting, and 0 reads
				// the elink status.
				if (selectedBridgeStatus == 1) {
					loadingDialog.show();
					networkRequestId = appContext.devReqGetNetworkStatus(AppUtil.toBandwidthType(
							MainApplication.wlanBandInfo, appContext.supportFeature(MFAppContext.WLAN_BS)), false);
				}
				if (selectedBridgeStatus == 0) {
					elinkRequestId = appContext.devReqGetElinkStatus();
				}
			}
		});
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				selectedBridgeStatus = checkedId;
				getRightButton().setEnabled(selectedBridgeStatus != currentBridgeStatus);
			}
		});
	}

	@Override
	protected void onLoadData() {
		setTitle(R.string.advanced_settings_elink_mode_switch);
		showBackButton();
		getRightButton().setText(R.string.title_bar_save);
		// Save starts disabled and is enabled by the check listener once the selection differs
		// from the device's mode.
		getRightButton().setEnabled(false);
		loadingDialog = AppUtil.createLoadingDialog(this, null);
		dialog = AppUtil.createCancelDialog(this);
		initViews();
	}

	public void showElinkSyncDialog() {
		final ConfirmDialog confirmDialog = new ConfirmDialog(context);
		confirmDialog.setTitleText(R.string.advanced_settings_elink_router_mode_hint);
		confirmDialog.setButtonMode(ConfirmDialog.TYPE_ONE_VERTICAL_BUTTON);

		// Indirect set turns elink sync off (0) first; its response under synRequestId then
		// triggers the bridge change.
		confirmDialog.addButton(5, R.string.advanced_settings_elink_router_mode_indirect_set,
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						loadingDialog.show();
						synRequestId = appContext.devReqSetElinkSynEnable(0);
						confirmDialog.dismiss();
					}
				}, context);
		// Direct set sends the bridge change without touching the sync setting.
		confirmDialog.addButton(5, R.string.advanced_settings_elink_router_mode_direct_set,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						requestBridgeChange();
						confirmDialog.dismiss();
					}
				}, context);
		confirmDialog.addButton(4, R.string.dialog_cancel, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				confirmDialog.dismiss();
			}
		}, context);
		confirmDialog.show();
	}

}
