/*
 * Keeps router push messages and per-router badge flags in a local SQLite database with two
 * tables. The pushmsg table holds one row per unique message id, and the indicator table holds one
 * row per MAC with market and setting flags. Each public method opens the database through the
 * helper, runs its query or write, and then calls close, which the helper counts. The two readers
 * return only rows with bootup=1. Saving a newApp, newFirmware or newPlugIn message first sets
 * bootup to 0 on earlier rows of that kind (for firmware and plug-ins, only for the same MAC) and
 * raises the related badge.
 */
package com.jaltatia.mf.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jaltatia.mf.service.AppPushMsgBroadcastEntity;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class PushMsgDao {
    /**
     * Projection for pushmsg queries. Readers look columns up by name, so the order is free, but
     * every name must exist in the table. popup and messagebar are written but never read back
     * here.
     */
    private static final String[] pushMsgColumns = new String[]{"id", "msgid", "bootup", "mac",
            "time", "content", "encode", "event", "eventType"};

    private static final String[] indicatorColumns = new String[]{"id", "mac", "market_indicator",
            "setting_indicator"};

    private PushMsgDbHelper dbHelper;

    /**
     * The router whose settings the app shows; setCurrentSettingIndicator marks it.
     */
    private String currentMac;

    public PushMsgDao(Context context) {
        this.dbHelper = new PushMsgDbHelper(context);
    }

    /**
     * @param mac
     * @param settingIndicator: 1 true settingIndicator; 0 false settingIndicator
     */
    private void updateSettingIndicator(String mac, int settingIndicator) {
        // A null or empty MAC is a no-op, and the database is never opened.
        if (mac == null || mac.length() == 0) {
            return;
        }

        // Any nonzero value becomes 1 (for example 5 becomes 1), so the setting_indicator=1 test
        // in isSettingIndicatorOn matches it.
        settingIndicator = (settingIndicator == 0 ? 0 : 1);
        SQLiteDatabase indicatorDb = this.dbHelper.getWritableDatabase();
        // Upsert by MAC: update the existing row if there is one, otherwise insert a row. An
        // inserted row leaves market_indicator NULL.
        Cursor cursor = indicatorDb.query("indicator", indicatorColumns, "mac=?",
                new String[]{mac}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ContentValues cv = new ContentValues();
                cv.put("setting_indicator", settingIndicator);
                indicatorDb.update("indicator", cv, "mac=?", new String[]{mac});
            } else {
                ContentValues cv = new ContentValues();
                cv.put("mac", mac);
                cv.put("setting_indicator", settingIndicator);
                indicatorDb.insert("indicator", null, cv);
            }
            cursor.close();
        }
        this.dbHelper.close();
    }

    /**
     * Returns pending newApp messages from every router. It returns null rather than an empty list
     * when nothing matches.
     */
    public ArrayList<AppPushMsgBroadcastEntity> getNewAppMessages() {
        ArrayList msgList = null;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query("pushmsg", pushMsgColumns, "bootup=1 AND event='newApp'",
                null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            msgList = new ArrayList();
            do {
                final AppPushMsgBroadcastEntity msg = new AppPushMsgBroadcastEntity();
                msg.msgId = cursor.getString(cursor.getColumnIndex("msgid"));
                msg.bootup = cursor.getInt(cursor.getColumnIndex("bootup"));
                msg.mac = cursor.getString(cursor.getColumnIndex("mac"));
                msg.time = cursor.getString(cursor.getColumnIndex("time"));
                msg.msgType = cursor.getString(cursor.getColumnIndex("event"));
                msg.content = cursor.getString(cursor.getColumnIndex("content"));
                msg.encodeType = cursor.getString(cursor.getColumnIndex("encode"));
                msg.eventType = cursor.getString(cursor.getColumnIndex("eventType"));
                msgList.add(msg);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        this.dbHelper.close();
        return msgList;
    }

    /**
     * Returns pending messages for one MAC, leaving out newApp ones. The result is null for a null
     * or empty MAC or when no rows match, and an empty list when every matching row is newApp.
     */
    public ArrayList<AppPushMsgBroadcastEntity> getMessagesByMac(String mac) {
        ArrayList msgList = null;
        if (mac == null || mac.length() == 0) {
            return msgList;
        }

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query("pushmsg", pushMsgColumns, "bootup=1 AND mac=?",
                new String[]{mac}, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                msgList = new ArrayList();

                do {
                    final String event = cursor.getString(cursor.getColumnIndex("event"));

                    if (event.compareTo("newApp") != 0) {
                        AppPushMsgBroadcastEntity msg = new AppPushMsgBroadcastEntity();
                        msg.msgId = cursor.getString(cursor.getColumnIndex("msgid"));
                        msg.bootup = cursor.getInt(cursor.getColumnIndex("bootup"));
                        msg.mac = cursor.getString(cursor.getColumnIndex("mac"));
                        msg.time = cursor.getString(cursor.getColumnIndex("time"));
                        msg.msgType = cursor.getString(cursor.getColumnIndex("event"));
                        msg.content = cursor.getString(cursor.getColumnIndex("content"));
                        msg.encodeType = cursor.getString(cursor.getColumnIndex("encode"));
                        msg.eventType = cursor.getString(cursor.getColumnIndex("eventType"));
                        msgList.add(msg);
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        this.dbHelper.close();
        return msgList;
    }

    /**
     * Same upsert by MAC as updateSettingIndicator, but for market_indicator, with the value
     * clamped to 0 or 1. An inserted row leaves setting_indicator NULL.
     */
    public void setMarketIndicator(String mac, int marketIndicator) {
        if (mac == null || mac.length() == 0) {
            return;
        }

        marketIndicator = (marketIndicator == 0 ? 0 : 1);
        SQLiteDatabase indicatorDb = this.dbHelper.getWritableDatabase();
        Cursor cursor = indicatorDb.query("indicator", indicatorColumns, "mac=?",
                new String[]{mac}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                final ContentValues cv = new ContentValues();
                cv.put("market_indicator", marketIndicator);
                indicatorDb.update("indicator", cv, "mac=?", new String[]{mac});
            } else {
                final ContentValues cv = new ContentValues();
                cv.put("mac", mac);
                cv.put("market_indicator", marketIndicator);
                indicatorDb.insert("indicator", null, cv);
            }
            cursor.close();
        }
        this.dbHelper.close();
    }

    public void setCurrentMac(String mac) {
        this.currentMac = mac;
    }

    /**
     * Uses whatever MAC setCurrentMac last stored. If none was stored it is null, and the update
     * is skipped.
     */
    public void setCurrentSettingIndicator(boolean settingIndicator) {
        setSettingIndicator(currentMac, settingIndicator);
    }

    public void setSettingIndicator(String mac, boolean settingIndicator) {
        final int indicator = (settingIndicator ? 1 : 0);
        updateSettingIndicator(mac, indicator);
    }

    /**
     * Returns false without writing when the message id is already stored. Otherwise it resets
     * older rows of the same kind and raises badges, then inserts. Example: a newFirmware message
     * for MAC A first sets bootup 0 on A's earlier newFirmware rows and sets A's setting_indicator
     * to 1, then the new row goes in with its own bootup.
     */
    public boolean saveMessage(AppPushMsgBroadcastEntity msg) {
        if (this.isMsgIdExist(msg)) {
            return false;
        }
        final String tag = PushMsgDao.class.getName();
        final ContentValues cv = new ContentValues();
        cv.put("msgid", msg.msgId);
        cv.put("mac", msg.mac);
        cv.put("time", msg.time);
        cv.put("popup", msg.popup);
        cv.put("bootup", msg.bootup);
        cv.put("messagebar", msg.messageBar);
        cv.put("content", msg.content);
        cv.put("encode", msg.encodeType);
        cv.put("event", msg.msgType);
        cv.put("eventType", msg.eventType);

        // msgType must be non-null, because compareTo is called on it before anything is written.
        // newApp is not tied to a MAC: it clears bootup on every newApp row and sets a global flag
        // in SharedPrefs.
        if (msg.msgType.compareTo("newApp") == 0) {
            clearNewAppBootup();
            SharedPrefs.setHasAppUpdate(true);
        } else {
            if (msg.msgType.compareTo("newFirmware") == 0) {
                clearNewFirmwareBootup(msg.mac);
                updateSettingIndicator(msg.mac, 1);
            } else {
                if (msg.msgType.compareTo("newPlugIn") == 0) {
                    clearNewPluginBootup(msg.mac);
                    setMarketIndicator(msg.mac, 1);
                }
            }
        }

        // The insert comes after the clearing calls, so the new row keeps its own bootup value
        // instead of being reset to 0 by them.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        long row = db.insert("pushmsg", null, cv);
        boolean success = false;
        // SQLiteDatabase.insert returns -1 on failure, for example when msgid clashes with the
        // UNIQUE constraint; otherwise it returns the new rowid, which starts at 1.
        if (row > 0L) {
            Logger.logDebug(tag, "Insert msg databse success row " + row + " msg " + msg.toString());
            success = true;
        } else {
            Logger.logDebug(tag, "Insert msg databse failed row " + row + " msgId " + msg.msgId);
        }
        this.dbHelper.close();
        return success;
    }

    public void clearNewAppBootup() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put("bootup", 0);
        db.update("pushmsg", cv, "event='newApp'", null);
        this.dbHelper.close();
    }

    /**
     * Matches on msgid alone, whatever the MAC or bootup value.
     */
    public boolean isMsgIdExist(AppPushMsgBroadcastEntity msg) {
        boolean exist = false;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query("pushmsg", pushMsgColumns, "msgid=?",
                new String[]{msg.msgId}, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            exist = true;
            Logger.logDebug(PushMsgDao.class.getName(), "isMsgIdExist true  msgId " + msg.msgId);
        }
        if (cursor != null) {
            cursor.close();
        }
        this.dbHelper.close();
        return exist;
    }

    /**
     * True only when the MAC's indicator row has setting_indicator equal to 1. A missing row or a
     * NULL value counts as off.
     */
    public boolean isSettingIndicatorOn(String mac) {
        boolean hasIndicator = false;
        if (mac == null || mac.length() == 0) {
            return hasIndicator;
        }

        SQLiteDatabase indicatorDb = this.dbHelper.getReadableDatabase();
        Cursor cursor = indicatorDb.query("indicator", indicatorColumns,
                "setting_indicator=1 AND mac=?", new String[]{mac}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            hasIndicator = true;
        }
        if (cursor != null) {
            cursor.close();
        }
        this.dbHelper.close();
        return hasIndicator;
    }

    /**
     * An unknown msgId matches no rows, and nothing changes.
     */
    public void clearBootupByMsgId(String msgId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put("bootup", 0);
        db.update("pushmsg", cv, "msgid=?", new String[]{msgId});
        dbHelper.close();
    }

    /**
     * Clears bootup only on this MAC's newFirmware rows; other routers keep theirs.
     */
    public void clearNewFirmwareBootup(String mac) {
        Logger.logDebug(PushMsgDao.class.getName(), "updateRouterNewFirmwareBootupToZero mac " + mac);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put("bootup", 0);
        db.update("pushmsg", cv, "event='newFirmware' AND mac=?", new String[]{mac});
        this.dbHelper.close();
    }

    /**
     * The event literal must match exactly, because SQLite's default = comparison on TEXT is
     * case-sensitive: 'newPlugIn', not 'newPlugin'.
     */
    public void clearNewPluginBootup(String mac) {
        Logger.logDebug(PushMsgDao.class.getName(), "updateRouterNewPluginBootupToZero mac " + mac);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        final ContentValues cv = new ContentValues();
        cv.put("bootup", 0);
        db.update("pushmsg", cv, "event='newPlugIn' AND mac=?", new String[]{mac});
        this.dbHelper.close();
    }

    /**
     * Counts open requests so the database is only really closed when the last user releases it.
     */
    private static class PushMsgDbHelper extends SQLiteOpenHelper {
        /**
         * Raising VERSION makes onUpgrade drop and recreate both tables, which loses every stored
         * message and badge.
         */
        private static final int VERSION = 7;
        private static final String DATABASE_NAME = "pushmsg.db";
        private int openCount = 0;
        private ReentrantLock lock = new ReentrantLock();

        PushMsgDbHelper(Context context) {
            super(context, DATABASE_NAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The UNIQUE msgid lets the database refuse a duplicate message on its own, on top of
            // the isMsgIdExist check in saveMessage.
            String sql = "CREATE TABLE pushmsg (id INTEGER PRIMARY KEY,"
                    + "msgid TEXT UNIQUE,"
                    + "mac TEXT,"
                    + "time TEXT,"
                    + "popup INTEGER,"
                    + "bootup INTEGER,"
                    + "messagebar INTEGER,"
                    + "content TEXT,"
                    + "encode TEXT,"
                    + "event TEXT,"
                    + "eventType TEXT);";
            db.execSQL(sql);

            String sql2 = "CREATE TABLE indicator (id INTEGER PRIMARY KEY,"
                    + "mac TEXT UNIQUE,"
                    + "market_indicator INTEGER,"
                    + "setting_indicator INTEGER);";
            db.execSQL(sql2);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(PushMsgDao.class.getName(),
                    "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS pushmsg");
            db.execSQL("DROP TABLE IF EXISTS indicator");
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(PushMsgDao.class.getName(),
                    "onDowngrade database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            // A downgrade drops both tables, like an upgrade, and onCreate recreates them.
            db.execSQL("DROP TABLE IF EXISTS pushmsg");
            db.execSQL("DROP TABLE IF EXISTS indicator");
            onCreate(db);
        }

        @Override
        public SQLiteDatabase getWritableDatabase() {
            // The lock guards only the counter. The open itself runs after unlock, and
            // SQLiteOpenHelper hands back its cached connection while that connection is still
            // open.
            this.lock.lock();
            this.openCount += 1;
            Logger.logDebug(PushMsgDao.class.getName(),
                    "open db getWritableDatabase" + this.openCount);
            this.lock.unlock();
            return super.getWritableDatabase();
        }

        @Override
        public SQLiteDatabase getReadableDatabase() {
            this.lock.lock();
            this.openCount += 1;
            Logger.logDebug(PushMsgDao.class.getName(),
                    "open db getReadableDatabase" + this.openCount);
            this.lock.unlock();
            return super.getReadableDatabase();
        }

        @Override
        public void close() {
            // The count is decremented only when it is above zero, so extra close calls are
            // ignored. Example: two opens then three closes go 2→1→0, where the connection really
            // closes, and the third close is ignored.
            synchronized (this) {
                this.lock.lock();
                if (this.openCount > 0) {
                    this.openCount -= 1;
                    Logger.logDebug(PushMsgDao.class.getName(), "close db " + this.openCount);
                    if (this.openCount == 0) {
                        Logger.logDebug(PushMsgDao.class.getName(), "close db ");
                        super.close();
                    }
                }

                this.lock.unlock();
            }

        }
    }
}
