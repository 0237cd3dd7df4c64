/*
 * Lets the user edit the MTU and WAN rate of a static-IP connection passed in as a protocol bean,
 * and resubmits the whole static configuration with those two values changed. The WAN rate row's
 * tag holds the chosen option index. Picker results update that tag, the save button sends it, and
 * onBackPressed compares it and the MTU text against the bean. The address, netmask, gateway and
 * DNS values pass through from the bean unchanged. After a successful reply the handler copies the
 * new values into the bean and calls onBackPressed, which then returns the updated bean as the
 * result.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Intent;
import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.RouterProtocolBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.validator.StaticMtuValidator;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.ToastUtils;

import java.util.ArrayList;

public class RouterNetSettingsStaticActivity extends BaseTitleActivity {
    private TPEditor mtuEditor;
    private DoubleTextImageViewItem wanRateItem;

    /**
     * Baseline for change detection and the object returned to the caller.
     */
    private RouterProtocolBean protocolBean;
    private boolean isWan2;
    private ArrayList<String> wanRateNames;

    private int requestId;

    @Override
    protected void findView(View view) {
        mtuEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_static_mtu);
        wanRateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_static_wan_rate);
    }

    /**
     * Starts the WAN rate picker with the saved rate from protocolBean rather than the row tag. It
     * shares request code 0 with the row's click listener, so both results land in the same branch
     * of onActivityResult.
     */
    public void jumpAction(View view) {
        Intent intent = new Intent(this, RouterNetSettingsOptionItemActivity.class);
        intent.putExtra("type", "wan_rate");
        intent.putExtra("wan_rate", protocolBean.mNetSettingProtocol.mWanRate + "");
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, because every picker started here is the WAN rate picker.
        // Rate 0 gets the Ethernet bandwidth label for 100 or 1000, and other values index
        // wanRateNames.
        if (resultCode == RESULT_OK) {
            DoubleTextImageViewItem item = wanRateItem;
            String wanRateValue = data.getStringExtra("value");
            if (Integer.parseInt(wanRateValue) == 0 && AppUtil.getEthBandwidth() == 100) {
                item.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_100));
            } else if (Integer.parseInt(wanRateValue) == 0 && AppUtil.getEthBandwidth() == 1000) {
                item.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_1000));
            } else {
                item.setRightText(wanRateNames.get(Integer.parseInt(wanRateValue)));
            }
            item.setTag(Integer.parseInt(wanRateValue));
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the bean only when the rate tag and the MTU text both match it. For
        // example, MTU text "1500" with mStaticMtu 1500 and an unchanged rate leaves the screen;
        // any difference shows the unsaved-changes dialog.
        if (Integer.parseInt(wanRateItem.getTag().toString()) == protocolBean.mNetSettingProtocol.mWanRate
                && mtuEditor.getText().toString().equals(String.valueOf(protocolBean.mNetSettingProtocol.mStaticMtu))) {
            Intent intent = new Intent();
            intent.putExtra("protocol", protocolBean);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showBackNotSaveDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Balances the registration made in onPreLoad.
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_wan_settings_static_options);
    }

    @Override
    protected void onPreLoad() {
        protocolBean = (RouterProtocolBean) getIntent().getSerializableExtra("protocol");
        isWan2 = getIntent().getBooleanExtra("isWan2", false);
        wanRateNames = appContext.appGetDefaultEnumDisplayNames("protocol", "wan", "wan_rate");
        appContext.registerEventListener(eventHandler);
        loadingDialog = AppUtil.createLoadingDialog(activity, null);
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
                // An MTU that the validator rejects stops the save before any request is sent.
                if (mtuEditor.checkError(!mtuEditor.isErrorShown())) {
                    return;
                }
                // Every static address field comes from protocolBean, so only the WAN rate and MTU
                // differ from the saved configuration. The reply is matched by requestId.
                requestId = appContext.devReqSetStatic(1, Integer.parseInt(wanRateItem.getTag().toString()), Integer.parseInt(mtuEditor.getText().toString()), protocolBean.mNetSettingProtocol.mStaticIpAddr, protocolBean.mNetSettingProtocol.mStaticNetmask, protocolBean.mNetSettingProtocol.mStaticGateway, protocolBean.mNetSettingProtocol.mStaticPridns, protocolBean.mNetSettingProtocol.mStaticSnddns, isWan2);
                loadingDialog.show();
            }
        });

        wanRateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RouterNetSettingsStaticActivity.this, RouterNetSettingsOptionItemActivity.class);
                intent.putExtra("type", "wan_rate");
                intent.putExtra("wan_rate", wanRateItem.getTag().toString());
                if (appContext.supportFeature(MFAppContext.WAN_PORT_SELECT)) {
                    // Passes the detected fixed WAN port when detection is supported, and the
                    // saved WAN rate otherwise.
                    int mWanRate = appContext.supportFeature(MFAppContext.WAN_PORT_DETECT) ? appContext.devGetWanPortDetectConfigFixWanPort() : protocolBean.mNetSettingProtocol.mWanRate;
                    intent.putExtra("wan_port", mWanRate + "");
                }
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onLoadData() {
        setTitle(R.string.wlan_settings_advanced_options);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        mtuEditor.setText(protocolBean.mNetSettingProtocol.mStaticMtu + "");
        mtuEditor.setValidator(R.string.edit_error_mtu_not_valid, false, new StaticMtuValidator());
        if (protocolBean.mNetSettingProtocol.mWanRate == 0 && AppUtil.getEthBandwidth() == 100) {
            wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_100));
        } else if (protocolBean.mNetSettingProtocol.mWanRate == 0 && AppUtil.getEthBandwidth() == 1000) {
            wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_1000));
        } else {
            wanRateItem.setRightText(wanRateNames.get(protocolBean.mNetSettingProtocol.mWanRate));
        }
        // The tag starts at the saved rate, so an untouched screen compares equal in
        // onBackPressed.
        wanRateItem.setTag(protocolBean.mNetSettingProtocol.mWanRate);
        // The default of true keeps the row clickable unless the caller passes false.
        wanRateItem.setEnabled(getIntent().getBooleanExtra("wanRateClickEnable", true));
        mtuEditor.setMaxInputLength(0);

        // In cloud mode the screen is view-only: save is disabled and the content tree is made
        // read-only.
        if (MainApplication.isCloudMode()) {
            getRightButton().setEnabled(false);
            AppUtil.setViewTreeReadOnly(getContentLayout(), true);
        }
    }

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            loadingDialog.dismiss();
            if (event.id == requestId) {
                // On success the bean takes its values from the views, so the onBackPressed call
                // that follows sees no change and returns the bean. Other results go to
                // handleAppEvent.
                if (event.param0 == 0) {
                    ToastUtils.showToast(R.string.save_success);
                    protocolBean.mNetSettingProtocol.mWanRate = Integer.parseInt(wanRateItem.getTag().toString());
                    protocolBean.mNetSettingProtocol.mStaticMtu = Integer.parseInt(mtuEditor.getText().toString());
                    onBackPressed();
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };
}
