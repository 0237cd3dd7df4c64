/*
 * Builds a popup menu at the bottom of the screen with a fixed cancel button, an optional title
 * and a stack of caller-supplied buttons separated by divider lines. The popup's height is passed
 * explicitly, so init and each add call keep a running height in pixels, and show() sizes the
 * PopupWindow from that total. All buttons must therefore be added before show(). While the popup
 * is showing, the activity window is dimmed to half alpha, and it returns to full alpha when the
 * popup is dismissed.
 */
package com.jaltatia.mf.ui.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;

public class BottomPopupMenu implements View.OnClickListener {

    private Activity activity;

    private int height;

    private PopupWindow popupWindow;

    private View contentView;

    private Button cancelButton;

    private TextView titleView;

    private int buttonCount;

    private LinearLayout buttonContainer;

    private LayoutInflater inflater;

    public BottomPopupMenu(String title, Activity activity) {
        init(title, activity);
    }

    // style: 2 = default button, 1 = red button
    public void addButtonRes(int textRes, boolean enabled, int style ,View.OnClickListener listener){

    // Only styles 1 and 2 select a button layout. A divider goes in before every button but the
    // first, so n buttons get n-1 dividers; the divider after a title comes from init. The
    // caller's listener is attached directly, so these buttons do not close the menu by
    // themselves.
    Button btn = null;
        if (buttonCount != 0) {
            View line = inflater.inflate(R.layout.setting_divider_line_with_layout,null);
            buttonContainer.addView(line);
        }
        if (style == 2) {
            btn = (Button) inflater.inflate(R.layout.bottom_pop_default_btn,null);
        } else if (style == 1) {
            btn = (Button) inflater.inflate(R.layout.bottom_pop_red_btn,null);
        }
        btn.setText(textRes);
        btn.setEnabled(enabled);
        buttonContainer.addView(btn);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(56f));
        btn.setLayoutParams(params);
        btn.setOnClickListener(listener);
        // Measuring with unspecified specs gives the button's natural height. That height is in
        // pixels and is added to height as it is.
        btn.measure(0,0);
        height += btn.getMeasuredHeight();
        ++buttonCount;
    }

    public void dismiss() {
        popupWindow.dismiss();
        setWindowAlpha(1f);
    }

    protected void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    protected void init(String title, Activity activity) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.buttonCount = 0;
        contentView = inflater.inflate(R.layout.bottom_pop_menu, null);
        cancelButton = (Button) contentView.findViewById(R.id.btn_pop_cancel);
        titleView = (TextView) contentView.findViewById(R.id.tv_pop_menu_title);
        buttonContainer = (LinearLayout) contentView.findViewById(R.id.pop_func_btn_layout);
        cancelButton.setOnClickListener(this);

        // The height starts at 73dp, a title adds 46dp, and each button adds its measured height.
        // Example: with a title and two buttons each measuring h pixels, the popup is dpToPx(73) +
        // dpToPx(46) + 2h pixels tall.
        height = AppUtil.dpToPx(73f);
        if (!CommonUtils.isNullOrBlank(title)) {
            titleView.setText(title);
            height += AppUtil.dpToPx(46f);

            // This divider separates the title from the first button added, which is why addButton
            // skips its own divider when buttonCount is 0.
            View line = inflater.inflate(R.layout.setting_divider_line_with_layout,null);
            buttonContainer.addView(line);
        } else {
            titleView.setVisibility(View.GONE);

        }
    }

    // style: 2 = default button, 1 = red button
    public void addButton(String text, boolean enabled, int style ,View.OnClickListener listener){

        // Works exactly like addButtonRes, including the divider, style and height steps, but
        // takes the label as a string.
        Button btn = null;

        if (buttonCount != 0) {
            View line = inflater.inflate(R.layout.setting_divider_line_with_layout,null);
            buttonContainer.addView(line);
        }
        if (style == 2) {
            btn = (Button) inflater.inflate(R.layout.bottom_pop_default_btn,null);
        } else if (style == 1) {
            btn = (Button) inflater.inflate(R.layout.bottom_pop_red_btn,null);
        }
        btn.setText(text);
        btn.setEnabled(enabled);
        buttonContainer.addView(btn);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(56f));
        btn.setLayoutParams(params);
        btn.setOnClickListener(listener);
        btn.measure(0,0);
        height += btn.getMeasuredHeight();
        ++buttonCount;
    }

    public void show() {

        // The popup is anchored to the first child of the activity's content view. With bottom
        // gravity and zero offsets, it sits centred along the bottom of the screen.
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        View rootChildView = rootView.getChildAt(0);

        // 创建布局窗口
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, height,
                true);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);

        // 设置必要属性
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // The empty BitmapDrawable supplies a background, which older platform releases require
        // before a PopupWindow reacts to outside touches.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // 关闭时将透明度恢复
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Restores alpha however the popup closes, including outside taps and the back
                // key, which do not go through dismiss().
                setWindowAlpha(1f);
            }
        });

        // 开始显示
        popupWindow.showAtLocation(rootChildView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // 设置窗口为半透明状态
        setWindowAlpha(0.5f);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button registers this listener, and both branches dismiss, so any view
        // routed here closes the menu.
        switch (v.getId()) {
            case R.id.btn_pop_cancel:
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }
}
