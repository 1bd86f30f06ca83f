/*
 * Keeps a persisted singleton list of workers and fills it from the "image" endpoint. loadWorkers
 * requests one work area, clears and saves an empty list, maps the JSON "data" array into Workers
 * through mappingList, and stores the result. Its callback runs only after every non-default photo
 * has been counted through the static counters loadedCount and photoCount. Because those counters
 * are static, they describe only the most recent mapping.
 */
package com.app.attendancesolutions.Utils;

import android.os.Handler;
import android.util.Log;

import com.app.attendancesolutions.Interfaces.Callback;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Model.Workers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AttendanceFile extends ConfigSave implements Serializable {

    private static AttendanceFile instance;

    private static final String FILE_ATTENDANCE = "file.attendance";

    public static AttendanceFile Instance() {

        // The first call tries the file; readObject gives null when there is no context or the
        // file is missing or unreadable, and a fresh empty object is used instead. The result is
        // cached, so the file is not read again.
        if (instance == null) {

            instance = (AttendanceFile) readObject(FILE_ATTENDANCE);

            if (instance == null) {
                instance = new AttendanceFile();
            }
        }

        return instance;
    }

    /**
     * Serialized together with the object; setImageList and clear replace the list rather than
     * mutating it.
     */
    private List<Workers> imageList = new ArrayList<>();

    /**
     * Photos counted so far; reset to zero at the start of each mapping that has a "data" array.
     */
    static int loadedCount = 0;

    /**
     * The number of employee photos of the current mapping: countImage fires when loadedCount
     * reaches it.
     */
    static int photoCount = 0;

    /**
     * Without a "data" array it returns an empty list and never fires countImage. Otherwise each
     * entry counts at once if its image_f is the server's default image, or else when its
     * conversion calls onLoad.
     */
    public static List<Workers> mappingList(JSONObject response, Close countImage) {

        List<Workers> imageList = new ArrayList<>();

        if (response.optJSONArray("data") != null) {

            JSONArray list = response.optJSONArray("data");

            loadedCount = 0;
            photoCount = list.length();

                for (int i = 0; i < list.length(); i++) {

                    JSONObject data = list.optJSONObject(i);

                    Workers workers = new Workers();
                    workers.setId(data.optInt("id"));
                    // Entries are expected to carry "profile", "turn" and "work-area" objects:
                    // optJSONObject returns null for an absent key, and the chained call then
                    // throws.
                    workers.setName(data.optJSONObject("profile").optString("name"));
                    workers.setStatus(data.optInt("status"));
                    workers.setAttendance(data.optInt("attendance"));
                    workers.setMeal(data.optInt("meal"));
                    workers.setBreaking(data.optInt("break"));
                    workers.setIncidence(data.optInt("incidence"));
                    workers.setTurn(data.optJSONObject("turn").optInt("turn"));
                    workers.setTurnExit(data.optJSONObject("turn").optInt("turnExit"));
                    workers.setMealT(data.optJSONObject("turn").optInt("meal"));
                    workers.setMealExit(data.optJSONObject("turn").optInt("mealExit"));
                    workers.setBreakT(data.optJSONObject("turn").optInt("break"));
                    workers.setBreakExit(data.optJSONObject("turn").optInt("breakExit"));

                    // The incidence name and date are read only for a non-zero incidence, and then
                    // an "incidence_" object is required.
                    if (data.optInt("incidence") != 0) {
                        workers.setIncidenceName(data.optJSONObject("incidence_").optString("name"));
                        workers.setIncidenceDate(data.optString("incidenceDate"));
                    }

                    workers.setNoEmploye(data.optJSONObject("profile").optString("noEmploye"));
                    workers.setNameArea(data.optJSONObject("work-area").optString("name"));
                    workers.setIdWorkArea(data.optJSONObject("work-area").optInt("id"));

                    workers.setRol(data.optInt("rol"));

                    workers.setHandbook(data.optInt("handbook"));
                    workers.setImage(data.optString("image"));

                    // The key's presence alone, whatever its value, sets lack to 1; when the key
                    // is absent the Workers default is kept.
                    if (data.has("lack")) {
                        workers.setLack(1);
                    }

                    // A JSON null or a missing rect leaves the box at 0. Otherwise rect is an array
                    // in the order left, right, top, bottom.
                    if (data.optJSONArray("rect") != null) {
                        workers.left = data.optJSONArray("rect").optInt(0);
                        workers.right = data.optJSONArray("rect").optInt(1);
                        workers.top = data.optJSONArray("rect").optInt(2);
                        workers.bottom = data.optJSONArray("rect").optInt(3);
                    }

                    // The default image is not converted but still counts as loaded.
                    if (!data.optString("image_f").equals(Login.Instance().getServer() + "/uploads/default.jpg")) {
                        Methods.ConvertImage(data.optString("image_f"), i, new Methods.countImage() {
                            @Override
                            public void onLoad() {
                                loadedCount++;

                                // Fires once, when the last photo is counted. Conversions answer
                                // later on the main thread, after the caller stored the list.
                                if (photoCount == loadedCount) {
                                    if (countImage != null)
                                        countImage.onClose();
                                }
                            }
                        });
                    } else {
                        loadedCount++;
                    }

                    imageList.add(workers);

                }

            // Every photo was counted while mapping (defaults only, or no employees): fires once the
            // caller has stored the returned list.
            if (photoCount == loadedCount && countImage != null) {
                // new Handler() binds to the calling thread's Looper, so mappingList must run on a
                // Looper thread or this constructor throws.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        countImage.onClose();
                    }
                });
            }
        }

        return imageList;
    }

    /**
     * Builds the query from the area id, e.g. id 7 gives "getByArea&id=7&none". On success the
     * callback receives Instance().imageList, which by then is the list just stored; a request
     * error goes to onFail. A response without "data" never calls back.
     */
    public static void loadWorkers(int id, Callback<List<Workers>> callback) {
        Request.executeTimeout("image", "getByArea&id=" + id + "&none", new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                // Clearing saves an empty list first, so if mapping throws, the stored file holds
                // no workers rather than the previous ones.
                Instance().clear();
                Instance().setImageList(AttendanceFile.mappingList(response, new Close() {
                    @Override
                    public void onClose() {
                        if (callback != null)
                            callback.onResult(Instance().imageList);
                    }
                }));

            }

            @Override
            public void onError() {
                if (callback != null)
                    callback.onFail();
            }
        });
    }

    public List<Workers> getImageList() {
        return imageList;
    }

    /**
     * Writes to the static instance, not necessarily this, then saves the whole object; the list
     * must be non-null because its size is logged.
     */
    public void setImageList(List<Workers> imageList) {
        instance.imageList = imageList;
        Log.e("imageList", imageList.size() + "");
        saveObject(FILE_ATTENDANCE, instance);
    }

    public void save() {
        // Persists after callers change list contents in place.
        saveObject(FILE_ATTENDANCE, instance);
    }

    public void clear() {
        instance.imageList = new ArrayList<>();
        saveObject(FILE_ATTENDANCE, instance);
    }

}
