/*
 * Turns incoming push messages into AppPushMsgBroadcastEntity records: cloud pushes carry their
 * own device id and MAC, while real-time pushes are tied to the stored router MAC. Both handle
 * methods follow the same path. They build the entity, drop it if the push DAO already knows its
 * id, and raise MainApplication.sHasNewLog when their rule allows. They then optionally post a
 * system notification, save ids starting with "1_" or "2_", and broadcast the entity under a
 * receiver permission. Both paths share the notification manager and a running notification
 * counter. Subclasses decide how stopping works, and onStartCommand wires a stop broadcast to
 * stopPushService.
 */
package com.jaltatia.mf.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.bean.entity.CloudEventAttribute;
import com.jaltatia.mf.bean.entity.CloudPushParams;
import com.jaltatia.mf.bean.entity.RealTimePushMsgEntity;
import com.jaltatia.mf.ui.base.TabActivityGroup;
import com.jaltatia.mf.util.Logger;
import com.jaltatia.mf.util.SharedPrefs;

import java.net.URLDecoder;

public abstract class BasePushService extends Service {
    /**
     * These actions and the permission are read from string resources when the class is
     * initialised, so MainApplication.instance must already exist before this class is first
     * touched.
     */
    public static final String msgBroadcastAction = MainApplication.instance.getString(R.string.msg_service_broadcast_intentfilter);
    public static final String stopBroadcastAction = MainApplication.instance.getString(R.string.msg_stop_service_broadcast_intentfilter);
    public static final String pushPermission = MainApplication.instance.getString(R.string.send_push_msg);
    /**
     * Not set or read in this class; it is left for subclasses.
     */
    protected AlarmManager alarmManager;
    /**
     * Id for the next notification, shared by both handle methods; it is reset to 0 when the
     * manager is first fetched and grows by one per posted notification.
     */
    private int notificationId;
    private NotificationManager notificationManager;
    /**
     * Registered in onStartCommand; a stop broadcast only takes effect when its boolean extra
     * "msg_stop_service_extra" is true, and any other stop intent is ignored.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("msg_stop_service_extra", false)) {
                BasePushService.this.stopPushService();
                Logger.logDebug(BasePushService.class.getName(), "stop push service");
            }
        }
    };

    /**
     * Sends the entity under msgBroadcastAction; because a receiver permission is passed, only
     * apps holding the recv_push_msg permission receive it.
     */
    private void broadcastMsg(AppPushMsgBroadcastEntity entity) {
        Intent intent = new Intent(msgBroadcastAction);
        intent.putExtra("msg_service_extra", entity);
        Logger.logDebug(BasePushService.class.getName(), "broadcast msg " + entity.msgId);
        sendBroadcast(intent, MainApplication.instance.getString(R.string.recv_push_msg));
    }

    /**
     * Only ids beginning with "1_" or "2_" pass; null and any other id return false, so for
     * example "3_7" is broadcast but never saved.
     */
    private boolean isValidMsgId(String id) {
        if (id == null) {
            return false;
        }
        return id.startsWith("1_") || id.startsWith("2_");
    }

    protected abstract void stopPushService();

    /**
     * Copies the cloud push into an entity, taking deviceId and MAC from the message itself.
     */
    protected void handleCloudPush(CloudPushParams msg) {
        AppPushMsgBroadcastEntity entity = new AppPushMsgBroadcastEntity();
        entity.msgId = msg.attribute.msgId;
        entity.deviceId = msg.deviceId;
        entity.content = msg.attribute.content;
        // displayType is read as two bits. With bit 2 clear, notificationFlag becomes 1 and a
        // system notification is posted below; with bit 1 clear, displayFlag becomes 1. For
        // example, 1 sets notificationFlag only, 3 sets neither and 0 sets both.
        if ((msg.attribute.displayType & 2) != 2) {
            entity.notificationFlag = 1;
        }
        if ((msg.attribute.displayType & 1) != 1) {
            entity.displayFlag = 1;
        }
        entity.retainedMessageBar = msg.attribute.retainedMessageBar;
        entity.msgType = msg.event;
        entity.time = msg.attribute.time;
        entity.encodeType = msg.attribute.encodeType;
        entity.mac = msg.attribute.getMac();
        entity.eventType = msg.attribute.eventType;
        entity.pluginId = msg.attribute.pluginId;
        // A duplicate id stops all processing: no log flag, notification, save or broadcast
        // happens.
        if (MainApplication.getPushMsgDao().isMsgIdExist(entity)) {
            Log.v(BasePushService.class.getName(), "cloud push msg duplicate id " + entity.msgId);
            return;
        }
        // The new-log flag is raised only for non-retained messages whose MAC matches the current
        // cloud device's MAC, ignoring case; a null anywhere along that chain skips it.
        if (entity.retainedMessageBar == 0 && entity.mac != null && MainApplication.currentCloudDevice != null && MainApplication.currentCloudDevice.getMac() != null && entity.mac.compareToIgnoreCase(MainApplication.currentCloudDevice.getMac()) == 0) {
            MainApplication.sHasNewLog = true;
        }
        if ((msg.attribute.displayType & 2) == 0) {
            int i;
            // The manager is fetched lazily on the first notification, which is also when the
            // counter is reset to 0.
            if (this.notificationManager == null) {
                this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                this.notificationId = 0;
            }
            // Keeps at most ten of this service's notifications: posting id 12 first cancels id 2,
            // while ids 0 to 9 cancel nothing.
            if (this.notificationId - 10 >= 0) {
                this.notificationManager.cancel(this.notificationId - 10);
            }
            String content = msg.attribute.content;
            // The charset is GB2312 when encodeType equals "gb2312" in any case, otherwise UTF-8;
            // a null encodeType or a malformed escape throws inside the try, so the undecoded text
            // is shown.
            try {
                content = URLDecoder.decode(msg.attribute.content, msg.attribute.encodeType.compareToIgnoreCase("gb2312") == 0 ? "GB2312" : "UTF-8");
            } catch (Exception e) {
                // keep the raw content if decoding fails
            }
            Intent intent = new Intent(this, TabActivityGroup.class);
            intent.putExtra("device_mac", entity.mac);
            intent.putExtra("pushmsg_event", entity.msgType);
            intent.putExtra("pushmsg_event_type", entity.eventType);
            intent.putExtra("pushmsg_pluginid", entity.pluginId);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            // Using the notification id as the request code gives each notification its own
            // PendingIntent, so tapping an older one still opens TabActivityGroup with that
            // message's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), this.notificationId, intent, 134217728);
            Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setTicker(getResources().getString(R.string.notification_notice)).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setContentText(content).getNotification();
            notification.flags = 16;
            notification.defaults = 1;
            this.notificationManager.notify(this.notificationId, notification);
            i = this.notificationId;
            this.notificationId = i + 1;
        }
        // Saving happens after the notification, and the broadcast below goes out whether or not
        // the id was saved.
        if (isValidMsgId(entity.msgId)) {
            Logger.logDebug(BasePushService.class.getName(), "msg process " + msg.attribute.msgId + " insert db");
            MainApplication.getPushMsgDao().saveMessage(entity);
        }
        broadcastMsg(entity);
        Logger.logDebug(BasePushService.class.getName(), "msg process " + msg.attribute.content);
    }

    /**
     * Same path as handleCloudPush, with three differences: no deviceId is set, the MAC comes from
     * the stored router MAC (empty string if none), and the new-log flag needs only
     * retainedMessageBar == 0.
     */
    protected void handleRealTimePush(RealTimePushMsgEntity msg) {
        int i;
        String content;
        Notification notification;
        AppPushMsgBroadcastEntity entity = new AppPushMsgBroadcastEntity();
        entity.msgId = msg.attribute.msgId;
        entity.content = msg.attribute.content;
        if ((msg.attribute.displayType & 2) != 2) {
            entity.notificationFlag = 1;
        }
        if ((msg.attribute.displayType & 1) != 1) {
            entity.displayFlag = 1;
        }
        entity.retainedMessageBar = msg.attribute.retainedMessageBar;
        entity.msgType = msg.event;
        entity.mac = SharedPrefs.getRouterMac("");
        entity.time = msg.attribute.time;
        entity.encodeType = msg.attribute.encodeType;
        entity.eventType = msg.attribute.eventType;
        entity.pluginId = msg.attribute.pluginId;
        if (MainApplication.getPushMsgDao().isMsgIdExist(entity)) {
            Log.v(BasePushService.class.getName(), "local push msg duplicate id " + entity.msgId);
            return;
        }
        if (entity.retainedMessageBar == 0) {
            MainApplication.sHasNewLog = true;
        }
        if ((msg.attribute.displayType & 2) == 0) {
            if (this.notificationManager == null) {
                this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                this.notificationId = 0;
            }
            if (this.notificationId - 10 >= 0) {
                this.notificationManager.cancel(this.notificationId - 10);
            }
            content = msg.attribute.content;
            try {
                content = URLDecoder.decode(msg.attribute.content, msg.attribute.encodeType.compareToIgnoreCase("gb2312") == 0 ? "GB2312" : "UTF-8");
            } catch (Exception e) {
                // keep the raw content if decoding fails
            }
            Intent intent = new Intent(this, TabActivityGroup.class);
            intent.putExtra("device_mac", entity.mac);
            intent.putExtra("pushmsg_event", entity.msgType);
            intent.putExtra("pushmsg_event_type", entity.eventType);
            intent.putExtra("pushmsg_pluginid", entity.pluginId);
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), this.notificationId, intent, 134217728);
            notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher).setTicker(getResources().getString(R.string.notification_notice)).setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).setContentText(content).getNotification();
            notification.flags = 16;
            notification.defaults = 1;
            this.notificationManager.notify(this.notificationId, notification);
            i = this.notificationId;
            this.notificationId = i + 1;
        }
        if (isValidMsgId(entity.msgId)) {
            MainApplication.getPushMsgDao().saveMessage(entity);
        }
        broadcastMsg(entity);
        Logger.logDebug(BasePushService.class.getName(), "msg process " + msg.attribute.content);
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The stop receiver is registered on every start command, and the sender must hold
        // pushPermission, so stop broadcasts from apps without it are not delivered.
        registerReceiver(this.stopReceiver, new IntentFilter(stopBroadcastAction), pushPermission, null);
        return super.onStartCommand(intent, flags, startId);
    }
}
