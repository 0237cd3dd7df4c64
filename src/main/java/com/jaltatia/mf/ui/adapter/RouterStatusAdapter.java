/*
 * Binds RouterStatus entries to rows that show the SSID, the band label, a notice when disabled,
 * and a band icon. The icon depends on both the band string and whether the network is enabled.
 */
package com.jaltatia.mf.ui.adapter;

import android.content.Context;
import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.RouterStatus;

import java.util.List;

public class RouterStatusAdapter extends BaseListAdapter<RouterStatus> {

    public RouterStatusAdapter(Context context, List<RouterStatus> arraylist) {
        super(context, arraylist, R.layout.list_router_status_item);
    }

    @Override
    public void bindView(ViewHolder holder, RouterStatus item, int position) {
        ViewHolder vh = holder;
        holder.setText(R.id.tv_router_ssid, item.ssid);
        String band = item.band;
        holder.setText(R.id.tv_router_band, band);

        // The status notice is visible only for disabled networks.
        if(item.isEnabled)
            holder.findView(R.id.tv_wlan_status).setVisibility(View.GONE);
        else
            holder.findView(R.id.tv_wlan_status).setVisibility(View.VISIBLE);

        int resId = R.drawable.multiwifi;
        // The band must match one of these labels exactly; any other value keeps the generic
        // multiwifi icon whatever the enabled state. For example, "5G Wi-Fi" with isEnabled false
        // picks status_flow_5g_img_off.
        switch (band) {
            case "5G Wi-Fi":
                resId = item.isEnabled ? R.drawable.status_flow_5g_img_normal : R.drawable.status_flow_5g_img_off;
                break;
            case "5G1 Wi-Fi":
                resId = item.isEnabled ? R.drawable.status_flow_5g1_img_normal : R.drawable.status_flow_5g1_img_off;
                break;
            case "5G2 Wi-Fi":
                resId = item.isEnabled ? R.drawable.status_flow_5g2_img_normal : R.drawable.status_flow_5g2_img_off;
                break;
            case "2.4G Wi-Fi":
                resId = item.isEnabled ? R.drawable.status_flow_2g_img_normal : R.drawable.status_flow_2g_img_off;
                break;
            case "Wi-Fi":
                resId = item.isEnabled ? R.drawable.multiwifi : R.drawable.multiwifi_off;
                break;
            default:
                break;
        }
        vh.setImageResource(R.id.ib_router_status_left, resId);
    }


}
