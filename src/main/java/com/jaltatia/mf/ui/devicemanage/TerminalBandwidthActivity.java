/*
 * Edits the upload and download bandwidth limits of one router host passed in through the intent,
 * and sends them to the router on save. The fields are filled from the host's current limits and
 * left empty when a limit is 0. On save, each field is turned into a plain number string, compared
 * with the current values, checked by the app's sanity rules, and sent as a flux limit request.
 * The registered event handler matches the reply by request id, then either finishes with a toast
 * or passes the error to handleAppEvent.
 */
package com.jaltatia.mf.ui.devicemanage;

import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.bean.RouterHostInfoBean;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;

public class TerminalBandwidthActivity extends BaseTitleActivity {

    /**
     * Host being edited, taken from the "host" extra in onPreLoad; its limits, lmac and hostname
     * are read both when loading and when saving.
     */
    private RouterHostInfoBean hostInfo;
    private TPEditor upLimitEditor;
    private TPEditor downLimitEditor;
    /**
     * Id of the last flux limit request, used to match its reply.
     */
    private int requestId;
    private TextView uploadUnitView;
    private TextView downloadUnitView;

    /**
     * Reacts only to the reply for requestId: it closes the dialog, then a param0 of 0 means
     * success and closes the screen, while any other value goes to handleAppEvent.
     */
    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        @SuppressWarnings("unused")
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == requestId) {
                loadingDialog.dismiss();
                if (event.param0 == 0) {
                    showSuccessToast();
                    finish();
                } else {
                    handleAppEvent(event);
                }
            }
        }
    };

    /**
     * Focus listener that does nothing, set on both editors so no checks run when a field loses
     * focus; values are only checked on save.
     */
    private ClearEditText.FocusChangeListener emptyFocusChanger = new ClearEditText.FocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    // Empty or unparsable input counts as "0" (no limit).
    private String parseLimitValue(TPEditor editor) {
        final String limitText;
        if (CommonUtils.isEmptyText(editor)) {
            limitText = "0";
        } else {
            String originValue = editor.getText().toString();
            try {
                // Parsing and printing back drops leading zeros and a leading plus sign, so "007"
                // becomes "7" and compares equal with a stored limit of 7.
                limitText = Long.toString(Long.parseLong(originValue));
            } catch (NumberFormatException e) {
                return "0";
            }
        }

        return limitText;
    }

    @Override
    protected void findView(View parentView) {
        this.upLimitEditor = (TPEditor) findViewById(R.id.te_host_bandwidth_up_limit);
        this.downLimitEditor = (TPEditor) findViewById(R.id.te_host_bandwidth_down_limit);
        uploadUnitView = (TextView) findViewById(R.id.tv_bandwidth_unit_upload);
        downloadUnitView = (TextView) findViewById(R.id.tv_bandwidth_unit_download);
    }

    private void showSuccessToast() {
        ToastUtils.showToast(R.string.action_result_right);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown; pairs with the registration in onPreLoad.
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    @Override
    protected void onInitFinished() {
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_host_bandwidth_limit);
    }

    @Override
    protected void onPreLoad() {
        this.hostInfo = (RouterHostInfoBean) getIntent().getSerializableExtra("host");

        appContext.registerEventListener(eventHandler);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String limitUp = parseLimitValue(upLimitEditor);
                final String limitDown = parseLimitValue(downLimitEditor);

                // An unchanged value skips the request; an empty field yields "0", which matches
                // an unset limit of 0, so leaving an empty field empty counts as no change.
                if (CommonUtils.equalsExact(limitUp, Integer.toString(hostInfo.up_limit)) &&
                        CommonUtils.equalsExact(limitDown, Integer.toString(hostInfo.down_limit))) {
                    AppUtil.showErrorDialogOnUi(TerminalBandwidthActivity.this,
                            R.string.host_settings_bandwidth_limit_no_changed);
                    return;
                }
                // Up is checked before down, and the first rejection is shown as a toast and stops
                // the save; the 6-character filter set in onLoadData keeps the text short enough
                // for Integer.parseInt.
                MFSanityError sanityError = appContext.appDevSanityCheck("hosts_info",
                        "set_flux_limit",
                        "up_limit", Integer.parseInt(limitUp));
                if (sanityError.getErrorCode() < 0) {
                    ToastUtils.showRedDotToast(sanityError.getErrorMsg());
                    return;
                }

                sanityError = appContext.appDevSanityCheck("hosts_info",
                        "set_flux_limit",
                        "down_limit", Integer.parseInt(limitDown));
                if (sanityError.getErrorCode() < 0) {
                    ToastUtils.showRedDotToast(sanityError.getErrorMsg());
                    return;
                }

                // Replaces any earlier loading dialog with a new one showing the in-progress text.
                loadingDialog = AppUtil.dismissAndCreateLoading(activity, loadingDialog,
                        CommonUtils.getString(R.string.host_settings_doing));
                // The id is stored before the dialog is shown, so the handler can match the reply.
                requestId = appContext.devReqSetFluxLimit(hostInfo.lmac,
                        hostInfo.hostname,
                        Integer.parseInt(limitUp),
                        Integer.parseInt(limitDown));
                loadingDialog.show();
            }
        });

        upLimitEditor.setFocusChanger(emptyFocusChanger);
        upLimitEditor.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        downLimitEditor.setFocusChanger(emptyFocusChanger);
        downLimitEditor.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void onLoadData() {
        setTitle(R.string.host_settings_bandwidth_limit);
        showBackButton();
        getRightButton().setText(R.string.title_bar_save);

        // A limit of 0 means no limit, so the field stays empty and the unit label stays hidden; a
        // limit of 512 fills in "512" and shows the label.
        int level = hostInfo.up_limit;
        if (level != 0) {
            upLimitEditor.setText(Integer.toString(level));
            uploadUnitView.setVisibility(View.VISIBLE);
        }

        level = hostInfo.down_limit;
        if (level != 0) {
            downLimitEditor.setText(Integer.toString(level));
            downloadUnitView.setVisibility(View.VISIBLE);
        }

        // Caps both fields at 6 characters, so at most 999999, which fits in the int the save
        // handler parses.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        upLimitEditor.setFilters(filters);
        downLimitEditor.setFilters(filters);
    }
}
