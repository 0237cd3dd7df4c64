/*
 * Edits the settings of one guest Wi-Fi band. The form is filled from the app context's guest info
 * and timing rules, and buildSettingBean writes it back into the same bean. loadGuestInfo reads
 * the bean at once and starts an asynchronous rules request. The event handler matches each reply
 * id against the stored request ids, fills the form and the list, and passes failed replies to
 * RouterGuestNetSettingActivity. Timing rules are added or edited in a separate activity and
 * deleted through a popup; each of these ends with a fresh rules request.
 */
package com.jaltatia.mf.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.GuestNetSettingBean;
import com.jaltatia.mf.bean.MFSanityError;
import com.jaltatia.mf.bean.RouterSettingTimeItemBean;
import com.jaltatia.mf.bean.SerializableMap;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.adapter.BaseListAdapter;
import com.jaltatia.mf.ui.adapter.ViewHolder;
import com.jaltatia.mf.ui.advancesetting.RouterGuestNetSettingActivity;
import com.jaltatia.mf.ui.advancesetting.RouterGuestTimingItemAddActivity;
import com.jaltatia.mf.ui.validator.WirelessKeyValidator;
import com.jaltatia.mf.ui.validator.WirelessSsidValidator;
import com.jaltatia.mf.ui.base.BaseSingleChooseActivity;
import com.jaltatia.mf.ui.widget.BottomPopupMenu;
import com.jaltatia.mf.ui.widget.ClearEditText;
import com.jaltatia.mf.ui.widget.DoubleTextImageViewItem;
import com.jaltatia.mf.ui.widget.ListViewForScrollView;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.ui.widget.SlipButton;
import com.jaltatia.mf.ui.widget.TPEditor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Handles clicks for the two limit-type radios, the specific-time label, the auto-close item and
 * the add-rule button, all routed through onClick.
 */
public class GuestNetSettingFragment extends Fragment implements View.OnClickListener {

    /**
     * The title text is set in initFormWidgets only for fragment types 1 and 2; any other type
     * keeps the layout's own title.
     */
    private TextView titleView;

    /**
     * Shown only while timingRules is non-empty; refreshTimingList toggles it.
     */
    private View divider;

    private SlipButton openSwitch;

    private SlipButton internalResourceSwitch;

    private SlipButton timeLimitSwitch;

    private TPEditor ssidEditor;

    private TPEditor passwordEditor;

    private TPEditor uploadEditor;

    private TPEditor downloadEditor;

    private LinearLayout mainBlock;

    private RadioButton autoCloseRadio;

    private RadioButton intervalRadio;

    private TextView specificTimeView;

    private DoubleTextImageViewItem autoCloseItem;

    private LinearLayout timeLimitLayout;

    private LinearLayout timingPeriodsLayout;

    private Button addTimingButton;

    private ListViewForScrollView timingListView;

    /**
     * Shown before every device request. It is dismissed by the matching reply event, or on
     * failure of a delete.
     */
    protected ProgressDialog progressDialog;

    private BaseListAdapter<RouterSettingTimeItemBean> timingAdapter;

    /**
     * Starts as an empty list so the adapter has a source. It is replaced wholesale by each
     * successful rules reply, and list positions index into it.
     */
    private List<RouterSettingTimeItemBean> timingRules;

    /**
     * Comes from appGetGuestInfo in loadGuestInfo and stays null until then. fillForm reads it,
     * and buildSettingBean mutates and returns this same instance.
     */
    private GuestNetSettingBean guestSetting;

    private MFAppContext appContext;

    /**
     * Each of these three ids is returned by an appContext request and compared with event.id to
     * tell which reply arrived.
     */
    private int rulesRequestId;

    private int refreshRulesRequestId;

    private int deleteRuleRequestId;

    // 1 = 2.4G guest network, 2 = 5G guest network
    private int fragmentType = 0;

    /**
     * On success, the initial rules reply fills the whole form, while the refresh reply only
     * updates the list. A successful delete chains into a new rules request and leaves the dialog
     * showing until that reply dismisses it. Failed replies to these three ids fall through to
     * forwardEventToActivity. Events with any other id return early and are never forwarded.
     */
    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == rulesRequestId) {
                progressDialog.dismiss();
                if (event.param0 == 0) {
                    // Fragment type 2 maps to band index 1 here and in every other appContext
                    // call; any other type maps to 0.
                    timingRules = fragmentType == 2 ? appContext.appGetGuestTimingOpenRules(1) : appContext.appGetGuestTimingOpenRules(0);
                    fillForm();
                    refreshTimingList();
                    return;
                }
            } else if (event.id == refreshRulesRequestId) {
                progressDialog.dismiss();
                if (event.param0 == 0) {
                    timingRules = fragmentType == 2 ? appContext.appGetGuestTimingOpenRules(1) : appContext.appGetGuestTimingOpenRules(0);
                    refreshTimingList();
                    return;
                }
            } else if (event.id == deleteRuleRequestId) {
                if (event.param0 == 0) {
                    // requestTimingRules shows the dialog again and overwrites
                    // refreshRulesRequestId, so the refreshed list arrives through the branch
                    // above.
                    requestTimingRules();
                    return;
                } else {
                    progressDialog.dismiss();
                }
            } else {
                return;
            }
            forwardEventToActivity(event);
        }
    };

    /**
     * Factory for this fragment. onCreate reads "fragment_type" from these arguments.
     */
    public static GuestNetSettingFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("fragment_type", type);
        GuestNetSettingFragment fragment = new GuestNetSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Requires arguments, as set by newInstance. getInt on a null bundle would throw, and a
        // missing key yields 0.
        fragmentType = bundle.getInt("fragment_type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_router_guest_setting, container, false);
        // Views must be bound before initData, because initTimingList attaches the adapter to
        // timingListView.
        bindViews(rootView);
        initData();
        initFormWidgets();
        bindListeners();
        return rootView;
    }

    /**
     * Concatenates one weekday character per positive flag, from Monday to Sunday. For example, a
     * rule with mon, wed and fri positive yields 一三五. A rule with no day set yields an empty
     * string.
     */
    private String formatWeekdays(RouterSettingTimeItemBean rule) {
        String result = "";
        result = result + (CommonUtils.isPositive(rule.mon) ? "一" : "");
        result = result + (CommonUtils.isPositive(rule.tue) ? "二" : "");
        result = result + (CommonUtils.isPositive(rule.wed) ? "三" : "");
        result = result + (CommonUtils.isPositive(rule.thu) ? "四" : "");
        result = result + (CommonUtils.isPositive(rule.fri) ? "五" : "");
        result = result + (CommonUtils.isPositive(rule.sat) ? "六" : "");
        result = result + (CommonUtils.isPositive(rule.sun) ? "日" : "");
        return result;
    }

    /**
     * The popup is titled with the rule's name. The request itself reads itemSuffix from
     * timingRules at click time, using the position captured when the row was bound.
     */
    private void showDeleteRuleDialog(final int position, RouterSettingTimeItemBean router) {
        final BottomPopupMenu bpm = new BottomPopupMenu(router.name, getActivity());
        bpm.addButtonRes(R.string.delete, true, 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                deleteRuleRequestId = fragmentType == 2 ?
                        appContext.devReqGuestdeleteOpeningRule(timingRules.get(position).itemSuffix, 1) :
                        appContext.devReqGuestdeleteOpeningRule(timingRules.get(position).itemSuffix, 0);
                bpm.dismiss();
            }
        });
        bpm.show();
    }

    /**
     * Only a RouterGuestNetSettingActivity host receives events; under any other host they are
     * dropped.
     */
    private void forwardEventToActivity(MFAppEvent.AppEvent event) {
        if ((getActivity() instanceof RouterGuestNetSettingActivity)) {
            ((RouterGuestNetSettingActivity)getActivity()).handleEvent(event);
        }
    }

    /**
     * Any id other than the auto-close radio selects interval mode. This covers the interval radio
     * and the specific-time label, so tapping the label also checks intervalRadio.
     */
    private void onLimitTypeSelected(final int viewId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (viewId == R.id.rb_guest_auto_close) {
                    intervalRadio.setChecked(false);
                    guestSetting.limitType = 0;
                    timingPeriodsLayout.setVisibility(View.GONE);
                    // A zero duration leaves whatever text the auto-close item already shows.
                    if (guestSetting.duration != 0) {
                        autoCloseItem.setRightText(CommonUtils.getStringSafe(
                                R.string.time_format_hour, AppUtil.secondsToHours(guestSetting.duration)));
                    }
                    return;
                }
                guestSetting.limitType = 1;
                autoCloseRadio.setChecked(false);
                intervalRadio.setChecked(true);
                timingPeriodsLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * A position of -1 opens the editor for a new rule, whose index is size + 1; with two rules
     * the new index is 3. Otherwise the existing bean and its itemSuffix are passed. Request code
     * 2 makes onActivityResult reload the rules.
     */
    private void openTimingItemEditor(int position) {
        Intent timingItemIntent = new Intent(getActivity(), RouterGuestTimingItemAddActivity.class);
        if (position > -1) {
            timingItemIntent.putExtra("guest_timing_item", this.timingRules.get(position));
            timingItemIntent.putExtra("guest_timing_item_index", this.timingRules.get(position).itemSuffix);
        } else {
            timingItemIntent.putExtra("guest_timing_new_item_index", this.timingRules.size() + 1);
        }
        timingItemIntent.putExtra("guest_timing_item_type", fragmentType);
        startActivityForResult(timingItemIntent,  2);
    }

    private void initTimingList() {
        // Built over the initial empty list. Later data arrives through setItems in
        // refreshTimingList.
        timingAdapter = new BaseListAdapter<RouterSettingTimeItemBean>(getActivity(),
                timingRules, R.layout.list_guest_timing_open_item) {
            @Override
            public void bindView(ViewHolder holder, final RouterSettingTimeItemBean item,
                                 final int position) {
                // Each row shows "start-end" and "name | weekdays". For example, 08:00, 18:00 and
                // a Mon–Fri rule named Work would show 08:00-18:00 and Work | 一二三四五.
                String intervalTimeText = item.startTime + "-" + item.endTime;
                String additionalText = item.name + " | " + formatWeekdays(item);
                holder.setText(R.id.tv_guest_timing_item_interval, intervalTimeText);
                holder.setText(R.id.tv_guest_timing_item_info, additionalText);
                holder.findView(R.id.btn_guest_timing_item_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteRuleDialog(position, item);
                    }
                });
                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTimingItemEditor(position);
                    }
                });
            }
        };
        timingListView.setAdapter(timingAdapter);
    }

    /**
     * Offers keys "1" to "24", each with an hours label, in insertion order thanks to
     * LinkedHashMap. Request code 1 is handled in onActivityResult.
     */
    private void showIntervalChooser() {
        Intent chooseIntervalIntent = new Intent(getActivity(), BaseSingleChooseActivity.class);
        LinkedHashMap<String, String> intervalMap = new LinkedHashMap<String, String>();
        for (int i = 1; i < 25; i ++) {
            intervalMap.put(i + "", (i + "小时"));
        }
        chooseIntervalIntent.putExtra("optionMap", new SerializableMap(intervalMap));
        chooseIntervalIntent.putExtra("title",
                CommonUtils.getString(R.string.guest_settings_open_interval_hours_choose));
        // Preselects the current whole-hour count; a duration of 7200 gives "2". A duration of 0
        // gives "0", which matches no key.
        chooseIntervalIntent.putExtra("checkedId", guestSetting.duration / 3600 + "");
        startActivityForResult(chooseIntervalIntent, 1);
    }

    /**
     * Used after adding, editing or deleting a rule. The reply refreshes only the list, not the
     * form.
     */
    private void requestTimingRules() {
        progressDialog.show();
        refreshRulesRequestId = appContext.devReqGuestGetOpeningRules();
    }

    /**
     * Replays a click on the saved limit type, so onClick runs onLimitTypeSelected and the radios
     * and the periods layout match guestSetting.limitType. Any limitType other than 1 is treated
     * as auto-close.
     */
    private void updateLimitViews() {
        int guestLimitType = 0;
        int timeLimitDuration;
        guestLimitType = guestSetting.timeLimit;
        timeLimitDuration = guestSetting.duration;
        if (1 == guestSetting.limitType) {
            intervalRadio.performClick();
        } else {
            autoCloseRadio.performClick();
            if (timeLimitDuration > 0) {
                autoCloseItem.setRightText(CommonUtils.getStringSafe(R.string.time_format_hour,
                        AppUtil.secondsToHours(timeLimitDuration)));
            }
        }
    }

    private void refreshTimingList() {
        // The divider is hidden for an empty list, so no separator appears above zero rows.
        if (timingRules.isEmpty()) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        timingAdapter.setItems(timingRules);
    }

    /**
     * The open and internal-resource switches are only ever turned on here; a zero value leaves
     * them as they are. The time-limit switch and its layout are set both ways.
     */
    private void fillForm() {
        if (CommonUtils.isPositive(guestSetting.enabled)) {
            openSwitch.setTurnOn(true);
        }
        ssidEditor.setText(guestSetting.ssid);
        if (CommonUtils.isPositive(guestSetting.encrypt)) {
            // The password field stays empty when encryption is off. buildSettingBean then derives
            // encrypt 0 from the blank key.
            passwordEditor.setText(guestSetting.key);
        }
        if (CommonUtils.isPositive(guestSetting.accright)) {
            internalResourceSwitch.setTurnOn(true);
        }
        // A speed of 0 leaves the field blank, and buildSettingBean reads a blank field back as 0,
        // so unset limits round-trip unchanged.
        if (guestSetting.upload > 0) {
            uploadEditor.setText("" + guestSetting.upload);
        }
        if (guestSetting.download > 0) {
            downloadEditor.setText("" + guestSetting.download);
        }
        timeLimitSwitch.setTurnOn(guestSetting.timeLimit == 1);
        timeLimitLayout.setVisibility(guestSetting.timeLimit == 0 ? View.GONE : View.VISIBLE);
        updateLimitViews();
    }

    /**
     * Needs initData to have run, for progressDialog and appContext. The form is not filled until
     * the rules reply arrives in appEventHandler.
     */
    public void loadGuestInfo() {
        progressDialog.show();
        guestSetting = fragmentType == 2 ? appContext.appGetGuestInfo(1) :
                appContext.appGetGuestInfo(0);
        rulesRequestId = appContext.devReqGuestGetOpeningRules();
    }

    protected void bindViews(View v) {
        titleView = (TextView) v.findViewById(R.id.tv_guest_setting_title);
        divider = (View)v.findViewById(R.id.divider_guest_timing_open);
        openSwitch = (SlipButton)v.findViewById(R.id.slid_btn_settings_guest_open);
        internalResourceSwitch = (SlipButton)v.findViewById(R.id.slid_btn_settings_guest_allow_internal_resource);
        ssidEditor = (TPEditor)v.findViewById(R.id.te_guest_ssid_name);
        passwordEditor = (TPEditor)v.findViewById(R.id.te_guest_network_pwd);
        uploadEditor = (TPEditor)v.findViewById(R.id.te_guest_max_upload_speed);
        downloadEditor = (TPEditor)v.findViewById(R.id.te_guest_max_download_speed);
        mainBlock = (LinearLayout)v.findViewById(R.id.guest_setting_main_block);
        timeLimitSwitch = (SlipButton)v.findViewById(R.id.slid_btn_settings_guest_time_limit);
        autoCloseRadio = (RadioButton)v.findViewById(R.id.rb_guest_auto_close);
        intervalRadio = (RadioButton)v.findViewById(R.id.rb_guest_interval_timing_open);
        specificTimeView = (TextView) v.findViewById(R.id.tv_open_access_in_specific_time);
        autoCloseItem = (DoubleTextImageViewItem)v.findViewById(R.id.tiv_guest_setting_auto_close);
        timeLimitLayout = (LinearLayout)v.findViewById(R.id.ll_guest_setting_time_limit_layout);
        timingPeriodsLayout = (LinearLayout)v.findViewById(R.id.ll_open_guest_access_time_periods);
        addTimingButton = (Button)v.findViewById(R.id.btn_guest_setting_add_timing_item);
        timingListView = (ListViewForScrollView)v.findViewById(R.id.lv_guest_timing_open);
    }

    /**
     * When the guest network is switched off, no field is checked and the result is true.
     * Otherwise the SSID, the password and then each speed are checked in turn, stopping at the
     * first failure.
     */
    public boolean validateInput() {
        if (openSwitch.getTurnOn()) {
            if (ssidEditor.showErrorIf(!ssidEditor.isValid(false))) return false;
            if (passwordEditor.showErrorIf(!passwordEditor.isValid(true))) return false;
            // A blank or non-numeric upload field is checked as 0. Any negative error code rejects
            // the input, and its message is appended to the toast.
            MFSanityError sanityError =
                    appContext.appDevSanityCheck("guest_network",
                            "guest_2g",
                            "upload",
                            CommonUtils.toIntOrDefault(uploadEditor.getText(), 0));
            if (sanityError.getErrorCode() < 0) {
                ToastUtils.showRedDotToast(getString(R.string.guest_settings_upload_speed_error) + sanityError.getErrorMsg());
                return false;
            }
            sanityError = appContext.appDevSanityCheck("guest_network",
                    "guest_2g",
                    "download",
                    CommonUtils.toIntOrDefault(downloadEditor.getText(), 0));
            if (sanityError.getErrorCode() < 0) {
                ToastUtils.showRedDotToast(getString(R.string.guest_settings_upload_download_error) + sanityError.getErrorMsg());
                return false;
            }
        }
        return true;
    }

    /**
     * Needs loadGuestInfo first, because it writes into guestSetting. The same instance is
     * returned rather than a new one.
     */
    public GuestNetSettingBean buildSettingBean() {
        int newOpenState = openSwitch.getTurnOn() ? 1 : 0;
        String newSsid = ssidEditor.getText().toString();
        String newKey = passwordEditor.getText().toString();
        // Encryption follows the key: a blank key gives encrypt 0, and any other text gives 1.
        int newEncrypt = CommonUtils.isNullOrBlank(newKey) ? 0 : 1;
        int newAccright = internalResourceSwitch.getTurnOn() ? 1 : 0;
        int newUpload = CommonUtils.toIntOrDefault(uploadEditor.getText(), 0);
        int newDownload = CommonUtils.toIntOrDefault(downloadEditor.getText(), 0);
        int newTimeLimit = timeLimitSwitch.getTurnOn() ? 1 : 0;
        guestSetting.enabled = newOpenState;
        guestSetting.ssid = newSsid;
        guestSetting.encrypt = newEncrypt;
        guestSetting.key = newKey;
        guestSetting.accright = newAccright;
        guestSetting.upload = newUpload;
        guestSetting.download = newDownload;
        guestSetting.timeLimit = newTimeLimit;
        // With the time limit off, limitType keeps its earlier value instead of being cleared.
        if ((newTimeLimit > 0) && autoCloseRadio.isChecked()) {
            guestSetting.limitType = 0;
        } else if ((newTimeLimit > 0) && intervalRadio.isChecked()) {
            guestSetting.limitType = 1;
        }
        return guestSetting;
    }

    protected void initData() {
        appContext = MainApplication.instance.getAppContext();
        // Paired with unregisterEventListener in onDestroy.
        appContext.registerEventListener(appEventHandler);
        progressDialog = AppUtil.createLoadingDialog(getActivity(), null);
        timingRules = new ArrayList<RouterSettingTimeItemBean>();
        initTimingList();
    }

    /**
     * The open switch shows or hides the main block, and the time-limit switch shows or hides the
     * limit layout; neither changes guestSetting until buildSettingBean runs.
     */
    protected void bindListeners() {
        openSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean b) {
                mainBlock.setVisibility((b ? View.VISIBLE : View.GONE));
            }
        });
        timeLimitSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void onChanged(boolean b) {
                timeLimitLayout.setVisibility((b ? View.VISIBLE : View.GONE));
            }
        });
        autoCloseRadio.setOnClickListener(this);
        intervalRadio.setOnClickListener(this);
        specificTimeView.setOnClickListener(this);
        autoCloseItem.setOnClickListener(this);
        addTimingButton.setOnClickListener(this);
    }

    protected void initFormWidgets() {
        if (fragmentType == 1) {
            titleView.setText(R.string.guest_settings_title_2g);
        }
        if (fragmentType == 2) {
            titleView.setText(R.string.guest_settings_title_5g);
        }
        ssidEditor.setValidator(false, new WirelessSsidValidator());
        passwordEditor.setValidator(R.string.edit_error_wifi_pwd_not_valid, true, new WirelessKeyValidator());
        passwordEditor.setTextChanger(new ClearEditText.TextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the user's own typing in the focused field is rated. A setText while the
                // field is unfocused shows no popup.
                if (!passwordEditor.isFocused()) {
                    return;
                }
                MFSanityError sanityError = appContext.appDevSanityCheck("wireless",
                        "wlan_host_2g",
                        "key",
                        s.toString());
                if (sanityError.getErrorCode() < 0) {
                    // An error code of -3 returns without any popup change. Every other negative
                    // code shows its message.
                    if (sanityError.getErrorCode() == -3) {
                        return;
                    }
                    passwordEditor.showPopup(sanityError.getErrorMsg());
                } else {
                    passwordEditor.dismissPopup();
                    int colorId = R.color.color_type_orange;
                    int stringId = R.string.password_err_weak;
                    // non-negative codes rate the password strength
                    switch (sanityError.getErrorCode()) {
                        // Non-negative codes pick the popup: 3 is strong in light blue, 4 is
                        // middle in orange and 5 is weak in orange. Any other code returns after
                        // the popup has already been dismissed.
                        case 4:
                            colorId = R.color.color_type_orange;
                            stringId = R.string.password_err_middle;
                            break;
                        case 5:
                            colorId = R.color.color_type_orange;
                            stringId = R.string.password_err_weak;
                            break;
                        case 3:
                            colorId = R.color.color_type_light_blue;
                            stringId = R.string.password_err_strong;
                            break;
                        case -2: default:
                            return;
                    }
                    passwordEditor.showPopup(CommonUtils.createColorResourceText(stringId, 5, 6, CommonUtils.getColor(colorId)));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                final String resultValue = data.getStringExtra("resultValue");
                final String resultKey = data.getStringExtra("resultKey");
                // resultKey is the chosen map key, "1" to "24", so parseInt cannot fail for a
                // choice made from that map. The label is shown as given, while the duration is
                // stored in the unit that showIntervalChooser divides by 3600.
                guestSetting.duration = AppUtil.hoursToSeconds(Integer.parseInt(resultKey));
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        autoCloseItem.setRightText(resultValue);
                    }
                });
                return;
            }
            if (requestCode == 2) {
                requestTimingRules();
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tiv_guest_setting_auto_close:
                // Tapping the auto-close item both opens the hour chooser and switches to
                // auto-close mode.
                showIntervalChooser();
                autoCloseRadio.performClick();
                break;
            case R.id.rb_guest_auto_close:
            case R.id.rb_guest_interval_timing_open:
            case R.id.tv_open_access_in_specific_time:
                onLimitTypeSelected(v.getId());
                break;
            case R.id.btn_guest_setting_add_timing_item:
                openTimingItemEditor(-1);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops reply events from reaching this fragment after it is destroyed.
        appContext.unregisterEventListener(appEventHandler);
    }
}
