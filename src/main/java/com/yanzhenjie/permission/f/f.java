/*
 * Probes camera access by opening the camera and starting a preview into an off-screen
 * SurfaceView, returning true on success. On failure it returns true only when the device lacks
 * the camera feature, so missing hardware is not counted as refusal. The finally block stops and
 * releases the camera whenever one was opened.
 */
package com.yanzhenjie.permission.f;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

class f implements m {

    private Context context;
    /**
     * Both callbacks are empty: preview frames and surface events are ignored, since only whether
     * the preview starts matters.
     */
    private static final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
        }
    };

    private static final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {


        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    f(Context context) {
        this.context = context;
    }

    @Override
    public boolean a() throws IOException {
        SurfaceView surfaceView = new SurfaceView(context);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        Camera camera = null;

        try {
            camera = Camera.open();
            Camera.Parameters params = camera.getParameters();
            camera.setParameters(params);
            camera.setPreviewDisplay(surfaceHolder);
            camera.setPreviewCallback(previewCallback);
            camera.startPreview();
            return true;
        } catch (Throwable e) {
            // Preview failed: only treat it as a denial if the device actually has a camera.
            boolean hasCameraFeature = context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_CAMERA);
            // For example, a device without a camera whose open() throws returns true, while a
            // device with a camera that throws returns false.
            return !hasCameraFeature;
        } finally {
            // camera stays null when open() threw, so cleanup runs only for an opened device.
            if (camera != null) {
                camera.stopPreview();
                camera.setPreviewDisplay(null);
                camera.setPreviewCallback(null);
                camera.release();
            }
        }
    }
}
