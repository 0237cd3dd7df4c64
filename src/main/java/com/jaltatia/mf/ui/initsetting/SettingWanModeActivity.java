/*
 * Runs the WAN connection step of the router setup guide. It fetches the router's module spec and
 * asks the router to detect its WAN protocol. It then offers a drop-down of connection types,
 * marks the detected one as recommended, and shows a matching form below it. Requests go out
 * through appContext, and their replies reach eventHandler, which matches each event id to the
 * request id stored when the request was sent. The uiHandler messages 1, 2 and 4 turn detection
 * outcomes into list rebuilds and selections, and selectedWanType decides what Next saves or
 * opens.
 */
package com.jaltatia.mf.ui.initsetting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.InitGuideActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.ExpandTabView;
import com.jaltatia.mf.ui.widget.FilterDropDownView;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.reactnative.componententry.MFRctFeatureConflictTipActivity;
import com.jaltatia.reactnative.componententry.MFRctNetworkModeSettingActivity;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the Next button, the Retest button and the third title's sub
 * view; onClick tells them apart by view id.
 */
public class SettingWanModeActivity extends InitGuideActivity implements View.OnClickListener {
    private LayoutInflater layoutInflater;
    private LinearLayout contentLayout;
    /**
     * Row labels of the drop-down, in row order. Rows 0 to 2 are always PPPoE, static and dynamic,
     * and relay rows follow only when the router supports them; buildWanModeList replaces the list
     * on every call.
     */
    private ArrayList<String> wanModeNames;
    /**
     * Holds only the drop-down view itself, so indexOfToggleView returns 0 for it and -1 for
     * anything else.
     */
    private ArrayList<View> wanModeViews;
    private ExpandTabView wanModeTabView;
    private TextView tipsView;
    private FilterDropDownView wanModeAdapter;
    /**
     * Connection type chosen in the list, using the numbers of updateWanModeView: 1 dynamic, 2
     * static, 3 PPPoE, 4 wired relay, 5 WDS relay. It starts at 0, and Next does nothing for that
     * value.
     */
    private int selectedWanType;
    private ProgressDialog detectDialog;
    private ConfirmDialog warningDialog;
    /**
     * While false, detectWanType still sends its request but does not show detectDialog. The field
     * is cleared when the no-connection warning opens and set again when that warning closes.
     */
    private boolean eventDetect;
    /**
     * Type reported by detection (1 to 3) or forced by switchToDynamicMode. buildWanModeList
     * appends the recommend label to the matching row, and 0 marks no row.
     */
    private int detectedWanType;
    private Button nextButton;
    private Button retestButton;
    private ConfirmDialog pppoeWarningDialog;
    /**
     * These ids come back from the appContext requests, and eventHandler compares each incoming
     * event id with them. Each id is overwritten by the next request of its kind, so a reply is
     * matched only against the latest request of each kind.
     */
    private int moduleSpecRequestId;
    private int wanTypeRequestId;
    private int dhcpRequestId;
    private int pppoeRequestId;
    private int staticRequestId;
    /**
     * The PPPoE and static editor fields are assigned only when updateWanModeView inflates their
     * form, and they point at the new views after each rebuild.
     */
    private ClearEditText pppoePasswordEdit;
    private ClearEditText pppoeAccountEdit;
    private TPEditor ipEditor;
    private TPEditor netmaskEditor;
    private TPEditor gatewayEditor;
    private TPEditor primaryDnsEditor;
    private TPEditor secondaryDnsEditor;
    private ClearEditText macAddrEdit;
    /**
     * Looked up only in onActivityResult, so it stays null until a transfer result arrives. Both
     * PPPoE save paths treat null like a hidden MAC row.
     */
    private LinearLayout macAddrLayout;

    @Override
    protected void findView(View view) {
        super.findView(view);
        contentLayout = (LinearLayout)findViewById(R.id.setting_wan_mode_content_layout);
        layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        nextButton = (Button)findViewById(R.id.setting_wan_next);
        retestButton = (Button)findViewById(R.id.setting_wan_retest);
        tipsView = (TextView) findViewById(R.id.setting_wan_mode_tips_tv);
        wanModeTabView = (ExpandTabView) findViewById(R.id.etv_sw_wan_select);
    }

    /**
     * Creates the detection progress dialog once and registers eventHandler, which stays
     * registered until onDestroy. eventDetect starts true, so the first detection shows that
     * dialog.
     */
    @Override
    protected void onPreLoad() {
        super.onPreLoad();
        detectDialog = AppUtil.createLoadingDialog(hostActivity, getString(R.string.setting_wan_get_wan_mode));
        appContext.registerEventListener(eventHandler);
        eventDetect = true;
        // Row-to-type map that selectWanMode needs before any selection: row 0 PPPoE (3), row 1
        // static (2), row 2 dynamic (1), row 3 wired relay (4), row 4 WDS relay (5).
        indexToWanType.append(0, 3);
        indexToWanType.append(1, 2);
        indexToWanType.append(2, 1);
        indexToWanType.append(3, 4);
        indexToWanType.append(4, 5);
    }

    /**
     * Wires the buttons to onClick. The third title sub view opens the PPPoE account transfer
     * screen, and updateWanModeView makes it visible only for PPPoE.
     */
    @Override
    protected void onPostLoad() {
        super.onPostLoad();
        nextButton.setOnClickListener(this);
        retestButton.setOnClickListener(this);
        getThirdTitleSubView().setOnClickListener(this);
    }

    /**
     * Sets the step title and shows the skip button inherited from the guide base.
     */
    @Override
    protected void onLoadData() {
        setSubTitle(R.string.setting_wan_title);
        skipConfigButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_setting_wan);
    }

    /**
     * Starts the request chain: the module spec comes first, then either the bridge status query
     * or WAN detection, all continued in eventHandler.
     */
    @Override
    protected void onInitFinished() {
        requestModuleSpec();
    }

    /**
     * Removing every pending handler message and callback first stops a queued detection retry or
     * detectRunnable from sending requests after the screen is gone. The listener is unregistered
     * before the base teardown runs.
     */
    @Override
    protected void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_wan_next: {
                onNextClicked();
                break;
            }
            // Retest restarts the whole chain from the module spec, which also rebuilds the list
            // and reruns detection or the bridge query.
            case R.id.setting_wan_retest: {
                requestModuleSpec();
                break;
            }
            case R.id.tv_base_title_third_bar_right_sub: {
                gotoPppoeTransferAccount();
                break;
            }
        }
    }

    /**
     * Puts a new untitled loading dialog into the shared loadingDialog field on each call.
     * eventHandler dismisses it when the spec reply arrives, and shows it again for the bridge
     * query on ELINK routers.
     */
    private void requestModuleSpec() {
        loadingDialog = AppUtil.createLoadingDialog(hostActivity, null);
        moduleSpecRequestId = appContext.devReqGetModuleSpec();
        loadingDialog.show();
    }

    /**
     * Handles the result of the PPPoE account transfer screen, started with request code 0. It
     * fills in the account and password, shows and checks the returned MAC, and toasts a message.
     * The transfer link is visible only with the PPPoE form, so the PPPoE editor fields are set by
     * then.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && RESULT_OK == resultCode) {
            pppoeAccountEdit.setText(data.getStringExtra(MFAppConstants.PPPOE_ACCOUNT_KEY));
            pppoePasswordEdit.setText(data.getStringExtra(MFAppConstants.PPPOE_PW_KEY));

            Logger.logError("PPPOE", "onActivityResult: " + data.getStringExtra(MFAppConstants.PPPOE_ACCOUNT_KEY));
            Logger.logError("PPPOE", "onActivityResult: " + data.getStringExtra(MFAppConstants.PPPOE_MACADDR_KEY));

            // Looked up from the current PPPoE form on each result, so the field refers to the row
            // of the form now shown.
            macAddrLayout = (LinearLayout) findViewById(R.id.setting_wan_macaddr_layout);
            String macAddress = data.getStringExtra(MFAppConstants.PPPOE_MACADDR_KEY);
            // Any value other than the all-zero string shows the MAC row with that value. The
            // all-zero string hides the row, which makes savePppoeSettings send -1 instead of a
            // MAC.
            if (!macAddress.equals("00-00-00-00-00-00")) {
                macAddrLayout.setVisibility(View.VISIBLE);
                macAddrEdit.setText(macAddress);

                // The error is set when the text is not a valid MAC or converts to 0, such as a
                // well-formed all-zero address. An empty text clears the error below whatever this
                // check decided.
                if (!CommonUtils.isValidMacAddress(macAddrEdit.getText().toString()) || AppUtil.macToLong(macAddrEdit.getText().toString()) == 0L) {
                    macAddrEdit.setExtraErrorMsg(getString(R.string.edit_error_pppoe_mac_not_valid));
                } else {
                    macAddrEdit.setExtraErrorMsg(null);
                }

                if (macAddrEdit.getText().toString().length() == 0) {
                    macAddrEdit.setExtraErrorMsg(null);
                }
            } else {
                macAddrLayout.setVisibility(View.GONE);
            }

            // Picks one of four messages: empty account and password, with or without a cloned
            // MAC, or cloned credentials, with or without a cloned MAC. Both fields have to be
            // empty for the empty-credentials wording.
            String msg = null;
            if (pppoeAccountEdit.getText().toString().equals("") && pppoePasswordEdit.getText().toString().equals("")) {
                if (!macAddress.equals("00-00-00-00-00-00")) {
                    msg = CommonUtils.getString(R.string.setting_wan_pppoe_transfer_empty_account_password) + CommonUtils.getString(R.string.setting_wan_pppoe_transfer_clone_mac_for_you);
                } else {
                    msg = CommonUtils.getString(R.string.setting_wan_pppoe_transfer_empty_account_password);
                }
            } else {
                if (!macAddress.equals("00-00-00-00-00-00")) {
                    msg = CommonUtils.getString(R.string.setting_wan_pppoe_transfer_clone_account_password) + CommonUtils.getString(R.string.setting_wan_pppoe_transfer_clone_mac);
                } else {
                    msg = CommonUtils.getString(R.string.setting_wan_pppoe_transfer_clone_account_password);
                }
            }
            showToast(this, msg);
        }
    }

    /**
     * Request code 0 is the code onActivityResult checks for.
     */
    private void gotoPppoeTransferAccount() {
        startActivityForResult(new Intent(this, SettingPPPoETransferAccountActivity.class),
                0);
    }

    /**
     * Passes selectedWanType under the wanType extra, so the next screen sees the type that was
     * saved, or 4 for wired relay.
     */
    private void gotoWirelessSettings() {
        Intent intent = new Intent(this, SettingWirelessActivity.class);
        intent.putExtra("wanType", selectedWanType);
        startActivity(intent);
    }

    /**
     * Forwards the text to ToastUtils.
     */
    private static void showToast(Context context, String text) {
        ToastUtils.showToast(text);
    }

    /**
     * Shown for ELINK routers whose bridge status is not 1. Here the left button skips the guide
     * through requestFactoryReset and the right one only closes the dialog; the bridge dialog
     * below swaps the two roles.
     */
    private void showDhcpHintDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContent(R.string.setting_elink_wan_type_dhcp_hint);
        dialog.getLeftButton().setText(R.string.skip_config_guide);
        dialog.getRightButton().setText(R.string.back_to_config_guide);
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == dialog.getLeftButton().getId()) {
                    requestFactoryReset();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Counterpart of the DHCP hint for bridge status 1: the right button skips the guide with
     * requestFactoryReset, and the left one only closes the dialog.
     */
    private void showBridgeHintDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setContent(R.string.setting_elink_wan_type_bridge_hint);
        dialog.getLeftButton().setText(R.string.back_to_config_guide);
        dialog.getRightButton().setText(R.string.skip_config_guide);
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == dialog.getRightButton().getId()) {
                    requestFactoryReset();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shown when PPPoE is picked on an ELINK router in bridge status 1. Its single OK button pulls
     * the selection back to dynamic through switchToDynamicMode.
     */
    private void showBridgePppoeHintDialog() {
        final ConfirmDialog dialog = ConfirmDialog.create(context);
        dialog.setContent(R.string.setting_elink_wan_type_bridge_pppoe_hint);
        dialog.getMiddleButton().setText(R.string.dialog_ok);
        dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
            @Override
            public void onClick(View v) {
                switchToDynamicMode();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Compares views by reference, not with equals.
     */
    private int indexOfToggleView(View view) {
        for (int i = 0; i < wanModeViews.size(); i++) {
            if (wanModeViews.get(i) == view) return i;
        }
        return -1;
    }

    /**
     * Goes through uiHandler message 2 rather than calling selectWanMode directly. The list
     * rebuild and the selection of type 1 therefore run on the handler's thread after the current
     * event or click callback returns.
     */
    private void switchToDynamicMode() {
        detectedWanType = 1;
        uiHandler.sendEmptyMessage(2);
    }

    /**
     * Closes the drop-down and writes the chosen label into the tab title, skipping the write when
     * it already matches. An unknown view gives -1 and leaves the title alone.
     */
    private void updateWanModeSelection(View view, String label) {
        wanModeTabView.collapse();

        int viewIndex = indexOfToggleView(view);
        if (viewIndex >= 0 && !wanModeTabView.getTabTitle(viewIndex).equals(label))
            wanModeTabView.setTabTitle(label, viewIndex);
    }

    /**
     * Needs no input. dismissAndCreateLoading swaps the current loading dialog for one titled with
     * the save text before the request goes out, and eventHandler closes it on the DHCP reply.
     */
    private void saveDhcpSettings() {
        loadingDialog = AppUtil.dismissAndCreateLoading(hostActivity, loadingDialog, getString(R.string.setting_wan_save));
        dhcpRequestId = appContext.devReqSetDHCP(0, 0, 0, "", false);
        loadingDialog.show();
    }

    /**
     * Reads the three fields from the current PPPoE form and runs the router sanity checks on the
     * username, then the password. On the first failure it shows that check's message and returns
     * without sending anything.
     */
    private void savePppoeSettings() {
        String username = ((ClearEditText) findViewById(R.id.setting_wan_pppoe_account_text)).getText().toString();
        String password = ((ClearEditText) findViewById(R.id.setting_wan_pppoe_password_text)).getText().toString();
        String macAddress = ((ClearEditText) findViewById(R.id.setting_wan_pppoe_macaddr_text)).getText().toString();

        MFSanityError sanityError = appContext.appDevSanityCheck("protocol", "pppoe", "username", username);
        // A negative error code means the check failed; zero or a positive code passes.
        if (sanityError.getErrorCode() < 0) {
            ToastUtils.showRedDotToast(sanityError.getErrorMsg());
            return;
        }

        sanityError = appContext.appDevSanityCheck("protocol", "pppoe", "password", password);
        if (sanityError.getErrorCode() < 0) {
            ToastUtils.showRedDotToast(sanityError.getErrorMsg());
            return;
        }

        loadingDialog = AppUtil.dismissAndCreateLoading(hostActivity, loadingDialog, getString(R.string.setting_wan_save));
        // The MAC is sent as a number only when the MAC row exists, is visible and holds text;
        // otherwise -1L is sent. For example, before any transfer macAddrLayout is null, so -1L is
        // used even if the MAC field was typed in.
        pppoeRequestId = appContext.devReqSetInitPPPoE(
                username, password, (macAddrLayout != null && macAddrLayout.getVisibility() == View.VISIBLE && !macAddress.equals("")) ? AppUtil.macToLong(macAddress) : -1L, false);
        loadingDialog.show();
    }

    private void saveStaticSettings(String ip, String netmask, String gateway,
                                    String primaryDNS, String secondaryDNS) {
        loadingDialog = AppUtil.dismissAndCreateLoading(hostActivity, loadingDialog, getString(R.string.setting_wan_save));
        staticRequestId = appContext.devReqSetStatic(
                0, 0, 0, AppUtil.ipToInt(ip), AppUtil.ipToInt(netmask),
                AppUtil.ipToInt(gateway), AppUtil.ipToInt(primaryDNS), AppUtil.ipToInt(secondaryDNS), false);
        loadingDialog.show();
    }

    /**
     * Dispatches on selectedWanType. Dynamic saves at once, static and PPPoE validate first, wired
     * relay goes straight to the wireless screen with no request, and WDS relay opens the network
     * mode screen. 0 or any other value does nothing.
     */
    private void onNextClicked() {
        switch (selectedWanType) {
            case 1:
                saveDhcpSettings();
                break;
            case 2:
                // Each static field is checked in turn even after an earlier one fails, so every
                // field shows its own error at once. Empty, malformed and sanity-rejected values
                // get distinct messages, and a passing value clears its error.
                if (ipEditor.getText().toString().length() == 0) {
                    ipEditor.setExtraErrorMsg(getString(R.string.edit_error_field_must_not_be_empty_ip));
                } else {
                    if (CommonUtils.isValidIpv4(ipEditor.getText().toString())) {
                        // The sanity check receives the address as the ipToInt value, the same
                        // form saveStaticSettings sends.
                        MFSanityError sanityError = appContext.appDevSanityCheck("protocol", "static", "ipaddr", AppUtil.ipToInt(ipEditor.getText().toString()));
                        if (sanityError.getErrorCode() < 0) {
                            ipEditor.setExtraErrorMsg(sanityError.getErrorMsg());
                        } else {
                            ipEditor.setExtraErrorMsg(null);
                        }
                    } else {
                        ipEditor.setExtraErrorMsg(getString(R.string.edit_error_ip_not_valid));
                    }
                }

                if (netmaskEditor.getText().toString().length() == 0) {
                    netmaskEditor.setExtraErrorMsg(getString(R.string.edit_error_netmask_not_empty));
                } else {
                    if (CommonUtils.isValidIpv4(netmaskEditor.getText().toString())) {
                        MFSanityError sanityError = appContext.appDevSanityCheck("protocol", "static", "netmask", AppUtil.ipToInt(netmaskEditor.getText().toString()));
                        if (sanityError.getErrorCode() < 0) {
                            netmaskEditor.setExtraErrorMsg(sanityError.getErrorMsg());
                        } else {
                            netmaskEditor.setExtraErrorMsg(null);
                        }
                    } else {
                        netmaskEditor.setExtraErrorMsg(getString(R.string.edit_error_netmask_not_valid));
                    }
                }

                if (gatewayEditor.getText().toString().length() == 0) {
                    gatewayEditor.setExtraErrorMsg(getString(R.string.edit_error_gateway_not_valid_empty));
                } else {
                    if (CommonUtils.isValidIpv4(gatewayEditor.getText().toString())) {
                        MFSanityError sanityError = appContext.appDevSanityCheck("protocol", "static", "gateway", AppUtil.ipToInt(gatewayEditor.getText().toString()));
                        if (sanityError.getErrorCode() < 0) {
                            gatewayEditor.setExtraErrorMsg(sanityError.getErrorMsg());
                        } else {
                            gatewayEditor.setExtraErrorMsg(null);
                        }
                    } else {
                        gatewayEditor.setExtraErrorMsg(getString(R.string.edit_error_gateway_not_valid));
                    }
                }

                if (primaryDnsEditor.getText().toString().length() == 0) {
                    primaryDnsEditor.setExtraErrorMsg(getString(R.string.edit_error_pri_dns_empty));
                } else {
                    if (CommonUtils.isValidIpv4(primaryDnsEditor.getText().toString())) {
                        MFSanityError sanityError = appContext.appDevSanityCheck("protocol", "static", "pri_dns", AppUtil.ipToInt(primaryDnsEditor.getText().toString()));
                        if (sanityError.getErrorCode() < 0) {
                            primaryDnsEditor.setExtraErrorMsg(sanityError.getErrorMsg());
                        } else {
                            primaryDnsEditor.setExtraErrorMsg(null);
                        }
                    } else {
                        primaryDnsEditor.setExtraErrorMsg(getString(R.string.edit_error_pri_dns_valid));
                    }
                }

                // Secondary DNS is optional: a blank field clears its error, and only a non-empty
                // value is validated.
                if (secondaryDnsEditor.getText().toString().length() != 0) {
                    if (CommonUtils.isValidIpv4(secondaryDnsEditor.getText().toString())) {
                        MFSanityError sanityError = appContext.appDevSanityCheck("protocol", "static", "snd_dns", AppUtil.ipToInt(secondaryDnsEditor.getText().toString()));
                        if (sanityError.getErrorCode() < 0) {
                            secondaryDnsEditor.setExtraErrorMsg(sanityError.getErrorMsg());
                        } else {
                            secondaryDnsEditor.setExtraErrorMsg(null);
                        }
                    } else {
                        secondaryDnsEditor.setExtraErrorMsg(getString(R.string.edit_error_snd_dns_valid));
                    }
                } else {
                    secondaryDnsEditor.setExtraErrorMsg(null);
                }

                // Each of the five errors was set or cleared just above, so isErrorShown reflects
                // this press and not an earlier focus check.
                if (ipEditor.isErrorShown() || netmaskEditor.isErrorShown() || gatewayEditor.isErrorShown() || primaryDnsEditor.isErrorShown() || secondaryDnsEditor.isErrorShown()) {
                    return;
                }

                // Addresses that passed the format and sanity checks may still be all zeros. These
                // are rejected one at a time in the order IP, netmask, gateway, primary DNS, and
                // only the first zero field gets a toast; the secondary DNS is not checked here.
                if (CommonUtils.isZeroIpAddress(ipEditor.getText().toString())) {
                    ToastUtils.showRedDotToast(R.string.edit_error_ip_net_error);
                } else {
                    if (CommonUtils.isZeroIpAddress(netmaskEditor.getText().toString())) {
                        ToastUtils.showRedDotToast(R.string.edit_error_netmask_error);
                    } else {
                        if (CommonUtils.isZeroIpAddress(gatewayEditor.getText().toString())) {
                            ToastUtils.showRedDotToast(R.string.edit_error_gateway_error);
                        } else {
                            if (CommonUtils.isZeroIpAddress(primaryDnsEditor.getText().toString())) {
                                ToastUtils.showRedDotToast(R.string.edit_error_primary_dns_error);
                            } else {
                                saveStaticSettings(ipEditor.getText().toString(),
                                        netmaskEditor.getText().toString(),
                                        gatewayEditor.getText().toString(),
                                        primaryDnsEditor.getText().toString(),
                                        (secondaryDnsEditor.getText().toString().length() == 0) ? "0.0.0.0" : secondaryDnsEditor.getText().toString());
                            }
                        }
                    }
                }
                break;
            case 3:
                // Credentials are read straight from the views, and the MAC row is checked only
                // when it exists and is visible.
                String accountMsg = ((ClearEditText) findViewById(R.id.setting_wan_pppoe_account_text)).getText().toString();
                String passwordMsg = ((ClearEditText) findViewById(R.id.setting_wan_pppoe_password_text)).getText().toString();

                if (macAddrLayout != null && macAddrLayout.getVisibility() == View.VISIBLE) {
                    // An empty MAC is allowed and clears the error. A non-empty one that is
                    // malformed or converts to 0 sets the error, and any shown error stops Next
                    // here.
                    if (macAddrEdit.getText().toString().length() == 0) {
                        macAddrEdit.setExtraErrorMsg(null);
                    } else {
                        if (!CommonUtils.isValidMacAddress(macAddrEdit.getText().toString()) || (AppUtil.macToLong(macAddrEdit.getText().toString()) == 0)) {
                            macAddrEdit.setExtraErrorMsg(getString(R.string.edit_error_pppoe_mac_not_valid));
                        }
                    }

                    if (macAddrEdit.isErrorShown()) return;
                }

                // A missing account or password does not block saving: a two-button warning lets
                // the user go back or save anyway. The dialog is built once and reused on later
                // presses.
                if (accountMsg.length() == 0 || passwordMsg.length() == 0) {
                    if (pppoeWarningDialog == null) {
                        pppoeWarningDialog = new ConfirmDialog(this);
                        pppoeWarningDialog.setContent(R.string.setting_wan_pppoe_warning);
                        pppoeWarningDialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
                        pppoeWarningDialog.getLeftButton().setText(R.string.common_back);
                        pppoeWarningDialog.getLeftButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pppoeWarningDialog.dismiss();
                            }
                        });

                        pppoeWarningDialog.getRightButton().setText(R.string.common_not_set);
                        pppoeWarningDialog.getRightButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pppoeWarningDialog.dismiss();
                                savePppoeSettings();
                            }
                        });
                    }
                    pppoeWarningDialog.show();
                } else {
                    savePppoeSettings();
                }
                break;
            // Wired relay saves nothing here; the wireless screen receives wanType 4.
            case 4:
                gotoWirelessSettings();
                break;
            // WDS relay hands off to the network mode screen with type 1 instead of the wireless
            // screen.
            case 5:
                startActivity(new Intent(this, MFRctNetworkModeSettingActivity.class)
                        .putExtra("type", 1));
                break;
        }
    }

    /**
     * Gives each static field the same rules onNextClicked applies, run when the field loses
     * focus; gaining focus clears the field's error. It is called after each inflation of the
     * static form, since the editors are new views then.
     */
    private void setStaticFocusChangers() {
        ipEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TPEditor editText = (TPEditor) v;

                if (!hasFocus) {
                    if (editText.getText().toString().length() == 0) {
                        editText.setExtraErrorMsg(getString(R.string.edit_error_field_must_not_be_empty_ip));
                        return;
                    }
                    if (!CommonUtils.isValidIpv4(editText.getText().toString())) {
                        editText.setExtraErrorMsg(getString(R.string.edit_error_ip_not_valid));
                        return;
                    } else {
                        MFSanityError sanityError = appContext.appDevSanityCheck("protocol", "static", "ipaddr", AppUtil.ipToInt(editText.getText().toString()));
                        if (sanityError.getErrorCode() < 0) {
                            editText.setExtraErrorMsg(sanityError.getErrorMsg());
                            return;
                        }
                    }
                }
                editText.setExtraErrorMsg(null);
            }
        });

        netmaskEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TPEditor editText = (TPEditor) v;

                if (!hasFocus) {
                    if (editText.getText().toString().length() == 0) {
                        editText.setExtraErrorMsg(getString(R.string.edit_error_netmask_not_empty));
                        return;
                    }
                    if (!CommonUtils.isValidIpv4(editText.getText().toString())) {
                        editText.setExtraErrorMsg(getString(R.string.edit_error_netmask_not_valid));
                        return;
                    } else {
                        MFSanityError sanityError = appContext.appDevSanityCheck("protocol", "static", "netmask", AppUtil.ipToInt(editText.getText().toString()));
                        if (sanityError.getErrorCode() < 0) {
                            editText.setExtraErrorMsg(sanityError.getErrorMsg());
                            return;
                        }
                    }
                }
                editText.setExtraErrorMsg(null);
            }
        });

        gatewayEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TPEditor editText = (TPEditor) v;

                if (!hasFocus) {
                    if (editText.getText().toString().length() == 0) {
                        editText.setExtraErrorMsg(getString(R.string.edit_error_gateway_not_valid_empty));
                        return;
                    }
                    if (!CommonUtils.isValidIpv4(editText.getText().toString())) {
                        editText.setExtraErrorMsg(getString(R.string.edit_error_gateway_not_valid));
                        return;
                    } else {
                        MFSanityError sanityError = appContext.appDevSanityCheck("protocol", "static", "gateway", AppUtil.ipToInt(editText.getText().toString()));
                        if (sanityError.getErrorCode() < 0) {
                            editText.setExtraErrorMsg(sanityError.getErrorMsg());
                            return;
                        }
                    }
                }
                editText.setExtraErrorMsg(null);
            }
        });

        primaryDnsEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TPEditor editText = (TPEditor) v;

                if (!hasFocus) {
                    if (editText.getText().toString().length() == 0) {
                        editText.setExtraErrorMsg(getString(R.string.edit_error_pri_dns_empty));
                        return;
                    }
                    if (!CommonUtils.isValidIpv4(editText.getText().toString())) {
                        editText.setExtraErrorMsg(getString(R.string.edit_error_pri_dns_valid));
                        return;
                    } else {
                        MFSanityError sanityError = appContext.appDevSanityCheck("protocol", "static", "pri_dns", AppUtil.ipToInt(editText.getText().toString()));
                        if (sanityError.getErrorCode() < 0) {
                            editText.setExtraErrorMsg(sanityError.getErrorMsg());
                            return;
                        }
                    }
                }
                editText.setExtraErrorMsg(null);
            }
        });

        // A blank field on losing focus clears the error, matching the optional secondary DNS in
        // onNextClicked.
        secondaryDnsEditor.setFocusChanger(new ClearEditText.FocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TPEditor editText = (TPEditor) v;

                if (!hasFocus) {
                    if (editText.getText().toString().length() != 0) {
                        if (!CommonUtils.isValidIpv4(editText.getText().toString())) {
                            editText.setExtraErrorMsg(getString(R.string.edit_error_snd_dns_valid));
                            return;
                        } else {
                            MFSanityError sanityError = appContext.appDevSanityCheck("protocol", "static", "snd_dns", AppUtil.ipToInt(editText.getText().toString()));
                            if (sanityError.getErrorCode() < 0) {
                                editText.setExtraErrorMsg(sanityError.getErrorMsg());
                                return;
                            }
                        }
                    }
                }
                editText.setExtraErrorMsg(null);
            }
        });
    }

    /**
     * Receives app events on the main thread and acts only on ids that match a request of this
     * screen. Events with other ids fall through every branch untouched.
     */
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == moduleSpecRequestId) {
                loadingDialog.dismiss();
                // On success it stores the spec application-wide, builds the list and resets the
                // retry budget. It then queries bridge status on ELINK routers, reusing the
                // loading dialog, or starts WAN detection on others.
                if (event.param0 == 0) {
                    MainApplication.setRouterModuleSpec(appContext.appGetModuleSpec());
                    // 拉module spec成功才会显示选项
                    buildWanModeList();
                    // Resets the retry budget, so each Retest gets another ten detection retries.
                    retryCount = 0;

                    if (appContext.supportFeature(MFAppContext.CUSTOM_ELINK)) {
                        loadingDialog.show();
                        bridgeRequestId = appContext.devReqGetBridgeStatus();
                    } else {
                        detectWanType();
                    }
                } else {
                    // param0 -10 with lparam -40401 is sent to showInitErrorDialog instead of the generic
                    // handler. Every branch below repeats this check.
                    if (event.param0 == -10 && event.lparam == -40401L) {
                        showInitErrorDialog();
                        return;
                    }
                    handleAppEvent(event);
                }
            } else if (event.id == wanTypeRequestId) {
                // On success no dialog is dismissed here. handleDetectedWanProto closes
                // detectDialog, or keeps it open while it retries.
                if (event.param0 == 0) {
                    handleDetectedWanProto();
                } else {
                    detectDialog.dismiss();
                    if (event.param0 == -10 && event.lparam == -40401L) {
                        showInitErrorDialog();
                        return;
                    }
                    handleAppEvent(event);
                }
            } else if (event.id == dhcpRequestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    gotoWirelessSettings();
                } else {
                    if (event.param0 == -10 &&
                            event.lparam == -40401L) {
                        showInitErrorDialog();
                        return;
                    }

                    if (event.param0 == -10 && event.lparam == -50105L) {
                        gotoWirelessSettings();
                        return;
                    }

                    handleAppEvent(event);
                }
            } else if (event.id == pppoeRequestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    gotoWirelessSettings();
                } else {
                    if (event.param0 == -10 &&
                            event.lparam == -40401L) {
                        showInitErrorDialog();
                        return;
                    }

                    if (event.param0 == -10 && event.lparam == -50105L) {
                        gotoWirelessSettings();
                        return;
                    }

                    handleAppEvent(event);
                }
            } else if (event.id == staticRequestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    gotoWirelessSettings();
                } else {
                    if (event.param0 == -10 &&
                            event.lparam == -40401L) {
                        showInitErrorDialog();
                        return;
                    }

                    if (event.param0 == -10 && event.lparam == -50105L) {
                        gotoWirelessSettings();
                        return;
                    }
                    handleAppEvent(event);
                }
            } else if (event.id == bridgeRequestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    bridgeStatus = appContext.appGetIBridgeStatus();

                    switchToDynamicMode();

                    if (bridgeStatus == 1) {
                        showBridgeHintDialog();
                    } else {
                        showDhcpHintDialog();
                    }
                } else {
                    if (event.param0 == -10 && event.lparam == -40401L) {
                        showInitErrorDialog();
                        return;
                    }

                    handleAppEvent(event);
                }
            }
        }
    };

    /**
     * Rebuilds the drop-down from scratch: three fixed rows, the recommend suffix on the row
     * matching detectedWanType, then relay rows according to router features. For example, with
     * detectedWanType 2 and only WDS relay supported, the rows are PPPoE, static with the suffix,
     * dynamic, and WDS relay.
     */
    private void buildWanModeList() {
        wanModeNames = new ArrayList<>();

        wanModeNames.add(CommonUtils.getString(R.string.setting_wan_mode_pppoe) +
                ((detectedWanType == 3) ? getString(R.string.setting_wan_signal_recommend) : ""));//0
        wanModeNames.add(CommonUtils.getString(R.string.setting_wan_mode_static) +
                ((detectedWanType == 2) ? getString(R.string.setting_wan_signal_recommend) : ""));//1
        wanModeNames.add(CommonUtils.getString(R.string.setting_wan_mode_dynamic)
                + ((detectedWanType == 1) ? getString(R.string.setting_wan_signal_recommend) : ""));//2

        if (appContext.supportFeature(MFAppContext.SUPPORT_WIRED_RELAY)) {
            wanModeNames.add(CommonUtils.getString(R.string.setting_wan_mode_wired_relay));
        }
        if (appContext.supportFeature(MFAppContext.SUPPORT_WDS_RELAY)) {
            wanModeNames.add(CommonUtils.getString(R.string.setting_wan_mode_wds_relay));
        }

        wanModeAdapter = new FilterDropDownView(this, wanModeNames);
        wanModeViews = new ArrayList<View>();
        wanModeViews.add(wanModeAdapter);
        // Clears the old tabs before setTabs, since the list is rebuilt on each spec reply and on
        // each message 1 or 2.
        wanModeTabView.removeAllViewsInLayout();
        wanModeTabView.setTabs(wanModeNames, wanModeViews, null, R.layout.custom_toggle_button_underline);

        wanModeAdapter.setOnSelectListener(new FilterDropDownView.OnSelectListener() {
            @Override
            public void onSelect(String s, int position) {
                // Updates the title even when the type is unchanged, so the tab label always shows
                // the picked row.
                updateWanModeSelection(wanModeAdapter, s);

                // Same mapping as indexToWanType, except that row 3 is WDS relay when wired relay
                // is not supported. Unknown positions give -1, and updateWanModeView
                // ignores that value. The form is rebuilt only when the type actually changes, so
                // input in the current form survives reselecting the same row.
                int servicePosition;
                switch (position) {
                    case 0:
                        servicePosition = 3;
                        break;
                    case 1:
                        servicePosition = 2;
                        break;
                    case 2:
                        servicePosition = 1;
                        break;
                    case 3:
                        servicePosition = appContext.supportFeature(MFAppContext.SUPPORT_WIRED_RELAY) ? 4 : 5;
                        break;
                    case 4:
                        servicePosition = 5;
                        break;
                    default:
                        servicePosition = -1;
                }
                if (selectedWanType != servicePosition) {
                    updateWanModeView(servicePosition);
                    selectedWanType = servicePosition;
                }
            }
        });
    }

    /**
     * Row position is the key and connection type is the value; selectWanMode searches it by value
     * to find a row.
     */
    SparseIntArray indexToWanType = new SparseIntArray();

    /**
     * Selects a type from code: it finds the type's row with indexOfValue, selects that row in the
     * drop-down, updates the title and rebuilds the form, even for the type already chosen. For
     * example, type 1 is the value at key 2, so row 2, the dynamic row, is selected.
     * buildWanModeList must have run first, since this uses wanModeAdapter and wanModeNames.
     */
    private synchronized void selectWanMode(int serviceWanType) {
        int toggleIndex = indexToWanType.indexOfValue(serviceWanType);
        selectedWanType = serviceWanType;
        wanModeAdapter.selectPosition(toggleIndex);
        updateWanModeSelection(wanModeAdapter, wanModeNames.get(toggleIndex));
        updateWanModeView(serviceWanType);
    }

    /**
     * Replaces the form in contentLayout for the given type and sets the third title, the tips
     * text and the enabled Next button. Rebuilding a form discards what was typed in it. Type 0 or
     * an unknown type changes only the tips and sub view visibility.
     */
    private void updateWanModeView(int wanType) {
        int subTitleVisibility = View.GONE;

        tipsView.setVisibility(View.GONE);
        switch (wanType) {
            // Dynamic needs no input, so the form area is just emptied.
            case 1: {
                contentLayout.removeAllViewsInLayout();
                contentLayout.requestLayout();
                contentLayout.invalidate();
                nextButton.setEnabled(true);
                setThirdTitle(getString(R.string.setting_wan_mode_dynamic_hint));
                break;
            }
            case 2: {
                contentLayout.removeAllViewsInLayout();
                setThirdTitle(getString(R.string.setting_wan_mode_static_hint));
                layoutInflater.inflate(R.layout.list_wan_static, contentLayout);
                contentLayout.requestLayout();
                contentLayout.invalidate();
                nextButton.setEnabled(true);
                ipEditor = (TPEditor) findViewById(R.id.setting_wan_static_addr_text);
                ipEditor.setErrorMsgView((TextView) findViewById(R.id.tv_static_error_msg_addr));
                netmaskEditor = (TPEditor) findViewById(R.id.setting_wan_static_mask_text);
                netmaskEditor.setErrorMsgView((TextView) findViewById(R.id.tv_static_error_msg_mask));
                gatewayEditor = (TPEditor) findViewById(R.id.setting_wan_static_gate_text);
                gatewayEditor.setErrorMsgView((TextView) findViewById(R.id.tv_static_error_msg_gate));
                primaryDnsEditor = (TPEditor) findViewById(R.id.setting_wan_static_dns_first_text);
                primaryDnsEditor.setErrorMsgView((TextView) findViewById(R.id.tv_static_error_msg_pri_dns));
                secondaryDnsEditor = (TPEditor) findViewById(R.id.setting_wan_static_dns_second_text);
                secondaryDnsEditor.setErrorMsgView((TextView) findViewById(R.id.tv_static_error_msg_snd_dns));
                setStaticFocusChangers();
                break;
            }
            case 3: {
                // The bridge PPPoE hint is shown, but the PPPoE form is still built below it; the
                // hint's OK then switches the selection to dynamic.
                if (appContext.supportFeature(MFAppContext.CUSTOM_ELINK) && bridgeStatus == 1) {
                    showBridgePppoeHintDialog();
                }

                int hintResId = R.string.setting_wan_mode_pppoe_hint;
                // The transfer feature changes the hint and is the only case that makes the title
                // sub view visible.
                if (appContext.supportFeature(MFAppContext.PPPOE_TRANSFER)) {
                    hintResId = R.string.setting_wan_mode_pppoe_hint_with_comma;
                    subTitleVisibility = View.VISIBLE;
                }
                setThirdTitle(getString(hintResId));

                contentLayout.removeAllViewsInLayout();
                layoutInflater.inflate(R.layout.list_wan_pppoe, contentLayout);
                pppoeAccountEdit = (ClearEditText) findViewById(R.id.setting_wan_pppoe_account_text);
                pppoeAccountEdit.setErrorMsgView((TextView) findViewById(R.id.tv_pppoe_error_msg_account));
                pppoePasswordEdit = (ClearEditText) findViewById(R.id.setting_wan_pppoe_password_text);
                pppoePasswordEdit.setErrorMsgView((TextView) findViewById(R.id.tv_pppoe_error_msg_pwd));
                pppoePasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                macAddrEdit = (ClearEditText) findViewById(R.id.setting_wan_pppoe_macaddr_text);
                macAddrEdit.setErrorMsgView((TextView) findViewById(R.id.tv_pppoe_error_msg_macaddr));
                // When the field loses focus, a non-empty MAC that is malformed or converts to 0
                // gets the error. Gaining focus or leaving the field empty clears it.
                macAddrEdit.setFocusChanger(new ClearEditText.FocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        ClearEditText editText = (ClearEditText) v;

                        if (!hasFocus && editText.getText().toString().length() != 0) {
                            if (!CommonUtils.isValidMacAddress(editText.getText().toString()) || (AppUtil.macToLong(editText.getText().toString()) == 0)) {
                                editText.setExtraErrorMsg(getString(R.string.edit_error_pppoe_mac_not_valid));
                            }
                        } else {
                            editText.setExtraErrorMsg(null);
                        }
                    }
                });

                contentLayout.requestLayout();
                contentLayout.invalidate();
                nextButton.setEnabled(true);
                break;
            }
            // Wired relay shows no form, only the dynamic hint title and the relay tip.
            case 4: {
                contentLayout.removeAllViewsInLayout();
                contentLayout.requestLayout();
                contentLayout.invalidate();
                nextButton.setEnabled(true);
                setThirdTitle(getString(R.string.setting_wan_mode_dynamic_hint));
                tipsView.setVisibility(View.VISIBLE);
                tipsView.setText(R.string.setting_wan_wired_relay_tips);
                break;
            }
            case 5: {
                contentLayout.removeAllViewsInLayout();
                contentLayout.requestLayout();
                contentLayout.invalidate();
                nextButton.setEnabled(true);
                setThirdTitle(getString(R.string.setting_wan_mode_dynamic_hint));
                tipsView.setVisibility(View.VISIBLE);

                if (appContext.supportFeature(MFAppContext.WIFI_SON_MESH)) {
                    // Two spaces are appended so the help icon can replace the first of them. For
                    // example, a 20-character tip becomes 22 characters, and both spans cover
                    // index 20 up to 21, the first added space.
                    String tip = getString(R.string.setting_wan_wds_relay_tips_mesh) + "  ";
                    final int clickStart = tip.length() - 2;
                    int clickEnd = tip.length() - 1;

                    Drawable icon = ContextCompat.getDrawable(SettingWanModeActivity.this, R.drawable.help_16);
                    icon.setBounds(0, 0, AppUtil.dpToPx(16.0F), AppUtil.dpToPx(16.0F));
                    SpannableString spannableString = new SpannableString(tip);
                    spannableString.setSpan(new ImageSpan(icon), clickStart,
                            clickEnd, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The clickable span shares the icon's range, and LinkMovementMethod makes it
                    // receive taps. A tap opens the feature conflict tip screen with type 1.
                    spannableString.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            startActivity(
                                    new Intent(SettingWanModeActivity.this,
                                            MFRctFeatureConflictTipActivity.class)
                                            .putExtra("type", 1)
                            );
                        }
                    }, clickStart, clickEnd, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
                    tipsView.setMovementMethod(LinkMovementMethod.getInstance());
                    tipsView.setText(spannableString);
                } else {
                    tipsView.setText(R.string.setting_wan_wds_relay_tips);
                }
                break;
            }
            case 0:
            default: {
                break;
            }
        }
        // Applied last, so every type, including 0, leaves the sub view hidden unless the PPPoE
        // transfer case set it visible.
        getThirdTitleSubView().setVisibility(subTitleVisibility);
    }

    /**
     * Id of the bridge status query, which is sent only on ELINK routers.
     */
    private int bridgeRequestId;
    /**
     * Bridge status from the last successful query, 0 until then. A value of 1 selects the bridge
     * hints in eventHandler and updateWanModeView.
     */
    private int bridgeStatus;
    /**
     * Turns detection outcomes into UI changes. Message 1 gives up on detection and selects PPPoE
     * with no row recommended, message 2 rebuilds the list and selects detectedWanType, and
     * message 4 opens the no-connection warning; other codes are ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    detectedWanType = 0;
                    buildWanModeList();
                    selectWanMode(3);
                    break;
                }
                case 2: {
                    buildWanModeList();
                    selectWanMode(detectedWanType);
                    break;
                }
                case 4: {
                    // A new warning is built only when none is showing, so a repeated message 4
                    // while one is open does nothing.
                    if (warningDialog == null ||
                            !warningDialog.isShowing()) {
                        warningDialog = new ConfirmDialog(SettingWanModeActivity.this);
                        warningDialog.setContentView(R.layout.dialog_auto_detect_warning);
                        warningDialog.setContent(R.string.setting_wan_no_connect_title);
                        ((TextView) warningDialog.findViewById(R.id.tv_content_tip1))
                                .setText(
                                        appContext.supportFeature(MFAppContext.WAN_PORT_DETECT)
                                                ? R.string.setting_wan_no_connect_content_tip1_auto_detect
                                                : R.string.setting_wan_no_connect_content_tip1
                                );
                        warningDialog.findViewById(R.id.btn_dialog_warning_left).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                warningDialog.dismiss();
                            }
                        });
                        warningDialog.findViewById(R.id.btn_dialog_warning_right).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                warningDialog.dismiss();
                                requestModuleSpec();
                            }
                        });
                        warningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                eventDetect = true;
                                uiHandler.removeCallbacks(detectRunnable);
                            }
                        });
                        // Selects PPPoE behind the dialog, suppresses detectDialog and schedules
                        // one detection in two seconds. Closing the dialog by either button
                        // cancels that detection if it has not run yet and allows detectDialog
                        // again; the right button also restarts from the module spec.
                        selectWanMode(3);
                        eventDetect = false;
                        warningDialog.show();
                        uiHandler.postDelayed(detectRunnable, 2000L);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Stores the new request id, so replies to older detection requests no longer match. The
     * progress dialog is shown only if it is not already up and eventDetect allows it, which keeps
     * retries from showing it twice.
     */
    private void detectWanType() {
        wanTypeRequestId = appContext.devReqDetectWANType();
        if (!detectDialog.isShowing() && eventDetect) {
            detectDialog.show();
        }
    }

    /**
     * Counts detection retries after a -3 result; it is reset on each successful module spec
     * reply.
     */
    private int retryCount = 0;

    /**
     * Reads the protocol from appContext after a successful detect reply. 0 closes the progress
     * dialog and raises the warning, 1 to 3 become detectedWanType and are selected, -3 retries
     * after one second, and other values only close the dialog.
     */
    private void handleDetectedWanProto() {
        int wanProto = appContext.appGetIWanProto();
        switch (wanProto) {
            case 0: {
                detectDialog.dismiss();
                uiHandler.sendEmptyMessage(4);
                break;
            }
            // These three are dynamic, static and PPPoE, the only types detection can recommend.
            case 1:
            case 2:
            case 3: {
                detectDialog.dismiss();
                detectedWanType = wanProto;
                uiHandler.sendEmptyMessage(2);
                break;
            }
            case -3: {
                // For example, retryCount goes from 0 to 10 across ten delayed retries. The -3
                // that follows the tenth retry sees 10 and gives up with message 1, after eleven
                // detection requests in all. The progress dialog stays open while retrying.
                if (retryCount < 10) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            detectWanType();
                        }
                    }, 1000L);
                } else {
                    detectDialog.dismiss();
                    uiHandler.sendEmptyMessage(1);
                }
                break;
            }
            default:
                detectDialog.dismiss();
                break;
        }
    }

    /**
     * Kept in a field so the warning dialog's dismiss listener can remove exactly this callback.
     */
    private Runnable detectRunnable = new Runnable() {
        @Override
        public void run() {
            detectWanType();
        }
    };
}
