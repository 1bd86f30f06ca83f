/*
 * Static helpers shared by the app: bitmap scaling, Base64 conversion of text and images, date and
 * time strings, a styled Snackbar, an error-log shortcut, a profile-image upload and three image
 * downloads. The upload compresses a bitmap to JPEG, wraps it as Base64 in JSON, posts it to the
 * server address held by Login.Instance(), and reports the outcome on the UI thread through
 * CallbackUpload. The downloads fetch a bitmap with Volley. Two of them turn it into Base64 with
 * convert(Bitmap), store it in an entry of the AttendanceFile or AttendanceFileGurpa session and
 * save that before calling the listener.
 */
package com.app.attendancesolutions.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.app.attendancesolutions.Interfaces.CallbackUpload;
import com.app.attendancesolutions.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public final class Methods {

    /**
     * Pool of 62 characters that randomAlphaNumeric picks from.
     */
    private static final String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /**
     * Scales so the shorter side equals the smaller of the two desired sizes, keeping the aspect
     * ratio. For example, an 800x600 source with a desired size of 300x400 gives desiredSize 300;
     * the height is the shorter side, so the result is 400x300. An exact size match returns the
     * source itself. A source whose short side is already at or below desiredSize comes back as an
     * unscaled copy.
     */
    public static Bitmap resizeBitmap(Bitmap srcBmp, int desiredWidth,int desiredHeight) {
        if (srcBmp.getHeight() == desiredHeight && srcBmp.getWidth() == desiredWidth) {
            return srcBmp;
        }

        Bitmap dstBmp = srcBmp;
        int desiredSize = Math.min(desiredWidth, desiredHeight);

        try {
            // Works on a mutable copy. If copying throws, dstBmp still points at the source, and
            // that is what the method returns.
            dstBmp = srcBmp.copy(srcBmp.getConfig(), true);

            // Landscape or square: the height is the short side and gets pinned to desiredSize,
            // while the width follows the ratio.
            if (dstBmp.getHeight() <= dstBmp.getWidth()) {
                if (dstBmp.getHeight() <= desiredSize) {
                    return dstBmp;
                }
                double ratio = (double) dstBmp.getWidth() / (double) dstBmp.getHeight();
                return Bitmap.createScaledBitmap(dstBmp, (int) (desiredSize * ratio), desiredSize, false);
            }  else {
                if (dstBmp.getWidth() <= desiredSize) {
                    return dstBmp;
                }
                // Portrait case mirrors the above. For example, 600x900 with desiredSize 300 gives
                // a ratio of 1.5 and a 300x450 result.
                double ratio = (double) dstBmp.getHeight() / (double) dstBmp.getWidth();
                return Bitmap.createScaledBitmap(dstBmp, desiredSize, (int) (desiredSize * ratio), false);
            }
        }catch (Exception e){
            // fall back to the last bitmap obtained
        }

        return dstBmp;
    }

    /**
     * Today's date as yyyy-MM-dd, the same layout that sumarDiasAFecha splits on dashes.
     */
    public static String setDate(){
        Date fecha = new Date();
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        return formato.format(fecha);
    }

    /**
     * Current time in 24-hour hours and minutes.
     */
    public static String setTime(){
        Date time = new Date();
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm",Locale.getDefault());
        return formatTime.format(time);
    }

    /**
     * Fits the image inside a maxImageSize square using the smaller scale factor, enlarging as
     * well as shrinking. For example, 2000x1000 with max 500 gives a ratio of 0.25 and 500x250,
     * and 200x100 with max 500 gives a ratio of 2.5 and also 500x250.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());

        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width,
                height,filter);
    }

    /**
     * Runs compression and the request off the calling thread. success() or fail() is posted to
     * the activity's UI thread, and an HTTP error status also counts as a failure.
     */
    public static void upload(final Bitmap image, final String id, final CallbackUpload callback){
        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    // JPEG at quality 95. Base64.DEFAULT wraps the output with line breaks, and
                    // the server receives it that way inside the JSON.
                    image.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                    byte[] byteArray = outputStream.toByteArray();
                    String encoded = Base64.encodeToString(byteArray,Base64.DEFAULT);
                    try {
                        // The file name sent is the given id followed by _profile.
                        json.put("name",id+"_profile");
                        json.put("image",encoded);
                    } catch (Exception e1) {
                        // A JSON build failure is reported through fail() on the UI thread.
                        AttendanceSolutions.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.fail();
                            }
                        });
                    }
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
                    OkHttpClient client = new OkHttpClient.Builder().build();
                    Request request = new Request.Builder()
                            .url(Login.Instance().getServer()+"/upload_1.php?")
                            .post(body)
                            .build();
                    // enqueue returns at once, and OkHttp calls back on its own worker thread, so
                    // each result is re-posted to the UI thread.
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            if(callback!=null) {
                                AttendanceSolutions.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.fail();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull okhttp3.Response response) throws IOException {
                            // The body is never read, so the response is closed first; the status
                            // code stays readable afterwards.
                            response.close();
                            if(response.isSuccessful()){
                                if(callback!=null) {
                                    AttendanceSolutions.getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.success();
                                        }
                                    });
                                }
                            } else if(callback!=null) {
                                // An error status is a failed upload too.
                                AttendanceSolutions.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.fail();
                                    }
                                });
                            }
                        }
                    });
                }
            }).start();

        }catch (Exception e){
            // This catch only sees errors from creating or starting the thread, and reports them
            // on the caller's thread. Exceptions inside run() do not reach it.
            if(callback!=null){
                callback.fail();
            }
        }
    }

    /**
     * Text to Base64 via its UTF-8 bytes; revertB64 undoes it.
     */
    public static String convertB64(String data){
        byte[] dataByte = new byte[0];
        try {
            dataByte = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(dataByte,Base64.DEFAULT);
    }
    /**
     * Inverse of convertB64. Malformed Base64 makes Base64.decode throw IllegalArgumentException.
     */
    public static String revertB64(String data) throws UnsupportedEncodingException {
        byte[] decode = Base64.decode(data,Base64.DEFAULT);
        return new String(decode, "UTF-8");
    }
    /**
     * Accepts either plain Base64 or a data-URI style string, because everything up to the first
     * comma is dropped. With no comma, indexOf gives -1 and the whole string is decoded.
     * BitmapFactory returns null when the bytes are not an image.
     */
    public static Bitmap convert(String base) throws IllegalArgumentException {
        String newBase64 = base.substring(base.indexOf(",") + 1);
        byte[] decodedStr = Base64.decode(newBase64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedStr, 0, decodedStr.length);
    }

    /**
     * JPEG at full quality, Base64-encoded. This is the form the download helpers store and that
     * convert(String) reads back.
     */
    public static String convert(Bitmap bitmap){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        return Base64.encodeToString(byteArray,Base64.DEFAULT);
    }

    /**
     * Builds count characters by drawing uniform indices 0 to 61 from Math.random(); a count of 0
     * gives an empty result.
     */
    public static String randomAlphaNumeric(int count) {
        StringBuilder builder = new StringBuilder();
        while (count-- != 0) {
            int character = (int)(Math.random()*ALPHA_NUMERIC_STRING.length());
            builder.append(ALPHA_NUMERIC_STRING.charAt(character));
        }
        return builder.toString();
    }

    /**
     * Shifts a yyyy-MM-dd date by dias days, which may be negative. Calendar rolls over month and
     * year ends, so day 30 of a 31-day month plus 3 lands on day 2 of the next month. A dias of 0
     * returns the input untouched, without re-formatting.
     */
    public static String sumarDiasAFecha(String fecha, int dias){
        if (dias==0)
            return fecha;
        String[] s = fecha.split("-");
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the minus 1 on the month field.
        calendar.set(Integer.parseInt(s[0]),Integer.parseInt(s[1])-1,Integer.parseInt(s[2]));
        calendar.add(Calendar.DATE, dias);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(calendar.getTime());
    }

    public static class SnackB {
        /**
         * colorBg and colorText are color ints, not resource ids. snackbar_text is the Material
         * library's own text view inside the snackbar layout.
         */
        public static void message(View view, String message, int colorBg, int colorText, int duration){
            Snackbar snackbar = Snackbar.make(view, message, duration);
            View snackView = snackbar.getView();
            snackView.setBackgroundColor(colorBg);
            TextView snackText = snackView.findViewById(R.id.snackbar_text);
            snackText.setTextColor(colorText);
            snackbar.show();
        }
    }

    public static class Attendance{
        /**
         * Logs at error level under the tag Attendance.
         */
        public static void Log(String message){
            Log.e("Attendance",message);
        }
    }

    /**
     * Downloads one image at its full size (0,0 turns off Volley's resizing) as RGB_565. It stores
     * the Base64 JPEG in the AttendanceFile entry at position and saves the file.
     * listener.onLoad() runs on both success and error, so a caller counting finished loads always
     * reaches its total. position must be a valid index of that list.
     */
    public static void ConvertImage(final String URL, final int position, final countImage listener){
        RequestQueue requestQueue = Volley.newRequestQueue(App.getContext());
        ImageRequest imageRequest = new ImageRequest(""+URL, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // The queue serves this one request, so it stops once that answers.
                requestQueue.stop();
                AttendanceFile.Instance().getImageList().get(position).setImageCrop(""+ Methods.convert(response));
                AttendanceFile.Instance().save();
                listener.onLoad();
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                error.printStackTrace();
                listener.onLoad();
            }
        });

        // A 20-second timeout, one retry and a backoff multiplier of 1, so a retry waits just as
        // long.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        requestQueue.add(imageRequest);
    }


    /**
     * Hands the decoded bitmap to loadBitmap on success. On error the queue is stopped and
     * loadBitmap is never called.
     */
    public static void ConvertImageFromURL(final String URL, final LoadBitmap loadBitmap){
        RequestQueue requestQueue = Volley.newRequestQueue(App.getContext());
        ImageRequest imageRequest = new ImageRequest(""+URL, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                requestQueue.stop();
                loadBitmap.onLoad(response);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                error.printStackTrace();
            }
        });
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        requestQueue.add(imageRequest);
    }

    /**
     * Receives a downloaded bitmap from ConvertImageFromURL.
     */
    public interface LoadBitmap{
        void onLoad(final Bitmap bitmap);
    }

    /**
     * Signals that one ConvertImage or ConvertImageGurpa download finished, whatever its outcome.
     */
    public interface countImage{
        void onLoad();
    }

    /**
     * Same flow as ConvertImage, but the result goes into the employee at positionImage within the
     * entry at position of AttendanceFileGurpa. Both indices must be valid.
     */
    public static void ConvertImageGurpa(final String URL, final int position, final int positionImage, final countImage listener){
        RequestQueue requestQueue = Volley.newRequestQueue(App.getContext());
        ImageRequest imageRequest = new ImageRequest(""+URL, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                requestQueue.stop();
                // Stores the image, saves the whole session, then notifies, so the listener sees
                // the saved state.
                AttendanceFileGurpa.Instance().getImageList().get(position).getListEmployes().get(positionImage).setImageCrop(""+ Methods.convert(response));
                AttendanceFileGurpa.Instance().save();
                listener.onLoad();
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                error.printStackTrace();
                listener.onLoad();
            }
        });

        imageRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        requestQueue.add(imageRequest);
    }

}
