/*
 * Test screen that issues a test device request, shows a loading dialog and reacts to app events
 * carrying that request's id. onCreate registers the handler, then sends the request and keeps its
 * id. A Timer also posts an AppEvent onto the app context's event bus after two seconds, from the
 * Timer's own thread. The handler ignores any event whose id differs from the latest requestId.
 */
package com.jaltatia.mf.ui;

import android.app.Activity;
import android.os.Bundle;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.ui.widget.BasicDialog;
import com.jaltatia.mf.ui.widget.ProgressDialog;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.CommonUtils;
import com.jaltatia.mf.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TestDemoActivity extends Activity {

    private MFAppContext appContext;

    private ProgressDialog loadingDialog;

    private BasicDialog retryDialog;

    /**
     * Id of the latest test request; it is replaced when the retry dialog's confirm button
     * re-sends the request, so events for the earlier request are then ignored.
     */
    private int requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = MainApplication.instance.getAppContext();
        appContext.registerEventListener(appEventHandler);

        loadingDialog = AppUtil.createLoadingDialog(this, null);
        retryDialog = AppUtil.createCancelDialog(this);

        requestId = appContext.devReqSpecificForTest(0);
        loadingDialog.show();

        // 模拟一个请求
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                appContext.mEventBus.post(new MFAppEvent.AppEvent(1, 0, 3, 0L));
            }
        };
        timer.schedule(task, 2000L);

    }


    private MFAppEvent.AppEventHandler appEventHandler = new MFAppEvent.AppEventHandler() {

        @Override
        public void onEventMainThread(MFAppEvent.AppEvent event) {
            if (event.id == requestId) {
                loadingDialog.dismiss();
                // A param0 of 0 moves on to fetching host and WDS info, -1 offers a retry, and any
                // other value is handled as a router error whose code is in param1.
                switch (event.param0) {
                    case 0: {
                        appContext.appGetRouterHostAndWdsInfo(0);
                    }
                    break;

                    case -1: {
                        retryDialog.bindConfirmButton(new Runnable() {
                            @Override
                            public void run() {
                                requestId = appContext.devReqSpecificForTest(0);
                            }
                        });
                        retryDialog.show();
                    }
                    break;

                    default: {
                        AppUtil.handleRouterError(TestDemoActivity.this, event.param1);
                        ToastUtils.showRedDotToast(CommonUtils.getErrorText(event.param1));
                    }
                    break;
                }
            }
        }
    };
}
