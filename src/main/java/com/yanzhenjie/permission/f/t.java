/*
 * Checks read access to external storage: returns true only when the root exists, is readable, has
 * a positive last-modified time and can be listed; any failed check returns false.
 */
package com.yanzhenjie.permission.f;

import android.os.Environment;

import java.io.File;

class t implements m {

    @Override
    public boolean a() {
        File externalStoragePath = Environment.getExternalStorageDirectory();
        if (!externalStoragePath.exists() || !externalStoragePath.canRead()) {
            return false;
        }

        long externalStorageLastModified = externalStoragePath.lastModified();
        String[] externalFilePathList = externalStoragePath.list();

        if (externalStorageLastModified <= 0 || externalFilePathList == null) {
            return false;
        }

        return true;
    }
}
