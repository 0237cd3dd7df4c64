/*
 * Keeps a flat, newest-first list in which each calendar day starts with a date header followed by
 * that day's timed messages. addItem formats the entry's date and hour-minute text and looks for
 * an existing header for that day. It then inserts either a new header plus the message, or just
 * the message, at the place time order requires, and notifies the list. getItemViewType separates
 * headers (0) from messages (1) so that getView inflates and fills the matching layout.
 */
package com.jaltatia.mf.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.entity.LogItem;
import com.jaltatia.mf.bean.entity.LogItemDate;
import com.jaltatia.mf.bean.entity.LogItemMsg;
import com.jaltatia.mf.ui.widget.MTextView;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class StatusLogAdapter extends BaseAdapter {
	/**
	 * Mixed list of LogItemDate headers and LogItemMsg entries; each header sits directly before
	 * the messages of its day.
	 */
	private ArrayList<LogItem> items = new ArrayList<LogItem>();
	private LayoutInflater inflater;

	/**
	 * Search for the start index of the given current date
	 * 
	 * @return -1 if not found
	 */
	private int indexOfDate(LogItemDate current) {
		// Only header rows are compared, using LogItemDate.equals against the candidate header.
		LogItem iter;
		for (int i = 0; i < items.size(); ++i) {
			iter = items.get(i);
			if (iter instanceof LogItemDate) {
				if (((LogItemDate) iter).equals(current))
					return i;
			}
		}
		return -1;
	}

	public StatusLogAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private static String formatHhmm(Date date) {
		// A new SimpleDateFormat is made on each call, so no instance is shared between threads.
		return (new SimpleDateFormat("HH:mm")).format(date);
	}

	private static String formatDate(Date date) {
		return (new SimpleDateFormat("yyyy年MM月dd日")).format(date);
	}

	/**
	 * Inserts the entry in time order, adding a date header when its day is not listed yet.
	 */
	public synchronized void addItem(Date time, LogItem log) {
		LogItem tmp = null;
		String yymmdd = formatDate(time);
		
		LogItemDate cmp_date = new LogItemDate(yymmdd, log.content, log.time);
		LogItemMsg hhmm_log = new LogItemMsg(formatHhmm(time), log.content,
				log.time);

		// The candidate header is built from the entry's own date, so found is the index of an
		// existing header for the same day, or -1.
		int found = indexOfDate(cmp_date);
		Logger.logDebug("add item " + log.time + " date " + yymmdd + " hhmm "
				+ formatHhmm(time));

		if (found == -1) {
			// Find a position for this time in current list
			if (getCount() == 0) {
				items.add(0, hhmm_log);
				items.add(0, cmp_date);
			} else {
				// Rows are kept in descending time: the scan skips every row whose time is later
				// than the new entry and stops at the first row that is not later.
				int i;
				for (i = 0; i < getCount(); ++i) {
					if ((getItemViewType(i)) == 0) {
						tmp = items.get(i);
						if (((LogItemDate) tmp).time.compareTo(log.time) > 0)
							continue;
						// Adding the message first and then the header at the same index leaves
						// the header at i and the message at i+1.
						items.add(i, hhmm_log);
						items.add(i, cmp_date);
						break;
					} else {
						tmp = items.get(i);
						if (((LogItemMsg) tmp).time.compareTo(log.time) > 0)
							continue;
						items.add(i, hhmm_log);
						items.add(i, cmp_date);
						break;
					}
				}

				// Reached only when every row is later than the new entry, so the new day goes at
				// the end.
				if (i == getCount()) {
					items.add(i, hhmm_log);
					items.add(i, cmp_date);
				}
			}
		} else {
			// Locate the end of current day
			found++;
			do {
				if (found < getCount()) {
					tmp = items.get(found);
					if (getItemViewType(found) == 0) {
						if (((LogItemDate) tmp).time.compareTo(log.time) > 0) {
							found++;
							continue;
						}
					} else {
						if (((LogItemMsg) tmp).time.compareTo(log.time) > 0) {
							found++;
							continue;
						}
					}

					items.add(found, hhmm_log);
					break;
				}

				// Running off the end of the list appends the message last.
				if (found == getCount()) {
					items.add(found, hhmm_log);
				}
				break;
			} while (true);
		}

		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (items != null) ? (items.size()) : 0;
	}

	@Override
	public Object getItem(int position) {
		return (items != null) ? (items.get(position)) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 for date headers and 1 for messages; getViewTypeCount returns 2, so a recycled view
		// always comes from the same type.
		return (items.get(position) instanceof LogItemDate) ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView log_msg;
		Logger.logDebug(StatusLogAdapter.class.getName(), "position " + position + " size " + items.size());
		if (getItemViewType(position) == 1) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.router_status_log_item,
						null);

			log_msg = (TextView) convertView.findViewById(R.id.log_time);
			MTextView log_ctx = (MTextView) convertView
					.findViewById(R.id.log_content);
			LogItemMsg item_ = (LogItemMsg) items.get(position);

			log_msg.setText(item_.hhmm);
			log_ctx.setMText(item_.content);
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.router_status_date_item,
						null);
			}

            Log.v(StatusLogAdapter.class.getName(), "StatusLogAdapter position "+position);
            // Every header except the one in the first row gets extra top padding to set it apart
            // from the previous day's messages.
            if (position!=0) {
                convertView.setPadding(convertView.getPaddingLeft(), AppUtil.pxToDp(MainApplication.getContext(), 132f), convertView.getPaddingRight(), convertView.getPaddingBottom());
            }
			log_msg = (TextView) convertView.findViewById(R.id.log_date);
			log_msg.setText(((LogItemDate) items.get(position)).yymmdd);
		}
		return convertView;
	}
}
