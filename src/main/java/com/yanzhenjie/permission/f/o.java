/*
 * Probes microphone access by recording AMR audio from the mic into a temporary file, returning
 * true once recording starts. A failure counts as denial only if the device has the microphone
 * feature. Cleanup stops and releases the recorder, swallowing their exceptions, and deletes the
 * temporary file.
 */
package com.yanzhenjie.permission.f;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;

import java.io.File;

class o implements m {

    private Context context;

    o(Context context) {
        this.context = context;
    }

    @Override
    public boolean a() {
        MediaRecorder mRecorder = new MediaRecorder();
        File path = null;

        try {
            path = File.createTempFile("permission", "test");
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(path.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            return true;
        } catch (Throwable e) {
            // Recording failed: only treat it as a denial if the device actually has a microphone.
            boolean hasAudioFeature = context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
            return !hasAudioFeature;
        } finally {
            // stop() can throw when recording never started, for example after prepare() failed;
            // catching it lets release() and file deletion still run.
            try {
                mRecorder.stop();
            } catch (Exception ignored) {
            }

            try {
                mRecorder.release();
            } catch (Exception ignored) {
            }

            if (path != null && path.exists()) {
                //noinspection ResultOfMethodCallIgnored
                path.delete();
            }
        }
    }
}
