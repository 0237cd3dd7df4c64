/*
 * Shows a list in a ListView through a DeviceGroupAdapter, keeps one row marked as selected (the
 * first at start) and reports each tapped row to an OnSelectListener as the item's toString() and
 * its index. A view built with a null list inflates its layout without an adapter. setItems
 * rebuilds it once a list arrives, and later lists go to the existing adapter.
 */
package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.adapter.DeviceGroupAdapter;

import java.util.List;

/**
 * Popup window for drop down filter.
 */
public class FilterDropDownView extends LinearLayout {

    public interface OnSelectListener {
        /**
         * listString is items.get(index).toString(), so the item type's toString decides the text.
         */
        void onSelect(String listString, int index);
    }

    private ListView listView;
    private List items;
    private DeviceGroupAdapter adapter;
    private Context context;
    private OnSelectListener listener;

    public FilterDropDownView(Context context, List items) {
        super(context);
        this.items = items;
        initView(context);
    }

    /**
     * Does nothing while no adapter exists, that is while items has been null.
     */
    public void selectPosition(int position) {
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
    }

    /**
     * Init the view components.
     * @param context Current view context.
     */
    public void initView(Context context) {
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view, which is why setItems calls removeAllViews before calling
        // initView again, so no second copy is added.
        layoutInflater.inflate(R.layout.view_list_popuwindow, this, true);
        listView = (ListView) findViewById(R.id.device_drop_down_listview);

        if (items != null) {
            adapter = new DeviceGroupAdapter(this.context, items);
            adapter.setTextSize(14.0F);
            listView.setAdapter(adapter);
            adapter.setSelectedPosition(0);
            adapter.setItemClickListener(new DeviceGroupAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    adapter.setSelectedPosition(position);
                    if (listener != null) {
                        // The listener is read at tap time, so setOnSelectListener works whether
                        // it is called before or after the items are set.
                        listener.onSelect(items.get(position).toString(), position);
                    }
                }
            });
        }
    }

    /** A view made without a list is built now, on its first list. */
    public void setItems(List items) {
        this.items = items;
        if (adapter == null) {
            removeAllViews();
            initView(context);
            return;
        }
        adapter.setItems(items);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
}
