/*
 * Loads the label file and the model into an instance that reuses one pixel array and one input
 * buffer across calls, so concurrent calls would overwrite each other's input. recognizeImage
 * reads the top-left inputSize square of the bitmap as RGB and runs the model into a 1 by
 * OUTPUT_SIZE array. It then scales that array to unit length and returns it as the extra of a
 * single recognition, and distance compares two such embeddings.
 */
package com.app.attendancesolutions.realTimeReconigtion.tflite;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.RectF;

import org.tensorflow.lite.Interpreter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Face embedder on a MobileFaceNet model run by TensorFlow Lite: a face image of inputSize pixels
 * square gives an L2-normalised embedding of OUTPUT_SIZE floats. One instance serves one thread.
 */
public class TFLiteObjectDetectionAPIModel implements SimilarityClassifier {

    private static final int OUTPUT_SIZE = 192;
    /**
     * With mean and std both 128, a channel of 0 maps to -1 and a channel of 255 maps to about
     * 0.99.
     */
    private static final float IMAGE_MEAN = 128.0f;
    private static final float IMAGE_STD = 128.0f;
    /**
     * Stripped from label names so that they can be opened through AssetManager.
     */
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private final List<String> labels = new ArrayList<>();
    private int inputSize;
    private boolean isModelQuantized;
    private int[] intValues;
    private ByteBuffer imgData;
    private Interpreter tfLite;

    private TFLiteObjectDetectionAPIModel() {
    }

    public static ByteBuffer loadModelFile(AssetManager assets, String modelFilename) throws IOException {
        try (InputStream input = assets.open(modelFilename)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            // read returns -1 at the end, which stops the loop.
            for (int n; (n = input.read(chunk)) > 0; ) bytes.write(chunk, 0, n);
            ByteBuffer model = ByteBuffer.allocateDirect(bytes.size()).order(ByteOrder.nativeOrder());
            // Rewound so that the interpreter reads the model from its first byte.
            model.put(bytes.toByteArray()).rewind();
            return model;
        }
    }

    /**
     * Labels are named in the android_asset URI form, the model by its bare asset name.
     */
    public static SimilarityClassifier create(final AssetManager assetManager, final String modelFilename,
            final String labelFilename, final int inputSize, final boolean isQuantized) throws IOException {
        final TFLiteObjectDetectionAPIModel d = new TFLiteObjectDetectionAPIModel();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                assetManager.open(labelFilename.replace(ASSET_PREFIX, ""))))) {
            for (String line; (line = reader.readLine()) != null; ) d.labels.add(line);
        }
        d.inputSize = inputSize;
        d.isModelQuantized = isQuantized;
        d.tfLite = new Interpreter(loadModelFile(assetManager, modelFilename));
        d.intValues = new int[inputSize * inputSize];
        // Uses three bytes per pixel for a quantized model and twelve (three floats) otherwise; an
        // input size of 112 gives 37632 or 150528 bytes.
        d.imgData = ByteBuffer.allocateDirect(inputSize * inputSize * 3 * (isQuantized ? 1 : 4));
        d.imgData.order(ByteOrder.nativeOrder());
        return d;
    }

    @Override
    public List<Recognition> recognizeImage(final Bitmap bitmap, boolean storeExtra) {
        // The bitmap must be at least inputSize on each side, which embed ensures by scaling
        // first.
        bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, inputSize, inputSize);
        // Rewound so that each call writes over the previous input from the start.
        imgData.rewind();
        for (int pixelValue : intValues) {
            // Shifts of 16, 8 and 0 take red, green and blue, and alpha is dropped.
            for (int shift = 16; shift >= 0; shift -= 8) {
                int channel = (pixelValue >> shift) & 0xFF;
                if (isModelQuantized) {
                    imgData.put((byte) channel);
                } else {
                    imgData.putFloat((channel - IMAGE_MEAN) / IMAGE_STD);
                }
            }
        }
        float[][] embeddings = new float[1][OUTPUT_SIZE];
        tfLite.run(imgData, embeddings);

        float norm = 0;
        for (float value : embeddings[0]) norm += value * value;
        norm = (float) Math.sqrt(norm);
        // Outputs 3 and 4 give a norm of 5 and become 0.6 and 0.8; an all-zero output is left as
        // it is.
        if (norm > 0) {
            for (int i = 0; i < OUTPUT_SIZE; i++) embeddings[0][i] /= norm;
        }

        // No gallery lives in the model: the distance to a known face is left to the caller.
        Recognition recognition = new Recognition("0", labels.isEmpty() ? "" : labels.get(0), -1f, new RectF());
        if (storeExtra) recognition.setExtra(embeddings);
        List<Recognition> recognitions = new ArrayList<>();
        recognitions.add(recognition);
        return recognitions;
    }

    /**
     * L2 distance between two embeddings made by recognizeImage: 0 for the same face, up to 2.
     */
    public static float distance(float[][] a, float[][] b) {
        float sum = 0;
        // Walks the length of a, so b must be at least as long.
        for (int i = 0; i < a[0].length; i++) {
            float diff = a[0][i] - b[0][i];
            sum += diff * diff;
        }
        // Unit vectors (1,0) and (0,1) give the square root of 2, about 1.41.
        return (float) Math.sqrt(sum);
    }
}
