/*
 * Shows and saves the admin protection setting: a switch that turns protection on or off and,
 * while it is on, a list of whitelisted terminals. Loading is a chain of router requests whose
 * replies arrive in eventHandler, matched by the id that each devReq call returned. The opening
 * status reply starts the whitelist request, and that reply fills terminalList and the views.
 * Deleting an entry or adding the current host sends a request whose success reloads the list.
 * Moving the switch only changes the screen and enables Save; the new state reaches the router
 * only when Save is pressed.
 */
package com.jaltatia.mf.ui.devicemanage;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.AdminProtectingTerminalDeviceBean;
import com.jaltatia.mf.bean.RouterHostInfoBean;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.adapter.AdminTerminalAdapter;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;
import com.jaltatia.mf.ui.widget.SlipButton;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.DeviceDbHelper;
import com.jaltatia.mf.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理员保护设置页
 */

public class AdminProtectionActivity extends BaseTitleActivity implements SlipButton.OnChangedListener, View.OnClickListener {

    private LinearLayout mainBlock;
    private ListView terminalListView;
    private Button addTerminalButton;
    private Button saveButton;


    private AdminTerminalAdapter terminalAdapter;
    private AdminTerminalAdapter.TerminalActionListener adapterListener;
    /**
     * Each request id holds the value returned by the latest devReq call of its kind; eventHandler
     * tells replies apart by comparing appEvent.id against these fields.
     */
    private int removeRequestId;
    private int saveRequestId;
    private int reloadWhiteListRequestId;
    private int addRequestId;
    private int openingStatusRequestId;
    private int whiteListRequestId;
    private int wifiEnableRequestId;
    private boolean wifiEnabled = false;
    private SlipButton openSwitch;
    /**
     * Current whitelist; onPreLoad starts it as an empty list, and each successful whitelist reply
     * replaces it with the list from appContext rather than editing it.
     */
    private List<AdminProtectingTerminalDeviceBean> terminalList;
    /**
     * Raw opening status from the router; CommonUtils.isPositive decides whether it counts as on.
     */
    private int openingStatus;
    /**
     * Host whose is_cur_host is above zero; stays null when no host is flagged that way.
     */
    private RouterHostInfoBean currentHost;
    /**
     * Limits the cloud-mode warning in onChanged to one showing per page; it is cleared as soon as
     * that dialog appears.
     */
    private boolean showOpenTip = true;
    private TextView terminalListHeader;

    /**
     * Runs after the first whitelist reply; the switch is only ever turned on here, so a status
     * that is not positive leaves the switch as it is.
     */
    private void initViews() {
        if (CommonUtils.isPositive(openingStatus)) {
            openSwitch.updateTurnOn(true);
        }
        refreshTerminalList();
    }

    private void refreshTerminalList() {
        // Marks every entry whose lmac matches the current host; with no current host, nothing is
        // marked.
        for (AdminProtectingTerminalDeviceBean terminal : terminalList) {
            if (currentHost != null && terminal.mLmac == currentHost.lmac) {
                terminal.isLocalTerminal = true;
            }
        }

        updateHeaderCount(terminalList.size());

        // An empty whitelist hides the list view entirely, while the header still shows a count of
        // zero.
        if (terminalList.isEmpty()) {
            terminalListView.setVisibility(View.GONE);
        } else {
            terminalListView.setVisibility(View.VISIBLE);
        }

        terminalAdapter.setItems(terminalList);
    }

    private void showDeleteDialog(final AdminProtectingTerminalDeviceBean terminal) {
        final ConfirmDialog dialog = new ConfirmDialog(context);

        // Cloud mode adds explanatory content to the confirmation, while local mode shows only a
        // title.
        if (MainApplication.isCloudMode()) {
            dialog.setTitleText(R.string.device_manage_admin_protection_delete_tips_title_online);
            dialog.setContent(R.string.device_manage_admin_protection_delete_tips_content_online);
        } else {
            dialog.setTitleText(R.string.device_manage_admin_protection_delete_tips_title);
        }

        dialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
        dialog.setContentGravity(1);
        dialog.getRightButton().setText(getString(R.string.common_delete_text));
        dialog.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The whitelist entry is removed by its itemSuffix, not by MAC; a successful reply
                // reloads the list through reloadWhiteList.
                removeRequestId = appContext.devReqAdminProtectionRemoveFromWhiteList(terminal.itemSuffix);
                if (addRequestId > 0) {
                    loadingDialog.show();
                }
            }
        });
        dialog.getLeftButton().setText(getString(R.string.dialog_cancel));
        dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void findView(View context) {
        openSwitch = (SlipButton) context.findViewById(R.id.slid_btn_admin_protection_open);
        mainBlock = (LinearLayout) context.findViewById(R.id.admin_protection_main_block);
        terminalListView = (ListView) context.findViewById(R.id.lv_admin_protection_home_terminal);
        addTerminalButton = (Button) context.findViewById(R.id.btn_admin_proteciton_add_terminal);
        terminalListHeader = (TextView) context.findViewById(R.id.admin_protection_terminal_list_header);
        saveButton = getRightButton();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_admin_protection);
    }

    @Override
    protected void onPreLoad() {
        // Registered in onPreLoad, before the first request goes out, and unregistered in
        // onDestroy.
        appContext.registerEventListener(eventHandler);
        // If several hosts are flagged as current, the last one in the list wins.
        for (RouterHostInfoBean bean : appContext.appGetHostInfoList()) {
            if (bean.is_cur_host > 0) {
                currentHost = bean;
            }
        }

        terminalList = new ArrayList<>();
        // Only removal is handled here; terminals are added through
        // AdminProtectionChooseTerminalActivity instead.
        AdminTerminalAdapter.TerminalActionListener actionListener = new AdminTerminalAdapter.TerminalActionListener() {

            @Override
            public void onRemoveTerminal(AdminProtectingTerminalDeviceBean terminal) {
                showDeleteDialog(terminal);
            }

            @Override
            public void onAddTerminal(AdminProtectingTerminalDeviceBean terminal) {

            }
        };
        adapterListener = actionListener;
        terminalAdapter = new AdminTerminalAdapter(this, terminalList,
                AdminTerminalAdapter.TerminalListMode.ALLOWED_HOME_TERMINAL,
                new DeviceDbHelper(this));
        terminalAdapter.setTerminalActionListener(adapterListener);
        terminalListView.setAdapter(terminalAdapter);

        // Starts the load chain: the opening status reply triggers the whitelist request, whose
        // reply fills the list through initViews.
        openingStatusRequestId = appContext.devReqAdminProtectionGetOpeningStatus();
        loadingDialog = AppUtil.createLoadingDialog(this, null);
        loadingDialog.show();
    }

    @Override
    protected void onPostLoad() {
        openSwitch.setOnChangedListener(this);
        addTerminalButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        getLeftButton().setOnClickListener(getBackClickListener());
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
        // The Wi-Fi state is checked only on routers with the CUSTOM_ELINK feature; if all Wi-Fi
        // is off, the page shows a hint and closes.
        if (appContext.supportFeature(MFAppContext.CUSTOM_ELINK)) {
            wifiEnableRequestId = appContext.devReqGetWifiEnable();
        }
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.device_manage_admin_protection_title);
        showBackButton();

        saveButton.setText(R.string.title_bar_save);
        // Save stays disabled until the switch has been toggled once; showMainBlock enables it.
        saveButton.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list each time the page comes back, for example after a terminal was added
        // on the choose page; the reply is handled in the reloadWhiteListRequestId branch.
        reloadWhiteList();
    }

    private void reloadWhiteList() {
        reloadWhiteListRequestId = appContext.devReqAdminProtectionGetWhiteList();

    }

    @Override
    public void onChanged(final boolean open) {
        // result is true only when the current host is already in the whitelist.
        boolean result = false;
        for (AdminProtectingTerminalDeviceBean terminal : terminalList) {
            if (currentHost != null && terminal.mLmac == currentHost.lmac) {
                result = true;
            }
        }
        // 开启保护时本机不在白名单中，需先提示或添加本机
        if (open && !result) {
            // In cloud mode a warning is shown once before enabling; Continue shows the block,
            // while Cancel hides it and puts the switch back off.
            if (MainApplication.isCloudMode() && showOpenTip) {
                final ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setTitleText(R.string.device_manage_admin_protection_open_tips_title_online);
                dialog.setButtonMode(ConfirmDialog.TYPE_TWO_BUTTON);
                dialog.setContentGravity(1);
                dialog.getRightButton().setText(getString(R.string.common_open_continue));
                dialog.getRightButton().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showMainBlock(open);
                    }
                });
                dialog.getLeftButton().setText(getString(R.string.dialog_cancel));
                dialog.getLeftButton().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showMainBlock(!open);
                        openSwitch.setTurnOn(!open);
                    }
                });
                dialog.show();
                showOpenTip = false;
            } else {
                // In local mode the current host is first added to the whitelist, under its
                // hostname or the anonymous label; the block is shown only when the add reply
                // succeeds, in the addRequestId branch.
                if (!MainApplication.isCloudMode() && currentHost != null) {
                    String name;
                    if (TextUtils.isEmpty(currentHost.hostname)) {
                        name = CommonUtils.getString(R.string.host_anonymous_host);
                    } else {
                        name = currentHost.hostname;
                    }
                    addRequestId = appContext.devReqAdminProtectionAddToDeviceList(name, currentHost.lmac);
                    loadingDialog.show();
                } else {
                    // Reached when the cloud warning has already been shown once, or in local mode
                    // when no current host is known; the block is shown without adding anything.
                    showMainBlock(open);
                }
            }
        } else {
            // Covers turning protection off, and turning it on when the current host is already
            // whitelisted.
            showMainBlock(open);
        }
    }

    private void showMainBlock(boolean open) {
        if (open) {
            mainBlock.setVisibility(View.VISIBLE);
        } else {
            mainBlock.setVisibility(View.GONE);
        }
        // Any visibility change enables Save, so the user can commit the new switch state.
        if (!saveButton.isEnabled()) {
            saveButton.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_proteciton_add_terminal:
                AppUtil.startActivity(this, AdminProtectionChooseTerminalActivity.class);
                break;
            case R.id.btn_base_title_bar_right:
                // The switch position is sent as 1 for on and 0 for off.
                int switchState = (openSwitch.getTurnOn()) ? 1 : 0;
                saveRequestId = appContext.devReqAdminProtectionSetOpeningStatus(switchState);
                loadingDialog.show();
                break;
        }
    }

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(MFAppEvent.AppEvent appEvent) {
            // In every branch a param0 of zero is treated as success, and any other value goes to
            // handleAppEvent.
            if (appEvent.id == openingStatusRequestId) {
                // The loading dialog stays up because the whitelist request follows; it is
                // dismissed in the whiteListRequestId branch.
                if (appEvent.param0 == 0) {
                    openingStatus = appContext.appGetAdminProtectionOpeningStatus();
                    whiteListRequestId = appContext.devReqAdminProtectionGetWhiteList();
                } else {
                    handleAppEvent(appEvent);
                    loadingDialog.dismiss();
                }
            } else if (appEvent.id == whiteListRequestId) {
                loadingDialog.dismiss();
                if (appEvent.param0 == 0) {
                    terminalList = appContext.appGetAdminProtectionWhiteList();
                    initViews();
                } else {
                    handleAppEvent(appEvent);
                }
            } else if (appEvent.id == removeRequestId) {
                loadingDialog.dismiss();
                if (appEvent.param0 == 0) {
                    ToastUtils.showToast(R.string.common_delete_success);
                    reloadWhiteList();
                } else {
                    handleAppEvent(appEvent);
                }
            } else if (appEvent.id == saveRequestId) {
                loadingDialog.dismiss();
                if (appEvent.param0 == 0) {
                    ToastUtils.showToast(R.string.common_save_success);
                    // After a successful save, Save is disabled again and the page closes.
                    saveButton.setEnabled(false);
                    finish();
                } else {
                    handleAppEvent(appEvent);
                }
            } else if (appEvent.id == reloadWhiteListRequestId) {
                // Reload replies update only the list, never the switch, and leave the loading
                // dialog as it is.
                if (appEvent.param0 == 0) {
                    terminalList = appContext.appGetAdminProtectionWhiteList();
                    refreshTerminalList();
                } else {
                    handleAppEvent(appEvent);
                }
            } else if (appEvent.id == addRequestId) {
                loadingDialog.dismiss();
                if (appEvent.param0 == 0) {
                    // After the current host is added, the block follows the switch's present
                    // position and the list is reloaded so that the new entry appears.
                    showMainBlock(openSwitch.getTurnOn());
                    reloadWhiteList();
                } else {
                    handleAppEvent(appEvent);
                }
            } else if (appEvent.id == wifiEnableRequestId) {
                if (appEvent.param0 == 0) {
                    // CommonUtils.isPositive decides whether the combined Wi-Fi state counts as
                    // enabled; only the disabled case shows the closing dialog.
                    wifiEnabled = CommonUtils.isPositive(appContext.appGetTotalWifiEnable());
                    if (!wifiEnabled) {
                        final ConfirmDialog dialog = new ConfirmDialog(context);
                        dialog.setTitleText(R.string.status_elink_wifi_switch_off_hint);
                        dialog.setContentGravity(Gravity.CENTER);
                        dialog.setButtonMode(ConfirmDialog.TYPE_ONE_BUTTON);
                        dialog.getMiddleButton().setText(R.string.common_known);
                        dialog.getMiddleButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }

                } else {
                    handleAppEvent(appEvent);
                }
            }
        }
    };

    public void updateHeaderCount(final int count) {
        // Posted to the UI thread so the header text is always set there; count is final so the
        // Runnable can capture it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The header resource is used as a format pattern, and the count is filled in as
                // its argument; for example, a list of 3 entries passes 3.
                terminalListHeader.setText(String.format(CommonUtils.getString(R.string.device_manage_admin_protection_terminal_header), count));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }
}
