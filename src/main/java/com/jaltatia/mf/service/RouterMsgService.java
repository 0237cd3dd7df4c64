/*
 * Polls the cloud for realtime router messages on a 4-second alarm while Wi-Fi is connected, and
 * hands each message to a background worker thread. onStartCommand, when a router access token
 * exists, arms the alarm, registers its receiver and starts the worker. Each alarm broadcast
 * fetches messages and puts them on a blocking queue, which the worker drains through
 * handleRealTimePush. A fetch error, a nonzero error_code, or onDestroy cancels the alarm,
 * unregisters the receiver and stops the worker. The stopped flag, checked and set under a
 * ReentrantLock, keeps start and stop from running twice in a row.
 */
package com.jaltatia.mf.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.jaltatia.mf.bean.entity.RealTimePushMsgEntity;
import com.jaltatia.mf.bean.entity.RouterGetRealtimeMsgRsp;
import com.jaltatia.mf.bean.entity.TPException;
import com.jaltatia.mf.cloud.CloudInfoRequester;
import com.jaltatia.mf.cloud.ResponseCallback;
import com.jaltatia.mf.util.AppUtil;
import com.jaltatia.mf.util.GsonUtil;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class RouterMsgService extends BasePushService {

    /**
     * Shared by the fetch callback, which puts messages, and the worker thread, which takes them;
     * created in onCreate.
     */
    private LinkedBlockingQueue<RealTimePushMsgEntity> messageQueue;

    private PendingIntent alarmIntent;
    private BroadcastReceiver alarmReceiver;
    private Runnable dealRunnable;

    private Thread dealThread;
    /**
     * Read by the worker only after it handles a message, so stopDealThread also interrupts the
     * thread to end a blocked take.
     */
    private boolean dealStopRequested;
    /**
     * Read and written only while lock is held.
     */
    private boolean stopped;

    private ReentrantLock lock;

    private void fetchRealtimeMessages() {
        // Without Wi-Fi this poll is skipped, but the alarm keeps firing, so polling resumes once
        // Wi-Fi returns.
        if (!AppUtil.isWifiConnected(RouterMsgService.this)) {
            return;
        }
        CloudInfoRequester.getRealtimePushMsg(null, false, null, new ResponseCallback() {
            @Override
            public void onError(TPException exception) {
                stopPushService();
            }

            @Override
            public void onSuccess(String responseData) {
                RouterGetRealtimeMsgRsp response = GsonUtil.parseRealtimeMsgRsp(responseData);
                // Any nonzero code shuts down the whole pipeline, not just this poll; only another
                // onStartCommand restarts it.
                if (response.error_code != 0) {
                    stopPushService();
                } else if (response.system.realtime_push_msg != null) {
                    Logger.logDebug(RouterMsgService.class.getName(), "get Router realtime message");
                    // Each list entry is a map, and only its values are queued; the keys are
                    // ignored.
                    for (Map<String, RealTimePushMsgEntity> entityMap : response.system.realtime_push_msg) {
                        for (RealTimePushMsgEntity pushMsg : entityMap.values()) {
                            try {
                                RouterMsgService.this.messageQueue.put(pushMsg);
                            } catch (InterruptedException e) {
                                Logger.logDebug("unable to put into deal queue");
                                // This leaves only the inner loop, so the remaining maps are still
                                // tried.
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    private void registerAlarm() {
        Intent intent = new Intent();
        intent.setAction("com.jaltatia.routermsgpush.broadcast");
        alarmIntent = PendingIntent.getBroadcast(RouterMsgService.this
                .getApplicationContext(), 0, intent, 0);
        // Above API 19 a zero-length window gives a one-shot alarm that fires now, and onReceive
        // re-arms it 4000 ms later; older versions repeat every 4 * 1000 = 4000 ms, so onReceive
        // does not re-arm there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            alarmManager.setWindow(AlarmManager.RTC, System.currentTimeMillis(), 0,
                    alarmIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC,
                    System.currentTimeMillis(),
                    4 * 1000, alarmIntent);
        }
        registerReceiver(alarmReceiver, new IntentFilter("com.jaltatia.routermsgpush.broadcast"));
    }

    @Override
    protected void stopPushService() {
        // The stopped guard makes the cancel and unregister steps run once per start, so the
        // receiver is never unregistered twice.
        lock.lock();
        if (!stopped) {
            stopped = true;
            alarmManager.cancel(alarmIntent);
            unregisterReceiver(alarmReceiver);
            stopDealThread();
        }
        lock.unlock();
    }

    public void startDealThread() {
        // A new Thread is built on each start because a finished Thread cannot be started again.
        dealThread = new Thread(dealRunnable);
        dealStopRequested = false;
        dealThread.start();
    }

    public void stopDealThread() {
        dealStopRequested = true;
        dealThread.interrupt();
    }

    /**
     * Only builds the receiver and runnable; the queue, lock and alarmManager are set later, in
     * onCreate.
     */
    public RouterMsgService() {
        new Handler();
        alarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.logDebug(RouterMsgService.class.getName(), "onReceive alarm broadcast");
                // schedule the next one-shot alarm in 4 seconds
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    alarmManager.setWindow(AlarmManager.RTC, System.currentTimeMillis() + 4000,
                            0, alarmIntent);
                }
                fetchRealtimeMessages();
            }
        };

        dealRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.logDebug(RouterMsgService.class.getName(), "start deal thread");
                try {
                    for (; ; ) {
                        // Blocks until a message arrives; an interrupt from stopDealThread throws
                        // here and ends the loop.
                        RealTimePushMsgEntity pushMsg = messageQueue.take();
                        handleRealTimePush(pushMsg);
                        // A message taken after a stop request is still handled before the thread
                        // exits.
                        if (dealStopRequested) break;
                        Logger.logDebug(RouterMsgService.class.getName(), "get a msg deal with");
                    }
                } catch (InterruptedException e) {
                }
                Logger.logDebug(RouterMsgService.class.getName(), "deal thread stopped");
            }
        };
    }

    @Override
    public void onCreate() {
        messageQueue = new LinkedBlockingQueue<>();
        // Starting as stopped lets the first onStartCommand arm the alarm and start the worker.
        stopped = true;
        dealStopRequested = true;
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        lock = new ReentrantLock();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Calling this after a stop has already happened does nothing, because of the stopped
        // flag.
        stopPushService();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logDebug(RouterMsgService.class.getName(), "RouterMsgService onStartCommand service start");
        // Without a token nothing is started, but the base class result is still returned.
        if (SharedPrefs.getRouterAccessToken() != null) {
            lock.lock();
            if (stopped) {
                registerAlarm();
                startDealThread();
                stopped = false;
            }
            lock.unlock();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
