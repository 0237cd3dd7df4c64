/*
 * Lists two groups of routers in one ListView: bound (remote) routers first, then a title row,
 * then locally discovered routers. When there are no remote routers, the list starts with the
 * title. Each row is a HashMap read by the keys "alias", "status" and "info". getItemViewType
 * picks the row kind, mapPosition turns an adapter position into an index within its own list, and
 * getView inflates or reuses a holder per kind. Taps are reported through RouterActionListener for
 * remote rows and RouterSelectListener for local rows, using list indices rather than adapter
 * positions.
 */
package com.jaltatia.mf.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.ui.widget.BottomPopupMenu;
import com.jaltatia.mf.util.CommonUtils;

import java.util.HashMap;
import java.util.List;

public class RouterListAdapter extends BaseAdapter {

    private Context context;
    private List<HashMap<String, Object>> remoteRouters;
    private List<HashMap<String, Object>> localRouters;

    private RouterActionListener actionListener;
    private RouterSelectListener selectListener;

    public RouterListAdapter(Context context, List<HashMap<String, Object>> remoters, List<HashMap<String, Object>> localrouter) {
        this.context = context;
        this.remoteRouters = remoters;
        this.localRouters = localrouter;
    }

    /**
     * Let R be the number of remote routers. If R is 0, the title is at 0 and local i sits at i +
     * 1; otherwise remote rows keep their position and local rows skip R remote rows plus the
     * title. Example with R=2: positions 3, 4 and 5 map to local 0, 1 and 2. Position R itself is
     * the title and is never mapped.
     */
    private int mapPosition(int position) {
        if (remoteRouters.size() == 0) {
            return position - 1;
        }

        if (position <= remoteRouters.size()) {
            return position;
        }

        return position - remoteRouters.size() - 1;
    }

    /**
     * Builds a bottom menu titled with the alias; the rename entry receives isRouterOnline and the
     * delete entry receives true. Both entries dismiss the menu before calling the action listener
     * with the remote list index.
     */
    private void showRouterMenu(final int position, final String alias, final boolean isRouterOnline) {
        final BottomPopupMenu menu = new BottomPopupMenu(alias, (Activity)context);
        menu.addButtonRes(R.string.alias_modify, isRouterOnline, 2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.dismiss();
                actionListener.onRouterRenameRequested(position, alias);
            }
        });

        menu.addButtonRes(R.string.delete_device, true, 1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu.dismiss();
                actionListener.onRouterDeleteRequested(position);
            }
        });

        menu.show();
    }

    public void setListeners(RouterActionListener routerActionListener, RouterSelectListener selectListener) {
        this.actionListener = routerActionListener;
        this.selectListener = selectListener;
    }

    /**
     * Only this method counts null lists as empty; other methods call remoteRouters.size()
     * directly, so that list must be non-null whenever rows exist. The title is counted only when
     * there are local routers: R=2 with L=0 gives 2 rows, and R=2 with L=3 gives 6.
     */
    @Override
    public int getCount() {
        int remote = remoteRouters == null ? 0 : remoteRouters.size();
        int local = localRouters == null ? 0 : localRouters.size();
        return (remote == 0 ? 0 : remote) + (local == 0 ? 0 : local + 1);
    }

    /**
     * Always null; rows are identified to listeners by index instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 0: 标题 1: 已绑定路由器 2: 本地路由器
     */
    @Override
    public int getItemViewType(int position) {
        // With R=2, position 2 is the title, positions 0 and 1 are bound routers, and position 3
        // onward holds local routers.
        if (remoteRouters.size() == 0) {
            if (position == 0) {
                return 0;
            }

            return 2;
        }

        if (position == remoteRouters.size()) {
            return 0;
        } else if (position < remoteRouters.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = getItemViewType(position);
        // The title row's text shows how many local routers were discovered.
        if (type == 0) {
            TitleViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.list_device_title_item, null);
                holder = new TitleViewHolder();
                holder.titleText = (TextView) view.findViewById(R.id.title_tv);

                view.setTag(holder);
            } else {
                holder = (TitleViewHolder) view.getTag();
            }


            if (remoteRouters.size() == 0) {
                holder.titleText.setText(CommonUtils.getFormattedString(R.string.discover_n_router, localRouters.size()));
            } else if (position == 0) {
                holder.titleText.setText(R.string.bind_device_list_bind_title);
            } else {
                holder.titleText.setText(CommonUtils.getFormattedString(R.string.discover_n_router, localRouters.size()));
            }
        } else {
            // realPosition is captured by the click listeners below, which are set again on every
            // bind, so a recycled row always reports its current index.
            int realPosition = mapPosition(position);
            if (type == 1) {
                RouterViewHolder holder = null;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.list_router_item, null);
                    holder = new RouterViewHolder();
                    holder.iconView = (ImageView) view.findViewById(R.id.iv_list_router_item_router);
                    holder.aliasText = (TextView) view.findViewById(R.id.tv_list_router_item_device_alias);
                    holder.infoText = (TextView) view.findViewById(R.id.tv_list_router_item_info);
                    holder.menuButton = (ImageButton) view.findViewById(R.id.btn_list_router_item_show_menu);
                    view.setTag(holder);
                } else {
                    holder = (RouterViewHolder) view.getTag();
                }

                final HashMap<String, Object> remoteRouter = remoteRouters.get(realPosition);
                holder.aliasText.setText(remoteRouter.get("alias").toString());

                // The status value must be a whole number in text form; values outside 0 to 2
                // change neither the icon nor the info text.
                final int status = Integer.parseInt(remoteRouter.get("status").toString());

                switch (status) {
                    case 0:
                        holder.iconView.setImageResource(R.drawable.router_off);
                        holder.infoText.setVisibility(View.VISIBLE);
                        holder.infoText.setText(R.string.tabhost_select_status_offline);
                        break;

                    case 1:
                    case 2:
                        holder.iconView.setImageResource(R.drawable.router_on);
                        holder.infoText.setVisibility(View.VISIBLE);
                        holder.infoText.setText(remoteRouter.get("info").toString().toUpperCase());
                        break;

                    default:
                }

                holder.menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            // Only status 1 counts as online for the menu; status 2 is drawn with
                            // the online icon but passes false.
                            final boolean online = status == 1;
                            showRouterMenu(realPosition, remoteRouter.get("alias").toString(), online);
                        }
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onRouterSelected(realPosition);
                        }
                    }
                });
            } else {
                LocalRouterViewHolder holder = null;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.list_local_router_item, null);
                    holder = new LocalRouterViewHolder();
                    holder.aliasText = (TextView) view.findViewById(R.id.tv_list_local_router_item_device_alias);
                    holder.infoText = (TextView) view.findViewById(R.id.tv_list_local_router_item_info);
                    view.setTag(holder);
                } else {
                    holder = (LocalRouterViewHolder) view.getTag();
                }

                // Local rows have no status; alias and info are shown as stored, with info in
                // upper case.
                final HashMap<String, Object> localRouter = localRouters.get(realPosition);

                holder.aliasText.setText(localRouter.get("alias").toString());
                holder.infoText.setText(localRouter.get("info").toString().toUpperCase());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectListener != null) {
                            selectListener.onLocalRouterSelected(realPosition);
                        }
                    }
                });
            }
        }
        return view;
    }

    /**
     * Three kinds (title, bound and local), so a recycled view is handed back only for its own
     * kind and the tag cast in getView matches.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Title rows are disabled so they cannot be tapped or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != 0 ? true : false;
    }

    static class TitleViewHolder {
        public TextView titleText;
    }

    static class RouterViewHolder {
        public ImageView iconView;
        public TextView aliasText;
        public TextView infoText;
        public ImageButton menuButton;
    }

    static class LocalRouterViewHolder {
        public TextView aliasText;
        public TextView infoText;
    }

    /**
     * Positions are indices into the remote list, as produced by mapPosition.
     */
    public interface RouterActionListener {
        void onRouterSelected(int position);
        void onRouterRenameRequested(int position, String alias);
        void onRouterDeleteRequested(int position);
    }

    /**
     * The position is an index into the local list.
     */
    public interface RouterSelectListener {
        void onLocalRouterSelected(int position);
    }
}
