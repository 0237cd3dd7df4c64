/*
 * Lists terminals that can be added to the admin protection whitelist and sends the add request
 * for the one the user picks. Where the candidates come from depends on the cached opening status.
 * When protection is on, the router's block list is requested and shown, with names looked up from
 * the device database. When it is off, candidates come from the current host list minus the
 * devices already whitelisted. A successful add shows a toast and closes the page, and
 * AdminProtectionActivity reloads its list in onResume.
 */
package com.jaltatia.mf.ui.devicemanage;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.AdminProtectingTerminalDeviceBean;
import com.jaltatia.mf.bean.RouterHostInfoBean;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.adapter.AdminTerminalAdapter;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.DeviceDbHelper;
import com.jaltatia.mf.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择添加到管理员保护白名单的终端
 */

public class AdminProtectionChooseTerminalActivity extends BaseTitleActivity implements View.OnClickListener {

    private ListView terminalListView;
    private Button manualAddButton;
    private TextView headerText;
    private TextView noDeviceHeader;

    private int blockListRequestId;
    private int openingStatus;

    /**
     * Items shown by the adapter: built from host info when protection is off, and replaced by the
     * block list when it is on.
     */
    private List<AdminProtectingTerminalDeviceBean> candidateList;
    private List<RouterHostInfoBean> hostInfoList;
    private List<AdminProtectingTerminalDeviceBean> whiteList;
    /**
     * Resolves a device name from a MAC-based key for block list entries.
     */
    private DeviceDbHelper nameResolver;

    private int addRequestId;
    private AdminTerminalAdapter terminalAdapter;
    private AdminTerminalAdapter.TerminalActionListener adapterListener;

    /**
     * Reuses the same candidateList object by clearing and refilling it, so the list handed to the
     * adapter in onPreLoad stays the one that is shown.
     */
    private void buildCandidateList() {
        hostInfoList = appContext.appGetHostInfoList();
        whiteList = appContext.appGetAdminProtectionWhiteList();
        // MACs that are already whitelisted, kept in a set so that each host needs just one
        // lookup.
        Set<Long> whiteListMac = new HashSet<Long>();
        for (AdminProtectingTerminalDeviceBean device : whiteList) {
            whiteListMac.add(device.mLmac);
        }

        if (candidateList == null) {
            candidateList = new ArrayList<AdminProtectingTerminalDeviceBean>();
        }

        candidateList.clear();

        for (RouterHostInfoBean hostInfo : hostInfoList) {
            // A host becomes a candidate only if it is not whitelisted, has type 1 and does not
            // have blocked equal to 1; a whitelisted host or a host with blocked set to 1 is
            // skipped.
            if (!whiteListMac.contains(hostInfo.lmac)
                    && hostInfo.type == 1
                    && hostInfo.blocked != 1) {
                AdminProtectingTerminalDeviceBean terminal = new AdminProtectingTerminalDeviceBean();
                terminal.mName = hostInfo.hostname;
                terminal.mMac = hostInfo.mac;
                terminal.mLmac = hostInfo.lmac;
                // Carries over the current-host flag from the host info.
                terminal.isLocalTerminal = hostInfo.is_cur_host > 0;
                candidateList.add(terminal);
            }
        }
        headerText.setText(R.string.device_manage_admin_protection_choose_terminal_header);
        showCandidates();
    }

    @Override
    protected void findView(View context) {
        TextView refreshButton = (TextView) context.findViewById(R.id.btn_admin_protection_choose_terminal_refresh);
        manualAddButton = (Button) context.findViewById(R.id.btn_admin_protection_manually_add);
        terminalListView = (ListView) context.findViewById(R.id.lv_admin_protection_terminal_choose);
        headerText = (TextView) context.findViewById(R.id.tv_admin_protection_terminal_choose_header);
        noDeviceHeader = (TextView) context.findViewById(R.id.tv_admin_protection_terminal_no_device_header);
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_admin_protection_choose_terminal);
    }

    @Override
    protected void onPreLoad() {
        candidateList = new ArrayList<AdminProtectingTerminalDeviceBean>();
        nameResolver = new DeviceDbHelper(this);

        DeviceDbHelper deviceDbHelper = new DeviceDbHelper(this);
        adapterListener = new AdminTerminalAdapter.TerminalActionListener() {

            @Override
            public void onRemoveTerminal(AdminProtectingTerminalDeviceBean terminal) {
            }

            @Override
            public void onAddTerminal(AdminProtectingTerminalDeviceBean terminal) {
                // An empty name is sent as the anonymous host label, the same fallback
                // AdminProtectionActivity uses.
                String name = "";
                if (TextUtils.isEmpty(terminal.mName)) {
                    name = getString(R.string.host_anonymous_host);
                } else {
                    name = terminal.mName;
                }
                addRequestId = appContext.devReqAdminProtectionAddToDeviceList(name, terminal.mLmac);
                loadingDialog.setMessage(R.string.common_add_loading);
                loadingDialog.show();
            }
        };
        terminalAdapter = new AdminTerminalAdapter(this, candidateList,
                AdminTerminalAdapter.TerminalListMode.CHOOSE_TERMINAL,
                new DeviceDbHelper(this));
        terminalAdapter.setTerminalActionListener(adapterListener);
        terminalListView.setAdapter(terminalAdapter);

        loadingDialog = AppUtil.createLoadingDialog(this, null);
        whiteList = appContext.appGetAdminProtectionWhiteList();

        // Reads the status already cached in the app context instead of asking the router again.
        openingStatus = appContext.appGetAdminProtectionOpeningStatus();

        // With protection on, only devices from the block list are offered; the list is filled
        // when the block list reply arrives.
        if (CommonUtils.isPositive(openingStatus)) {
            blockListRequestId = appContext.devReqAdminProtectionGetBlockList();
            loadingDialog.show();
        } else {
            buildCandidateList();
            // With no candidates, the header is replaced by the no-device message.
            if (candidateList.size() == 0) {
                headerText.setVisibility(View.GONE);
                noDeviceHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPostLoad() {
        manualAddButton.setOnClickListener(this);
        getLeftButton().setOnClickListener(getBackClickListener());
    }

    @Override
    protected void onLoadData() {
        // Registered here and unregistered in onDestroy.
        appContext.registerEventListener(eventHandler);
        setTitle(R.string.device_manage_admin_protection_add_terminal_btn);
        showBackButton();
    }

    public void showCandidates() {
        terminalAdapter.setItems(candidateList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_admin_protection_manually_add:
                // Switching to manual entry also closes this page.
                AppUtil.startActivityAndFinish(this, AdminProtectionManuallyAddActivity.class);
                break;
            default:
                break;
        }

    }

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(MFAppEvent.AppEvent appEvent) {
            if (appEvent.id == blockListRequestId) {
                loadingDialog.dismiss();
                if (appEvent.param0 == 0) {
                    // candidateList is replaced by the router's block list, and showCandidates passes
                    // this new list to the adapter.
                    candidateList = appContext.appGetAdminProtectionBlockList();
                    // An empty block list shows the no-device message instead.
                    if (candidateList.size() > 0) {
                        headerText.setText(R.string.device_manage_admin_protection_block_list_header);
                        for (AdminProtectingTerminalDeviceBean bean : candidateList) {
                            // The lookup key is the first eight characters of the formatted lmac,
                            // in upper case; when no name is found, the anonymous label is used.
                            bean.mName = nameResolver.findNameByMac(AppUtil.formatMacAddress(bean.mLmac).substring(0, 8).toUpperCase());
                            if (TextUtils.isEmpty(bean.mName)) {
                                bean.mName = getString(R.string.host_anonymous_host);
                            }
                        }
                        showCandidates();
                    } else {
                        headerText.setVisibility(View.GONE);
                        noDeviceHeader.setVisibility(View.VISIBLE);
                    }
                } else {
                    handleAppEvent(appEvent);
                }
            } else if (appEvent.id == addRequestId) {
                loadingDialog.dismiss();
                // Success closes the page; on failure the page stays open so another terminal can
                // be chosen.
                if (appEvent.param0 == 0) {
                    ToastUtils.showToast(R.string.common_save_success);
                    AdminProtectionChooseTerminalActivity.this.finish();
                } else {
                    handleAppEvent(appEvent);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(eventHandler);
    }
}
