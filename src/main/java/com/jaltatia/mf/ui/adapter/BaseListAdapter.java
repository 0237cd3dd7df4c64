/*
 * Generic base for list adapters that hold a List of items and one row layout. getView gets a
 * ViewHolder for the row from ViewHolder.get, passing the recycled view and layout id. It then
 * hands the holder and item to the subclass's bindView and returns the holder's root view.
 */
package com.jaltatia.mf.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;

    /**
     * The caller's list itself, not a copy, so changes made to it appear after
     * notifyDataSetChanged. It must not be null, since getCount calls size on it.
     */
    protected List<T> items;

    protected final int layoutResId;

    public BaseListAdapter(Context context, List<T> dataList, int layoutResId) {
        super();
        this.context = context;
        LayoutInflater.from(this.context);
        this.items = dataList;
        this.layoutResId = layoutResId;
    }

    /**
     * 初始化view
     */
    private ViewHolder obtainHolder(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutResId, position);
        return holder;
    }

    public abstract void bindView(ViewHolder holder, T obj, int position);

    /**
     * Swaps in a new list and refreshes any attached view.
     */
    public void setItems(List<T> dataList) {
        this.items = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = obtainHolder(position, convertView, parent);
        bindView(holder, getItem(position), position);
        return holder.getRootView();
    }

}
