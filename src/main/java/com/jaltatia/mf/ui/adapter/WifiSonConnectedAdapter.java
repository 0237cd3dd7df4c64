/*
 * List adapter for connected devices. Each row shows the device name, a fixed icon, and either a
 * rebooting marker or the device's MAC address formatted in upper case. Tapping a row opens the
 * detail screen with that row's bean as an extra, through startActivityForResult with request code
 * 0. The click listener is built once in the constructor.
 */
package com.jaltatia.mf.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.DevHyFiConnectedBean;
import com.jaltatia.mf.ui.wifison.WifiSonDevDetailInfoActivity;
import com.jaltatia.mf.util.AppUtil;

import java.util.List;

public class WifiSonConnectedAdapter extends BaseListAdapter<DevHyFiConnectedBean>{
    private ItemClickListener itemClickListener;

    public WifiSonConnectedAdapter(Context context, List<DevHyFiConnectedBean> list) {
        super(context, list, R.layout.router_discover_item);
        initClickListener();
    }

    private void initClickListener() {
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent goToDetailIntent = new Intent(context, WifiSonDevDetailInfoActivity.class);
                // The whole bean is passed under its TAG key. The cast below requires that the
                // adapter's context be an Activity.
                goToDetailIntent.putExtra(DevHyFiConnectedBean.TAG, items.get(position));
                ((Activity)context).startActivityForResult(goToDetailIntent, 0);

            }
        };
    }

    @Override
    public void bindView(ViewHolder holder, DevHyFiConnectedBean item, final int position) {
        View view = holder.getRootView();

        holder.setText(R.id.router_item_name, item.getName());
        holder.setImageResource(R.id.router_item_image, R.drawable.wifison);

        // Rebooting takes priority over the MAC. When neither case holds (not rebooting and MAC 0
        // or less), visibility and address text are left as they were for that row view.
        if (item.isReboot()) {
            holder.findView(R.id.router_item_ip_layout).setVisibility(View.GONE);
            holder.findView(R.id.router_item_wifison_rebooting).setVisibility(View.VISIBLE);
        } else if (item.getMac() > 0) {
            holder.findView(R.id.router_item_ip_layout).setVisibility(View.VISIBLE);
            holder.findView(R.id.router_item_wifison_rebooting).setVisibility(View.GONE);
            // Example: AppUtil's formatted MAC is upper-cased before display.
            holder.setText(R.id.router_item_ip, AppUtil.formatMacAddress(item.getMac()).toUpperCase());
        }

        // position is captured as final, so each bind installs a fresh listener tied to the row's
        // current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
