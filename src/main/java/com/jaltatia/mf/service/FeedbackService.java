package com.jaltatia.mf.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jaltatia.mf.bean.FeedbackFetchBean;
import com.jaltatia.mf.bean.entity.CloudRequstHashMap;
import com.jaltatia.mf.concurrent.LazyCachedExecutorHolder;
import com.jaltatia.mf.util.GsonUtil;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;
import com.jaltatia.mf.util.http.HttpManager;

/**
 * Started while the app settings screen is shown to a logged-in cloud user: asks the cloud once
 * per start whether the user's feedback has unread replies, stores the answer as the feedback
 * badge and tells the screens through the "com.fast.cloudapp.update_indicator" broadcast.
 */
public class FeedbackService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so the network call goes to the shared executor.
        LazyCachedExecutorHolder.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fetchUnreadFeedback();
            }
        });
        // Not restarted if killed; the next start asks again.
        return START_NOT_STICKY;
    }

    private void fetchUnreadFeedback() {
        try {
            String url = "https://api.service-portal.example?token=" + SharedPrefs.getCloudAccessToken();
            String response = HttpManager.postJson(url, GsonUtil.toJsonRequest("getFeedbackMsg", new CloudRequstHashMap()));
            FeedbackFetchBean bean = GsonUtil.parseJson(response, FeedbackFetchBean.class);
            // An error code or a missing result leaves the stored badge as it was and sends
            // nothing.
            if (bean != null && bean.error_code == 0 && bean.result != null) {
                SharedPrefs.setHasFeedbackUpdate(bean.result.unread > 0);
                // Unlike setUpdateIndicator, this broadcast carries no extra; the new state is
                // only in SharedPrefs.
                sendBroadcast(new Intent("com.fast.cloudapp.update_indicator"), BasePushService.pushPermission);
            }
        } catch (Exception e) {
            // Network and parse failures are only logged.
            Logger.logError("fetch feedback failed", e);
        }
    }
}
