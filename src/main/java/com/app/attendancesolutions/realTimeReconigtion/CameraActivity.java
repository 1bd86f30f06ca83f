/*
 * Runs the device camera for the recognition screens: startCamera ties the camera's life to a
 * SurfaceView, and openCamera picks the front or back camera by isRotate. It also sets an NV21
 * preview near the desired size and works out how far frames must be turned, and every preview
 * frame reaches onFrame. frameToBitmap turns a frame into an upright ARGB bitmap using the size
 * and rotation stored by the last openCamera, so frames must come from the camera currently open.
 * releaseCamera runs when the surface is destroyed, before each reopen and on destroy.
 */
package com.app.attendancesolutions.realTimeReconigtion;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/**
 * Camera base screen on the legacy android.hardware.Camera: a preview on a SurfaceView, NV21
 * preview frames handed to onFrame, and a front/back switch.
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * True while the front camera is the one in use; every screen starts on it.
     */
    public static boolean isRotate = true;

    private Camera camera;
    private SurfaceHolder holder;
    /**
     * Set by openCamera and read by frameToBitmap to decode and turn frames.
     */
    private int frameWidth, frameHeight, frameRotation;

    /**
     * The camera opens once the surface exists and is released when it is destroyed.
     */
    protected void startCamera(SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                holder = surfaceHolder;
                openCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                releaseCamera();
                holder = null;
            }
        });
    }

    /**
     * With no surface yet only the flag changes, and the next surfaceCreated opens the chosen
     * camera.
     */
    protected void switchCamera() {
        isRotate = !isRotate;
        if (holder != null) openCamera();
    }

    private void openCamera() {
        // Releasing first keeps a switch from holding two cameras at once.
        releaseCamera();
        int facing = isRotate ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Stays 0 when no camera faces the wanted way, so the first camera is used.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        camera = Camera.open(cameraId);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        // Keeps the size whose width is closest to the desired width, or the first one on a tie.
        // For a desired width of 640 and sizes 1280, 720 and 600, the gaps are 640, 80 and 40, so
        // 600 is kept.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || Math.abs(size.width - RTFParams.DESIRED_PREVIEW_SIZE.getWidth())
                    < Math.abs(best.width - RTFParams.DESIRED_PREVIEW_SIZE.getWidth())) {
                best = size;
            }
        }
        if (best != null) parameters.setPreviewSize(best.width, best.height);
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        // Read back from the camera so that the stored size is the one frames will have.
        frameWidth = camera.getParameters().getPreviewSize().width;
        frameHeight = camera.getParameters().getPreviewSize().height;

        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // The frame turned by this angle stands upright; the front camera's preview is mirrored.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera mounted at 270 on an upright screen (0) gives frameRotation 270 and a
            // display orientation of 90. A back camera at 90 on a screen turned 90 gives 0.
            frameRotation = (info.orientation + degrees) % 360;
            camera.setDisplayOrientation((360 - frameRotation) % 360);
        } else {
            frameRotation = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(frameRotation);
        }

        // A failed surface link is only logged, and the preview starts anyway.
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback((data, cam) -> onFrame(data));
        camera.startPreview();
    }

    protected synchronized void releaseCamera() {
        if (camera != null) {
            // The callback is cleared first so that no frame reaches onFrame during or after
            // release; camera is set to null so that further calls do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Called on the main thread with each NV21 preview frame.
     */
    protected void onFrame(byte[] nv21) {
    }

    /**
     * An NV21 frame of the open camera as an upright bitmap (BT.601 YUV to RGB).
     */
    protected Bitmap frameToBitmap(byte[] nv21) {
        int width = frameWidth, height = frameHeight;
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xFF;
                // Chroma follows the width*height luma bytes as V,U pairs, one pair for each 2x2
                // pixel block. With width 4 and height 2, pixel (3,1) reads V at 8 + 0 + 2 = 10
                // and U at 11.
                int uv = width * height + (y >> 1) * width + (x & ~1);
                int v = (nv21[uv] & 0xFF) - 128;
                int u = (nv21[uv + 1] & 0xFF) - 128;
                int r = clamp(Math.round(luma + 1.402f * v));
                int g = clamp(Math.round(luma - 0.344136f * u - 0.714136f * v));
                int b = clamp(Math.round(luma + 1.772f * u));
                // Alpha is fully opaque, and clamp keeps each channel in 0 to 255.
                argb[y * width + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        if (frameRotation == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(frameRotation);
        // The whole frame is turned by frameRotation, with filtering.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    @Override
    protected void onDestroy() {
        // Released before super so that the camera is free as the activity goes.
        releaseCamera();
        super.onDestroy();
    }
}
