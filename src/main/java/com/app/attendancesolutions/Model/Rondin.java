/*
 * Fetches the patrol rounds assigned to the logged-in user and turns them into objects. loadRondin
 * builds the "get" action of the "rondin" controller with the current login id and hands it to
 * Request.executeTimeout. A successful response goes through mappingList, which reads id, idWA,
 * name and time from each element of "data". The list, possibly empty, or onFail reaches the
 * optional callback.
 */
package com.app.attendancesolutions.Model;

import com.app.attendancesolutions.Interfaces.Callback;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Utils.ConfigSave;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Patrol round (rondin) of today for the logged-in supervisor, parsed from the "rondin" get response.
 */
public class Rondin extends ConfigSave implements Serializable {

    /**
     * Maps response.data to a list, or returns an empty list when data is absent or not an array.
     */
    public static List<Rondin> mappingList(JSONObject response){

        List<Rondin> list = new ArrayList<>();

        if(response.optJSONArray("data")!= null){
            JSONArray array = response.optJSONArray("data");

            for(int h = 0; h < array.length(); h++){
                JSONObject object = array.optJSONObject(h);
                Rondin rondin = new Rondin();
                // Missing numeric keys become 0 and missing text keys become "", so a partial
                // element still gives a Rondin rather than failing.
                rondin.setId(object.optInt("id"));
                rondin.setIdWA(object.optInt("idWA"));
                rondin.setName(object.optString("name"));
                // time is kept as the raw response string and is never parsed here.
                rondin.setTime(object.optString("time"));
                list.add(rondin);
            }
        }

        return list;
    }

    public static void loadRondin(Callback<List<Rondin>> callback) {
        // The login id is appended to the action string as a query parameter, so login id 7 sends
        // "get&idLogin=7". Login must hold the user before this call.
        Request.executeTimeout("rondin","get&idLogin=" + Login.Instance().getId(), new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                // Any exception that mappingList throws leaves through onResult's throws clause to
                // Request instead of reaching the callback.
                if (callback !=  null) callback.onResult(mappingList(response));
            }

            @Override
            public void onError() {
                if (callback !=  null) callback.onFail();
            }
        });
    }

    /**
     * idWA is read from the response with the same fallback as id; 0 means the key was absent.
     */
    private int id = 0;
    private int idWA = 0;
    private String name = "";
    private String time = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdWA() {
        return idWA;
    }

    public void setIdWA(int idWA) {
        this.idWA = idWA;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
