package com.app.attendancesolutions.realTimeReconigtion.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Face detection through ML Kit: finds the largest face of a photo and cuts it out. Enrolment
 * photos and live camera frames are cropped by the same rule, so their embeddings compare.
 */
public final class TAFace {

    private static TAFace instance;

    private final FaceDetector detector = FaceDetection.getClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TAFace() {
    }

    public static synchronized TAFace get(Context context) {
        if (instance == null) instance = new TAFace();
        return instance;
    }

    public static TAFace get() {
        return get(null);
    }

    /**
     * Detects off the main thread and answers on it: the crop and box of the largest face, or
     * status false when the photo holds none.
     */
    public void detectFace(final Bitmap bitmap, final FaceDetect callback) {
        executor.execute(() -> {
            final Face face = bitmap == null ? null : largestFace(bitmap);
            final Bitmap crop = face == null ? null : crop(bitmap, face.getBoundingBox());
            mainHandler.post(() -> callback.onFace(crop, face != null, face));
        });
    }

    /**
     * Blocking detection for callers already off the main thread; null when there is no face.
     */
    public Face largestFace(Bitmap bitmap) {
        List<Face> faces;
        try {
            faces = Tasks.await(detector.process(InputImage.fromBitmap(bitmap, 0)));
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return null;
        }
        Face largest = null;
        for (Face face : faces) {
            Rect box = face.getBoundingBox();
            if (largest == null || box.width() * box.height()
                    > largest.getBoundingBox().width() * largest.getBoundingBox().height()) {
                largest = face;
            }
        }
        return largest;
    }

    /**
     * The box clamped to the bitmap.
     */
    public static Bitmap crop(Bitmap bitmap, Rect box) {
        Rect r = new Rect(box);
        if (!r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) return null;
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    public interface FaceDetect {
        void onFace(Bitmap bitmap, Boolean status, Face face);
    }
}
