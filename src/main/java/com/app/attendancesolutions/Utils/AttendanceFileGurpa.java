/*
 * Keeps a persisted singleton list of work groups for the logged-in user, each group holding its
 * own employees, and fills it from the "group" endpoint. loadWorkersGurpa clears the store, maps
 * the response with mappingList and stores the result. It calls back once every employee photo
 * across all groups has been counted by the static counters loadedCount and photoCount.
 */
package com.app.attendancesolutions.Utils;

import android.os.Handler;
import android.util.Log;

import com.app.attendancesolutions.Interfaces.Callback;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Model.WorkersGurpa;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AttendanceFileGurpa extends ConfigSave implements Serializable {

    private static AttendanceFileGurpa instance;

    private static final String FILE_ATTENDANCE_GURPA = "file.attendance.gurpa";

    /**
     * Cached after the first call; the file is read once, with a fresh empty object when reading
     * yields null.
     */
    public static AttendanceFileGurpa Instance() {

        if (instance == null) {

            instance = (AttendanceFileGurpa) readObject(FILE_ATTENDANCE_GURPA);

            if (instance == null) {
                instance = new AttendanceFileGurpa();
            }
        }

        return instance;
    }

    private List<WorkersGurpa> imageList = new ArrayList<>();

    static int loadedCount = 0;

    /**
     * The number of employee photos, over all groups, of the current mapping: countImage fires
     * when loadedCount reaches it.
     */
    static int photoCount = 0;

    /**
     * photoCount is summed over every group's employee list. Example: groups of 3 and 2 employees
     * with one default photo give photoCount 5 and loadedCount 1 after mapping, so countImage
     * fires on the fourth conversion callback.
     */
    public static List<WorkersGurpa> mappingList(JSONObject response, Close countImage) {

        List<WorkersGurpa> imageList = new ArrayList<>();

        if (response.optJSONArray("data") != null) {

            JSONArray list = response.optJSONArray("data");

            loadedCount = 0;
            photoCount = 0;

            for (int i = 0; i < list.length(); i++) {

                JSONObject data = list.optJSONObject(i);

                WorkersGurpa workers = new WorkersGurpa();
                workers.setId(data.optInt("id"));
                workers.setNameWA(data.optString("name"));
                // "n" is stored as given; photoCount uses the length of "list" instead.
                workers.setNumEmploye(data.optInt("n"));

                // Each group must carry a "list" array, because its length is read without a null
                // check.
                photoCount += data.optJSONArray("list").length();
                for (int l = 0; l < data.optJSONArray("list").length(); l++) {
                    JSONObject employee = data.optJSONArray("list").optJSONObject(l);
                    // Each employee also carries its group's id and name.
                    workers.listEmployes.add(new WorkersGurpa.List(
                            employee.optInt("idLogin"),
                            employee.optString("name"),
                            employee.optInt("attendance"),
                            employee.optString("image"),
                            data.optInt("id"), data.optString("name")
                    ));

                    // Here the compared URL is the employee's "image", not "image_f" as for
                    // single-area workers.
                    if (!employee.optString("image").equals(Login.Instance().getServer() + "/uploads/default.jpg")) {
                        Methods.ConvertImageGurpa(employee.optString("image"), i, l, new Methods.countImage() {
                            @Override
                            public void onLoad() {
                                loadedCount++;

                                // Fires once, when the last employee photo of all groups is
                                // counted, later on the main thread, after the list was stored.
                                if (photoCount == loadedCount) {
                                    if (countImage != null)
                                        countImage.onClose();
                                }
                            }
                        });
                    } else {
                        loadedCount++;
                    }

                }

                imageList.add(workers);

            }

            // Every photo was counted while mapping (defaults only, or no employees): fires once the
            // caller has stored the returned list.
            if (photoCount == loadedCount && countImage != null) {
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

    public static void loadWorkersGurpa(Callback<List<WorkersGurpa>> callback) {
        // The query uses the logged-in id, e.g. id 12 gives "getImage&idLogin=12"; a response
        // without "data" never calls back.
        Request.executeTimeout("group", "getImage&idLogin=" + Login.Instance().getId(), new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                // The empty list is saved before mapping, so a failed mapping leaves no groups
                // stored.
                Instance().clear();
                Instance().setImageList(AttendanceFileGurpa.mappingList(response, new Close() {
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

    public List<WorkersGurpa> getImageList() {
        return imageList;
    }

    /**
     * Writes to the static instance and saves the whole object; a null list throws at the size
     * log.
     */
    public void setImageList(List<WorkersGurpa> imageList) {
        instance.imageList = imageList;
        Log.e("imageList", imageList.size() + "");
        saveObject(FILE_ATTENDANCE_GURPA, instance);
    }

    public void save() {
        saveObject(FILE_ATTENDANCE_GURPA, instance);
    }

    public void clear() {
        instance.imageList = new ArrayList<>();
        saveObject(FILE_ATTENDANCE_GURPA, instance);
    }

}
