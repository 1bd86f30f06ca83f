/*
 * Captures a still photo from the live camera preview and hands it back to RegisterUsrActivity.
 * SurfacceInit registers a surface callback, and once the surface exists openCamera opens the
 * camera chosen by CAMERA_ID. openCamera sizes and orients the preview and keeps the newest NV21
 * frame in mData. Taking a photo turns that frame into an upright Bitmap and shows it with confirm
 * and cancel controls; confirming stores it in RegisterUsrActivity's static fields and finishes.
 * The camera is released whenever the surface is destroyed and before every reopen, so at most one
 * Camera instance is held.
 */
package com.app.attendancesolutions.Activitys;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.app.attendancesolutions.AntiSpoofing.mobilefacenet.MobileFaceNet;
import com.app.attendancesolutions.AntiSpoofing.mtcnn.MTCNN;
import com.app.attendancesolutions.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

public class TakePictureActivity extends AppCompatActivity
{
    private SurfaceView photo;
    private FloatingActionButton fabTakePhoto;
    private FloatingActionButton fabRotateCamera;

    /**
     * Index passed to Camera.open, toggled between 0 and 1 by onClickRotateCamera.
     * onClickTakeCamera adds a 180 degree turn to frames from any index other than 1.
     */
    public int CAMERA_ID = 0;
    private final static int IMAGE_FORMAT = ImageFormat.NV21;
    private Camera mCamera;
    private Camera.Size mSize;
    private int displayDegree;
    /**
     * Latest preview frame, overwritten by every preview callback and null until the first frame
     * arrives.
     */
    private byte[] mData;
    private SurfaceHolder surfaceHolder;
    private MTCNN mtcnn;
    private MobileFaceNet mfn;
    private Bitmap bitmap;
    private ImageView imgCancel;
    private ImageView viewPhoto;
    private ImageView imgSuccess;
    private Bitmap image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_picture);

        finds();
        SurfacceInit();
    }

    private void finds()
    {
        imgCancel = findViewById(R.id.closeTakeCamera);
        imgSuccess = findViewById(R.id.successTakeCamera);
        photo = findViewById(R.id.surfaceTakeCamera);
        fabTakePhoto = findViewById(R.id.capturePhotoTakeCamera);
        fabRotateCamera = findViewById(R.id.rotateCameraTakeCamera);
        viewPhoto = findViewById(R.id.viewPhotoTakeCamera);
    }

    /**
     * Holder saved in surfaceCreated so onClickRotateCamera can later reopen the camera on the
     * same surface.
     */
    private SurfaceHolder holderS;
    private SurfaceHolder.Callback callback;

    private void SurfacceInit() {
        surfaceHolder = photo.getHolder();
        callback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                holderS = holder;
                openCamera(holder);
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                releaseCamera();
            }
        };
        surfaceHolder.addCallback(callback);
    }

    private void openCamera(SurfaceHolder holder)
    {
        // Releasing first lets a camera switch reopen cleanly, since Camera.open throws while the
        // camera is still held.
        releaseCamera();
        mCamera = Camera.open(CAMERA_ID);
        photo.setFocusableInTouchMode(true);
        photo.setFocusable(true);
        photo.requestFocus();
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();

        // Continuous-picture focus is preferred. Auto focus with auto scene and auto white balance
        // is the fallback, and if neither mode is supported the device defaults stay.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
        {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            parameters.setJpegQuality(100);
            parameters.setPictureFormat(ImageFormat.JPEG);
        } else if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
        {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            parameters.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            parameters.setJpegQuality(100);
            parameters.setPictureFormat(ImageFormat.JPEG);
        }

        displayDegree = setCameraDisplayOrientation(CAMERA_ID, mCamera);
        // Asks for a preview near 4:3 with a height near 1024; see getOptimalSize for how the
        // match is chosen.
        mSize = getOptimalSize(parameters.getSupportedPreviewSizes(), 768, 1024);
        parameters.setPreviewSize(mSize.width, mSize.height);
        // convertBitmap passes this format to YuvImage, which accepts NV21 and YUY2.
        parameters.setPreviewFormat(IMAGE_FORMAT);
        mCamera.setParameters(parameters);
        try
        {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each frame replaces mData, so onClickTakeCamera uses whichever frame is newest at the
        // moment of the tap.
        mCamera.setPreviewCallback(new Camera.PreviewCallback()
        {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera)
            {
                mData = data;
                camera.addCallbackBuffer(data);
            }
        });
        mCamera.startPreview();
    }

    /**
     * Synchronized and null-guarded, so repeated calls from surfaceDestroyed and openCamera do no
     * harm. Each step has its own try, so a failure in stopping the preview still lets release
     * run. Clearing mCamera lets the next openCamera start fresh.
     */
    private synchronized void releaseCamera()
    {
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            try {
                mCamera.stopPreview();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            try {
                mCamera.release();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
            mCamera = null;
        }
    }

    /**
     * Keeps sizes whose width/height lies within 0.1 of the requested height/width, then picks the
     * one whose height is closest to the requested height. If none passes the ratio test, the
     * closest height among all sizes wins, and on ties the earlier size is kept. Example with 768
     * by 1024: the ratio is 1.333, so 1920x1080 (1.778) is skipped. Between 1280x960 (height off
     * by 64) and 640x480 (off by 544), the result is 1280x960.
     */
    private static Camera.Size getOptimalSize(@NonNull List<Camera.Size> sizeList, int width, int height) {
        double r = 0.1;
        double ratio = (double) (height) / width;
        double minDiff = Double.MAX_VALUE;
        Camera.Size optimalSize = null;
        double minHeightDiff = Double.MAX_VALUE;
        for(Camera.Size size : sizeList) {
            if(Math.abs((double) (size.width) / size.height - ratio) > r) {
                continue;
            }
            if(Math.abs(size.height - height) < minHeightDiff) {
                optimalSize = size;
                minHeightDiff = Math.abs(size.height - height);
            }
        }
        if(optimalSize == null) {
            for(Camera.Size size: sizeList) {
                if(Math.abs(size.height - height) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Turns the display rotation into degrees and combines it with the sensor's mounting angle; a
     * front camera's result is mirrored by subtracting it from 360. Example: a front sensor at 270
     * with rotation 0 gives (270+0)%360=270, then (360-270)%360=90. A back sensor at 90 with the
     * display at 90 gives (90-90+360)%360=0. The value is applied to the preview and returned for
     * convertBitmap.
     */
    private int setCameraDisplayOrientation(int cameraId, Camera camera) {
        Camera.CameraInfo info=new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation=getWindowManager().getDefaultDisplay().getRotation();
        int degress=0;
        switch (rotation) {
            case Surface.ROTATION_0: degress=0;
                break;
            case Surface.ROTATION_90: degress=90;
                break;
            case Surface.ROTATION_180: degress=180;
                break;
            case Surface.ROTATION_270: degress=270;
                break;
        }

        int result;
        if (info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result=(info.orientation+degress)%360;
            result=(360-result)%360;
        } else {
            result=(info.orientation-degress+360)%360;
        }
        camera.setDisplayOrientation(result);
        return result;
    }

    /**
     * createBitmap with the rotation matrix and filtering returns a new bitmap sized to the
     * rotated bounds, so a 90 degree turn swaps width and height.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Reads size and format from the camera's current parameters, so src must come from that same
     * configuration. The frame is compressed to JPEG at quality 100 and decoded as RGB_565, which
     * uses half the memory of ARGB_8888. It is then rotated by the negative of displayDegree, for
     * example -90 when the preview was set to 90.
     */
    private Bitmap convertBitmap(byte[] src, Camera camera) {
        int w = camera.getParameters().getPreviewSize().width;
        int h = camera.getParameters().getPreviewSize().height;
        YuvImage image = new YuvImage(src, camera.getParameters().getPreviewFormat(), w, h, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, w, h), 100, out);
        byte[] imageBytes = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        Matrix matrix = new Matrix();
        matrix.setRotate(-displayDegree);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    public void onClickTakeCamera(View view)
    {
        // Nothing to capture before the first preview frame.
        if (mData == null) return;
        // Stays disabled until the worker re-enables it on the UI thread, so repeated taps cannot
        // start overlapping captures.
        view.setEnabled(false);
        // The frame is read here, on the UI thread that alone releases or switches the camera.
        final Bitmap frame = convertBitmap(mData, mCamera);
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                try {
                    // Both models are built from assets on the worker thread for every capture. A
                    // load IOException is only logged, and the capture still completes.
                    mtcnn = new MTCNN(getAssets());
                    mfn = new MobileFaceNet(getAssets());
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

                bitmap = frame;

                // Frames from any camera other than index 1 get an extra 180 degree turn on top of
                // the rotation done in convertBitmap.
                if(CAMERA_ID != 1)
                {
                    bitmap = RotateBitmap(bitmap, 180);
                }

                // Immutable copy kept in image; the preview shows it and onClickSuccessPhoto hands
                // it over.
                image = bitmap.copy(bitmap.getConfig(),false);

                runOnUiThread(new Runnable() {
                    @SuppressLint("RestrictedApi")
                    @Override
                    public void run()
                    {
                        // Swaps the capture and switch buttons for the confirm and cancel controls
                        // over the captured picture.
                        view.setEnabled(true);
                        viewPhoto.setVisibility(View.VISIBLE);
                        viewPhoto.setImageBitmap(image);
                        imgCancel.setVisibility(View.VISIBLE);
                        imgSuccess.setVisibility(View.VISIBLE);
                        fabRotateCamera.setVisibility(View.GONE);
                        fabTakePhoto.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    public void onClickRotateCamera(View view)
    {
        // Toggles between indexes 1 and 0 and reopens on the saved holder, so it relies on
        // surfaceCreated having run.
        if(CAMERA_ID == 1)
        {
            CAMERA_ID = 0;
            openCamera(holderS);
        }else
        {
            CAMERA_ID = 1;
            openCamera(holderS);
        }
    }

    public void onClickCancelPhoto(View view)
    {
        // Hides the captured picture and brings back the capture controls. The preview was never
        // stopped, so another shot needs no reopen.
        runOnUiThread(new Runnable() {
            @SuppressLint("RestrictedApi")
            @Override
            public void run()
            {
                viewPhoto.setVisibility(View.GONE);
                imgCancel.setVisibility(View.GONE);
                imgSuccess.setVisibility(View.GONE);
                fabRotateCamera.setVisibility(View.VISIBLE);
                fabTakePhoto.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onClickSuccessPhoto(View view)
    {
        // The result goes through RegisterUsrActivity's static fields rather than an Intent. If no
        // photo was taken, image is still null here.
        RegisterUsrActivity.image = image;
        RegisterUsrActivity.initCamera = true;
        finish();
    }
}
