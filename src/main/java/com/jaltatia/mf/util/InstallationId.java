package com.jaltatia.mf.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaltatia.mf.MainApplication;

import java.util.UUID;

/**
 * A random UUID made on first use and kept in the app's own preferences, so it stays the same
 * for as long as the app stays installed. It is sent as the terminal's UUID.
 */
public class InstallationId {
    private static final String PREFS_NAME = "installation";
    private static final String KEY_ID = "installation_id";
    /**
     * Cached after the first read, so preferences are read at most once per process.
     */
    private static String installationId;

    /**
     * synchronized, so two first calls cannot create and store two different ids.
     */
    public static synchronized String getInstallationId() {
        if (installationId == null) {
            SharedPreferences prefs = MainApplication.getContext()
                    .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            installationId = prefs.getString(KEY_ID, null);
            if (installationId == null) {
                installationId = UUID.randomUUID().toString();
                // commit writes synchronously, so the id is on disk before it is returned.
                // Clearing app data yields a new id.
                prefs.edit().putString(KEY_ID, installationId).commit();
            }
        }
        return installationId;
    }
}
