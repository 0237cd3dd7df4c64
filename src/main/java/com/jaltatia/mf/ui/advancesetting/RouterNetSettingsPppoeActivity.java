/*
 * Lets the user edit PPPoE advanced options (dial mode, connection mode, WAN rate, MTU, server and
 * access names) for a protocol bean passed in through the "protocol" extra, and sends them in one
 * request. onPreLoad must run before onLoadData, because onLoadData indexes the name lists that
 * onPreLoad builds. onLoadData seeds each picker row's tag with the saved integer option index.
 * Those tags are what onActivityResult updates, what the save button reads and what onBackPressed
 * compares. Saving stores the returned request id, and the event handler matches the reply by that
 * id. On success it copies the sent values into protocolBean and calls onBackPressed, which then
 * finds no difference and returns the updated bean as the result.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Intent;
import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.NetSettingProtocolBean;
import com.jaltatia.mf.bean.RouterProtocolBean;
import com.jaltatia.mf.bean.RouterProtocolPppoeBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.validator.PppoeAccessValidator;
import com.jaltatia.mf.ui.validator.PppoeMtuValidator;
import com.jaltatia.mf.ui.validator.PppoeServerValidator;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;

import java.util.ArrayList;

public class RouterNetSettingsPppoeActivity extends BaseTitleActivity {
    private DoubleTextImageViewItem dialModeItem;
    private DoubleTextImageViewItem connModeItem;
    private DoubleTextImageViewItem wanRateItem;
    private TPEditor mtuEditor;
    private TPEditor serverEditor;
    private TPEditor serverNameEditor;

    /**
     * Incoming protocol copy, used both as the baseline that onBackPressed compares against and as
     * the object handed back as the result; it changes only after a confirmed save.
     */
    private RouterProtocolBean protocolBean;
    /**
     * Forwarded to the save request to select the second WAN; it is false when the extra is
     * absent.
     */
    private boolean isWan2;
    /**
     * Display names indexed by option value, so a tag of n is shown as get(n); an index past the
     * end of the list throws.
     */
    private ArrayList<String> connModeNames;
    private ArrayList<String> dialModeNames;
    private ArrayList<String> wanRateNames;

    /**
     * Values sent by the last save, kept so the event handler can copy them into protocolBean once
     * the reply reports success.
     */
    private NetSettingProtocolBean netSettingProtocol;
    /**
     * Id returned by the last save request; events carrying any other id are ignored.
     */
    private int requestId;

    @Override
    protected void findView(View view) {
        dialModeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_pppoe_dial_mode);
        connModeItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_pppoe_conn_mode);
        wanRateItem = (DoubleTextImageViewItem) findViewById(R.id.dtiv_cloud_wan_settings_pppoe_wan_rate);

        mtuEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_pppoe_mtu);
        serverEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_pppoe_server);
        serverNameEditor = (TPEditor) findViewById(R.id.et_cloud_wan_settings_pppoe_server_name);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the row's text and tag untouched.
        if (resultCode == RESULT_OK) {
            DoubleTextImageViewItem item = null;
            String value = "";
            // Request codes match the click listeners: 0 is dial mode, 1 is connection mode and 2
            // is WAN rate. The picker returns the chosen index as a string in "value".
            switch (requestCode) {
                case 0:
                    item = dialModeItem;
                    value = data.getStringExtra("value");
                    item.setRightText(dialModeNames.get(Integer.parseInt(value)));
                    break;
                case 1:
                    item = connModeItem;
                    value = data.getStringExtra("value");
                    item.setRightText(connModeNames.get(Integer.parseInt(value)));
                    break;
                case 2:
                    item = wanRateItem;
                    value = data.getStringExtra("value");
                    // WAN rate 0 is labelled by the Ethernet bandwidth instead of the enum list.
                    // For value "0" with bandwidth 1000 the row shows the 1000 label, while value
                    // "2" shows wanRateNames.get(2).
                    if (Integer.parseInt(value) == 0 && AppUtil.getEthBandwidth() == 100) {
                        item.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_100));
                    } else if (Integer.parseInt(value) == 0 && AppUtil.getEthBandwidth() == 1000) {
                        item.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_1000));
                    } else {
                        item.setRightText(wanRateNames.get(Integer.parseInt(value)));
                    }
                    break;
                default:
                    return;
            }
            // The tag, not the visible text, is the value that save and onBackPressed read.
            item.setTag(Integer.parseInt(value));
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves only when every field still equals protocolBean, for example MTU text "1480"
        // against mPppoeMtu 1480; any edit shows the unsaved-changes dialog instead. After a
        // successful save the handler has already updated protocolBean, so this branch is taken
        // and the updated bean is returned.
        if (mtuEditor.getText().toString().equals(String.valueOf(protocolBean.mNetSettingProtocol.mPppoeMtu))
                && serverEditor.getText().toString().equals(protocolBean.mNetSettingProtocol.mPppoeServer)
                && serverNameEditor.getText().toString().equals(protocolBean.mNetSettingProtocol.mPppoeAccess)
                && Integer.parseInt(connModeItem.getTag().toString()) == protocolBean.mNetSettingProtocol.mPppoeConnMode
                && Integer.parseInt(dialModeItem.getTag().toString()) == protocolBean.mNetSettingProtocol.mPppoeDialMode
                && Integer.parseInt(wanRateItem.getTag().toString()) == protocolBean.mNetSettingProtocol.mWanRate) {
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
        // Pairs with the registration in onPreLoad so the handler receives no events after the
        // activity is destroyed.
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_cloud_wan_settings_pppoe_options);
    }

    @Override
    protected void onPreLoad() {
        protocolBean = (RouterProtocolBean) getIntent().getSerializableExtra("protocol");
        isWan2 = getIntent().getBooleanExtra("isWan2", false);
        dialModeNames = new ArrayList<>();
        dialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_auto));
        dialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_normal));
        dialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_1));
        dialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_2));
        dialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_3));
        dialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_4));
        dialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_5));
        dialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_6));
        dialModeNames.add(getString(R.string.wan_settings_pppoe_dial_mode_special_7));
        // Position i of dialModeNames above is the label shown for dial mode value i, so that
        // order must not change; the connection mode and WAN rate names come from the app's
        // default enum table instead.
        connModeNames = appContext.appGetDefaultEnumDisplayNames("protocol", "pppoe", "conn_mode");
        wanRateNames = appContext.appGetDefaultEnumDisplayNames("protocol", "wan", "wan_rate");
        loadingDialog = AppUtil.createLoadingDialog(this, CommonUtils.getString(R.string.wan_settings_pppoe_doing));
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
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because || short-circuits, validation stops at the first editor that reports an
                // error, and no request is sent.
                if (mtuEditor.checkError(!mtuEditor.isErrorShown())
                        || serverEditor.checkError(!serverEditor.isErrorShown())
                        || serverNameEditor.checkError(!serverNameEditor.isErrorShown())) {
                    return;
                }
                RouterProtocolPppoeBean pppoeBean = new RouterProtocolPppoeBean();
                // The fresh bean holds only the PPPoE fields. The WAN rate is sent straight from
                // its row tag and is read again from that tag when the reply arrives.
                netSettingProtocol = new NetSettingProtocolBean();
                netSettingProtocol.mPppoeMtu = Integer.parseInt(mtuEditor.getText().toString());
                netSettingProtocol.mPppoeConnMode = Integer.parseInt(connModeItem.getTag().toString());
                netSettingProtocol.mPppoeDialMode = Integer.parseInt(dialModeItem.getTag().toString());
                netSettingProtocol.mPppoeServer = serverEditor.getText().toString();
                netSettingProtocol.mPppoeAccess = serverNameEditor.getText().toString();
                // The reply arrives asynchronously through eventHandler and is matched by this id;
                // the loading dialog stays up until then.
                requestId = appContext.reqSetPPPoEAdSetting(Integer.parseInt(wanRateItem.getTag().toString()), netSettingProtocol.mPppoeDialMode, netSettingProtocol.mPppoeConnMode, netSettingProtocol.mPppoeMtu, netSettingProtocol.mPppoeServer, netSettingProtocol.mPppoeAccess, isWan2);
                loadingDialog.show();
            }
        });
        wanRateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RouterNetSettingsOptionItemActivity.class);
                intent.putExtra("type", "wan_rate");
                intent.putExtra("wan_rate", wanRateItem.getTag().toString());
                if (appContext.supportFeature(MFAppContext.WAN_PORT_SELECT)) {
                    // When port detection is supported, the detected fixed WAN port is passed;
                    // otherwise the saved WAN rate from protocolBean is passed.
                    int mWanRate = appContext.supportFeature(MFAppContext.WAN_PORT_DETECT) ? appContext.devGetWanPortDetectConfigFixWanPort() : protocolBean.mNetSettingProtocol.mWanRate;
                    intent.putExtra("wan_port", mWanRate + "");
                }
                startActivityForResult(intent, 2);
            }
        });
        connModeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RouterNetSettingsOptionItemActivity.class);
                intent.putExtra("type", "conn_mode");
                intent.putExtra("conn_mode", connModeItem.getTag().toString());
                startActivityForResult(intent, 1);
            }
        });

        dialModeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RouterNetSettingsOptionItemActivity.class);
                intent.putExtra("type", "dial_mode");
                intent.putExtra("dial_mode", dialModeItem.getTag().toString());
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onLoadData() {
        setTitle(R.string.wan_settings_options);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        getRightButton().setEnabled(true);

        // Tags start as the saved option indexes, so an untouched screen compares equal in
        // onBackPressed.
        dialModeItem.setRightText(dialModeNames.get(protocolBean.mNetSettingProtocol.mPppoeDialMode));
        dialModeItem.setTag(protocolBean.mNetSettingProtocol.mPppoeDialMode);
        connModeItem.setRightText(connModeNames.get(protocolBean.mNetSettingProtocol.mPppoeConnMode));
        connModeItem.setTag(protocolBean.mNetSettingProtocol.mPppoeConnMode);
        if (protocolBean.mNetSettingProtocol.mWanRate == 0 && AppUtil.getEthBandwidth() == 100) {
            wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_100));
        } else if (protocolBean.mNetSettingProtocol.mWanRate == 0 && AppUtil.getEthBandwidth() == 1000) {
            wanRateItem.setRightText(getResources().getString(R.string.wan_settings_wan_rate_eth_bandwidth_1000));
        } else {
            wanRateItem.setRightText(wanRateNames.get(protocolBean.mNetSettingProtocol.mWanRate));
        }
        wanRateItem.setTag(protocolBean.mNetSettingProtocol.mWanRate);
        mtuEditor.setText(protocolBean.mNetSettingProtocol.mPppoeMtu + "");
        // The caller can lock the WAN rate row through "wanRateClickEnable"; the row stays
        // clickable when the extra is absent.
        wanRateItem.setEnabled(getIntent().getBooleanExtra("wanRateClickEnable", true));
        mtuEditor.setValidator(R.string.edit_error_pppoe_mtu_not_valid, false, new PppoeMtuValidator());
        serverEditor.setText(protocolBean.mNetSettingProtocol.mPppoeServer);
        serverEditor.setValidator(R.string.edit_error_pppoe_server_not_valid, true, new PppoeServerValidator());
        serverNameEditor.setText(protocolBean.mNetSettingProtocol.mPppoeAccess);
        serverNameEditor.setValidator(R.string.edit_error_pppoe_access_not_valid, true, new PppoeAccessValidator());

        mtuEditor.setMaxInputLength(0);

        // In cloud mode the screen is view-only: saving is disabled and the whole content tree is
        // made read-only.
        if (MainApplication.isCloudMode()) {
            getRightButton().setEnabled(false);
            AppUtil.setViewTreeReadOnly(getContentLayout(), true);
        }
    }

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            // Only the reply to this screen's own save is handled here; other events pass through
            // untouched.
            if (event.id == requestId) {
                loadingDialog.dismiss();
                // A param0 of 0 means success; any other value goes to the base class's
                // handleAppEvent.
                if (event.param0 == 0) {
                    ToastUtils.showToast(R.string.save_success);
                    protocolBean.mNetSettingProtocol.mWanRate = Integer.parseInt(wanRateItem.getTag().toString());
                    protocolBean.mNetSettingProtocol.mPppoeMtu = netSettingProtocol.mPppoeMtu;
                    protocolBean.mNetSettingProtocol.mPppoeDialMode = netSettingProtocol.mPppoeDialMode;
                    protocolBean.mNetSettingProtocol.mPppoeConnMode = netSettingProtocol.mPppoeConnMode;
                    protocolBean.mNetSettingProtocol.mPppoeServer = netSettingProtocol.mPppoeServer;
                    protocolBean.mNetSettingProtocol.mPppoeAccess = netSettingProtocol.mPppoeAccess;
                    onBackPressed();
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };
}
