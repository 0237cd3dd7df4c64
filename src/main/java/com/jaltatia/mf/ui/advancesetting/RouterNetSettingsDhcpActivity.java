/*
 * Lets the user edit the DHCP WAN host name, MTU and WAN rate, starting from the
 * RouterProtocolBean passed in the "protocol" extra. onLoadData fills the editors from the bean
 * and stores the current WAN rate code as an Integer tag on the rate row. Tapping that row opens
 * RouterNetSettingsOptionItemActivity, and onActivityResult writes the chosen code back into the
 * tag. Save checks the MTU, the host name's byte length and the device sanity check, then sends
 * devReqSetDHCP and keeps its request id. eventHandler waits for the event with that id; on
 * success it copies the edited values into the bean and returns it with RESULT_OK.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.bean.RouterProtocolBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.validator.DhcpMtuValidator;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;

import java.util.ArrayList;

public class RouterNetSettingsDhcpActivity extends BaseTitleActivity {
	private TPEditor hostNameEditor;
	private TPEditor mtuEditor;
	private DoubleTextImageViewItem wanRateItem;
    /**
     * Read from the "isWan2" extra (default false) and passed as the last argument of
     * devReqSetDHCP.
     */
    private boolean wan2Flag;
    private RouterProtocolBean protocolBean;
    /**
     * Id returned by devReqSetDHCP; eventHandler ignores every event whose id differs from it.
     */
    private int eventRequestId;
    /**
     * Display names indexed by WAN rate code, used whenever the code has no bandwidth-specific
     * label.
     */
    private ArrayList<String> wanRateNames;

    @Override
    protected void findView(View v) {
        hostNameEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_dhcp_host);
        // Host name errors are shown in this separate TextView through
        // setExtraErrorMsgWithoutLine.
        hostNameEditor.setErrorMsgView((TextView) findViewById(R.id.tv_hostname_error_msg_account));
        mtuEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_dhcp_mtu);
        wanRateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_wan_rate);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "value" extra is the picked radio button's tag as a string, i.e. an integer rate
        // code. Code 0 gets a dedicated label when the Ethernet bandwidth is 100 or 1000; any
        // other case indexes wanRateNames, so "3" shows wanRateNames.get(3).
        if (resultCode == RESULT_OK) {
            String value = data.getStringExtra("value");
            if ((Integer.parseInt(value) == 0) && (AppUtil.getEthBandwidth() == 100)) {
                wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_100));
            } else if ((Integer.parseInt(value) == 0) && (AppUtil.getEthBandwidth() == 1000)) {
                wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_1000));
            } else {
                wanRateItem.setRightText(wanRateNames.get(Integer.parseInt(value)));
            }
            // The tag is the single source of the selected rate, read again by back, save and the
            // rate picker.
            wanRateItem.setTag(Integer.parseInt(value));
        }
    }

    @Override
    public void onBackPressed() {
        // Unsaved edits are detected by comparing the rate tag, the MTU text and the host name
        // text with the bean's values. Any difference asks before leaving.
        if (Integer.parseInt(wanRateItem.getTag().toString()) != protocolBean.mNetSettingProtocol.mWanRate
                || !mtuEditor.getText().toString().equals(String.valueOf(protocolBean.mNetSettingProtocol.mDhcpMtu))
                || !hostNameEditor.getText().toString().equals(String.valueOf(protocolBean.mNetSettingProtocol.mDhcpHostName))) {
                showBackNotSaveDialog();
        } else {
            // Nothing changed, so the bean goes back to the caller as received.
            Intent data = new Intent();
            data.putExtra("protocol", protocolBean);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops eventHandler from receiving events after the screen is gone.
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }
	
	@Override
	protected void initContentView() {
		setContentLayout(R.layout.activity_cloud_wan_settings_dhcp_options);
	}

	@Override
	protected void onPreLoad() {
        // The bean is required; onLoadData and onBackPressed dereference it without a check.
        protocolBean = (RouterProtocolBean) getIntent().getSerializableExtra("protocol");
        wan2Flag = getIntent().getBooleanExtra("isWan2", false);
        // Registered before any request is sent, so the completion event of devReqSetDHCP can
        // reach eventHandler.
        appContext.registerEventListener(eventHandler);

        wanRateNames = appContext.appGetDefaultEnumDisplayNames("protocol", "wan", "wan_rate");
        loadingDialog = AppUtil.createLoadingDialog(this, null);
	}

	@Override
	protected void onPostLoad() {
		getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RouterNetSettingsDhcpActivity.this.onBackPressed();
			}
		});
		
		getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An MTU rejected by DhcpMtuValidator shows its error and ends the save here.
				boolean isMtuLen = mtuEditor.showErrorIf(!mtuEditor.isValid(false));
				if (isMtuLen) {
					return;
				} 
				// Length is counted in bytes of the platform default charset, so multi-byte
				// characters count more than once. An empty name, or one longer than
				// mHostnameMaxLength (e.g. 40 bytes against a limit of 32), is rejected.
				byte[] dhcpHostNameValue = hostNameEditor.getText().toString().getBytes();
				int dhcpHostNameMaxLen = appContext.appGetModuleSpec().mHostnameMaxLength;
				if (dhcpHostNameValue.length > dhcpHostNameMaxLen || dhcpHostNameValue.length <= 0)  {
					hostNameEditor.setExtraErrorMsgWithoutLine(
							CommonUtils.getFormattedString(R.string.wan_settings_modify_host_error, dhcpHostNameMaxLen));
					return;
				}
				// Device-side rule check for the host name; a negative error code blocks saving
				// and shows its message.
				MFSanityError pwdCheck = appContext.appDevSanityCheck("protocol", "dhcp", "hostname", hostNameEditor.getText().toString());
				if (pwdCheck.getErrorCode() < 0) {
					hostNameEditor.setExtraErrorMsgWithoutLine(pwdCheck.getErrorMsg());
				} else {
					hostNameEditor.setExtraErrorMsgWithoutLine(null);
					
					// MTU is parsed from text that passed the validator above. The reply arrives
					// later in eventHandler, matched by the stored id.
					eventRequestId = appContext.devReqSetDHCP(1, Integer.parseInt(wanRateItem.getTag().toString()), 
							Integer.parseInt(mtuEditor.getText().toString()), hostNameEditor.getText().toString(), wan2Flag);
					loadingDialog.setMessage(R.string.wan_settings_dhcp_doing);
					loadingDialog.show();
				}
			}
		});
		
		wanRateItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker reads its current value from the extra whose key equals "type", hence
				// the key "wan_rate".
				Intent it = new Intent(RouterNetSettingsDhcpActivity.this, RouterNetSettingsOptionItemActivity.class);
				it.putExtra("type", "wan_rate");
				it.putExtra("wan_rate", wanRateItem.getTag().toString());
                // With WAN port selection, the picker also gets a port: the fixed detected WAN
                // port when detection is supported, otherwise the stored mWanRate value.
                if (appContext.supportFeature(MFAppContext.WAN_PORT_SELECT))
                    it.putExtra("wan_port", appContext.supportFeature(MFAppContext.WAN_PORT_DETECT) ?
                            appContext.devGetWanPortDetectConfigFixWanPort() + "" :
                            protocolBean.mNetSettingProtocol.mWanRate + "");
				// Request code 0; onActivityResult does not check the request code.
				startActivityForResult(it, 0);
			}
		});
	}

	@Override
	protected void onLoadData() {
		setTitle(R.string.wan_settings_options);
		showBackButton();
		getRightButton().setText(R.string.title_bar_save);
		
		hostNameEditor.setText(protocolBean.mNetSettingProtocol.mDhcpHostName);
		mtuEditor.setText(protocolBean.mNetSettingProtocol.mDhcpMtu + "");
		// Same labelling rule as in onActivityResult: rate 0 uses the bandwidth label for 100 or
		// 1000, otherwise wanRateNames by code.
		if ((protocolBean.mNetSettingProtocol.mWanRate == 0)
				&& (AppUtil.getEthBandwidth() == 100)) {
			wanRateItem.setRightText(getResources().getString(
					R.string.wan_settings_wan_rate_eth_bandwidth_100));
		} else if ((protocolBean.mNetSettingProtocol.mWanRate == 0)
				&& (AppUtil.getEthBandwidth() == 1000)) {
			wanRateItem.setRightText(getResources().getString(
					R.string.wan_settings_wan_rate_eth_bandwidth_1000));
		} else {
			wanRateItem.setRightText(wanRateNames.get(protocolBean.mNetSettingProtocol.mWanRate));
		}
		wanRateItem.setTag(protocolBean.mNetSettingProtocol.mWanRate);
		// The caller can disable the rate row with "wanRateClickEnable", which defaults to true.
		wanRateItem.setEnabled(getIntent().getBooleanExtra("wanRateClickEnable", true));
		 
		mtuEditor.setValidator(R.string.edit_error_mtu_not_valid, false, new DhcpMtuValidator());
		hostNameEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				TPEditor tpEditor = (TPEditor) view;
				TPEditor focusEdit = tpEditor;
				String hostValue = "";
				// On focus loss this repeats the save-time length and sanity checks. Gaining
				// focus, or a name that passes both, clears the error text.
				if (!hasFocus) {
					byte[] dhcpHostNameValue = hostNameEditor.getText().toString().getBytes();
					int dhcpHostNameMaxLen = appContext.appGetModuleSpec().mHostnameMaxLength;
					// 为空判断和长度判断
					if (dhcpHostNameValue.length > dhcpHostNameMaxLen || dhcpHostNameValue.length <= 0) {
						hostValue = CommonUtils.getFormattedString(R.string.wan_settings_modify_host_error, dhcpHostNameMaxLen);
						focusEdit = hostNameEditor;
						focusEdit.setExtraErrorMsgWithoutLine(hostValue);
						return;
					}
					MFSanityError pwdCheck = appContext.appDevSanityCheck("protocol", "dhcp", "hostname", tpEditor.getText().toString());
					if (pwdCheck.getErrorCode() < 0) {
						hostValue = pwdCheck.getErrorMsg();
						focusEdit.setExtraErrorMsgWithoutLine(hostValue);
						return;
					}
				}
				focusEdit.setExtraErrorMsgWithoutLine(null);
			}
		});

        hostNameEditor.setMaxInputLength(1);
        mtuEditor.setMaxInputLength(0);

        // In cloud mode the screen is read-only and Save is disabled.
        if (MainApplication.isCloudMode()) {
            getRightButton().setEnabled(false);
            AppUtil.setViewTreeReadOnly(getContentLayout(), true);
        }
	}

	private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
		@Override
		public void onEventMainThread(MFAppEvent.AppEvent event) {
			if (event.id == eventRequestId) {
				loadingDialog.dismiss();
				// param0 0 means the device accepted the settings; the bean is updated only then.
				// Any other result goes to the base class's handleAppEvent, and the screen stays
				// open.
				if (event.param0 == 0) {
					ToastUtils.showToast(R.string.save_success);
					Intent data = new Intent();
                    protocolBean.mNetSettingProtocol.mWanRate = Integer.parseInt(wanRateItem.getTag().toString());
                    protocolBean.mNetSettingProtocol.mDhcpMtu = Integer.parseInt(mtuEditor.getText().toString());
                    protocolBean.mNetSettingProtocol.mDhcpHostName = hostNameEditor.getText().toString();

                    data.putExtra("protocol", protocolBean);
					setResult(RESULT_OK, data);
					finish();
				} else {
					handleAppEvent(event);
				}
			}
		}
	};

}
