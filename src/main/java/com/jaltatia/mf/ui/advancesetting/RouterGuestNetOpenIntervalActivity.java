/*
 * Lets the user choose how the guest network's open period is limited: all day, by timing rules,
 * or auto-close after a chosen number of hours. onPreLoad copies the current timeLimit, limitType
 * and duration from the launching intent into a bean. onInitFinished then clicks the matching
 * radio button, so onCheckedChanged sets limitType and shows or hides the hours and time-left
 * rows, just as a user tap would. For auto-close it also asks the device for the remaining time,
 * and the event handler matches that reply by request id. The hours row opens a single-choice
 * picker whose answer comes back through onActivityResult, and the save button passes the choice
 * back through returnResult.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.GuestNetSettingBean;
import com.jaltatia.mf.bean.SerializableMap;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseSingleChooseActivity;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.Logger;

import java.util.LinkedHashMap;

public class RouterGuestNetOpenIntervalActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private RadioGroup openIntervalGroup;
    private RadioButton allDayRadio;
    private RadioButton timingOpenRadio;
    private RadioButton autoCloseRadio;
    private DoubleTextImageViewItem hoursItem;
    private DoubleTextImageViewItem timeLeftItem;
    /**
     * Key of the chosen hour count, "1" to "24"; it is also sent to the picker as checkedId so the
     * current choice appears selected.
     */
    private String selectedDuration;
    /**
     * Set only by onCheckedChanged, so it stays null until a radio button has been checked.
     */
    private String limitType;
    private GuestNetSettingBean settingBean;
    /**
     * Holds the id returned by the remaining-time request so the shared event handler can tell its
     * reply from other events.
     */
    private int remainingTimeRequestId;

    /**
     * Builds and returns the result. "limitType" holds the localized label
     * of the chosen option, not a number, so the caller must compare it against the same string
     * resources.
     */
    private void returnResult() {
        Intent it = new Intent();
        it.putExtra("limitType", limitType);
        // Only auto-close carries a duration. selectedDuration is a key from the hours picker, "1"
        // to "24", so parseInt succeeds; it is null if no hour was ever picked and auto-close was
        // never the initial mode, and the hours picker is then opened instead of saving.
        if (CommonUtils.getString(R.string.guest_settings_open_interval_auto_close).equals(limitType)){
            if (selectedDuration == null) {
                hoursItem.performClick();
                return;
            }
            it.putExtra("duration", Integer.parseInt(selectedDuration));
        }else if (CommonUtils.getString(R.string.guest_settings_open_interval_timing_open).equals(limitType)){

        }
        setResult(RESULT_OK, it);
        finish();
    }

    private void showHours(final String value) {
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hoursItem.setRightText(value);
            }
        });
    }

    private void requestRemainingTime() {
        remainingTimeRequestId = appContext.devReqGuestGetRemainingTime();
        loadingDialog.show();
    }

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(final MFAppEvent.AppEvent evt) {
            // Events for any other request are ignored here.
            if (evt.id == remainingTimeRequestId) {
                loadingDialog.dismiss();
                // On success the remaining time is read from the app context, not from the event,
                // and formatted for display; any other param0 goes to the base class's generic
                // handling.
                if (evt.param0 == 0) {
                    String remainingTime = AppUtil.formatDuration(appContext.appGetGuestRemainingTime());
                    timeLeftItem.setRightText(remainingTime);
                }else {
                    handleAppEvent(evt);
                }
            }
        }
    };

    @Override
    protected void findView(View parent) {
        openIntervalGroup = parent.findViewById(R.id.rg_guest_net_setting_open_interval);
        allDayRadio = parent.findViewById(R.id.btn_guest_setting_interval_all_day);
        timingOpenRadio = parent.findViewById(R.id.btn_guest_setting_interval_timing_open);
        autoCloseRadio = parent.findViewById(R.id.btn_guest_setting_interval_auto_close);
        hoursItem = parent.findViewById(R.id.tiv_guest_setting_open_interval_auto_close_hours);
        timeLeftItem = (DoubleTextImageViewItem) parent.findViewById(R.id.tiv_guest_setting_open_interval_time_left);
        LinearLayout layout = (LinearLayout) parent.findViewById(R.id.rg_guest_net_setting_open_interval);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the previous selectedDuration and label untouched; requestCode
        // is not checked because only request 0 is ever started.
        if (resultCode == RESULT_OK) {
            // resultValue is the label shown in the row, for example "5" plus the hour suffix,
            // while resultKey is the bare number that returnResult parses.
            String checkedText = data.getStringExtra("resultValue");
            selectedDuration = data.getStringExtra("resultKey");
            Logger.logWarning(checkedText);
            showHours(checkedText);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int tipTextId;
        // The hours and time-left rows are visible only for auto-close; the other two modes hide
        // both.
        switch (checkedId) {
            case R.id.btn_guest_setting_interval_timing_open:
                tipTextId = R.string.guest_settings_open_interval_timing_open;
                setViewVisibility(hoursItem, View.GONE);
                setViewVisibility(timeLeftItem, View.GONE);
                break;

            case R.id.btn_guest_setting_interval_auto_close:
                tipTextId = R.string.guest_settings_open_interval_auto_close;
                setViewVisibility(hoursItem, View.VISIBLE);
                setViewVisibility(timeLeftItem, View.VISIBLE);
                break;

            case R.id.btn_guest_setting_interval_all_day:
                tipTextId = R.string.guest_settings_open_interval_all_day;
                setViewVisibility(hoursItem, View.GONE);
                setViewVisibility(timeLeftItem, View.GONE);
                break;

            default:
                // Unknown ids, such as the -1 reported when the group is cleared, return early and
                // keep the previous limitType.
                return;
        }
        limitType = CommonUtils.getString(tipTextId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tiv_guest_setting_open_interval_auto_close_hours:
                Intent it = new Intent(this, BaseSingleChooseActivity.class);
                // A LinkedHashMap keeps insertion order, so the picker lists the hours from 1 up
                // to 24.
                LinkedHashMap<String, String> hoursMap = new LinkedHashMap<>();
                // Offers 1 to 24 hours. The keys are plain numbers so that returnResult can parse
                // them.
                for (int i = 1; i < 25; i++) {
                    hoursMap.put(i + "", i + "小时");
                }
                it.putExtra("optionMap", new SerializableMap(hoursMap));
                it.putExtra("title", CommonUtils.getString(R.string.guest_settings_open_interval_hours_choose));
                // Null when no hour has been chosen yet, in which case the picker opens with
                // nothing preselected.
                it.putExtra("checkedId", selectedDuration);
                startActivityForResult(it, 0);
                break;

            case R.id.btn_base_title_bar_right:
                returnResult();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the app context from delivering replies to this destroyed screen.
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    protected void onInitFinished() {
        // timeLimit 0 means all day; otherwise limitType 1 selects timing open and any other
        // value, including the -1 default, selects auto-close. Example: timeLimit 1, limitType 2,
        // duration 3 gives auto-close, selectedDuration "3", the row showing "3" plus the suffix,
        // and a remaining-time request. This relies on the group listener from onPostLoad already
        // being registered.
        if (settingBean.timeLimit == 0) {
            allDayRadio.performClick();
        }else {
            if (1 == settingBean.limitType){
                timingOpenRadio.performClick();
            }else {
                autoCloseRadio.performClick();
                selectedDuration = "" + settingBean.duration;
                showHours(settingBean.duration + "小时");
                requestRemainingTime();
            }
        }
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_settings_guest_net_open_interval);
    }

    @Override
    protected void onPreLoad() {
        // The handler is registered before any request is sent so that no reply is missed.
        appContext.registerEventListener(eventHandler);
        settingBean = new GuestNetSettingBean();
        // Missing extras default to -1, -1 and 0; a missing timeLimit therefore falls into the
        // non-all-day branch of onInitFinished.
        settingBean.timeLimit = getIntent().getIntExtra("timeLimit", -1);
        settingBean.limitType = getIntent().getIntExtra("limitType", -1);
        settingBean.duration = getIntent().getIntExtra("duration", 0);
        loadingDialog = AppUtil.createLoadingDialog(this, null);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(getBackClickListener());
        openIntervalGroup.setOnCheckedChangeListener(this);
        hoursItem.setOnClickListener(this);
        getRightButton().setOnClickListener(this);
    }

    @Override
    protected void onLoadData() {
        setTitle(R.string.guest_settings_open_interval);
        showBackButton();
        // INVISIBLE hides the time-left arrow but keeps its space, so the row stays aligned with
        // the hours row.
        timeLeftItem.getRightImageView().setVisibility(View.INVISIBLE);
        getRightButton().setText(R.string.title_bar_save);
        getRightButton().setVisibility(View.VISIBLE);
    }
}
