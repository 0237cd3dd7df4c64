/*
 * Edits one guest-network timing rule: its name, its start and end time, and the weekdays it
 * applies to. onPreLoad takes the rule from the intent, or creates a new one, and fills in
 * defaults; onLoadData then pushes the rule into the views. Tapping the start or end row picks
 * which text view the shared TimePicker writes to through selectedTimeView, and onTimeChanged
 * formats each new time into it. Save copies the views back into the bean, checks that at least
 * one day is chosen and that the start is not after the end, and sends an add-rule request. The
 * reply is matched by id and closes the screen with RESULT_OK.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.RouterSettingTimeItemBean;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.TPEditor;
import com.jaltatia.mf.ui.widget.TimePicker;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;

/**
 * Implements the picker's time callback and the save-button click for the timing-rule editor.
 */
public class RouterGuestTimingItemAddActivity extends BaseTitleActivity implements TimePicker.OnTimeChangedListener, View.OnClickListener {

    private int addRequestId;
    private int updateRequestId;
    private TPEditor nameEditor;
    private TimePicker timePicker;
    private TextView startTimeView;
    private TextView endTimeView;
    /**
     * Whichever of the start or end views the picker currently updates; it starts as
     * startTimeView.
     */
    private TextView selectedTimeView;
    private RouterSettingTimeItemBean timingItem;
    private LinearLayout dayContainer;
    /**
     * Index of the rule being edited, -1 when none was passed; saveItem copies it into itemSuffix.
     */
    private int itemIndex;
    private int itemType;

    /**
     * The day checkboxes sit at even child indexes 0 to 12, Monday first; odd indexes are never
     * cast or read.
     */
    private void initDayCheckBoxes(){
        ((CheckBox) dayContainer.getChildAt(0)).setChecked(CommonUtils.isPositive(timingItem.mon));
        ((CheckBox) dayContainer.getChildAt(2)).setChecked(CommonUtils.isPositive(timingItem.tue));
        ((CheckBox) dayContainer.getChildAt(4)).setChecked(CommonUtils.isPositive(timingItem.wed));
        ((CheckBox) dayContainer.getChildAt(6)).setChecked(CommonUtils.isPositive(timingItem.thu));
        ((CheckBox) dayContainer.getChildAt(8)).setChecked(CommonUtils.isPositive(timingItem.fri));
        ((CheckBox) dayContainer.getChildAt(10)).setChecked(CommonUtils.isPositive(timingItem.sat));
        ((CheckBox) dayContainer.getChildAt(12)).setChecked(CommonUtils.isPositive(timingItem.sun));
    }

    private void saveItem() {
        timingItem.startTime = startTimeView.getText().toString();
        timingItem.endTime = endTimeView.getText().toString();
        // An empty name keeps the one already in the bean, which onPreLoad has filled with a
        // numbered default.
        if (!nameEditor.getText().toString().equals("")){
            timingItem.name = nameEditor.getText().toString();
        }
        // Stepping by 2 visits only the checkbox children, matching the layout used by
        // initDayCheckBoxes.
        for (int i = 0; i < dayContainer.getChildCount(); i+=2){
            boolean checked = ((CheckBox) dayContainer.getChildAt(i)).isChecked();
            int checkedTag = checked ? 1 : 0;
            switch (i){
                case 0:
                    timingItem.mon = checkedTag;
                    break;
                case 2:
                    timingItem.tue = checkedTag;
                    break;
                case 4:
                    timingItem.wed = checkedTag;
                    break;
                case 6:
                    timingItem.thu = checkedTag;
                    break;
                case 8:
                    timingItem.fri = checkedTag;
                    break;
                case 10:
                    timingItem.sat = checkedTag;
                    break;
                case 12:
                    timingItem.sun = checkedTag;
                    break;
                default:
                    break;
            }
        }
        timingItem.itemSuffix = itemIndex;

        // Validation runs before the loading dialog, so a rejected rule shows only its toast.
        if (!validateItem(timingItem)){
            return;
        }
        loadingDialog.show();
        // itemType 2 sends 1 as the second argument and every other type sends 0.
        if (itemType == 2){
            addRequestId = appContext.devReqGuestAddOpeningRule(timingItem, 1);
        }else {
            addRequestId = appContext.devReqGuestAddOpeningRule(timingItem, 0);
        }
    }
    
    private void setPickerTime(TimePicker timePicker, String timeStr){
        String[] time = timeStr.split(":");
        // Text that does not split into exactly two parts leaves the picker unchanged; "08:30"
        // sets hour 8 and minute 30.
        if (time.length == 2){
            timePicker.setCurrentHour(Integer.parseInt(time[0]));
            timePicker.setCurrentMinute(Integer.parseInt(time[1]));
        }
    }

    private boolean validateItem(RouterSettingTimeItemBean item) {
        boolean valid = true;
        // saveItem stores each day as 0 or 1, so the OR is 1 when any day is checked; for example,
        // only Wednesday checked gives 1.
        if (!CommonUtils.isPositive(item.mon | item.tue | item.wed | item.thu | item.fri | item.sat | item.sun)){
            ToastUtils.showRedDotToast(R.string.advanced_settings_guest_no_select);
            valid = false;
        }else {
            int startTime = toMinutes(item.startTime);
            int endTime = toMinutes(item.endTime);
            // Equal times pass, so the defaults "00:00" to "00:00" are accepted; 22:00 (1320) to
            // 06:00 (360) is rejected because the start comes later.
            if (startTime > endTime){
                ToastUtils.showRedDotToast(R.string.advanced_settings_guest_time_error);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * Converts "HH:mm" to minutes, for example "08:30" to 510. It expects a
     * colon, otherwise it throws.
     */
    private int toMinutes(String time) {
        String[] timeArray = time.split(":");
        return (Integer.parseInt(timeArray[0]) * 60 + Integer.parseInt(timeArray[1]));
    }

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(final MFAppEvent.AppEvent evt) {
            // Both request ids lead to the same result: close on success, or generic handling
            // otherwise.
            if (evt.id == addRequestId) {
                loadingDialog.dismiss();
                if (evt.param0 == 0) {
                    finishWithResultOk();
                }else {
                    handleAppEvent(evt);
                }
            }else if (evt.id == updateRequestId) {
                loadingDialog.dismiss();
                if (evt.param0 == 0) {
                    finishWithResultOk();
                }else {
                    handleAppEvent(evt);
                }
            }
        }
    };

    /**
     * Closes with RESULT_OK and an empty intent; the caller reloads the
     * rules itself.
     */
    private void finishWithResultOk() {
        Intent it = new Intent();
        setResult(RESULT_OK, it);
        finish();
    }

    @Override
    public void onTimeChanged(TimePicker view, final int hourOfDay, final int minute) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null-checked because the picker may report a change before a row has been
                // chosen.
                if (selectedTimeView != null){
                    // The format resource is filled with the hour and minute as given by the
                    // picker.
                    selectedTimeView.setText(String.format(CommonUtils.getString(R.string.host_settings_ruler_repeat_time_format), hourOfDay, minute));
                }
            }
        });
    }

    @Override
    protected void findView(View parent) {
        nameEditor = (TPEditor) parent.findViewById(R.id.te_guest_timing_rule_name);
        startTimeView = parent.findViewById(R.id.tv_guest_timing_item_start);
        endTimeView = parent.findViewById(R.id.tv_guest_timing_item_end);
        timePicker = (TimePicker) parent.findViewById(R.id.tp_guest_timing_item_timepicker);
        dayContainer = parent.findViewById(R.id.ll_guest_timing_day_choose);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_base_title_bar_right:
                saveItem();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no reply reaches the screen while it is
        // being torn down.
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }

    @Override
    protected void onInitFinished() {
        super.onInitFinished();
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_settings_guest_timing_item_add);
    }

    @Override
    protected void onPreLoad() {
        loadingDialog = AppUtil.createLoadingDialog(this, null);
        appContext.registerEventListener(eventHandler);
        // A missing extra means a new rule, which starts as an empty bean.
        timingItem = (RouterSettingTimeItemBean) getIntent().getSerializableExtra("guest_timing_item");
        if (timingItem == null){
            timingItem = new RouterSettingTimeItemBean();
        }
        itemIndex = getIntent().getIntExtra("guest_timing_item_index", -1);
        if (CommonUtils.isNullOrBlank(timingItem.startTime)){
            timingItem.startTime = "00:00";
        }
        if (CommonUtils.isNullOrBlank(timingItem.endTime)){
            timingItem.endTime = "00:00";
        }
        if (CommonUtils.isNullOrBlank(timingItem.name)){
            // A new rule is named with the label followed by the passed index, for example the
            // label plus "3"; the index defaults to 0.
            int index = getIntent().getIntExtra("guest_timing_new_item_index", 0);
            timingItem.name = CommonUtils.getString(R.string.guest_settings_open_interval_timing_item) + index;
        }
        // Defaults to 0, which makes saveItem send 0 as the rule type.
        itemType = getIntent().getIntExtra("guest_timing_item_type", 0);
    }

    @Override
    protected void onPostLoad() {
        timePicker.setOnTimeChangedListener(this);
        findViewById(R.id.ll_guest_timing_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Points the picker at this view, loads the view's current time into the picker
                // and highlights it while the other view turns black.
                selectedTimeView = startTimeView;
                setPickerTime(timePicker, startTimeView.getText().toString());
                startTimeView.setTextColor(getResources().getColor(R.color.main_color));
                endTimeView.setTextColor(getResources().getColor(R.color.black));
            }
        });
        findViewById(R.id.ll_guest_timing_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedTimeView = endTimeView;
                setPickerTime(timePicker, endTimeView.getText().toString());
                endTimeView.setTextColor(getResources().getColor(R.color.main_color));
                startTimeView.setTextColor(getResources().getColor(R.color.black));
            }
        });
        getRightButton().setOnClickListener(this);
        // The secondary left button serves as cancel and uses the same back behaviour as the usual
        // back button.
        getLeftSecondButton().setOnClickListener(getBackClickListener());
    }

    @Override
    protected void onLoadData() {
        setTitle(R.string.guest_settings_open_interval_add_timing_item);
        getLeftSecondButton().setText(R.string.cancel);
        getLeftSecondButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.title_bar_save);
        getRightButton().setVisibility(View.VISIBLE);
        // A 24-hour view makes the picker's hours, 0 to 23, match the "HH:mm" texts that toMinutes
        // parses.
        timePicker.setIs24HourView(true);
        startTimeView.setText(timingItem.startTime);
        endTimeView.setText(timingItem.endTime);
        setPickerTime(timePicker, timingItem.startTime);
        // Start is the initially selected end of the range, matching the picker loaded just above.
        selectedTimeView = startTimeView;
        startTimeView.setTextColor(getResources().getColor(R.color.main_color));
        endTimeView.setTextColor(getResources().getColor(R.color.black));
        nameEditor.setText(timingItem.name);
        initDayCheckBoxes();
    }
}
