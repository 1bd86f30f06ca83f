/*
 * Recognition is the value passed between the embedder and the screens: the embedder fills extra
 * with the embedding, and the screens later build new ones whose distance holds the measured gap
 * to a stored face.
 */
package com.app.attendancesolutions.realTimeReconigtion.tflite;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.List;

/**
 * Turns a face image into recognitions; the first one carries the face's embedding in its extra.
 */
public interface SimilarityClassifier {

    /**
     * With storeExtra false the shown implementation leaves extra unset, which is why embed passes
     * true.
     */
    List<Recognition> recognizeImage(Bitmap bitmap, boolean storeExtra);

    class Recognition {
        private final String id;
        private final String title;
        /**
         * Boxed, so it can be null; -1 is used where no distance has been measured.
         */
        private final Float distance;
        private RectF location;
        private Integer color;
        /**
         * Holds a float[1][n] embedding, which readers cast back.
         */
        private Object extra;
        private Bitmap crop;

        public Recognition(final String id, final String title, final Float distance, final RectF location) {
            this.id = id;
            this.title = title;
            this.distance = distance;
            this.location = location;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Float getDistance() {
            return distance;
        }

        public void setLocation(RectF location) {
            this.location = location;
        }

        public void setColor(Integer color) {
            this.color = color;
        }

        public Object getExtra() {
            return extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public void setCrop(Bitmap crop) {
            this.crop = crop;
        }
    }
}
