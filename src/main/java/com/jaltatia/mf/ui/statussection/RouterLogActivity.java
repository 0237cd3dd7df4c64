package com.jaltatia.mf.ui.statussection;

import android.view.View;
import android.widget.ListView;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.bean.entity.CloudEventAttribute;
import com.jaltatia.mf.bean.entity.LogItem;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.adapter.StatusLogAdapter;
import com.jaltatia.mf.ui.base.BaseTitleActivity;
import com.jaltatia.mf.util.AppUtil;

import java.util.Date;

/**
 * The router's log: the messages the router has pushed, newest first under one header per day
 * (StatusLogAdapter). Opened from the log icon of the status screen.
 */
public class RouterLogActivity extends BaseTitleActivity {

    private ListView logListView;
    private StatusLogAdapter adapter;
    /**
     * Replies whose id differs belong to other requests and are ignored.
     */
    private int pushMsgRequestId;

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id != pushMsgRequestId) {
                return;
            }
            loadingDialog.dismiss();
            // Items are only appended; the adapter is never cleared here.
            if (event.param0 == 0) {
                // A message's time is in seconds since 1970, as the router sends it.
                for (CloudEventAttribute msg : appContext.appGetAllPushMsgList()) {
                    // Example: time "1600000000" gives a Date of 1600000000000 ms. A non-numeric
                    // time throws and stops the loop; the raw string also goes into the LogItem.
                    adapter.addItem(new Date(Long.parseLong(msg.time) * 1000L), new LogItem(msg.content, msg.time));
                }
            } else {
                handleAppEvent(event);
            }
        }
    };

    @Override
    protected void initContentView() {
        setContentLayout(R.layout.activity_router_log);
    }

    @Override
    protected void findView(View view) {
        logListView = (ListView) findViewById(R.id.lv_router_log);
    }

    @Override
    protected void onPreLoad() {
        appContext.registerEventListener(eventHandler);
        // The list gets its adapter before any request is sent, so the reply always has a list to
        // fill.
        adapter = new StatusLogAdapter(this);
        logListView.setAdapter(adapter);
    }

    @Override
    protected void onLoadData() {
        setSubTitle(R.string.router_log_title);
        showBackButton();
        hideRightButton();
    }

    @Override
    protected void onPostLoad() {
        getLeftButton().setOnClickListener(getBackClickListener());
    }

    @Override
    protected void onInitFinished() {
        loadingDialog = AppUtil.createLoadingDialog(this, null);
        // Sequence 0: every message the router keeps, not only those newer than a known one.
        pushMsgRequestId = appContext.devReqAcquirePushMsg(0);
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super, so no reply reaches a destroyed screen.
        appContext.unregisterEventListener(eventHandler);
        super.onDestroy();
    }
}
