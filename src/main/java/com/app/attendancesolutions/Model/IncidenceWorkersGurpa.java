/*
 * Fetches the incidence types that can be recorded on a patrol round and turns them into objects.
 * loadIncidence passes the "rondin" controller and the "getIncidences" action to
 * Request.executeTimeout. A successful response goes through mappingList, which keeps only the id
 * and name of each element. The list, possibly empty, or onFail reaches the optional callback.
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

/**
 * Incidence type of a patrol round, parsed from the "rondin" getIncidences response.
 */
public class IncidenceWorkersGurpa extends ConfigSave implements Serializable {

    /**
     * Maps response.data to a list, or returns an empty list when data is absent or not an array.
     */
    public static List<IncidenceWorkersGurpa> mappingList(JSONObject response){

        List<IncidenceWorkersGurpa> list = new ArrayList<>();

        // A missing "data" key, or one holding an object or string, skips the loop, so the list
        // stays empty.
        if(response.optJSONArray("data")!= null){
            JSONArray array = response.optJSONArray("data");

            for(int h = 0; h < array.length(); h++){
                JSONObject object = array.optJSONObject(h);
                IncidenceWorkersGurpa incidence = new IncidenceWorkersGurpa();
                // optInt and optString fall back to 0 and "" for a missing key, so an element
                // {"name":"Robo"} yields id 0.
                incidence.setId(object.optInt("id"));
                incidence.setName(object.optString("name"));
                list.add(incidence);
            }
        }

        return list;
    }

    public static void loadIncidence(Callback<List<IncidenceWorkersGurpa>> callback) {
        Request.executeTimeout("rondin","getIncidences", new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                // With a null callback the request is still sent, but its result and any error are
                // dropped.
                if (callback !=  null) callback.onResult(mappingList(response));
            }

            @Override
            public void onError() {
                if (callback !=  null) callback.onFail();
            }
        });
    }

    /**
     * These defaults equal the optInt/optString fallbacks, so an unset object and one parsed from
     * an empty element look alike.
     */
    private int id = 0;
    private String name = "";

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
}
