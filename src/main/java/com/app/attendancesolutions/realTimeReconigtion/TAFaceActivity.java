package com.app.attendancesolutions.realTimeReconigtion;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Reconigtion;
import com.app.attendancesolutions.realTimeReconigtion.data.TAFace;
import com.app.attendancesolutions.realTimeReconigtion.tflite.SimilarityClassifier;
import com.app.attendancesolutions.realTimeReconigtion.tflite.TFLiteObjectDetectionAPIModel;
import com.google.mlkit.vision.face.Face;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Live face recognition: each preview frame's largest face is cropped as TAFace crops enrolment
 * photos, embedded, and compared with the data set. A person whose embedding lies closer than
 * Reconigtion's threshold is reported to onReconigtion, any other face to onFail, both on the
 * main thread. isDetected is cleared before each report, and no face is reported until it is set
 * again.
 */
public class TAFaceActivity extends CameraActivity {

    protected volatile boolean isDetected = true;

    private final ExecutorService analysis = Executors.newSingleThreadExecutor();
    private volatile SimilarityClassifier recognizer;
    private volatile List<_Person> dataSet;
    private volatile OnReconigtion listener;
    private volatile boolean busy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detection);
        startCamera(findViewById(R.id.FaceDetectedSurface));
    }

    /**
     * Loads the recognizer off the main thread, then calls onInit on it. front chooses the
     * camera the screen starts on.
     */
    protected void _init_(boolean front, final OnStart onStart) {
        isRotate = front;
        analysis.execute(() -> {
            try {
                recognizer = TFLiteObjectDetectionAPIModel.create(getAssets(), RTFParams.TF_OD_API_MODEL_FILE,
                        RTFParams.TF_OD_API_LABELS_FILE, RTFParams.TF_OD_API_INPUT_SIZE, RTFParams.TF_OD_API_IS_QUANTIZED);
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(this::finish);
                return;
            }
            runOnUiThread(onStart::onInit);
        });
    }

    protected void setDataSet(List<_Person> people) {
        dataSet = new ArrayList<>(people);
    }

    protected void onSetReconigtion(OnReconigtion onReconigtion) {
        listener = onReconigtion;
    }

    @Override
    protected void onFrame(byte[] nv21) {
        if (!isDetected || busy || recognizer == null || dataSet == null || listener == null) return;
        busy = true;
        final byte[] frame = nv21.clone();
        analysis.execute(() -> {
            try {
                recognize(frameToBitmap(frame));
            } finally {
                busy = false;
            }
        });
    }

    private void recognize(Bitmap frame) {
        final Face face = TAFace.get().largestFace(frame);
        if (face == null) return;
        final Bitmap crop = TAFace.crop(frame, face.getBoundingBox());
        if (crop == null) return;
        final float[][] embedding = embed(recognizer, crop);

        _Person nearest = null;
        float best = Float.MAX_VALUE;
        for (_Person person : dataSet) {
            if (person.recognition == null) continue;
            float distance = TFLiteObjectDetectionAPIModel.distance(embedding, (float[][]) person.recognition.getExtra());
            if (distance < best) {
                best = distance;
                nearest = person;
            }
        }
        final _Person match = best < Reconigtion.Instance().getThreshold() ? nearest : null;
        final float distance = best;
        runOnUiThread(() -> {
            if (!isDetected) return;
            isDetected = false;
            if (match != null) {
                _Person seen = new _Person(match.id, match.noEmploye, match.name, crop, match.boundingBox, match.position);
                seen.recognition = new SimilarityClassifier.Recognition(match.id, match.name, distance, new RectF(face.getBoundingBox()));
                seen.recognition.setExtra(embedding);
                listener.onReconigtion(seen);
            } else {
                listener.onFail(crop);
            }
        });
    }

    /**
     * The embedding of a face crop, scaled to the recognizer's input as the data set's are.
     */
    public static float[][] embed(SimilarityClassifier recognizer, Bitmap face) {
        Bitmap scaled = Bitmap.createScaledBitmap(face, RTFParams.TF_OD_API_INPUT_SIZE, RTFParams.TF_OD_API_INPUT_SIZE, false);
        return (float[][]) recognizer.recognizeImage(scaled, true).get(0).getExtra();
    }

    @Override
    protected void onDestroy() {
        analysis.shutdownNow();
        super.onDestroy();
    }

    /**
     * A known person (or, reported to onReconigtion, the person seen, whose recognition holds the
     * distance to the data set's match): image is the face crop, position its index in the attendance file.
     */
    public static class _Person {
        public String id;
        public String noEmploye;
        public String name;
        public Bitmap image;
        public Rect boundingBox;
        public int position;
        public SimilarityClassifier.Recognition recognition;

        public _Person(String id, String noEmploye, String name, Bitmap image, Rect boundingBox, int position) {
            this.id = id;
            this.noEmploye = noEmploye;
            this.name = name;
            this.image = image;
            this.boundingBox = boundingBox;
            this.position = position;
        }
    }

    public interface OnStart {
        void onInit();
    }

    public interface OnReconigtion {
        void onReconigtion(_Person person);

        void onFail(Bitmap bitmap);
    }
}
