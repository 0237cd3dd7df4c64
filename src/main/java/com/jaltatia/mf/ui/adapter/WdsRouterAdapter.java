/*
 * Binds scanned RouterWdsScanBean routers to rows that show the SSID, a lock when the network is
 * encrypted, and a signal-strength icon.
 */
package com.jaltatia.mf.ui.adapter;

import android.content.Context;
import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.RouterWdsScanBean;
import com.jaltatia.mf.util.CommonUtils;

import java.util.List;

public class WdsRouterAdapter extends BaseListAdapter<RouterWdsScanBean> {

    public WdsRouterAdapter(Context context, List<RouterWdsScanBean> arraylist) {
        super(context, arraylist, R.layout.list_wds_router_item);
    }

    @Override
    public void bindView(ViewHolder holder, RouterWdsScanBean item, int position) {
        holder.setText(R.id.wds_router_list_router_ssid, item.mSsid);

        if (CommonUtils.isPositive(item.mEncryption)) {
            holder.setImageResource(R.id.wds_router_list_encryption, R.drawable.lock);
            holder.findView(R.id.wds_router_list_encryption).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the lock's space, so the row layout does not shift.
            holder.findView(R.id.wds_router_list_encryption).setVisibility(View.INVISIBLE);
        }

        int resId = R.drawable.wifi_signa_1;
        // There are three bands: below 30 uses one bar, 30 to 59 uses two, and 60 and above uses
        // three; a value of 45 picks wifi_signa_2.
        if (item.mRssi < 30) {
            resId = R.drawable.wifi_signa_1;
        } else if (item.mRssi < 60) {
            resId = R.drawable.wifi_signa_2;
        } else {
            resId = R.drawable.wifi_signa_3;
        }
        holder.setImageResource(R.id.wds_router_list_rssi, resId);
    }


}
