package com.jaltatia.mf.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * Bar of tabs, each opening its own view as a drop-down below the bar. A tab shows its title and,
 * once set, a subtitle on a second line.
 */
public class ExpandTabView extends LinearLayout {

    private final ArrayList<TextView> tabs = new ArrayList<TextView>();
    private final ArrayList<PopupWindow> popups = new ArrayList<PopupWindow>();
    private final ArrayList<String> titles = new ArrayList<String>();
    private final ArrayList<String> subtitles = new ArrayList<String>();

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * One tab per view, inflated from tabLayoutId (a TextView, usually a ToggleButton) and titled
     * with the title of the same index. onTabClick, if set, hears every tab click.
     */
    public void setTabs(ArrayList<String> titles, ArrayList<View> views, final OnClickListener onTabClick, int tabLayoutId) {
        // The tabs of an earlier call give way to the new ones.
        collapse();
        removeAllViews();
        tabs.clear();
        popups.clear();
        this.titles.clear();
        subtitles.clear();
        for (int i = 0; i < views.size(); i++) {
            final int index = i;
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(tabLayoutId, this, false);
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            PopupWindow popup = new PopupWindow(views.get(i), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable, so a touch outside or back closes the drop-down.
            popup.setFocusable(true);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setTabChecked(index, false);
                }
            });
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(index);
                    if (onTabClick != null) {
                        onTabClick.onClick(v);
                    }
                }
            });
            tabs.add(tab);
            popups.add(popup);
            this.titles.add(titles.get(i));
            subtitles.add(null);
            showLabel(i);
        }
    }

    private void toggle(int index) {
        boolean open = popups.get(index).isShowing();
        collapse();
        if (!open) {
            setTabChecked(index, true);
            popups.get(index).showAsDropDown(this);
        }
    }

    public void collapse() {
        for (int i = 0; i < popups.size(); i++) {
            if (popups.get(i).isShowing()) {
                popups.get(i).dismiss();
            }
            setTabChecked(i, false);
        }
    }

    private void setTabChecked(int index, boolean checked) {
        TextView tab = tabs.get(index);
        if (tab instanceof CompoundButton) {
            ((CompoundButton) tab).setChecked(checked);
        }
        tab.setSelected(checked);
    }

    public String getTabTitle(int index) {
        return titles.get(index);
    }

    /** No-op for a tab that setTabs has not made yet, as on the terminal list's first load. */
    public void setTabTitle(String title, int index) {
        if (index >= tabs.size()) {
            return;
        }
        titles.set(index, title);
        showLabel(index);
    }

    public void setSubtitle(String subtitle, int index) {
        if (index >= tabs.size()) {
            return;
        }
        subtitles.set(index, subtitle);
        showLabel(index);
    }

    private void showLabel(int index) {
        String label = subtitles.get(index) == null ? titles.get(index) : titles.get(index) + "\n" + subtitles.get(index);
        TextView tab = tabs.get(index);
        // A ToggleButton shows textOn/textOff whenever its state changes.
        if (tab instanceof ToggleButton) {
            ((ToggleButton) tab).setTextOn(label);
            ((ToggleButton) tab).setTextOff(label);
        }
        tab.setText(label);
    }
}
