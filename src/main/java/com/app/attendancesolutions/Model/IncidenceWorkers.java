/*
 * User entry parsed from server JSON, with a static loader that asks the attendance module for
 * userNoList for one area. loadWorkers sends the area id through Request, runs the reply through
 * mappingList and passes the list to the callback. On error it calls onFail instead.
 */
package com.app.attendancesolutions.Model;

import com.app.attendancesolutions.Interfaces.Callback;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Utils.ConfigSave;
import com.app.attendancesolutions.Utils.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncidenceWorkers extends ConfigSave implements  Serializable {

    /**
     * Expects a non-null response; without a data array it returns an empty list. Missing numbers
     * read as 0 and missing strings as empty.
     */
    public static List<IncidenceWorkers> mappingList(JSONObject response){

        List<IncidenceWorkers> list = new ArrayList<>();

        if(response.optJSONArray("data")!= null){

            JSONArray array = response.optJSONArray("data");

            for(int h = 0; h < array.length(); h++){
                JSONObject object = array.optJSONObject(h);
                IncidenceWorkers workers = new IncidenceWorkers();
                workers.setId(object.optInt("id"));
                // The name comes from the nested profile object, while id, status, rol and image
                // are read from the entry itself, so every entry must carry a profile.
                workers.setName(object.optJSONObject("profile").optString("name"));
                workers.setStatus(object.optInt("status"));
                workers.setRol(object.optInt("rol"));
                workers.setImage(object.optString("image"));
                list.add(workers);
            }

        }

        return list;
    }

    public static void loadWorkers(int id, Callback<List<IncidenceWorkers>> callback){
        // With area id 5 the parameters are "userNoList&idArea=5". A null callback discards the
        // result.
        Request.executeTimeout("attendance","userNoList&idArea="+id, new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                if (callback !=  null) callback.onResult(mappingList(response));
            }

            @Override
            public void onError() {
                if (callback !=  null) callback.onFail();
            }
        });
    }

    private int id = 0;
    private String name = "";
    private String image = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Declared among the accessors; like rol, it stays 0 until mappingList sets it.
     */
    private int status = 0;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getRol() {
        return rol;
    }

    public void setRol(int rol) {
        this.rol = rol;
    }

    private int rol = 0;

}
