package com.google.mlkit.vision.face;

/**
 * Stand-in for ML Kit's FaceDetection entry point (not served here).
 */
public class FaceDetection {

    public static FaceDetector getClient() {
        return new FaceDetector();
    }
}
