/*
 * Shows one network host passed in the intent extra "host": its IP and Wi-Fi band, live up and
 * down speeds, and bandwidth limits, with actions to rename it, block it, or turn off hardware NAT
 * before editing limits. A java.util.Timer started in onResume calls requestHostInfo on its own
 * thread, and acquireRefresh/releaseRefresh keep at most one host info request outstanding. Each
 * request stores the id it returns, and eventHandler matches replies by that id; param0 of 0 means
 * success and other values go to handleAppEvent. On a successful refresh the host is found again
 * by MAC in the app context's host list; if it is gone, a dialog offers to close the screen.
 * Because refreshes can start off the UI thread, most view updates are posted with runOnUiThread.
 */
package com.jaltatia.mf.ui.devicemanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.RouterHostInfoBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.BottomPopupMenu;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.InputDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TerminalInfoActivity extends BaseTitleActivity {

	/**
	 * The host being shown, replaced on every successful refresh by the list entry whose mac
	 * matches; null when the intent carried no "host" extra.
	 */
	private RouterHostInfoBean hostInfo;
	/**
	 * True when no host info request is pending; only touched inside the synchronized
	 * acquireRefresh/releaseRefresh pair, since both the Timer thread and the event handler reach
	 * it.
	 */
	private boolean refreshIdle = true;
	/**
	 * Set in onPreLoad and cleared by the first host info reply, so only that reply dismisses the
	 * loading dialog shown in onInitFinished.
	 */
	private boolean initialLoad;
	private Timer refreshTimer;
	/**
	 * Created on first use and reused while it exists; dismissOfflineDialog nulls it, so a later
	 * offline state builds a fresh dialog.
	 */
	private ConfirmDialog offlineDialog;

	/**
	 * Set by onResume and onPause; requestHostInfo sends nothing while it is false.
	 */
	private boolean resumed;
	private int hostInfoEventId;
	private String newHostname;

	private TextView upSpeedText;
	private TextView upSpeedUnitText;
	private TextView downSpeedText;
	private TextView downSpeedUnitText;
	private LinearLayout bandwidthLimitLayout;
	private LinearLayout forbidDivideLine;
	private LinearLayout forbidTimePeriodLayout;
	private TextView forbidTimePeriodText;
	private Button blockButton;
	private LinearLayout speedLayout;
	private LinearLayout bandwidthSettingLayout;
	private TextView uploadLimitText;
	private TextView downloadLimitText;
	private LinearLayout mainLayout;
	private LinearLayout bandwidthArrowLayout;
	private TextView noLimitText;
	private LinearLayout behaviorManageLayout;
	/**
	 * Starts from the "hnatOn" intent extra; while true and the HNAT feature is supported, the
	 * main layout is hidden and bandwidth clicks first ask to disable it.
	 */
	private boolean hnatOn;
	private int hnatEventId;

	private int blockEventId;
	private int renameEventId;


	/**
	 * Dispatches on which stored id the event carries. A successful block closes the screen; a
	 * successful rename shows the new name and asks for fresh host data.
	 */
	private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
		@Override
		public void onEventMainThread(MFAppEvent.AppEvent event) {
			if (event.id == blockEventId) {
				loadingDialog.dismiss();
				if (event.param0 == 0) {
					ToastUtils.showToast(getString(R.string.host_settings_forbidden_right));
					closeActivity();
				} else {
					handleAppEvent(event);
				}
			} else if (event.id == renameEventId) {
				loadingDialog.dismiss();
				if (event.param0 == 0) {
					ToastUtils.showToast(R.string.action_result_right);
					showAlias(newHostname);
					requestHostInfo();
				} else {
					handleAppEvent(event);
				}
			} else if (event.id == hostInfoEventId) {
				// Periodic refreshes must not dismiss a loading dialog that a rename or block has
				// put up, so only the first reply may close it.
				if (initialLoad && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				initialLoad = false;

				if (event.param0 == 0) {
					// refresh ok
					boolean found = false;
					ArrayList<RouterHostInfoBean> hostInfoList = appContext.appGetHostInfoList();
					for (int i = 0; i < hostInfoList.size(); i++) {
						RouterHostInfoBean bean = hostInfoList.get(i);
						// Hosts are matched by MAC ignoring case, so a change of IP or name still
						// finds the same device.
						if (CommonUtils.equalsIgnoreCase(bean.mac, hostInfo.mac)) {
							found = true;
							// In cloud mode the current-host flag is recomputed by comparing with
							// this phone's Wi-Fi MAC; otherwise it is copied from the previous
							// bean.
							if (MainApplication.isCloudMode()) {
								if (CommonUtils.equalsIgnoreCase(bean.mac,
										AppUtil.getWifiMacAddress())) {
									bean.is_cur_host = 1;
								} else {
									bean.is_cur_host = 0;
								}
							} else {
								bean.is_cur_host = hostInfo.is_cur_host;
							}
							hostInfo = bean;
							break;
						}
					}

					// A successful reply that lacks this MAC is treated as the device having gone
					// offline.
					if (found) {
						dismissOfflineDialog();
						updateHostInfoViews();
					} else {
						showDeviceOfflineDialog();
					}

					updateActionViews();
					// Released on both branches; without this acquireRefresh would keep returning
					// false and refreshing would stop for good.
					releaseRefresh();
				} else {
					// refresh error
					handleAppEvent(event);
					releaseRefresh();
				}
			} else if (event.id == hnatEventId) {
				loadingDialog.dismiss();
				// Success means hardware NAT is now off; on failure hnatOn stays true and the
				// limit views stay hidden.
				if (event.param0 == 0) {
					hnatOn = false;
				} else {
					hnatOn = true;
					handleAppEvent(event);
				}
				updateHnatViews();
			}
		}
	};

	/**
	 * Only the caller that flips refreshIdle from true to false gets true, so two timer ticks
	 * cannot both send a request.
	 */
	private synchronized boolean acquireRefresh() {
		if (refreshIdle) {
			refreshIdle = false;
			return true;
		}

		return false;
	}

	private synchronized void releaseRefresh() {
		refreshIdle = true;
	}

	/**
	 * The label text is built on the calling thread, and the views are set on the UI thread.
	 * Speeds are divided by 1024 before formatting, so an up_speed of 2048 is passed as 2.0.
	 * Limits are passed as they are, with 0 meaning unlimited for that direction.
	 */
	private void updateHostInfoViews() {
		final StringBuilder info = new StringBuilder(String.format(
				CommonUtils.getString(R.string.host_settings_info_ip_format), hostInfo.ip)).append(" | ").append(
				AppUtil.getWifiBandLabel(hostInfo.type, hostInfo.wifi_mode));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setThirdTitle(info.toString());

				Bundle speedBundle;

				//bytes-->kb
				speedBundle = CommonUtils.formatSpeed(hostInfo.up_speed / 1024d, 1);
				upSpeedText.setText(speedBundle.getString("speed"));
				upSpeedUnitText.setText(speedBundle.getString("unit"));
				speedBundle = CommonUtils.formatSpeed(hostInfo.down_speed / 1024d, 1);
				downSpeedText.setText(speedBundle.getString("speed"));
				downSpeedUnitText.setText(speedBundle.getString("unit"));

				// With both limits at 0 the arrow row is replaced by a single no-limit label; if
				// only one is 0, that side shows the not-limited text.
				if (hostInfo.up_limit == 0 && hostInfo.down_limit == 0) {
					bandwidthArrowLayout.setVisibility(View.GONE);
					noLimitText.setVisibility(View.VISIBLE);
				} else {
					bandwidthArrowLayout.setVisibility(View.VISIBLE);
					noLimitText.setVisibility(View.GONE);
					if (hostInfo.up_limit == 0) {
						uploadLimitText.setText(R.string.host_settings_not_limit);
					} else {
						speedBundle = CommonUtils.formatSpeed(hostInfo.up_limit / 1.0, 1);
						uploadLimitText
								.setText(speedBundle.getString("speed") + speedBundle.getString("unit"));
					}
					if (hostInfo.down_limit == 0) {
						downloadLimitText.setText(R.string.host_settings_not_limit);
					} else {
						speedBundle = CommonUtils.formatSpeed(hostInfo.down_limit / 1.0, 1);
						downloadLimitText
								.setText(speedBundle.getString("speed") + speedBundle.getString("unit"));
					}
				}
			}
		});
	}

	private void dismissOfflineDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (offlineDialog != null) {
					offlineDialog.dismiss();
					offlineDialog = null;
				}
			}
		});
	}

	/**
	 * Shows the block button only when is_cur_host is 0. Hosts of type 2 lose the bandwidth, time
	 * period and behaviour sections. The time period row also needs the TIME_REGULAR feature.
	 */
	private void updateActionViews() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (hostInfo != null) {
					if (hostInfo.is_cur_host == 0) {
						blockButton.setEnabled(true);
						blockButton.setVisibility(View.VISIBLE);
					} else {
						blockButton.setVisibility(View.GONE);
					}

					if (hostInfo.type == 2) {
						bandwidthLimitLayout.setVisibility(View.GONE);
					} else {
						bandwidthLimitLayout.setVisibility(View.VISIBLE);
					}

					if (hostInfo.type == 2 || !appContext.supportFeature(MFAppContext.TIME_REGULAR)) {
						forbidDivideLine.setVisibility(View.GONE);
						forbidTimePeriodLayout.setVisibility(View.GONE);
					} else {
						forbidDivideLine.setVisibility(View.VISIBLE);
						forbidTimePeriodLayout.setVisibility(View.VISIBLE);

						// An empty limit_time shows the not-set text; any other value shows the
						// set text, not the period itself.
						if (hostInfo.limit_time.equals("")) {
							forbidTimePeriodText.setText(R.string.host_settings_forbidden_access_internet_time_period_no_set);
						} else {
							forbidTimePeriodText.setText(R.string.host_settings_forbidden_access_internet_time_period_setted);
						}
					}

					behaviorManageLayout.setVisibility(hostInfo.type == 2 ? View.GONE : View.VISIBLE);
				} else {
					blockButton.setVisibility(View.GONE);
					forbidTimePeriodLayout.setVisibility(View.GONE);
					forbidDivideLine.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * The gate is taken before the resumed check. It is released by releaseRefresh(), which runs
	 * after each host info reply, or at once when the screen is not resumed.
	 */
	private void requestHostInfo() {
		if (!acquireRefresh()) {
			return;
		}

		if (!resumed) {
			releaseRefresh();
			return;
		}

		// The returned id is what eventHandler compares against to recognise this reply.
		hostInfoEventId = appContext.devReqGetHostInfoAndLimitTime();
	}

	/**
	 * Shows the existing dialog again if it is hidden; otherwise builds a one-button dialog whose
	 * button dismisses it and finishes the activity.
	 */
	private void showDeviceOfflineDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (offlineDialog != null) {
					if (!offlineDialog.isShowing()) {
						offlineDialog.show();
					}
				} else {
					offlineDialog = new ConfirmDialog(TerminalInfoActivity.this);
					offlineDialog.setContent(R.string.host_settings_device_no_connected);
					offlineDialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
					offlineDialog.onContentUpdated(1);

					offlineDialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							offlineDialog.dismiss();
							finish();
						}
					});
					offlineDialog.show();
				}
			}
		});
	}

	public void hideViews(View... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the Timer thread; when hostInfo is null no request is ever made.
	 */
	private class RefreshTask extends TimerTask {

		@Override
		public void run() {
			if (hostInfo != null) {
				requestHostInfo();
			}
		}
	}

	/**
	 * Length is checked in bytes of the default-charset encoding, not in characters, and an empty
	 * name is also rejected. With maxBytes 32, a 33-byte name shows the error text and confirm
	 * returns early, leaving the dialog open. A null origin leaves the input empty; an empty one
	 * is replaced with the anonymous-host label.
	 */
	private void showAliasDialog(String origin, String hintText, final int maxBytes) {
		final InputDialog inputDialog = new InputDialog(context, false);
		inputDialog.setTitle(R.string.alias_modify);
		inputDialog.hideSubTitle();
		inputDialog.setInputInputType(InputType.TYPE_CLASS_TEXT);
		inputDialog.setOkText(R.string.dialog_ok);
		inputDialog.setCancelText(R.string.dialog_cancel);
		if (hintText == null) {
			inputDialog.getErrorView().setVisibility(View.GONE);
		} else {
			inputDialog.showError(hintText);
		}

		if (origin != null) {
			inputDialog.setInputText(TextUtils.isEmpty(origin) ? CommonUtils.getString(R.string.host_anonymous_host) : origin);
			inputDialog.focusInput();
		}

		inputDialog.getInputEdit().setTextChanger(new ClearEditText.TextChangeListener() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().getBytes().length > maxBytes || s.toString().getBytes().length <= 0) {
					inputDialog.showError(CommonUtils.getFormattedString(R.string.host_settings_modify_alias_error,
							maxBytes));
				} else {
					inputDialog.getErrorView().setVisibility(View.GONE);
				}
			}
		});
		inputDialog.setOnConfirmListener(new InputDialog.InputConfirmListener() {
			@Override
			public void onConfirm(View view, final String inputString) {
				newHostname = inputString;

				// Only the OK button sends the rename; any other button just falls through to
				// dismiss.
				if (view.getId() == com.fast.cloudrouter.R.id.btn_dialog_input_ok) {
					if (inputString.getBytes().length > maxBytes || inputString.getBytes().length <= 0) {
						inputDialog.showError(
								CommonUtils.getFormattedString(R.string.host_settings_modify_alias_error, maxBytes));
						return;
					}

					inputDialog.getErrorView().setVisibility(View.GONE);

					loadingDialog = AppUtil.dismissAndCreateLoading(activity, loadingDialog,
							CommonUtils.getString(R.string.host_settings_save_host_name_doing));
					// The rename request also carries the host's current up and down limits
					// alongside the new name.
					renameEventId = appContext.devReqSetDeviceName(hostInfo.lmac, hostInfo.up_limit, hostInfo.down_limit,
							newHostname);
					loadingDialog.show();
				}

				inputDialog.dismiss();
			}
		});
		inputDialog.show();
	}

	private void showAlias(final String alias) {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (TextUtils.isEmpty(alias)) {
					setSubTitle(CommonUtils.getString(R.string.host_anonymous_host));
				} else {
					setSubTitle(alias);
				}
			}
		});
	}

	private void closeActivity() {
		finish();
	}

	@Override
	protected void findView(View view) {
		upSpeedText = (TextView) findViewById(R.id.tv_host_info_up_speed);
		upSpeedUnitText = (TextView) findViewById(R.id.tv_host_info_up_speed_unit);
		downSpeedText = (TextView) findViewById(R.id.tv_host_info_down_speed);
		downSpeedUnitText = (TextView) findViewById(R.id.tv_host_info_down_speed_unit);
		bandwidthLimitLayout = (LinearLayout) findViewById(R.id.ll_host_info_bandwidth_limit);
		forbidDivideLine = (LinearLayout) findViewById(R.id.layout_divide_line_for_forbid_internet_time);
		forbidTimePeriodLayout = (LinearLayout) findViewById(R.id.layout_terminal_forbidden_access_internet_time_period);
		forbidTimePeriodText = (TextView) findViewById(R.id.tv_forbidden_access_internet_time_period);
		blockButton = (Button) findViewById(R.id.btn_terminal_block_access_internet);
		speedLayout = (LinearLayout) findViewById(R.id.ll_host_info_speed);
		bandwidthSettingLayout = (LinearLayout) findViewById(R.id.layout_terminal_bandwidth_limit_setting);
		uploadLimitText = (TextView) findViewById(R.id.tv_bandwidth_btn_upload);
		downloadLimitText = (TextView) findViewById(R.id.tv_bandwidth_btn_download);
		mainLayout = (LinearLayout) findViewById(R.id.ll_host_info_main);
		bandwidthArrowLayout = (LinearLayout) findViewById(R.id.ll_host_info_bandwidth_limit_arrow);
		noLimitText = (TextView) findViewById(R.id.tv_bandwidth_no_limit);
		behaviorManageLayout = (LinearLayout) findViewById(R.id.tv_host_behavior_manage_layout);
	}

	/**
	 * Cancels the timer and unregisters the handler so neither refreshes nor replies reach a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		appContext.unregisterEventListener(eventHandler);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Cleared before the timer is cancelled so a tick already running releases the gate
		// instead of sending a request.
		resumed = false;

		if (refreshTimer != null) {
			refreshTimer.cancel();
			// Nulled because a cancelled Timer cannot be scheduled again; onResume then creates a
			// new one.
			refreshTimer = null;
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		resumed = true;

		if (refreshTimer == null) {
			refreshTimer = new Timer();
			// Delay 0 makes the first refresh immediate; later ones repeat every
			// AppUtil.getRequestTimeout() milliseconds.
			refreshTimer.schedule(new RefreshTask(), 0, AppUtil.getRequestTimeout());
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer.purge();
			refreshTimer = null;
		}

		super.onStop();
	}

	/**
	 * Shows the loading dialog that the first host info reply dismisses. When EPT_MANAGE is
	 * supported, the MainApplication display flags hide the speed, block and bandwidth setting
	 * sections.
	 */
	@Override
	protected void onInitFinished() {
		loadingDialog = AppUtil.createLoadingDialog(activity, null);
		AppUtil.createCancelDialog(activity);
		loadingDialog.show();


		if (appContext.supportFeature(MFAppContext.EPT_MANAGE) && !MainApplication.SHOW_HOST_SPEED) {
			speedLayout.setVisibility(View.GONE);
			hideViews(new View[]{bandwidthLimitLayout});
		}

		if (appContext.supportFeature(MFAppContext.EPT_MANAGE) && !MainApplication.SHOW_HOST_BLOCK) {
			blockButton.setVisibility(View.GONE);
		}

		// The bandwidth setting section is hidden only when all three of its display flags are
		// false.
		if (appContext.supportFeature(MFAppContext.EPT_MANAGE) && !MainApplication.SHOW_BANDWIDTH_SETTING && !MainApplication.SHOW_LIMIT_SETTING && !MainApplication.SHOW_HOST_SPEED) {
			hideViews(new View[]{bandwidthSettingLayout});
		}
	}

	@Override
	protected void initContentView() {
		setContentLayout(R.layout.activity_host_info);
	}

	/**
	 * Registers the handler here, before the timer can start in onResume, so the first reply is
	 * not missed.
	 */
	@Override
	protected void onPreLoad() {
		hostInfo = (RouterHostInfoBean) getIntent().getSerializableExtra("host");
		hnatOn = getIntent().getBooleanExtra("hnatOn", false);
		appContext.supportFeature(MFAppContext.ITEM_REGULAR);
		appContext.supportFeature(MFAppContext.WLAN_DOUBLE);
		appContext.supportFeature(MFAppContext.WLAN_TRIPLE);
		initialLoad = true;

		appContext.registerEventListener(eventHandler);
	}

	/**
	 * Wires the title buttons, the bandwidth row and the block button. The right title button
	 * opens the rename dialog, limited by the module's hostname length.
	 */
	@Override
	protected void onPostLoad() {
		getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TerminalInfoActivity.this.onBackPressed();
			}
		});

		bandwidthLimitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While hardware NAT is on, the limit screen is not opened; confirming the dialog
				// with its right button sends the disable request instead.
				if (appContext.supportFeature(MFAppContext.HNAT) && hnatOn) {
					final ConfirmDialog cd = new ConfirmDialog(context);
					cd.setContent(R.string.hnat_setting_off_alert);
					cd.getLeftButton().setText(R.string.dialog_cancel);
					cd.getRightButton().setText(R.string.dialog_ok);
					cd.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() == cd.getRightButton().getId()) {
								disableHnat();
							}

							cd.dismiss();
						}
					});
					cd.show();

					return;
				}

				Intent intent = new Intent(context, TerminalBandwidthActivity.class);
				intent.putExtra("host", hostInfo);
				context.startActivity(intent);
			}
		});

		forbidTimePeriodLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAliasDialog(hostInfo.hostname, null, appContext.appGetModuleSpec().mHostnameMaxLength);
			}
		});

		blockButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final BottomPopupMenu menu = new BottomPopupMenu("", TerminalInfoActivity.this);

				// The loading dialog is prepared when the menu opens but only shown once the block
				// item is chosen.
				loadingDialog = AppUtil.dismissAndCreateLoading(activity, loadingDialog,
						CommonUtils.getString(R.string.host_settings_doing));

				menu.addButtonRes(R.string.host_settings_block, true, 1, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menu.dismiss();
						blockEventId = appContext.devReqBandDevice(hostInfo.lmac, hostInfo.hostname, hostInfo.up_limit,
								hostInfo.down_limit);
						loadingDialog.show();
					}
				});
				menu.show();
			}
		});
	}

	/**
	 * Not posted to the UI thread, so callers must already be on it; it also overrides the arrow
	 * and no-limit visibility.
	 */
	private void updateHnatViews() {
		if (appContext.supportFeature(MFAppContext.HNAT) && hnatOn) {
			mainLayout.setVisibility(View.GONE);


			bandwidthArrowLayout.setVisibility(View.GONE);
			noLimitText.setVisibility(View.VISIBLE);
		} else {
			mainLayout.setVisibility(View.VISIBLE);

			bandwidthArrowLayout.setVisibility(View.VISIBLE);
			noLimitText.setVisibility(View.GONE);
		}
	}

	private void disableHnat() {
		loadingDialog = AppUtil.createLoadingDialog(activity, null);
		loadingDialog.show();

		// Sends 0 to turn hardware NAT off; the reply is handled through hnatEventId in
		// eventHandler.
		hnatEventId = appContext.devReqCommitHnatEnable(0);
	}

	/**
	 * Without a host the offline dialog appears at once; otherwise the views are filled from the
	 * intent bean until the first refresh replaces it.
	 */
	@Override
	protected void onLoadData() {
		showBackButton();

		getRightButton().setVisibility(View.VISIBLE);
		getRightButton().setText(R.string.common_edit_text);

		if (hostInfo == null) {
			showDeviceOfflineDialog();
		} else {
			showAlias(hostInfo.hostname);
			updateActionViews();
			updateHostInfoViews();
		}

		updateHnatViews();
	}
}
