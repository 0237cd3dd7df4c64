/*
 * Inflates a row layout once and caches its child views by id. The holder is stored as the root
 * view's tag, so get returns the same holder for a recycled convertView. After the first lookup,
 * findView serves a view from the SparseArray instead of searching the layout again.
 */
package com.jaltatia.mf.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {

    private final SparseArray<View> views;
    private View rootView;

    private ViewHolder(Context context, ViewGroup parent, int layoutRes, int position) {
        this.views = new SparseArray<View>();
        // Inflating against parent without attaching gives the row the parent's layout params
        // while leaving the list to add the row itself.
        rootView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        rootView.setTag(this);
    }

    /**
     * A non-null convertView must have been made by this class, or the cast of its tag fails.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutRes, int position) {
        if (null == convertView) {
            return new ViewHolder(context, parent, layoutRes, position);
        } else {
            return (ViewHolder) convertView.getTag();
        }
    }

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (null == view) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public ViewHolder setImageResource(int viewId, int resId)
    {
        // Called to fill the cache before the cast; returning this lets calls be chained.
        findView(viewId);
        ((ImageView) views.get(viewId)).setImageResource(resId);
        return this;
    }

    public ViewHolder setText(int viewId, String txt)
    {
        findView(viewId);
        ((TextView) views.get(viewId)).setText(txt);
        return this;
    }

}
