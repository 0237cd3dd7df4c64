package com.jaltatia.mf.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The MAC vendor table: which brand a MAC prefix (its first three octets) belongs to. It is
 * filled per brand by MacUpdateService and read to name terminals and pick their icons.
 * Prefixes are stored as "AA-BB-CC"; lookups accept any separator and case.
 */
public class DeviceDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "macname.db";
    private static final int VERSION = 1;
    private final Context context;

    public DeviceDbHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The prefix is the key, so each prefix belongs to exactly one brand.
        db.execSQL("CREATE TABLE macname (prefix TEXT PRIMARY KEY, brand TEXT NOT NULL);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising VERSION drops every stored prefix. The table stays empty until each brand is
        // loaded again.
        db.execSQL("DROP TABLE IF EXISTS macname");
        onCreate(db);
    }

    /**
     * The brand of the MAC prefix, or null when the prefix is unknown.
     */
    public String findNameByMac(String mac) {
        // A null or too-short MAC returns null without opening the database.
        String prefix = normalizePrefix(mac);
        if (prefix == null) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query("macname", new String[]{"brand"}, "prefix=?",
                new String[]{prefix}, null, null, null);
        // The cursor is closed even if reading the row throws.
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The drawable "device_<brand>_<size>" of the prefix's brand, else "device_unknown_<size>";
     * 0 when neither exists.
     */
    public int getDeviceIconResId(String mac, int size) {
        String brand = findNameByMac(mac);
        int resId = 0;
        if (brand != null) {
            // For example, brand "Brand X" with size 48 looks up "device_brand_x_48".
            // getIdentifier returns 0 when no such drawable exists.
            resId = drawableId("device_" + brand.toLowerCase().replaceAll("[^a-z0-9]", "_") + "_" + size);
        }
        return resId != 0 ? resId : drawableId("device_unknown_" + size);
    }

    /**
     * Replaces every prefix of the brand with those listed in data (any separators between them).
     */
    public void replaceMacNames(String brand, String data) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction. A failure keeps the brand's old
            // rows, and readers never see it half filled.
            db.delete("macname", "brand=?", new String[]{brand});
            // For example, 'a1:b2:c3, "D4-E5-F6"' gives A1-B2-C3 and D4-E5-F6. A leading separator
            // yields an empty first item, which normalizePrefix skips.
            for (String item : data.split("[,;\\s\"]+")) {
                String prefix = normalizePrefix(item);
                if (prefix != null) {
                    ContentValues values = new ContentValues();
                    values.put("prefix", prefix);
                    values.put("brand", brand);
                    // REPLACE moves a prefix already held by another brand to this one.
                    db.insertWithOnConflict("macname", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private int drawableId(String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * "aa:bb:cc", "AA-BB-CC-DD-EE-FF" or "aabbcc" -> "AA-BB-CC"; null with fewer than six hex digits.
     */
    static String normalizePrefix(String mac) {
        if (mac == null) {
            return null;
        }
        // Every non-hex character is dropped, letters such as 'g' included, before the digits are
        // counted.
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
        if (hex.length() < 6) {
            return null;
        }
        return hex.substring(0, 2) + "-" + hex.substring(2, 4) + "-" + hex.substring(4, 6);
    }
}
