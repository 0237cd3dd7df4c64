/*
 * List adapter for devices found by a search. Each row shows the device name and either an
 * "already added" marker or an add button, chosen by isHasAdded. Tapping add passes the row
 * position to itemClickListener. The constructor installs a listener that does nothing until
 * setItemClickListener replaces it.
 */
package com.jaltatia.mf.ui.adapter;

import android.content.Context;
import android.view.View;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.DevHyFiSearchedBean;

import java.util.List;

public class WifiSonSearchedAdapter extends BaseListAdapter<DevHyFiSearchedBean> {
    private ItemClickListener itemClickListener;

    public WifiSonSearchedAdapter(Context context, List<DevHyFiSearchedBean> list) {
        super(context, list, R.layout.listitem_wifison_searched_device);

        initClickListener();
    }

    private void initClickListener() {
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        };
    }

    @Override
    public void bindView(ViewHolder holder, DevHyFiSearchedBean item, final int position) {
        holder.setText(R.id.list_item_wifison_host_name_tv, item.getDeviceName());
        // Exactly one of the two buttons is visible, so a recycled row never shows both.
        if(item.isHasAdded()){
            holder.findView(R.id.list_item_wifison_already_added_btn).setVisibility(View.VISIBLE);
            holder.findView(R.id.list_item_wifison_add_btn).setVisibility(View.GONE);
        }else{
            holder.findView(R.id.list_item_wifison_already_added_btn).setVisibility(View.GONE);
            holder.findView(R.id.list_item_wifison_add_btn).setVisibility(View.VISIBLE);
        }
        // Only the add button forwards clicks; the position is captured as final for this bind.
        holder.findView(R.id.list_item_wifison_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    /**
     * May be set to null, in which case the null check in the click handler skips the call.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
