/*
 * Loads three TensorFlow Lite models from assets, pnet.tflite, rnet.tflite and onet.tflite, each
 * into its own interpreter that the instance keeps. If any asset cannot be read, the constructor
 * throws IOException and no instance is made.
 */
package com.app.attendancesolutions.AntiSpoofing.mtcnn;

import android.content.res.AssetManager;

import com.app.attendancesolutions.realTimeReconigtion.tflite.TFLiteObjectDetectionAPIModel;

import org.tensorflow.lite.Interpreter;

import java.io.IOException;

/**
 * MTCNN face detector: its three stages (P-Net, R-Net, O-Net) loaded from assets into TensorFlow
 * Lite interpreters.
 */
public class MTCNN {

    private final Interpreter pInterpreter;
    private final Interpreter rInterpreter;
    private final Interpreter oInterpreter;

    public MTCNN(AssetManager assetManager) throws IOException {
        pInterpreter = new Interpreter(TFLiteObjectDetectionAPIModel.loadModelFile(assetManager, "pnet.tflite"));
        rInterpreter = new Interpreter(TFLiteObjectDetectionAPIModel.loadModelFile(assetManager, "rnet.tflite"));
        oInterpreter = new Interpreter(TFLiteObjectDetectionAPIModel.loadModelFile(assetManager, "onet.tflite"));
    }
}
