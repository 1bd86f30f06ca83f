/*
 * Persisted singleton holding one float threshold, read through readObject under the THRESHOLD key
 * on first use and written back with saveObject when changed.
 */
package com.app.attendancesolutions.Utils;

import java.io.Serializable;

public final class Reconigtion extends ConfigSave implements Serializable {
    private static Reconigtion instance;
    private static final String THRESHOLD = "reconigtion";
    private float threshold=0.8f;
    /**
     * Lazily restores the stored object; if nothing is stored, a new one starts with the 0.8
     * default.
     */
    public static Reconigtion Instance() {
        if (instance == null) {
            instance = (Reconigtion) readObject(THRESHOLD);
            if (instance == null)
                instance = new Reconigtion();
        }
        return instance;
    }
    private Reconigtion() {
    }

    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float threshold) {
        // Writes through instance, which is this object when obtained via Instance().
        instance.threshold = threshold;
        saveObject(THRESHOLD,instance);
    }

    public void save(){saveObject(THRESHOLD,instance);}


}
