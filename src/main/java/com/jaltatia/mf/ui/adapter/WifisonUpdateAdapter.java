/*
 * Lists connected devices with their firmware version and one of three update states: already the
 * newest, a newer version available with an update button, or a check button. Button clicks are
 * forwarded, with the row view and position, to an UpdateActionListener. That listener does
 * nothing until setListener replaces it.
 */
package com.jaltatia.mf.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.DevHyFiConnectedBean;
import com.jaltatia.mf.util.CommonUtils;

import java.util.List;

public class WifisonUpdateAdapter extends BaseListAdapter<DevHyFiConnectedBean>{

    /**
     * Receives clicks from a row's update and check buttons; implementations get the row's root
     * view and its bound position.
     */
    public interface UpdateActionListener {
        void onUpdateNow(View itemView, int currentPosition);

        void onCheckNewVersion(View itemView, int currentPosition);
    }

    private UpdateActionListener listener;

    public WifisonUpdateAdapter(Context context, List<DevHyFiConnectedBean> arraylist) {
        super(context, arraylist, R.layout.listitem_wifison_update_device);
        initListener();
    }

    /**
     * The default listener does nothing, so clicks have no effect until setListener is called.
     */
    private void initListener() {
        listener = new UpdateActionListener() {
            @Override
            public void onUpdateNow(View itemView, int currentPosition) {

            }

            @Override
            public void onCheckNewVersion(View itemView, int currentPosition) {

            }
        };
    }

    @Override
    public void bindView(ViewHolder holder, DevHyFiConnectedBean item, final int position) {
        final View itemView = holder.getRootView();

        holder.setText(R.id.tv_current_wifison_router_name, item.getName());
        // Only CommonUtils.getFirstToken of the version string is shown.
        holder.setText(R.id.tv_current_wifison_router_version, CommonUtils.getFirstToken(item.getCurFwVersion()));
        // Newest state: an update message exists and the newest version equals the current one or
        // is blank, so only the "newest" text is shown.
        if (item.isHasUpdateMsg() && ((item.getCurFwVersion().equals(item.getNewestFwVersion()) || CommonUtils.isNullOrBlank(item.getNewestFwVersion())))) {
            holder.findView(R.id.btn_check_for_new_wifison_router_version).setVisibility(View.GONE);
            holder.findView(R.id.tv_check_for_new_wifison_router_newest).setVisibility(View.VISIBLE);
            holder.findView(R.id.layout_cloud_check_fw_version_new_version).setVisibility(View.GONE);
            holder.findView(R.id.btn_update_to_new_version_now).setVisibility(View.GONE);
        } else {
            // Reaching here with an update message and a non-blank newest version means that
            // version differs from the current one, so the new version and the update-now button
            // are shown.
            if (item.isHasUpdateMsg() && !CommonUtils.isNullOrBlank(item.getNewestFwVersion())) {
                holder.findView(R.id.btn_check_for_new_wifison_router_version).setVisibility(View.GONE);
                holder.findView(R.id.tv_check_for_new_wifison_router_newest).setVisibility(View.GONE);
                holder.findView(R.id.layout_cloud_check_fw_version_new_version).setVisibility(View.VISIBLE);
                ((TextView) holder.findView(R.id.tv_new_wifison_router_version)).setText(CommonUtils.getFirstToken(item.getNewestFwVersion()));
                holder.findView(R.id.btn_update_to_new_version_now).setVisibility(View.VISIBLE);
            } else {
                // No update message: only the check button is shown. Every branch sets all four
                // views because rows are recycled.
                holder.findView(R.id.btn_check_for_new_wifison_router_version).setVisibility(View.VISIBLE);
                holder.findView(R.id.tv_check_for_new_wifison_router_newest).setVisibility(View.GONE);
                holder.findView(R.id.layout_cloud_check_fw_version_new_version).setVisibility(View.GONE);
                holder.findView(R.id.btn_update_to_new_version_now).setVisibility(View.GONE);
            }
        }

        // Listeners are attached again on each bind, so the position matches the item now in this
        // row.
        holder.findView(R.id.btn_check_for_new_wifison_router_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onCheckNewVersion(itemView, position);
                }
            }
        });

        holder.findView(R.id.btn_update_to_new_version_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onUpdateNow(itemView, position);
                }
            }
        });
    }


    public void setListener(UpdateActionListener listener) {
        this.listener = listener;
    }
}
