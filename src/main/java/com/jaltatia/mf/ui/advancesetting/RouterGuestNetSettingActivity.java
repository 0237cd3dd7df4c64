/*
 * Edits guest network settings for each band, with one GuestNetSettingFragment per band: two when
 * the device supports GUEST_5G and one otherwise, found by the tags "2g_guest_fragment" and
 * "5g_guest_fragment". On start it requests the guest info, and also the overall Wi-Fi switch when
 * CUSTOM_ELINK is supported; a successful reply tells each fragment to load its fields. Save
 * validates every fragment, builds their beans and, when HNAT is supported and a band is enabled,
 * first queries the HNAT state. If HNAT is on and a band has an upload or download limit, the user
 * is asked to turn HNAT off before the save goes out. All replies reach one handler that matches
 * them against the stored request ids.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.view.Gravity;
import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.GuestNetSettingBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.fragment.GuestNetSettingFragment;
import com.jaltatia.mf.ui.widget.BasicDialog;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;

public class RouterGuestNetSettingActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Created in onLoadData and reused for every guest-info failure, so its confirm action is
     * re-bound each time it is shown.
     */
    protected BasicDialog retryDialog;
    private int guestInfoRequestId;
    private int saveRequestId;
    private int wifiEnableRequestId;
    private int hnatEnableRequestId;
    private int commitHnatRequestId;
    private GuestNetSettingBean setting5g;
    private GuestNetSettingBean setting2g;
    /**
     * Filled only from the reply to the Wi-Fi enable request; it stays false when CUSTOM_ELINK is
     * unsupported.
     */
    private boolean totalWifiEnabled = false;
    private boolean supportsDualBand;

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(final MFAppEvent.AppEvent evt) {
            if (evt.id == guestInfoRequestId) {
                loadingDialog.dismiss();
                if (evt.param0 == 0) {
                    // The 5G fragment exists only in dual-band mode, so it is looked up only then;
                    // the 2G-tagged fragment is added in both modes.
                    if (supportsDualBand){
                        GuestNetSettingFragment guestFragment = (GuestNetSettingFragment) getFragmentManager().findFragmentByTag("5g_guest_fragment");
                        guestFragment.loadGuestInfo();
                    }
                    GuestNetSettingFragment guestFragment2g = (GuestNetSettingFragment) getFragmentManager().findFragmentByTag("2g_guest_fragment");
                    guestFragment2g.loadGuestInfo();
                } else if (evt.param0 < 0 && evt.param0 != -10) {
                    // offer a retry that requests the guest info again
                    retryDialog.bindCloseButton(RouterGuestNetSettingActivity.this);
                    retryDialog.bindConfirmButton(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.show();
                                    // Storing the new id is what lets the retried reply be matched
                                    // by this same branch.
                                    guestInfoRequestId = appContext.devReqGuestGetInfo();
                                }
                            });
                        }
                    });
                    retryDialog.show();
                } else {
                    handleAppEvent(evt);
                }
            }else if (evt.id == saveRequestId) {
                loadingDialog.dismiss();
                if (evt.param0 == 0) {
                    ToastUtils.showToast(R.string.common_save_success);
                    onBackPressed();
                }else {
                    handleAppEvent(evt);
                }
            }else if (evt.id == wifiEnableRequestId) {
                // This request shares the loading dialog shown for the guest info, so the dialog
                // is dismissed only when this reply is a failure.
                if (evt.param0 != 0) {
                    loadingDialog.dismiss();
                    handleAppEvent(evt);
                    return;
                }
                totalWifiEnabled = CommonUtils.isPositive(appContext.appGetTotalWifiEnable());
                if (totalWifiEnabled){
                    return;
                }
                // With overall Wi-Fi off the screen cannot be used, so a one-button dialog closes
                // the activity when acknowledged.
                final ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setContent(R.string.status_elink_wifi_switch_off_hint);
                dialog.setContentGravity(Gravity.CENTER);
                dialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
                dialog.getMiddleButton().setText(R.string.common_known);
                dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }else if (evt.id == hnatEnableRequestId) {
                loadingDialog.dismiss();
                // The prompt appears only when HNAT is on and at least one built band has a
                // non-zero upload or download limit; otherwise the save goes out directly.
                // Choosing cancel only dismisses the dialog, so nothing is saved.
                if (CommonUtils.isPositive(appContext.appGetIHnatEnable())
                        && ((setting2g != null && (setting2g.upload > 0 || setting2g.download > 0))
                || (setting5g != null && (setting5g.upload > 0 || setting5g.download > 0)))){
                    final ConfirmDialog dialog = new ConfirmDialog(context);
                    dialog.setContent(R.string.hnat_setting_off_alert);
                    dialog.getLeftButton().setText(R.string.dialog_cancel);
                    dialog.getRightButton().setText(R.string.dialog_ok);
                    dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getId() == dialog.getRightButton().getId()) {
                                commitHnatDisable();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else {
                    saveGuestSettings();
                }
            }else if (evt.id == commitHnatRequestId) {
                loadingDialog.dismiss();
                // The save follows as soon as the commit reply arrives.
                saveGuestSettings();
            }
        }
    };

    /**
     * Makes the base class's event handling callable from outside this activity.
     */
    public void handleEvent(MFAppEvent.AppEvent evt) {
        handleAppEvent(evt);
    }

    @Override
    protected void findView(View parent) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_base_title_bar_right:
                boolean valid;
                if (supportsDualBand) {
                    // Each validateInput call is a separate statement, so both fragments are
                    // always validated, not stopped at the first failure.
                    boolean valid5g = ((GuestNetSettingFragment) getFragmentManager().findFragmentByTag("5g_guest_fragment")).validateInput();
                    boolean valid2g = ((GuestNetSettingFragment) getFragmentManager().findFragmentByTag("2g_guest_fragment")).validateInput();
                    valid = valid5g && valid2g;
                }else {
                    valid = ((GuestNetSettingFragment) getFragmentManager().findFragmentByTag("2g_guest_fragment")).validateInput();
                }
                if (valid){
                    if (supportsDualBand) {
                        setting5g = ((GuestNetSettingFragment) getFragmentManager().findFragmentByTag("5g_guest_fragment")).buildSettingBean();
                        setting2g = ((GuestNetSettingFragment) getFragmentManager().findFragmentByTag("2g_guest_fragment")).buildSettingBean();
                        if (appContext.supportFeature(MFAppContext.HNAT) && (setting5g.enabled == 1 || setting2g.enabled == 1)){
                            requestHnatStatus();
                            // break leaves the switch without saving; the save is chained from the
                            // HNAT reply in the event handler.
                            break;
                        }
                    }else {
                        setting2g = ((GuestNetSettingFragment) getFragmentManager().findFragmentByTag("2g_guest_fragment")).buildSettingBean();
                        if (appContext.supportFeature(MFAppContext.HNAT) && setting2g.enabled == 1){
                            requestHnatStatus();
                            break;
                        }
                    }
                    // Reached only when HNAT does not apply: either the feature is unsupported or
                    // no band is enabled.
                    saveGuestSettings();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Starts the hnat status request that comes before the save.
     */
    private void requestHnatStatus() {
        loadingDialog.show();
        hnatEnableRequestId = appContext.devReqGetHnatEnable();
    }

    /**
     * Sends the save. Single-band devices pass null for 5G.
     */
    private void saveGuestSettings() {
        if (supportsDualBand) {
            // The beans were built in onClick just before this, and the HNAT path calls this
            // method only afterwards.
            saveRequestId = appContext.devReqGuestSetInfo(setting2g, setting5g);
        }else {
            saveRequestId = appContext.devReqGuestSetInfo(setting2g, null);
        }
        loadingDialog.show();
    }

    private void commitHnatDisable(){
        loadingDialog.show();
        // The argument 0 asks for HNAT to be disabled; the reply then triggers saveGuestSettings.
        commitHnatRequestId = appContext.devReqCommitHnatEnable(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        // Both requests are sent together, and the loading dialog is dismissed by the guest-info
        // reply.
        if (appContext.supportFeature(MFAppContext.CUSTOM_ELINK)) {
            wifiEnableRequestId = appContext.devReqGetWifiEnable();
        }
        guestInfoRequestId = appContext.devReqGuestGetInfo();
        loadingDialog.show();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_settings_guest_net);
    }

    @Override
    protected void onPreLoad() {
        appContext.registerEventListener(eventHandler);
        // Read before onLoadData, which chooses how many fragments to add, and before any reply
        // reaches the handler.
        supportsDualBand = appContext.supportFeature(MFAppContext.GUEST_5G);
    }

    @Override
    protected void onPostLoad() {
        getRightButton().setOnClickListener(this);
        getLeftButton().setOnClickListener(getBackClickListener());
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.guest_settings_title);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);
        // Both dialogs are created here and used by the event handler, so replies are expected
        // only after this method has run.
        retryDialog = AppUtil.createCancelDialog(this);
        loadingDialog = AppUtil.createLoadingDialog(this, null);
        if (supportsDualBand) {
            // The tags given here must match the findFragmentByTag lookups in onClick and in the
            // event handler; the int passed to newInstance differs between the two layouts.
            getFragmentManager().beginTransaction().replace(R.id.guest_setting_2g_fragment_container,
                    GuestNetSettingFragment.newInstance(1), "2g_guest_fragment").commit();
            getFragmentManager().beginTransaction().replace(R.id.guest_setting_5g_fragment_container,
                    GuestNetSettingFragment.newInstance(2), "5g_guest_fragment").commit();
        }else {
            getFragmentManager().beginTransaction().replace(R.id.guest_setting_2g_fragment_container,
                    GuestNetSettingFragment.newInstance(0), "2g_guest_fragment").commit();
        }
    }
}
