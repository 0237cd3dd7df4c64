/*
 * Binds AdminProtectingTerminalDeviceBean rows for an admin-protection terminal list through
 * BaseListAdapter. Each row shows a name (a placeholder when empty), a MAC, a marker for the local
 * terminal and an icon chosen by MAC prefix. It also shows one button whose role is set by the
 * TerminalListMode fixed at construction. Button taps go to the TerminalActionListener, which must
 * be set before any tap because the click handlers call it without a null check.
 */
package com.jaltatia.mf.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.AdminProtectingTerminalDeviceBean;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.DeviceDbHelper;

import java.util.List;

public class AdminTerminalAdapter extends BaseListAdapter<AdminProtectingTerminalDeviceBean> {

    private DeviceDbHelper iconProvider;

    private TerminalActionListener terminalActionListener;
    private TerminalListMode listMode;

    public AdminTerminalAdapter(Context context, List<AdminProtectingTerminalDeviceBean> dataList,
                                TerminalListMode listMode, DeviceDbHelper iconProvider) {
        super(context, dataList, R.layout.list_admin_protection_terminal_item);
        this.iconProvider = iconProvider;
        this.listMode = listMode;
    }

    public void setTerminalActionListener(TerminalActionListener terminalActionListener) {
        this.terminalActionListener = terminalActionListener;
    }

    @Override
    public void bindView(ViewHolder holder, final AdminProtectingTerminalDeviceBean device, int position) {
        String deviceName = device.mName;
        String strName = TextUtils.isEmpty(deviceName) ? CommonUtils.getString(R.string.host_anonymous_host) : deviceName;
        holder.setText(R.id.tv_admin_protection_device_list_host_name, strName);
        String strMac = device.mMac;
        // A blank MAC string is rebuilt from the numeric mLmac and written back to the bean, so
        // later binds of the same bean reuse it; with mLmac at 0 or below the blank value is shown
        // as is.
        if (CommonUtils.isNullOrBlank(strMac) && device.mLmac > 0) {
            strMac = AppUtil.formatMacAddress(device.mLmac);
            device.mMac = strMac;
        }
        holder.setText(R.id.admin_protection_device_list_mac_addr, strMac);

        if (device.isLocalTerminal) {
            holder.findView(R.id.tv_admin_protection_current_terminal).setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.tv_admin_protection_current_terminal).setVisibility(View.GONE);
        }

        // Uses the first 8 characters, the vendor prefix in "xx:xx:xx" form, to choose an icon;
        // a null or shorter MAC is passed whole, or as an empty string when null.
        String macPrefix = strMac == null ? "" : (strMac.length() >= 8 ? strMac.substring(0, 8) : strMac);
        int resId = iconProvider.getDeviceIconResId(macPrefix, 3);
        holder.setImageResource(R.id.connect_icon, resId);

        Button edgeButton = (Button)holder.findView(R.id.btn_admin_protection_device_list_func);

        View.OnClickListener listener = null;
        // In the allowed-terminal list the button removes a terminal and is hidden on the local
        // terminal's row. In the choose list it is relabelled to add, and its visibility is left
        // untouched.
        if (TerminalListMode.ALLOWED_HOME_TERMINAL.equals(listMode)) {
            if (device.isLocalTerminal) {
                edgeButton.setVisibility(View.GONE);
            } else {
                edgeButton.setVisibility(View.VISIBLE);
            }

            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    terminalActionListener.onRemoveTerminal(device);
                }
            };
        } else if (TerminalListMode.CHOOSE_TERMINAL.equals(listMode)) {
            edgeButton.setText(R.string.common_add_text);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    terminalActionListener.onAddTerminal(device);
                }
            };
        } else {
            // Reached only when listMode is null, since both enum values are handled above; the
            // button then keeps whatever listener it already had.
            return;
        }

        edgeButton.setOnClickListener(listener);
    }

    /**
     * Chosen once per adapter in the constructor; it decides the button's role in bindView.
     */
    public enum TerminalListMode {
        ALLOWED_HOME_TERMINAL,
        CHOOSE_TERMINAL;
    }

    /**
     * Receives the bean of the row whose button was tapped; which method is called depends on the
     * list mode.
     */
    public interface TerminalActionListener {
        void onRemoveTerminal(AdminProtectingTerminalDeviceBean device);
        void onAddTerminal(AdminProtectingTerminalDeviceBean device);
    }

}
