/*
 * Builds a dialog from R.layout.dialog_warning with a title, a content text and a button area that
 * shows no buttons, one button, two buttons or a vertical stack of buttons. The constructor
 * inflates the layout, caches the views in bindViews and routes the left, middle and right buttons
 * to onClick. onClick forwards each tap to the one ClickListener set by setOnDialogClickListener.
 * Callers set the texts, pick a mode with setButtonMode and may give a button its own listener,
 * which takes that button off the ClickListener route. create returns a one-button dialog whose
 * middle button reads OK.
 */
package com.jaltatia.mf.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.util.AppUtil;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Modes for setButtonMode: 0 to 2 show or hide the one-button and two-button rows, and 3 swaps
     * the horizontal row for the vertical list.
     */
    public static final int TYPE_NONE_BUTTON = 0;
    public static final int TYPE_ONE_BUTTON = 1;
    public static final int TYPE_TWO_BUTTON = 2;
    public static final int TYPE_ONE_VERTICAL_BUTTON = 3;
    /**
     * Button kinds for addButton: 4 inflates the plain vertical button layout and 5 inflates the
     * warning-styled one.
     */
    protected static final int THIRD_BUTTON = 4;
    protected static final int THIRD_BUTTON_WARN = 5;
    protected TextView titleView;
    protected TextView contentView;
    protected Button leftButton;
    protected Button rightButton;
    protected Button middleButton;
    protected LinearLayout verticalButtonLayout;
    /**
     * Holds the last mode passed to setButtonMode; addButton reads it to decide whether to attach
     * the new button.
     */
    private int buttonMode;
    private ClickListener listener;

    public ConfirmDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_warning);
        bindViews();
        bindClickListeners();

        // The back key and taps outside do not close the dialog, so some button listener has to
        // call dismiss.
        setCancelable(false);
    }

    public static ConfirmDialog create(Context ctx) {
        ConfirmDialog dialog = new ConfirmDialog(ctx);
        // Passes the value to the onContentUpdated hook, which has an empty body in this class.
        dialog.onContentUpdated(17);
        dialog.setButtonMode(TYPE_ONE_BUTTON);
        // The middle button only forwards its tap to the ClickListener, so the caller must supply
        // a listener that dismisses the dialog.
        dialog.getMiddleButton().setText(R.string.dialog_ok);
        return dialog;
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; every
     * later method uses these fields.
     */
    protected void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_dialog_warning_title);
        contentView = (TextView) findViewById(R.id.tv_dialog_warning_content);

        leftButton = (Button) findViewById(R.id.btn_dialog_warning_left);
        rightButton = (Button) findViewById(R.id.btn_dialog_warning_right);
        middleButton = (Button) findViewById(R.id.btn_dialog_warning_middle);

        verticalButtonLayout = (LinearLayout) findViewById(R.id.layout_dialog_vertical_button);

    }

    public void setTitleText(int resId) {
        titleView.setText(resId);
    }

    public void addButton(int type, int resId, View.OnClickListener onClickListener, Context ctx) {
        // The divider goes in first, so each added button sits below a separator. The divider is
        // added in every mode, but the button is attached only in TYPE_ONE_VERTICAL_BUTTON, so set
        // that mode before calling.
        verticalButtonLayout.addView(AppUtil.createDividerView(ctx));

        Button button = null;
        switch (type) {
            case THIRD_BUTTON:
                button = (Button) LayoutInflater.from(ctx).inflate(R.layout.dialog_vertical_btn, null);
                break;
            case THIRD_BUTTON_WARN:
                button = (Button) LayoutInflater.from(ctx).inflate(R.layout.dialog_vertical_btn_warn, null);
                break;
        }
        button.setText(resId);
        button.setOnClickListener(onClickListener);
        if (buttonMode == TYPE_ONE_VERTICAL_BUTTON) {
            verticalButtonLayout.addView(button);
        }
    }

    public void setOnDialogClickListener(ClickListener clickListener) {
        this.listener = clickListener;
    }

    public void setContent(CharSequence content) {
        contentView.setText(content);
        contentView.setVisibility(View.VISIBLE);
        // Only a SpannableString gets link movement, which lets clickable spans in it respond to
        // taps; a String argument resolves to setContent(String) instead.
        if (content instanceof SpannableString) {
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /**
     * Returns a new listener on each call; it can be put on any button to close the dialog.
     */
    public View.OnClickListener getDismissListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    public void setContent(int resId) {
        contentView.setText(resId);
        contentView.setVisibility(View.VISIBLE);
    }

    public void setContent(String content) {
        contentView.setText(content);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a second paragraph below the content set before.
     */
    public void setSecondMessage(int resId) {
        // If no content was set before, the text starts with an empty line.
        contentView.append("\n");
        contentView.append(getContext().getText(resId));
        contentView.setVisibility(View.VISIBLE);
    }

    public void setContentGravity(int gravity) {
        contentView.setGravity(gravity);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    /**
     * Empty hook that create and ErrorDialog.setErrorCode call; a subclass may override it to
     * react to content changes.
     */
    public void onContentUpdated(int currentDialogContentSet) {

    }

    public Button getMiddleButton() {
        return middleButton;
    }

    public void setButtonMode(int mode) {
        buttonMode = mode;
        switch (mode) {
            case TYPE_NONE_BUTTON:
                findViewById(R.id.layout_dialog_one_button).setVisibility(View.GONE);
                findViewById(R.id.layout_dialog_two_button).setVisibility(View.GONE);
                break;
            case TYPE_ONE_BUTTON:
                findViewById(R.id.layout_dialog_one_button).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_dialog_two_button).setVisibility(View.GONE);
                break;
            case TYPE_TWO_BUTTON:
                findViewById(R.id.layout_dialog_one_button).setVisibility(View.GONE);
                findViewById(R.id.layout_dialog_two_button).setVisibility(View.VISIBLE);
                break;
            // Only this case touches the horizontal and vertical containers, so the other modes do
            // not bring back a horizontal row hidden here.
            case TYPE_ONE_VERTICAL_BUTTON:
                findViewById(R.id.layout_dialog_horizontal_button).setVisibility(View.GONE);
                findViewById(R.id.layout_dialog_vertical_button).setVisibility(View.VISIBLE);
                break;
        }

    }

    public Button getRightButton() {
        return rightButton;
    }

    /**
     * All three buttons share this dialog as their listener until a caller replaces one.
     */
    protected void bindClickListeners() {
        middleButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped when no ClickListener is set, and the dialog is not dismissed here.
        if (listener != null) {
            listener.onClick(v);
        }
    }

    public interface ClickListener {
        public void onClick(View v);
    }

}
