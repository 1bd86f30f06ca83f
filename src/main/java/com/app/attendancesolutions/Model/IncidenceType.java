/*
 * Incidence type record parsed from server JSON, with a static loader that fetches all types
 * through Request. loadIncidenceTypes passes the reply to mappingList and hands the resulting list
 * to the callback. When the request fails, it calls onFail instead.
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

public class IncidenceType extends ConfigSave implements Serializable {

    /**
     * Expects a non-null response. A missing or non-array data key gives an empty list, and absent
     * fields fall back to 0 or an empty string, which match the field defaults.
     */
    public static List<IncidenceType> mappingList(JSONObject response){

        List<IncidenceType> list = new ArrayList<>();

        if(response.optJSONArray("data")!= null){
            JSONArray array = response.optJSONArray("data");

            for(int h = 0; h < array.length(); h++){
                JSONObject object = array.optJSONObject(h);
                IncidenceType incidenceType = new IncidenceType();
                incidenceType.setId(object.optInt("id"));
                incidenceType.setName(object.optString("name"));
                // The server key identificator fills the ide field.
                incidenceType.setIde(object.optString("identificator"));
                incidenceType.setDay(object.optInt("days"));
                incidenceType.setStatus(object.optInt("status"));
                list.add(incidenceType);
            }




        }

         return list;
    }

    public static void loadIncidenceTypes(Callback<List<IncidenceType>> callback) {
        // A null callback is allowed, and the result is then discarded.
        Request.executeTimeout("incidence","getAll", new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                // An exception thrown while mapping, or by the callback, propagates out of
                // onResult; the interface declares that it may throw.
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
    private String ide = "";
    private int day = 0;
    private int status = 0;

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

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getIde() {
        return ide;
    }

    public void setIde(String ide) {
        this.ide = ide;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
