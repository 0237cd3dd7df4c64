/*
 * Shows a full-width dialog fragment pinned to the bottom of the screen, listing string options
 * with an optional title and cancel and confirm buttons, and forwards taps to an ActionListener.
 * The options and the title, button and option-area settings live in the fragment's argument
 * bundle. Setters called before the fragment is added write into that bundle, and onCreate and
 * onCreateView read it back when the view is built. Once the fragment is added, the same setters
 * change the bound views directly. The listener and item layout are held only in fields, so they
 * must be set on the returned instance.
 */
package com.jaltatia.mf.ui.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class BottomListDialog extends DialogFragment implements View.OnClickListener {

    private int itemLayout = R.layout.item_dialog_bottom_list;

    private TextView titleView, cancelText, confirmText;

    private List<String> options = new ArrayList<String>();

    private View optionContainer, cancelContainer, confirmContainer;

    private ListView listView;

    private ActionListener listener;

    /**
     * Looks the fragment up by tag so a dialog already present is reused rather than stacked; a
     * new one is built from options only when none exists. It is added only while the activity is
     * not finishing and the fragment is not yet added; commitAllowingStateLoss lets the add go
     * through even after the activity has saved its state. The fragment is returned either way, so
     * callers can chain setters on it.
     */
    public static BottomListDialog show(Activity activity, String tagName,
                                        ArrayList<String> options) {
        FragmentManager fm = activity.getFragmentManager();
        BottomListDialog f = (BottomListDialog) fm.findFragmentByTag(tagName);
        if (f == null) {
            f = BottomListDialog.newInstance(options);
        }
        if (!activity.isFinishing() && f != null && !f.isAdded()) {
            fm.beginTransaction().add(f, tagName).commitAllowingStateLoss();
        }
        return f;
    }

    /**
     * onCreate reads the options back from ARGS_OPTIONS, and the same bundle later receives the
     * settings made before the fragment is added.
     */
    public static BottomListDialog newInstance(ArrayList<String> options) {
        BottomListDialog f = new BottomListDialog();
        Bundle b = new Bundle();
        b.putStringArrayList("ARGS_OPTIONS", options);
        f.setArguments(b);
        return f;
    }

    /**
     * Replays the stored settings with defaults: title shown with no text, cancel shown as
     * common_cancel, confirm hidden with common_ok, option area shown. It runs while the fragment
     * is added, so each setter takes its view branch and changes the views at once.
     */
    private void applyArguments() {
        setTitleText(getArguments().getBoolean("ARGS_TITLE_VISIBLE", true),
                getArguments().getString("ARGS_TITLE_TEXT"));
        setCancelButton(getArguments().getBoolean("ARGS_CANCEL_VIEW_VISIBLE", true),
                getArguments()
                        .getString("ARGS_CANCEL_VIEW_TEXT", getString(R.string.common_cancel)));
        setConfirmButton(getArguments().getBoolean("ARGS_CONFIRM_VIEW_VISIBLE", false),
                getArguments().getString("ARGS_CONFIRM_VIEW_TEXT", getString(R.string.common_ok)));
        setBottomOptionVisible(getArguments().getBoolean("ARGS_BOTTOM_OPTION_VISIBLE", true));
    }

    private void bindViews(View v) {

        titleView = (TextView) v.findViewById(R.id.dialog_title);
        optionContainer = v.findViewById(R.id.view_container_option);
        cancelContainer = v.findViewById(R.id.view_dialog_cancel);
        cancelText = (TextView) v.findViewById(R.id.tv_dialog_cancel);
        cancelText.setOnClickListener(this);
        confirmContainer = v.findViewById(R.id.view_dialog_confirm);
        confirmText = (TextView) v.findViewById(R.id.tv_dialog_confirm);
        confirmText.setOnClickListener(this);

        // Must follow the binding above, because the setters it calls write to titleView, the
        // containers and the button texts.
        applyArguments();

        listView = (ListView) v.findViewById(R.id.dialog_listview);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.grey4)));
        listView.setDividerHeight(AppUtil.dpToPx(0.5f));
        // options was filled in onCreate, and itemLayout is read here, so setItemLayout only has
        // an effect if called before the view is created.
        listView.setAdapter(new ArrayAdapter(getActivity(), itemLayout, options));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // position is the index into options, in the order given to newInstance.
                    listener.onItemClick(position);
                }
            }
        });
    }

    public BottomListDialog setItemLayout(int layoutId) {
        itemLayout = layoutId;
        return this;
    }

    /**
     * Before the fragment is added, the value goes into the arguments for applyArguments.
     * Afterwards it changes the option container's visibility immediately. The other setters
     * follow the same pattern.
     */
    public BottomListDialog setBottomOptionVisible(boolean visible) {
        if (isAdded()) {
            optionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            getArguments().putBoolean("ARGS_BOTTOM_OPTION_VISIBLE", visible);
        }
        return this;
    }

    public BottomListDialog setCancelButton(boolean visible, String btnText) {
        if (isAdded()) {
            cancelContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            cancelText.setText(btnText);
        } else {
            getArguments().putBoolean("ARGS_CANCEL_VIEW_VISIBLE", visible);
            getArguments().putString("ARGS_CANCEL_VIEW_TEXT", btnText);
        }
        return this;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public BottomListDialog setConfirmButton(boolean visible, String btnText) {
        if (isAdded()) {
            confirmContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            confirmText.setText(btnText);
        } else {
            getArguments().putBoolean("ARGS_CONFIRM_VIEW_VISIBLE", visible);
            getArguments().putString("ARGS_CONFIRM_VIEW_TEXT", btnText);
        }
        return this;
    }

    public BottomListDialog setTitleText(boolean visible, String btnText) {
        if (isAdded()) {
            titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
            titleView.setText(btnText);
        } else {
            getArguments().putBoolean("ARGS_TITLE_VISIBLE", visible);
            getArguments().putString("ARGS_TITLE_TEXT", btnText);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Neither branch dismisses the dialog; closing it is left to the listener.
        switch (v.getId()) {
            case R.id.tv_dialog_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.tv_dialog_confirm:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomDialog);// 设置自定义样式
        // Replaces the empty default list with the list passed to newInstance.
        options = getArguments().getStringArrayList("ARGS_OPTIONS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 去除窗口特征
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);

        // 获取 Window 方便后续设置 DialogFragment 在底部显示
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Bottom gravity with full width pins the window along the bottom edge of the screen.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);

        // 加载 DialogFragment 的布局文件
        View view = inflater.inflate(R.layout.dialog_bottom_list, container, false);

        bindViews(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window to full width and content height once it has started. Clearing the
        // background drawable leaves only the layout's own drawing visible.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().getWindow().setBackgroundDrawable(null);
    }

    public interface ActionListener {

        void onItemClick(int index);

        void onCancel();

        void onConfirm();
    }
}
