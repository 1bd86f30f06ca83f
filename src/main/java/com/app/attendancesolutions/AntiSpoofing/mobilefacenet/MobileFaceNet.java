/*
 * Loads the MobileFaceNet model named by RTFParams from assets into a TensorFlow Lite interpreter
 * that the instance holds. A missing or unreadable asset makes the constructor throw IOException.
 */
package com.app.attendancesolutions.AntiSpoofing.mobilefacenet;

import android.content.res.AssetManager;

import com.app.attendancesolutions.realTimeReconigtion.RTFParams;
import com.app.attendancesolutions.realTimeReconigtion.tflite.TFLiteObjectDetectionAPIModel;

import org.tensorflow.lite.Interpreter;

import java.io.IOException;

/**
 * MobileFaceNet face embedder, loaded from assets into a TensorFlow Lite interpreter.
 */
public class MobileFaceNet {

    private final Interpreter interpreter;

    public MobileFaceNet(AssetManager assetManager) throws IOException {
        interpreter = new Interpreter(TFLiteObjectDetectionAPIModel.loadModelFile(assetManager, RTFParams.TF_OD_API_MODEL_FILE));
    }
}
