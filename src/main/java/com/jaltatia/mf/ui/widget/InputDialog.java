/*
 * Shows a non-cancelable dialog with a title, subtitle, main input field, an optional second field
 * above it, an error line and OK and Cancel buttons. passwordMode picks between two layouts, and
 * both must provide every view id that bindViews looks up. Both buttons report to one
 * InputConfirmListener with the clicked view and the main field's text. The caller tells OK from
 * Cancel by the view and closes the dialog itself.
 */
package com.jaltatia.mf.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.fast.cloudrouter.R;

public class InputDialog extends Dialog implements View.OnClickListener {

    private ClearEditText inputEdit, inputEditAbove;

    private TextView titleView, subTitleView, errorView;

    private Button cancelButton, okButton;

    private InputConfirmListener listener;

    public InputDialog(Context context, boolean passwordMode) {
        super(context, R.style.custom_dialog);
        int layoutId = passwordMode ? R.layout.dialog_password_input : R.layout.dialog_input;
        setContentView(layoutId);
        setCancelable(false);
        bindViews();
        bindListeners();
    }

    public void setOnConfirmListener(InputConfirmListener listener) {
        this.listener = listener;
    }

    public void showAboveInput() {
        // The above field is only made visible here; show() gives it the keyboard if it is also
        // enabled.
        inputEditAbove.setVisibility(View.VISIBLE);
    }

    public void setInputText(String text) {
        inputEdit.setText(text);
    }

    public void setAboveText(String text) {
        inputEditAbove.setText(text);
    }

    /**
     * Overrides Dialog.setTitle so the text lands in the layout's own title view.
     */
    @Override
    public void setTitle(int stringId) {
        titleView.setText(stringId);
    }

    public void setSubTitle(String text) {
        subTitleView.setText(text);
    }

    public void setOkText(int stringId) {
        okButton.setText(stringId);
    }

    public void setCancelText(int stringId) {
        cancelButton.setText(stringId);
    }

    public void setInputHint(int stringId) {
        inputEdit.setHint(stringId);
    }

    public void setAboveHint(int stringId) {
        inputEditAbove.setHint(stringId);
    }

    public void setInputInputType(int type) {
        inputEdit.setInputType(type);
    }

    public void hideSubTitle() {
        subTitleView.setVisibility(View.GONE);
    }

    public void focusInput() {
        inputEdit.requestFocus();
    }

    public void showError(String text) {
        // The error line is shown here but never hidden by this class; each call replaces its
        // text.
        if (errorView.getVisibility() != View.VISIBLE) {
            errorView.setVisibility(View.VISIBLE);
        }
        errorView.setText(text);
    }

    public void setAboveInputType(int type) {
        inputEditAbove.setInputType(type);
    }

    @Override
    public void show() {
        super.show();
        // Posting to inputEdit defers the keyboard request until the view's message queue runs
        // after the dialog is shown.
        inputEdit.post(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) inputEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The above field gets the keyboard when it is visible and enabled; otherwise the
                // main field does.
                ClearEditText target =
                        inputEditAbove.getVisibility() == View.VISIBLE && inputEditAbove.isEnabled()
                                ? inputEditAbove : inputEdit;
                inputManager.showSoftInput(target, 0);
            }
        });
    }

    public ClearEditText getInputEdit() {
        return inputEdit;
    }

    public ClearEditText getInputEditAbove() {
        return inputEditAbove;
    }

    public Button getOkButton() {
        return okButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public TextView getErrorView() {
        return errorView;
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_dialog_input_title);
        subTitleView = (TextView) findViewById(R.id.tv_dialog_input_sub_title);
        okButton = (Button) findViewById(R.id.btn_dialog_input_ok);
        cancelButton = (Button) findViewById(R.id.btn_dialog_input_cancel);
        inputEdit = (ClearEditText) findViewById(R.id.et_dialog_input);
        inputEditAbove = (ClearEditText) findViewById(R.id.et_dialog_input_above);
        errorView = (TextView) findViewById(R.id.tv_dialog_input_error);
    }

    private void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only the main field's text is passed; the above field's value has to be read through
        // getInputEditAbove().
        listener.onConfirm(v, inputEdit.getText().toString());
    }

    public interface InputConfirmListener {

        void onConfirm(View v, String inputText);
    }
}
