/*
 * Hosts the MFFeedBack React screen and passes app events on to JavaScript while the screen is in
 * the foreground. The listener is registered in onResume and removed in onPause, so events that
 * arrive while the screen is paused are not passed on. Each event id is matched against request
 * ids held as statics in MFRctControlModule, and a match is dispatched as CloudLoginEvent or
 * FeedbackUploadEvent.
 */
package com.jaltatia.reactnative.componententry;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.core.MFAppContext;
import com.jaltatia.mf.core.MFAppEvent;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.reactnative.rctmodule.MFRctControlModule;
import common.react.event.bridge.EventDispatcher;

/**
 * Hosts the "MFFeedBack" screen directly on ReactActivity rather than ReactContainerActivity, so it
 * gets no launch bundle and no emitDeviceEvent helper.
 */
public class MFRctFeedBackActivity extends ReactActivity {

    /**
     * Set in onCreate, which the lifecycle runs before onResume and onPause use it.
     */
    private MFAppContext appContext;
    private void initAppContext() {
        appContext = MainApplication.instance.getAppContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAppContext();
    }

    @Override
    protected void onPause() {
        super.onPause();
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appContext.registerEventListener(eventHandler);
    }

    private MFAppEvent.AppEventHandler eventHandler = new MFAppEvent.AppEventHandler(){
        @Override
        public void onEventMainThread(MFAppEvent.AppEvent appEvent) {
            // The login id is checked first, so it wins if both static ids are equal; events with
            // any other id are ignored.
            if(MFRctControlModule.sLoginReqId == appEvent.id){
                new EventDispatcher().dispatch("CloudLoginEvent",appEvent);
            }else if(MFRctControlModule.sFeedBackReqId == appEvent.id){
                Logger.logInfo("即将投递:"+MFRctControlModule.sFeedBackReqId);
                new EventDispatcher().dispatch("FeedbackUploadEvent",appEvent);
            }
        }
    };
    @Override
    protected String getMainComponentName() {
        return "MFFeedBack";
    }
}
