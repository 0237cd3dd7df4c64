/*
 * Turns a list of RouterHostInfoBean hosts into rows of four kinds: connected devices, a
 * placeholder when none are connected, a section title, and blocked devices. setData splits the
 * hosts into two groups by their blocked flag and rebuilds the item list. getView inflates a
 * layout for each item type, caches its child views in a TerminalViewHolder stored as the view's
 * tag, and fills them from the item. Rows for blocked devices have a button that reports the row
 * view and position to the ForbidClickListener. The showIpAddress flag switches connected rows
 * between showing speeds and showing the IP the next time they are bound.
 */
package com.jaltatia.mf.ui.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.RouterHostInfoBean;
import com.jaltatia.mf.ui.widget.TerminalTitleView;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.DeviceDbHelper;

import java.util.ArrayList;
import java.util.List;

public class TerminalListAdapter extends BaseAdapter {

	/**
	 * One display row with its text already formatted; which fields are filled depends on type.
	 */
	private static class TerminalItem {
		/**
		 * Each constant's ordinal is used as the adapter view type, so adding, removing or
		 * reordering constants changes the view types and getViewTypeCount together.
		 */
		public enum ItemType {
			title,
			connectedTerminal,
			forbiddenTerminal,
			noConnectedTerminal
		}

		public ItemType type;
		public String title;
		public String hostname;
		public String macText;
		public String uploadText;
		public String downloadText;
        /**
         * True for the phone's own host; it is set in setData and otherwise defaults to false.
         */
        public boolean isCurrent;
        public RouterHostInfoBean hostInfo;
        public String wifiType;
        public String ip;
	}
	
	private ForbidClickListener forbidClickListener;
	private LayoutInflater inflater;
	private List<TerminalItem> items;
    private DeviceDbHelper iconMapper;
    /**
     * Read in getView, so a change takes effect only for rows bound afterwards.
     */
    public boolean showIpAddress;
	
	public TerminalListAdapter(LayoutInflater inflater, DeviceDbHelper iconMapper) {
		this.inflater = inflater;
		items = new ArrayList<TerminalItem>();
        this.iconMapper = iconMapper;
	}

	/**
	 * Later rows move up by one, and the redraw rebinds their click handlers with the new
	 * positions.
	 */
	public void removeItem(int position)
	{
		items.remove(position);
		notifyDataSetChanged();
	}

	public void setForbidClickListener(ForbidClickListener forbidClickListener) {
		this.forbidClickListener = forbidClickListener;
	}

	/**
	 * The rebuilt order is connected hosts, then a placeholder if there were none, then a title
	 * and the blocked hosts if any exist. For example, two connected hosts and one blocked host
	 * give four rows: connected, connected, title, blocked; no hosts at all give only the
	 * placeholder. The adapter is not notified here, so the new rows appear only after
	 * notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<RouterHostInfoBean> hostInfos) {
		List<TerminalItem> normalItems = new ArrayList<>();
		List<TerminalItem> forbiddenItems = new ArrayList<>();
		for (RouterHostInfoBean hostInfo : hostInfos) {
			TerminalItem item = new TerminalItem();

            // A host flagged by the router as current wins; otherwise, when MainApplication.isCloudMode()
            // holds, the phone's own Wi-Fi MAC is compared case-insensitively.
            if (hostInfo.is_cur_host == 1) {
                item.isCurrent = true;
            } else {
                // Outside cloud mode, a host not flagged as current keeps the default false.
                if (MainApplication.isCloudMode()) {
                    if (CommonUtils.equalsIgnoreCase(hostInfo.mac, AppUtil.getWifiMacAddress())) {
                        item.isCurrent = true;
                    } else {
                        item.isCurrent = false;
                    }
                }
            }

            // Only blocked == 0 counts as connected; any other value puts the host in the blocked
            // group.
            if (hostInfo.blocked == 0) {
				item.type = TerminalItem.ItemType.connectedTerminal;
                item.hostname = hostInfo.hostname;
                // The raw speed is divided by 1024 before formatting, so 2048 becomes 2.0; the
                // Bundle's speed and unit strings are joined with no space between them.
                Bundle dualSpeedBundle = CommonUtils.formatSpeed(((double)hostInfo.up_speed)/1024, 1);
                item.uploadText = dualSpeedBundle.getString("speed") + dualSpeedBundle.getString("unit");

                dualSpeedBundle = CommonUtils.formatSpeed(((double)hostInfo.down_speed)/1024, 1);
                item.downloadText = dualSpeedBundle.getString("speed") + dualSpeedBundle.getString("unit");

                item.hostInfo = hostInfo;
                // The band label comes from AppUtil.getWifiBandLabel, using the host's type and
                // wifi_mode.
                item.wifiType = AppUtil.getWifiBandLabel(hostInfo.type, hostInfo.wifi_mode);
                item.ip = hostInfo.ip;
				normalItems.add(item);
			} else {
				item.type = TerminalItem.ItemType.forbiddenTerminal;
                item.hostname = hostInfo.hostname;
                // Blocked rows show the MAC instead of speeds; getView upper-cases it for display.
                item.macText = "MAC:" + hostInfo.mac;
				item.hostInfo = hostInfo;
				forbiddenItems.add(item);
			}
		}

		// The same list object is cleared and refilled, so getCount follows the new data.
		items.clear();
		items.addAll(normalItems); // 在线设备
		// 增加一条空界面
		if (normalItems.size() == 0) {
			TerminalItem item = new TerminalItem();
			item.type = TerminalItem.ItemType.noConnectedTerminal;
			items.add(item);
		}
		if (forbiddenItems.size() > 0) {
			TerminalItem item = new TerminalItem();
			item.type = TerminalItem.ItemType.title;
			item.title = CommonUtils.getString(R.string.device_forbid);
			items.add(item);
			items.addAll(forbiddenItems);
		}
        normalItems.size();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Returning the ordinal means a convertView handed back by the list was made for the same
		// item type, so its tag holds a holder with the matching views.
		TerminalItem item = items.get(position);
		return item.type.ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return TerminalItem.ItemType.values().length;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TerminalItem item = items.get(position);
        TerminalViewHolder holder;
		final View currentView;
        
        // Holder fields are looked up only for a new view; each type fills just its own fields,
        // and the placeholder's holder stays empty.
        if (convertView == null) {
            holder = new TerminalViewHolder();

            switch (item.type) {
    		case title:
    			convertView = inflater.inflate(R.layout.listitem_terminal_normal_session, null);
    			holder.sessionTitle = (TextView) convertView.findViewById(R.id.session_title);
                break;
    		case connectedTerminal:
    			convertView = inflater.inflate(R.layout.listitem_terminal_normal_connected, null);
    			holder.icon = (ImageView) convertView.findViewById(R.id.connect_icon);
    			holder.titleView = (TerminalTitleView) convertView.findViewById(R.id.connected_title_view);
    			holder.downloadSpeedTv = (TextView) convertView.findViewById(R.id.connected_download_speed_tv);
    			holder.uploadSpeedTv = (TextView) convertView.findViewById(R.id.connected_upload_speed_tv);
                holder.uploadSpeedLayout = (LinearLayout) convertView.findViewById(R.id.connected_upload_speed_layout);
                holder.downloadSpeedLayout = (LinearLayout) convertView.findViewById(R.id.connected_download_speed_layout);
                holder.ipLayout = (LinearLayout) convertView.findViewById(R.id.connected_ip_layout);
                holder.ipTv = (TextView) convertView.findViewById(R.id.connected_ip_tv);
                holder.wifiTypeTv = (TextView) convertView.findViewById(R.id.tv_wifi_type);
                holder.divider = (LinearLayout) convertView.findViewById(R.id.ll_teminal_divider);
                break;
    		case forbiddenTerminal:
    			convertView = inflater.inflate(R.layout.listitem_terminal_normal_forbidden, null);
    			holder.icon = (ImageView) convertView.findViewById(R.id.forbidden_icon);
    			holder.titleView = (TerminalTitleView) convertView.findViewById(R.id.forbidden_title_tv);
    			holder.forbiddenMacTv = (TextView) convertView.findViewById(R.id.forbidden_mac_tv);
    			holder.forbidButton = (Button) convertView.findViewById(R.id.forbidden_button);
                holder.divider = (LinearLayout) convertView.findViewById(R.id.ll_teminal_divider);
    			break;
    		case noConnectedTerminal:
    			convertView = inflater.inflate(R.layout.listitem_terminal_no_connected_device, null);
    			break;
            }

            convertView.setTag(holder);
        } else {
            holder = (TerminalViewHolder) convertView.getTag();
        }

		currentView = convertView;
        
		switch (item.type) {
		case connectedTerminal:
            String title = item.hostname;
            // A null or empty hostname is shown as the anonymous-host string.
            if (title == null || title.equals("")) {
                title = CommonUtils.getString(R.string.host_anonymous_host);
                holder.titleView.setTitle(title);
            } else {
                holder.titleView.setTitle(item.hostname);
            }

            holder.downloadSpeedTv.setText(item.downloadText);
            holder.uploadSpeedTv.setText(item.uploadText);
            // IP mode hides both speed layouts and shows the IP; otherwise it is the reverse. Both
            // branches set all four views because rows are recycled.
            if (showIpAddress) {
                holder.uploadSpeedLayout.setVisibility(View.GONE);
                holder.downloadSpeedLayout.setVisibility(View.GONE);
                holder.ipLayout.setVisibility(View.VISIBLE);
                holder.ipTv.setVisibility(View.VISIBLE);
            } else {
                holder.uploadSpeedLayout.setVisibility(View.VISIBLE);
                holder.downloadSpeedLayout.setVisibility(View.VISIBLE);
                holder.ipLayout.setVisibility(View.GONE);
                holder.ipTv.setVisibility(View.GONE);
            }
            holder.hostInfo = item.hostInfo;
            //是否显示本设备
            if (item.isCurrent) {
                holder.titleView.setHostVisibility(View.VISIBLE);
            } else {
                holder.titleView.setHostVisibility(View.GONE);
            }
            // The icon is chosen from the first eight characters of the MAC; connected rows pass 3
            // as the second argument and blocked rows pass 4.
            int res = iconMapper.getDeviceIconResId(item.hostInfo.mac.substring(0, 8), 3);
            holder.icon.setImageResource(res);

            holder.wifiTypeTv.setText(item.wifiType);
            holder.ipTv.setText(item.ip);

            //不属于最后一条的处理
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
			break;
	    case forbiddenTerminal:
			holder.titleView.setTitle(item.hostname);
            holder.titleView.setHostVisibility(View.GONE);
			holder.forbiddenMacTv.setText(item.macText.toUpperCase());
            holder.hostInfo = item.hostInfo;
			// A new listener is attached on each bind, so it carries this row's current view and
			// position.
			holder.forbidButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					forbidClickListener.onForbidClick(currentView, position);
				}
			});
            res = iconMapper.getDeviceIconResId(item.hostInfo.mac.substring(0, 8), 4);
            holder.icon.setImageResource(res);

            //不属于最后一条的处理
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

			break;
		case title:
			holder.sessionTitle.setText(item.title);
			break;
		default:
			break;
		}
		return convertView;
	}


    /**
     * View lookups for one inflated row; only the fields for the row's own type are set, and the
     * rest stay null.
     */
    public static class TerminalViewHolder {
        public ImageView icon;
        public TextView downloadSpeedTv;
        public TextView uploadSpeedTv;
        public LinearLayout uploadSpeedLayout;
        public LinearLayout downloadSpeedLayout;
        public LinearLayout ipLayout;
        public TextView ipTv;
        public TextView wifiTypeTv;
        public LinearLayout divider;
        public TextView forbiddenMacTv;
        public TerminalTitleView titleView;
        public Button forbidButton;
        public TextView sessionTitle;
        // property
        public RouterHostInfoBean hostInfo;

    }

	
	/**
	 * Called when a blocked row's button is pressed, with the row view and the position it had
	 * when it was bound.
	 */
	public interface ForbidClickListener {
		public void onForbidClick(View itemView, int currentPosition);
	}

}
