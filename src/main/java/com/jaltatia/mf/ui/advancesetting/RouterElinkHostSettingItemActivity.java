/*
 * Shows a list of cipher choices (page type 0) or authentication choices (page type 1) for one
 * wireless band and returns the tapped option's value to the calling screen. start packs the page
 * type, band and current value into the Intent, and onPreLoad reads them back. For the auth page,
 * onPreLoad also fetches the display names that setupAuthOptions looks up by auth value.
 * onLoadData then builds the list through setupCipherOptions or setupAuthOptions. OptionAdapter
 * marks the row whose value equals chosenIndex, and a tap stores that row's value and calls
 * returnResult, which hands the result back under the same extra keys and closes the screen.
 */
package com.jaltatia.mf.ui.advancesetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class RouterElinkHostSettingItemActivity extends BaseTitleActivity {

	/**
	 * 0 selects the cipher page and 1 the auth page; other values leave the list empty and the
	 * title unset.
	 */
	private int pageType;
	/**
	 * Band selector from 0 to 4. It picks both the section name used for the display names and the
	 * module-spec auth list.
	 */
	private int wifiType;
	/**
	 * Display names indexed by auth type value, so enumNames.get(3) is the label for auth value 3.
	 * It is loaded only when pageType is 1.
	 */
	private ArrayList<String> enumNames;
	private String attributeName;
	private String sectionName;
	/**
	 * Holds an option value, not a row position; the adapter compares it against
	 * values.get(position).
	 */
	private int chosenIndex;
	private RecyclerView optionList;

	private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
		@Override
		public void onEventMainThread(MFAppEvent.AppEvent event) {
		}
	};

	/**
	 * The cipher list is fixed: AES has value 0 and TKIP has value 1. With chosenIndex 1, the TKIP
	 * row is checked.
	 */
	private void setupCipherOptions() {
		List<String> itemTitles = new ArrayList<String>();
		List<Integer> itemValues = new ArrayList<Integer>();

		itemValues.add(0);
		itemValues.add(1);

		itemTitles.add("AES");
		itemTitles.add("TKIP");

		// 设置适配器
		optionList.setAdapter(new OptionAdapter(this, itemTitles, itemValues));
	}

	/**
	 * Rows come from two parallel lists, so items.get(i) is the label for values.get(i). Both
	 * lists must have the same length.
	 */
	public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionViewHolder> {

		List<String> items = new ArrayList<String>();
		List<Integer> values = new ArrayList<Integer>();
		Context context;

		public OptionAdapter(Context context, List<String> itemLists, List<Integer> itemValues) {
			this.context = context;
			this.items = itemLists;
			this.values = itemValues;
		}

		@Override
		public OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
			View v = View.inflate(context, R.layout.recycleview_item_host_setting, null);
			return new OptionViewHolder(v);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(OptionViewHolder holder, final int position) {
			holder.labelText.setText(items.get(position));
			// INVISIBLE keeps the check mark's space in the layout, so labels line up whether or
			// not a row is checked.
			if (chosenIndex == values.get(position)) {
				holder.checkMark.setVisibility(View.VISIBLE);
			} else {
				holder.checkMark.setVisibility(View.INVISIBLE);
			}
			// The badge appears only on a row whose label is exactly "WPA2-PSK/WPA3-SAE"; any
			// other label hides it with GONE.
			if (items.get(position).equals("WPA2-PSK/WPA3-SAE")) {
				holder.badgeText.setVisibility(View.VISIBLE);
			} else {
				holder.badgeText.setVisibility(View.GONE);
			}

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This writes the row's value, not its position, so the result carries the
					// same value space that start received.
					getOuterActivity().chosenIndex = values.get(position);
					returnResult();
				}
			});
		}

		final RouterElinkHostSettingItemActivity getOuterActivity() {
			return RouterElinkHostSettingItemActivity.this;
		}

		class OptionViewHolder extends RecyclerView.ViewHolder {

			TextView labelText;
			TextView badgeText;
			ImageView checkMark;

			public OptionViewHolder(View itemView) {
				super(itemView);
				labelText = (TextView) itemView.findViewById(R.id.text1);
				badgeText = (TextView) itemView.findViewById(R.id.text2);
				checkMark = (ImageView) itemView.findViewById(R.id.image1);
			}

		}

	}

	/**
	 * The extras reuse the keys from start, so the caller can tell which page and band the
	 * returned value belongs to.
	 */
	private void returnResult() {
		Intent data = new Intent();
		data.putExtra("page_type", pageType);
		data.putExtra("choose_index", chosenIndex);
		data.putExtra("wifi_type", wifiType);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	public static void start(BaseTitleActivity fromActivity, int pageType, int wifiType,
			int chosenIndex) {
		Intent intent = new Intent(fromActivity, RouterElinkHostSettingItemActivity.class);
		intent.putExtra("page_type", pageType);
		intent.putExtra("wifi_type", wifiType);
		intent.putExtra("choose_index", chosenIndex);
		// The caller's onActivityResult receives the result of returnResult under this request
		// code.
		fromActivity.startActivityForResult(intent, 0x64);
	}

	private void setupAuthOptions() {

		int i;
		List<String> itemTitles = new ArrayList<String>();
		List<Integer> itemValues = new ArrayList<Integer>();

		// Each auth value serves twice: as the option value and as the index into enumNames for
		// its label.
		ArrayList<Integer> authTypes = null;
		if (wifiType == 0) {
			authTypes = appContext.appGetModuleSpec().mWlanAuthType2g;
		} else if (wifiType == 1) {
			authTypes = appContext.appGetModuleSpec().mWlanAuthType5g;
		} else if (wifiType == 2) {
			authTypes = appContext.appGetModuleSpec().mWlanAuthType5g1;
		} else if (wifiType == 3) {
			authTypes = appContext.appGetModuleSpec().mWlanAuthType5g4;
		} else if (wifiType == 4) {
			// Band 4 merges the 2.4G list with the 5G list and drops 5G entries whose label
			// already appears. For example, 2.4G [0,1] and 5G [1,3] give values 0, 1, 3. The 5G
			// list is searched by label, not by value.
			authTypes = appContext.appGetModuleSpec().mWlanAuthType2g;
			for (int i1 = 0; i1 < authTypes.size(); i1++) {
				itemValues.add(authTypes.get(i1));
				itemTitles.add(enumNames.get(authTypes.get(i1)));
			}
			authTypes = appContext.appGetModuleSpec().mWlanAuthType5g;
			for (i = 0; i < authTypes.size(); i++) {
				String text = enumNames.get(authTypes.get(i));
				if (!itemTitles.contains(text)) {
					itemTitles.add(text);
					itemValues.add(authTypes.get(i));
				}
			}
		}

		// Bands 0 to 3 copy their single list in order. Band 4 already filled both lists above.
		if (!(wifiType == 4)) {
			for (i = 0; i < authTypes.size(); i++) {
				itemValues.add(authTypes.get(i));
				itemTitles.add(enumNames.get(authTypes.get(i)));
			}
		}
		// When the lists are still empty, three built-in entries with values 0, 1 and 2 take their
		// place.
		if (itemTitles.isEmpty()) {
			itemTitles.add(CommonUtils.getString(R.string.host_settings_auth_auto));
			itemTitles.add(CommonUtils.getString(R.string.host_settings_auth_wpa_psk));
			itemTitles.add(CommonUtils.getString(R.string.host_settings_auth_wpa2_psk));
			itemValues.add(0);
			itemValues.add(1);
			itemValues.add(2);
		}

		// 设置适配器
		optionList.setAdapter(new OptionAdapter(this, itemTitles, itemValues));
	}

	@Override
	protected void findView(View view) {
		// optionList must be set here before either setup method attaches an adapter to it.
		optionList = (RecyclerView) findViewById(R.id.recycleview_cloud_wlan_host_settings_options_item);
		optionList.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	protected void initContentView() {
		setContentLayout(R.layout.setting_options_item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		appContext.unregisterEventListener(eventHandler);
		super.onDestroy();
	}

	@Override
	protected void onInitFinished() {

	}

	@Override
	protected void onPreLoad() {
		appContext.registerEventListener(eventHandler);
		Intent intent = getIntent();
		pageType = intent.getIntExtra("page_type", 0);
		wifiType = intent.getIntExtra("wifi_type", 0);
		chosenIndex = intent.getIntExtra("choose_index", 0);
		switch (pageType) {
		case 0:
			attributeName = "cipher";
			break;
		case 1:
			attributeName = "auth";
			break;
		default:
			break;
		}
		switch (wifiType) {
		case 0:
			sectionName = "wlan_host_2g";
			break;
		case 1:
			sectionName = "wlan_host_5g";
			break;
		case 2:
			sectionName = "wlan_host_5g_1";
			break;
		case 3:
			sectionName = "wlan_host_5g_4";
			break;
		case 4:
			sectionName = "wlan_bs";
			break;
		default:
			break;
		}
		// Only the auth page needs names. The lookup uses the section from wifiType and the
		// attribute from pageType, for example "wireless", "wlan_host_5g", "auth" when wifiType is
		// 1.
		if (pageType == 1) {
            enumNames = appContext.appGetDefaultEnumDisplayNames("wireless", sectionName, attributeName);
        }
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

	@Override
	protected void onLoadData() {
		switch (pageType) {
		case 0:
			setTitle(R.string.host_settings_elink_cipher);
			setupCipherOptions();
			break;
		case 1:
			setTitle(R.string.host_settings_elink_auth);
			setupAuthOptions();
			break;
		default:
			break;
		}
		showBackButton();
		loadingDialog = AppUtil.createLoadingDialog(this, null);
	}
}
