/*
 * Shows a single-choice radio list for the option named by the "type" extra ("wan_rate",
 * "conn_mode", "dial_mode" or "dhcp_server_mode"). Each populate method builds a list of labels
 * and a matching list of integer codes. It then adds one radio button per entry, tagged with its
 * code, followed by a divider (padded between items, full-width after the last). The entry
 * matching the caller's current value is pre-checked. Checking an entry returns the button's tag
 * as the string extra "value" with RESULT_OK and finishes. Turning the DHCP server off first asks
 * for confirmation; cancelling restores the previous check.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.RouterModuleSpec;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.util.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class RouterNetSettingsOptionItemActivity extends BaseTitleActivity {
	private RadioGroup optionGroup;
	private String type;
	/**
	 * Caller's current selection, read from the extra keyed by the type string.
	 */
	private String currentValue;
	/**
	 * Each name list below is indexed by option code.
	 */
	private ArrayList<String> pppoeConnModeNames;
	private ArrayList<String> pppoeDialModeNames;
	private ArrayList<String> wanRateNames;
    private ArrayList<String> dhcpServerModeNames;
	/**
	 * Id of the button pre-checked in the DHCP server mode list; the cancel button of the
	 * confirmation dialog re-checks it.
	 */
	private int checkedId;
	/**
	 * Kept in a field so it can be detached while the previous choice is restored and then
	 * re-attached.
	 */
	private RadioGroup.OnCheckedChangeListener checkedChangeListener;

	@Override
	protected void findView(View v) {
		optionGroup = (RadioGroup) findViewById(R.id.rg_cloud_wlan_host_settings_options_item);
	}

	@Override
	protected void onInitFinished() {
	}

	@Override
	protected void initContentView() {
		setContentLayout(R.layout.radio_group);
	}

	@Override
	protected void onPreLoad() {
		type = getIntent().getStringExtra("type");
		// The extra key is the type itself, e.g. type "wan_rate" reads the extra "wan_rate".
		currentValue = getIntent().getStringExtra(type);
		// Built in a fixed order so that list position equals dial mode code: 9 entries for codes
		// 0 to 8.
		pppoeDialModeNames = new ArrayList<String>();
		pppoeDialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_auto));
		pppoeDialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_normal));
		pppoeDialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_1));
		pppoeDialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_2));
		pppoeDialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_3));
		pppoeDialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_4));
		pppoeDialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_5));
		pppoeDialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_6));
		pppoeDialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_7));
		pppoeConnModeNames = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "pppoe_conn_mode");
		wanRateNames = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "wan_rate");
        dhcpServerModeNames = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", "dhcpserver_mode");

		checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onOptionChecked(checkedId);
			}
		};
	}

	@Override
	protected void onPostLoad() {
		getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		optionGroup.setOnCheckedChangeListener(checkedChangeListener);
	}

	@Override
	protected void onLoadData() {
		showBackButton();
		hideRightButton();
		// An unknown type leaves the list empty, with only the back button.
		if (type.compareTo("wan_rate") == 0) {
			setTitle(R.string.wan_settings_wan_rate);
			populateWanRates();
		} else if (type.compareTo("conn_mode") == 0) {
			setTitle(R.string.wan_settings_pppoe_conn_mode);
			populatePppoeConnModes();
		} else if (type.compareTo("dial_mode") == 0) {
			setTitle(R.string.wan_settings_pppoe_dial_special);
			populatePppoeDialModes();
		} else if (type.compareTo("dhcp_server_mode") == 0) {
            setTitle(R.string.dhcp_setting_mode);
            populateDhcpServerModes();
        }
	}

	private void populateDhcpServerModes() {
        // Mode codes supported by the device, each an index into dhcpServerModeNames.
        ArrayList<Integer> modes = appContext.appGetModuleSpec().mDhcpServerMode;
        ArrayList<String> modesText = null;
        for (int i= 0; i < modes.size(); i++) {
            int index = modes.get(i);
            String modeText = dhcpServerModeNames.get(index);
            if (modesText == null)
                modesText = new ArrayList<String>();
            modesText.add(modeText);
        }
        for (int i = 0; i < modesText.size(); i++) {
            RadioButton rb = AppUtil.inflateRadioButton(this);
            rb.setTag(modes.get(i));
            rb.setText(modesText.get(i));
            optionGroup.addView(rb, AppUtil.createItemLayoutParams(context));
            String tempValue = modesText.get(i);
            // This list matches the label text against currentValue, while the other lists match
            // the code, so the caller must pass the display text here.
            if (tempValue.compareTo(currentValue) == 0) {
                optionGroup.check(rb.getId());
                checkedId = rb.getId();
            }
            // Padded divider between entries, full-width divider after the last.
            if (i != modesText.size() - 1) {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_padding_with_layout, null));
            } else {
                optionGroup.addView(LayoutInflater.from(this).inflate(R.layout.setting_divider_line_with_layout, null));
            }
        }
    }

	private void populatePppoeDialModes() {
		// Dial mode codes from the module spec; each code is both the button tag and the index
		// into pppoeDialModeNames.
		ArrayList<Integer> modes = appContext
				.appGetModuleSpec().mPppoeDialMode;
		ArrayList<String> modesText = null;
		for (int i = 0; i < appContext
				.appGetModuleSpec().mPppoeDialMode.size(); i++) {
			int index = appContext.appGetModuleSpec().mPppoeDialMode.get(i);
			String modeText = pppoeDialModeNames.get(index);
			if (modesText == null)
				modesText = new ArrayList<String>();
			modesText.add(modeText);
		}
		for (int i = 0; i < modesText.size(); i++) {
			RadioButton rb = AppUtil.inflateRadioButton(this);
			rb.setTag(modes.get(i));
			rb.setText(modesText.get(i));
			optionGroup.addView(rb, AppUtil.createItemLayoutParams(context));
			// Pre-check matches by code, e.g. currentValue "2" checks the button tagged 2.
			String tempValue = modes.get(i).toString();
			if (tempValue.equals(currentValue)) {
				optionGroup.check(rb.getId());
			}
			if (i != modesText.size() - 1) {
				optionGroup.addView(LayoutInflater.from(this).inflate(
						R.layout.setting_divider_line_padding_with_layout, null));
			} else {
				optionGroup.addView(LayoutInflater.from(this).inflate(
						R.layout.setting_divider_line_with_layout, null));
			}
		}
	}

	private void populateWanRates() {
		RouterModuleSpec moduleSpec = appContext.appGetModuleSpec();
		ArrayList<Integer> modes = moduleSpec.mWanRate;
		ArrayList<String> modesText = null;
        // Without WAN port selection, the codes come from mWanRate. Code 0 is labelled by the
        // Ethernet bandwidth when it is 100 or 1000; any other code indexes wanRateNames.
        if (!appContext.supportFeature(MFAppContext.WAN_PORT_SELECT)) {
            for (int i = 0; i < modes.size(); i++) {
                int index = modes.get(i);
                String modeText;
                if ((index == 0) && (AppUtil.getEthBandwidth() == 100)) {
                    modeText = getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_100);
                } else if ((index == 0) && (AppUtil.getEthBandwidth() == 1000)) {
                    modeText = getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_1000);
                } else {
                    modeText = wanRateNames.get(index);
                }
                if (modesText == null)
                    modesText = new ArrayList<String>();
                modesText.add(modeText);
            }
        } else {
            // With port selection, the port from "wan_port" is looked up in the index list (when
            // detection is supported) or the port list. A port that is not found gives -1, which
            // is clamped to 0, so the first port's rates are used.
            String port = getIntent().getStringExtra("wan_port");
            String portRateList[] = {"自动协商","10M全双工","10M半双工","100M全双工","100M半双工","1000M全双工","1000M半双工"};
            ArrayList<String> WanPortArrayList = appContext.supportFeature(MFAppContext.WAN_PORT_DETECT) ? moduleSpec.wanPortIndexList : moduleSpec.wanPortList;
            int portIndex = WanPortArrayList.indexOf(port);
            // The port's rate description is a "_"-separated list of labels.
            String portRates[] = moduleSpec.wanPortRateDescList.get(Math.max(portIndex,0)).split("_");
            modesText = new ArrayList<String>();
            modes = new ArrayList<Integer>();
            for (int i = 0; i < portRates.length; i++) {
                modesText.add(portRates[i]);
                // The first label always gets code 0. Each other label gets its position in
                // portRateList, so a label equal to portRateList[3] gets code 3, and a label not
                // in that array gets -1.
                modes.add(i == 0 ? 0 : Arrays.asList(portRateList).indexOf(portRates[i]));
            }
        }

		// Rendering shared by both branches: buttons tagged with modes, labels from modesText,
		// pre-check by code.
		for (int i = 0; i < modesText.size(); i++) {
			RadioButton rb = AppUtil.inflateRadioButton(this);
			rb.setTag(modes.get(i));
			rb.setText(modesText.get(i));
			optionGroup.addView(rb, AppUtil.createItemLayoutParams(context));
			String tempValue = modes.get(i).toString();
			if (tempValue.equals(currentValue)) {
				optionGroup.check(rb.getId());
			}
			if (i != modesText.size() - 1) {
				optionGroup.addView(LayoutInflater.from(this).inflate(
						R.layout.setting_divider_line_padding_with_layout, null));
			} else {
				optionGroup.addView(LayoutInflater.from(this).inflate(
						R.layout.setting_divider_line_with_layout, null));
			}
		}
	}

	/**
	 * Sends the chosen code as the string extra "value" and closes, ending the caller's
	 * startActivityForResult.
	 */
	private void returnResult(String value) {
		Intent data = new Intent();
		data.putExtra("value", value);
		setResult(RESULT_OK, data);
		finish();
	}

	private void onOptionChecked(int checkedId) {
		final RadioButton modeButton = (RadioButton) findViewById(checkedId);
		// Confirmation is needed only when the DHCP server list's off entry is picked on a device
		// that supports both WAN port detection and mesh; every other check returns at once.
		if (type.compareTo("dhcp_server_mode") == 0 &&
				modeButton.getText().equals(getString(R.string.dhcp_setting_mode_off))
                && appContext.supportFeature(MFAppContext.WAN_PORT_DETECT) &&
                appContext.supportFeature(MFAppContext.WIFI_SON_MESH)) {
							final ConfirmDialog confirmDialog = new ConfirmDialog(this);
			confirmDialog.setContent(R.string.advanced_settings_dhcp_setting_close_tip_for_wan);
			confirmDialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
			confirmDialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
			confirmDialog.getLeftButton().setText(getString(R.string.common_cancel));
			confirmDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is detached so that re-checking the previous button does not
					// re-enter onOptionChecked and return that value.
					optionGroup.setOnCheckedChangeListener(null);
					optionGroup.check(RouterNetSettingsOptionItemActivity.this.checkedId);
					optionGroup.setOnCheckedChangeListener(checkedChangeListener);
					confirmDialog.dismiss();
				}
			});
			confirmDialog.getRightButton().setText(getString(R.string.common_close));
			confirmDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					// Confirming returns the off entry's code just as a direct check would.
					returnResult(modeButton.getTag().toString());
				}
			});
			confirmDialog.show();
		}
		else
			returnResult(modeButton.getTag().toString());
	}

	private void populatePppoeConnModes() {
		// Fixed display order of codes 2, 0, 1; each code indexes pppoeConnModeNames and becomes
		// the button tag.
		ArrayList<Integer> modes = new ArrayList<Integer>();
		modes.add(2);
		modes.add(0);
		modes.add(1);
		ArrayList<String> modesText = null;
		for (int i = 0; i < modes.size(); i++) {
			int index = modes.get(i);
			String modeText = pppoeConnModeNames.get(index);
			if (modesText == null)
				modesText = new ArrayList<String>();
			modesText.add(modeText);
		}
		for (int i = 0; i < modesText.size(); i++) {
			RadioButton rb = AppUtil.inflateRadioButton(this);
			rb.setTag(modes.get(i));
			rb.setText(modesText.get(i));
			optionGroup.addView(rb, AppUtil.createItemLayoutParams(context));
			String tempValue = modes.get(i).toString();
			if (tempValue.equals(currentValue)) {
				optionGroup.check(rb.getId());
			}
			if (i != modesText.size() - 1) {
				optionGroup.addView(LayoutInflater.from(this).inflate(
						R.layout.setting_divider_line_padding_with_layout, null));
			} else {
				optionGroup.addView(LayoutInflater.from(this).inflate(
						R.layout.setting_divider_line_with_layout, null));
			}
		}
	}

}
