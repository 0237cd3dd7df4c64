/*
 * Moves one push message between components as a Parcelable: writeToParcel flattens the public
 * fields, and CREATOR rebuilds them through the Parcel constructor. The parcel carries no field
 * names or count, only the values in order: nine strings, then seven ints. Adding, removing or
 * reordering a field therefore means changing both methods the same way, or every later value is
 * read into the wrong field.
 */
package com.jaltatia.mf.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One push message as it is broadcast to the screens (extra "msg_service_extra") and stored by
 * PushMsgDao. msgType is the event name ("newApp", "newFirmware", "newPlugIn", ...), encodeType
 * the charset of content ("UTF-8" or "gb2312"); the int fields are 0/1 flags.
 */
public class AppPushMsgBroadcastEntity implements Parcelable {
    public String msgId;
    public String deviceId;
    public String mac;
    public String time;
    public String content;
    public String encodeType;
    public String msgType;
    public String eventType;
    public String pluginId;
    public int category;
    public int popup;
    public int bootup;
    public int messageBar;
    public int retainedMessageBar;
    public int notificationFlag;
    public int displayFlag;

    /**
     * Leaves every string null and every flag 0; callers fill the public fields directly.
     */
    public AppPushMsgBroadcastEntity() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected AppPushMsgBroadcastEntity(Parcel in) {
        msgId = in.readString();
        deviceId = in.readString();
        mac = in.readString();
        time = in.readString();
        content = in.readString();
        encodeType = in.readString();
        msgType = in.readString();
        eventType = in.readString();
        pluginId = in.readString();
        // The seven int flags follow the nine strings; reading an int where a string was written
        // shifts every later field.
        category = in.readInt();
        popup = in.readInt();
        bootup = in.readInt();
        messageBar = in.readInt();
        retainedMessageBar = in.readInt();
        notificationFlag = in.readInt();
        displayFlag = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(deviceId);
        dest.writeString(mac);
        dest.writeString(time);
        dest.writeString(content);
        dest.writeString(encodeType);
        dest.writeString(msgType);
        dest.writeString(eventType);
        dest.writeString(pluginId);
        dest.writeInt(category);
        dest.writeInt(popup);
        dest.writeInt(bootup);
        dest.writeInt(messageBar);
        dest.writeInt(retainedMessageBar);
        dest.writeInt(notificationFlag);
        dest.writeInt(displayFlag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name when unparceling, so it must stay public, static and
     * named CREATOR.
     */
    public static final Creator<AppPushMsgBroadcastEntity> CREATOR = new Creator<AppPushMsgBroadcastEntity>() {
        @Override
        public AppPushMsgBroadcastEntity createFromParcel(Parcel in) {
            return new AppPushMsgBroadcastEntity(in);
        }

        @Override
        public AppPushMsgBroadcastEntity[] newArray(int size) {
            // Used when an array of these is unparceled; the slots start null.
            return new AppPushMsgBroadcastEntity[size];
        }
    };
}
