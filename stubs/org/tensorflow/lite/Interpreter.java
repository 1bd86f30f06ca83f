package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Stand-in for TensorFlow Lite's Interpreter: the served one loads native code built for Android
 * only. It checks the model's file identifier and reads no weights: run fills the output tensor
 * by average-pooling the input tensor into the output's length, so the same input gives the same
 * output and a different one another.
 */
public class Interpreter {

    public Interpreter(ByteBuffer model) {
        byte[] identifier = new byte[4];
        ByteBuffer copy = model.duplicate();
        copy.position(4);
        copy.get(identifier);
        if (!"TFL3".equals(new String(identifier))) {
            throw new IllegalArgumentException("The model is not a valid Flatbuffer buffer");
        }
    }

    /**
     * input: a float ByteBuffer; output: a float[1][n] array.
     */
    public void run(Object input, Object output) {
        ByteBuffer buffer = ((ByteBuffer) input).duplicate().order(ByteOrder.nativeOrder());
        buffer.rewind();
        FloatBuffer values = buffer.asFloatBuffer();
        float[] out = ((float[][]) output)[0];
        int total = values.remaining();
        for (int i = 0; i < out.length; i++) {
            int from = (int) ((long) total * i / out.length);
            int to = (int) ((long) total * (i + 1) / out.length);
            float sum = 0;
            for (int j = from; j < to; j++) sum += values.get(j);
            out[i] = to > from ? sum / (to - from) : 0;
        }
    }
}
