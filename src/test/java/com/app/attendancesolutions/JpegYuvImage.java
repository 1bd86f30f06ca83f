/*
 * Shadow that keeps the NV21 bytes and the width when it is built, then on compress converts the
 * requested rectangle pixel by pixel into an ARGB bitmap for Bitmap.compress to encode.
 */
package com.app.attendancesolutions;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.OutputStream;

/**
 * The host's part that Robolectric's legacy graphics lack: YuvImage.compressToJpeg of an NV21
 * image, converted in Java and written as a JPEG.
 */
@Implements(YuvImage.class)
public class JpegYuvImage {

    private byte[] data;
    private int width;

    @Implementation
    protected void __constructor__(byte[] yuv, int format, int width, int height, int[] strides) {
        this.data = yuv;
        this.width = width;
    }

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        // NV21 holds width*height luma bytes plus half as many chroma bytes; for example 12 bytes
        // at width 4 give 12*2/3/4 = 2 rows.
        int height = data.length * 2 / 3 / width;
        Bitmap bitmap = Bitmap.createBitmap(rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma = data[y * width + x] & 0xFF;
                // Each chroma row covers two luma rows and pixel pairs share one V,U pair, so at
                // width 4, x=3, y=1 the index is 8+0+2 = 10.
                int uv = width * height + (y >> 1) * width + (x & ~1);
                // NV21 stores V before U, and both are centred on 128.
                int v = (data[uv] & 0xFF) - 128, u = (data[uv + 1] & 0xFF) - 128;
                bitmap.setPixel(x - rectangle.left, y - rectangle.top, Color.rgb(clamp(luma + 1.402f * v),
                        clamp(luma - 0.344136f * u - 0.714136f * v), clamp(luma + 1.772f * u)));
            }
        }
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    /**
     * Rounds and limits a channel to 0..255, so 300.4 becomes 255.
     */
    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
