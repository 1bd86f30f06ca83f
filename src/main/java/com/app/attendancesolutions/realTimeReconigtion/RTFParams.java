/*
 * Fixed settings for real-time recognition: the TensorFlow Lite model asset, a labels file given
 * as an android_asset URI, a non-quantized model, an input size of 112, a minimum confidence of
 * 0.5, a 640x480 preview and the single detector mode.
 */
package com.app.attendancesolutions.realTimeReconigtion;

import android.util.Size;

public class RTFParams {

    public static final float TEXT_SIZE_DIP = 10;
    public static final float MINIMUM_CONFIDENCE_TF_OD_API = 0.5f;
    public enum DetectorMode {
        TF_OD_API;
    }

    public static final DetectorMode MODE = DetectorMode.TF_OD_API;

    public static final boolean TF_OD_API_IS_QUANTIZED = false;
    public static final String TF_OD_API_MODEL_FILE = "mobile_face_net.tflite";
    public static final String TF_OD_API_LABELS_FILE = "file:///android_asset/labelmap.txt";
    public static final boolean MAINTAIN_ASPECT = false;
    public static final Size DESIRED_PREVIEW_SIZE = new Size(640, 480);
    public static final boolean SAVE_PREVIEW_BITMAP = false;

    public static final int TF_OD_API_INPUT_SIZE = 112;


}
