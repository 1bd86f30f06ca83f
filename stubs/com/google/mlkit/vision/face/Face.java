package com.google.mlkit.vision.face;

import android.graphics.Rect;

/**
 * Stand-in for ML Kit's Face (ML Kit's face detection is not served here): the box of one face in
 * the detected image's pixels.
 */
public class Face {

    private final Rect boundingBox;

    public Face(Rect boundingBox) {
        this.boundingBox = new Rect(boundingBox);
    }

    public Rect getBoundingBox() {
        return new Rect(boundingBox);
    }
}
