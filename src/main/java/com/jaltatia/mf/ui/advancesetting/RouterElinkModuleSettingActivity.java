/*
 * Shows the elink sync setting as a switch and saves each flip to the device. onInitFinished
 * fetches the current value, and the event handler sets the switch from it. A flip records the
 * requested value in pendingState and sends it. On success the handler copies it to savedState; on
 * failure it turns the switch back to savedState.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.SlipButton;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;

public class RouterElinkModuleSettingActivity extends BaseTitleActivity {

	/**
	 * savedState is the value the device last confirmed, and pendingState is the value sent with
	 * the latest set request. A failed set puts the switch back to savedState.
	 */
	private int savedState;
	private int pendingState;
	private SlipButton switchButton;
	private int statusRequestId;
	private int setRequestId;

	private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {

		@Override
		public void onEventMainThread(MFAppEvent.AppEvent event) {
			if (event.id == statusRequestId) {
				loadingDialog.dismiss();
				if (event.param0 == 0) {
					savedState = appContext.appGetElinkSynEnable();
					switchButton.setTurnOn(CommonUtils.isPositive(savedState));
				} else {
					// The retry dialog's confirm button calls onInitFinished again to refetch the
					// status.
					showRetryDialog();
				}
			}
			if (event.id == setRequestId) {
				loadingDialog.dismiss();
				if (event.param0 == 0) {
					savedState = pendingState;
					ToastUtils.showToast(R.string.common_save_success);
				} else {
					switchButton.setTurnOn(CommonUtils.isPositive(savedState));
					handleAppEvent(event);
				}
			}
		}
	};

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

	@Override
	protected void findView(View view) {
		switchButton = (SlipButton) findViewById(R.id.slid_btn_elink_module);
	}

	@Override
	protected void initContentView() {
		setContentLayout(R.layout.activity_router_elink_module_setting);
	}

	@Override
	protected void onDestroy() {
		appContext.unregisterEventListener(eventHandler);
		super.onDestroy();
	}

	@Override
	protected void onInitFinished() {
		loadingDialog.show();
		statusRequestId = appContext.devReqGetElinkStatus();
	}

	@Override
	protected void onPreLoad() {
		appContext.registerEventListener(eventHandler);
	}

	@Override
	protected void onPostLoad() {
		getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		switchButton.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean on) {
				loadingDialog.show();
				// Maps the switch to 1 for on and 0 for off. The response is matched by
				// setRequestId.
				pendingState = on ? 1 : 0;
				setRequestId = appContext.devReqSetElinkSynEnable(pendingState);
			}
		});
	}

	@Override
	protected void onLoadData() {
		setSubTitle(R.string.advanced_settings_elink_module);
		showBackButton();
		loadingDialog = AppUtil.createLoadingDialog(this, null);
		dialog = AppUtil.createCancelDialog(this);
	}
}
