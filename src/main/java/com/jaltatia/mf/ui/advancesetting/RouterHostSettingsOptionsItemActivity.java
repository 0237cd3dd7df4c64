/*
 * Shows a list of wireless options for one setting and returns the user's pick to the calling
 * screen. onPreLoad reads the intent: "type" chooses which list is built, the extra named by that
 * type gives the current value, and "wifitype" chooses which radio's channel and mode lists are
 * used. onLoadData then builds parallel name and value lists and gives them to OptionsAdapter. A
 * tap stores the row's value in selectedValue and calls returnResult, which sends type, result and
 * wifitype back with RESULT_OK. Channel rows whose name is in MFAppConstants.band2Array first need
 * a confirm dialog.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.core.MFAppConstants;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.ui.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each option list is a pair of same-length lists. A row's position indexes both, so a name and
 * its value must always be added together.
 */
public class RouterHostSettingsOptionsItemActivity extends BaseTitleActivity {
    private RecyclerView recyclerView;

    /**
     * Value passed in under the extra named by type itself, for example "channel", or -1 when
     * absent.
     */
    private int currentValue;
    private int wifiType;
    private int bandChannel;
    private String type;
    private OptionsAdapter adapter;

    /**
     * Allowed channel and mode values for the chosen radio, taken from the module spec in
     * onPreLoad.
     */
    private ArrayList<Integer> channelValues;
    /**
     * Display names for the enum. They are indexed by value, not by the position in channelValues
     * or modeValues.
     */
    private ArrayList<String> channelNames;
    private ArrayList<Integer> modeValues;
    private ArrayList<String> modeNames;

	/**
	 * Keys used to look up display names. onPreLoad sets them from wifiType.
	 */
	private String modeKey = "";
	private String channelKey = "";

    /**
     * Lets the channel list step in before a tap is accepted. Without it the adapter returns the
     * tapped value at once.
     */
    public static interface OnItemSelectedListener{
        void onItemSelected(int position, String name);
    }

    @Override
    protected void findView(View view) {
        recyclerView = (RecyclerView) findViewById(R.id.recycleview_cloud_wlan_host_settings_options_item);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Builds one name for each allowed channel by using the channel value as an index into
     * channelNames. For example, values [0, 3] give names channelNames[0] and channelNames[3].
     * Because the names follow the order of channelValues, a row position also indexes
     * channelValues.
     */
    private void setupChannelOptions() {
        ArrayList<Integer> values = channelValues;
        ArrayList<String> names = null;
        for(int i = 0;i < channelValues.size();i++){
            String name = channelNames.get(channelValues.get(i));
            if(names == null){
                names = new ArrayList<String>();
            }
            names.add(name);
        }
        adapter = new OptionsAdapter(this, names, values);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(final int position, String name) {
                // A name in band2Array first asks for confirmation. Any other channel is returned
                // at once.
                if(Arrays.asList(MFAppConstants.band2Array).contains(name)){
                    showConfirmDialog(position, getString(R.string.wlan_settings_options_channel_band2_tip) + getString(R.string.wlan_settings_options_channel_band_tip_confirm));
                }else{
                    selectedValue = channelValues.get(position);
                    returnResult();
                }
            }
        });
    }
    
    /**
     * Uses the same value-to-name lookup as the channel list. It sets no item listener, so a tap
     * returns the value directly.
     */
    private void setupModeOptions(){
        ArrayList<Integer> values = modeValues;
        ArrayList<String> names = null;
        for(int i = 0;i < modeValues.size();i++){
            String name = modeNames.get(modeValues.get(i));
            if(names == null){
                names = new ArrayList<String>();
            }
            names.add(name);
        }
        adapter = new OptionsAdapter(this, names, values);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Without POWER_LIST_TURBO there are three levels with values 0, 1 and 2. With it there are
     * two, with values 0 and 1.
     */
    private void setupPowerOptions() {
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<Integer> values = new ArrayList<Integer>();
        if (!appContext.supportFeature(MFAppContext.POWER_LIST_TURBO)) {
        	names.add(getResources().getString(R.string.wlan_settings_options_strong));
        	names.add(getResources().getString(R.string.wlan_settings_options_middle));
        	names.add(getResources().getString(R.string.wlan_settings_options_week));
            
        	values.add(0);
        	values.add(1);
        	values.add(2);
        }else{
        	names.add(getResources().getString(R.string.wlan_settings_options_enhance));
        	names.add(getResources().getString(R.string.wlan_settings_options_normal));
        
        	values.add(0);
        	values.add(1);
        }
        adapter = new OptionsAdapter(this, names, values);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Ends the screen. The caller gets back the same type and wifitype it sent, so it can tell
     * which setting and radio the result belongs to.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("result", selectedValue);
        intent.putExtra("wifitype", wifiType);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * Both buttons close the dialog, but only the right (OK) button commits the channel at the
     * given position. Cancel leaves selectedValue unchanged and keeps the list open.
     */
    private void showConfirmDialog(final int position, String msg) {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitleText(R.string.router_select_cannot_find_remind);
		dialog.setContent(msg);
		dialog.getLeftButton().setText(R.string.common_cancel);
		dialog.getRightButton().setText(R.string.common_ok);

		dialog.setOnDialogClickListener(new ConfirmDialog.ClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (v.getId() == dialog.getRightButton().getId()){
					selectedValue = channelValues.get(position);
			        returnResult();
				}
			}
		});
		dialog.show();
    }

    /**
     * The list depends on the "mode" extra. When that extra is absent, no adapter is set and the
     * list stays empty. Each label is added together with its value: 0 for the auto entry, then 1,
     * 2 and 3 for the labels beside them.
     */
    private void setupBandwidthOptions() {
        String mode = getIntent().getStringExtra("mode");
        if (mode != null) {
            ArrayList<String> names = null;
            ArrayList<Integer> values = null;
            
            // Legacy single-band modes offer only one choice, value 1.
            if (mode.equals("11b") || mode.equals("11g") || mode.equals("11bg mixed") || mode.equals("11a")) {
                names = new ArrayList<String>();
                values = new ArrayList<Integer>();
                names.add(getResources().getString(R.string.wlan_settings_options_bandwidth_20M));
                values.add(1);
            } else if (mode.equals("11n") || mode.equals("11bgn mixed") || mode.equals("11bgn/ax mixed")) {
                names = new ArrayList<String>();
                values = new ArrayList<Integer>();
                names.add(getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
                names.add(getResources().getString(R.string.wlan_settings_options_bandwidth_20M));
                values.add(0);
                values.add(1);

            	// CUSTOM_ELINK adds a third choice, value 2.
            	if(appContext.supportFeature(MFAppContext.CUSTOM_ELINK)){
                   names.add(getResources().getString(R.string.wlan_settings_options_bandwidth_40M));
                   values.add(2);
            	}
            } else if (mode.equals("11a/n mixed")) {
                names = new ArrayList<String>();
                values = new ArrayList<Integer>();
                names.add(getResources().getString(R.string.wlan_settings_options_bandwidth_auto_40MHz));
                names.add(getResources().getString(R.string.wlan_settings_options_bandwidth_20M));
                values.add(0);
                values.add(1);
            } else if (mode.equals("11a/n/ac mixed") || mode.equals("11a/n/ac/ax mixed")) {
                names = new ArrayList<String>();
                values = new ArrayList<Integer>();
                if((appContext.supportFeature(MFAppContext.WLAN_11AX_5G) && bandChannel >= 9 &&
                        appContext.supportFeature(MFAppContext.WLAN_BANDWIDTH_SUPPORT_160M))){
                	//nothing add
                } else if ((appContext.supportFeature(MFAppContext.WLAN_11AX_5G) ||
                        appContext.supportFeature(MFAppContext.WLAN_11AX_5G_1)) &&
                        appContext.supportFeature(MFAppContext.WLAN_BANDWIDTH_SUPPORT_160M)){
                	names.add(getResources().getString(R.string.wlan_settings_options_bandwidth_auto_160MHz));
                	values.add(0);
                } else {
                	names.add(getResources().getString(R.string.wlan_settings_options_bandwidth_auto_80MHz));
                	values.add(0);
                }
                names.add(getResources().getString(R.string.wlan_settings_options_bandwidth_20M));
                names.add(getResources().getString(R.string.wlan_settings_options_bandwidth_40M));
                values.add(1);
                values.add(2);
                // Since && binds tighter than ||, this reads as CUSTOM_ELINK || ((WLAN_11AX_5G ||
                // WLAN_11AX_5G_1) && 160M support). Either case adds value 3.
                if (appContext.supportFeature(MFAppContext.CUSTOM_ELINK) || 
                        (appContext.supportFeature(MFAppContext.WLAN_11AX_5G)||
                                appContext.supportFeature(MFAppContext.WLAN_11AX_5G_1)) &&
                                appContext.supportFeature(MFAppContext.WLAN_BANDWIDTH_SUPPORT_160M)) {
                    names.add(getResources().getString(R.string.wlan_settings_options_bandwidth_80M));
                    values.add(3);
                }
            } else {
                names = new ArrayList<String>();
                names.add(getResources().getString(R.string.wlan_settings_options_bandwidth_20M));
                values = new ArrayList<Integer>();
                values.add(1);
            }
            
            adapter = new OptionsAdapter(this, names, values);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.setting_options_item);
    }

    /**
     * Everything onLoadData needs is set here. That includes type, which onLoadData dereferences,
     * so it relies on this method having run first.
     */
    @Override
    protected void onPreLoad() {
        type = getIntent().getStringExtra("type");
        currentValue = getIntent().getIntExtra(type, -1);
        wifiType = getIntent().getIntExtra("wifitype", -1);
        bandChannel = getIntent().getIntExtra("band_channel", -1);
        // Starting from the current value makes the adapter place the check mark on the row that
        // is already configured.
        selectedValue = currentValue;
        
        // Only wifiType 0 to 3 set the keys and spec lists. Any other value leaves channelValues
        // and modeValues null.
        switch (wifiType) {
            case 0:{
				channelKey = "wireless2g_channel";
				modeKey = "wireless2g_mode";
                channelValues = appContext.appGetModuleSpec().mWireless2gChannel;
                modeValues = appContext.appGetModuleSpec().mWireless2gMode;
            }
                break;
            case 1:{
				channelKey = "wireless5g_channel";
				modeKey = "wireless5g_mode";
                channelValues = appContext.appGetModuleSpec().mWireless5gChannel;
                modeValues = appContext.appGetModuleSpec().mWireless5gMode;            
             }
                break;
                
            case 2:{
				channelKey = "wireless5g_1_channel";
				modeKey = "wireless5g_1_mode";
                channelValues = appContext.appGetModuleSpec().mWireless5g1Channel;
                modeValues = appContext.appGetModuleSpec().mWireless5g1Mode;
            }
                break;
                
            case 3:{
				channelKey = "wireless5g_4_channel";
				modeKey = "wireless5g_4_mode";
                channelValues = appContext.appGetModuleSpec().mWireless5g4Channel;
                modeValues = appContext.appGetModuleSpec().mWireless5g4Mode;
            }
                break;
            default:
                break;
        }

		channelNames = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", channelKey);
		modeNames = appContext.appGetDefaultEnumDisplayNames("function", "module_spec", modeKey);
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * An unknown type sets neither a title nor an adapter.
     */
    @Override
    protected void onLoadData() {
        showBackButton();
        hideRightButton();
        if (type.equals("channel")) {
            setTitle(R.string.wlan_settings_options_channel);
            setupChannelOptions();
        } else if (type.equals("mode")) {
            setTitle(R.string.wlan_settings_options_mode);
            setupModeOptions();
        } else if (type.equals("bandwidth")) {
            setTitle(R.string.wlan_settings_options_bandwidth);
            setupBandwidthOptions();
        } else if (type.equals("power")) {
            setTitle(R.string.wlan_settings_options_power);
            setupPowerOptions();
        }
    }

    /**
     * Shared by the activity and the adapter. It drives which row shows the check mark and is the
     * value returned in "result".
     */
    private int selectedValue;

    /**
     * Inner (non-static) class, so it reads selectedValue and calls returnResult on the owning
     * activity.
     */
    public class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.OptionViewHolder> {

        List<String> names = new ArrayList<String>();
        List<Integer> values = new ArrayList<Integer>();
        Context context;
        OnItemSelectedListener itemClickListener;

        /**
         * The given lists replace the empty defaults, so the caller must pass non-null lists of
         * equal length.
         */
        public OptionsAdapter(Context context, List<String> names, List<Integer> values) {
            this.context = context;
            this.names = names;
            this.values = values;
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        @Override
        public void onBindViewHolder(final OptionViewHolder holder, final int position) {

            holder.titleView.setText(names.get(position));
            // values holds Integer objects, so each one is unboxed to int here and compared by
            // value.
            if (selectedValue == values.get(position)) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
            }
            // The subtitle is shown only for a row whose displayed label is exactly one of these
            // two mode strings. All other rows hide it with GONE, so they take no space.
            if (names.get(position).equals("11bgn/ax mixed") || names.get(position).equals("11a/n/ac/ax mixed")) {
				holder.subtitleView.setVisibility(View.VISIBLE);
			}else{
				holder.subtitleView.setVisibility(View.GONE);
			}

            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// With a listener set (only the channel list sets one), the decision goes to
                	// the listener. Otherwise the tap commits the value and closes the screen at
                	// once.
                	if(itemClickListener != null){
                	    itemClickListener.onItemSelected(position, names.get(position));
                	}else{
                      selectedValue = values.get(position);
                      returnResult();
                	}
                }
            });

        }

        public void setItemClickListener(OnItemSelectedListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so no parent layout params are applied to the row's
            // root view.
            View convertView = View.inflate(context, R.layout.recycleview_item_host_setting, null);
            OptionViewHolder holder = new OptionViewHolder(convertView);
            return holder;
        }

        /**
         * Caches the title, subtitle and check mark views once per row, so binding skips repeated
         * findViewById calls.
         */
        class OptionViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
			TextView subtitleView;
            ImageView checkView;
            public OptionViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.text1);
				subtitleView = (TextView) view.findViewById(R.id.text2);
                checkView = (ImageView) view.findViewById(R.id.image1);

            }
        }
    };

}
