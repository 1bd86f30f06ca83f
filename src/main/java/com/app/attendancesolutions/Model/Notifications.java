/*
 * Notification record parsed from server JSON, with two static loaders for the logged-in user.
 * loadNotificationSup sends the get action to the notification module and loadNotificationRH sends
 * getBirthday. Both pass the user id from Login, map the reply with the same mappingList and
 * forward the list to the callback, or call onFail on error.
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

public class Notifications extends ConfigSave implements Serializable {

    /**
     * Expects a non-null response. A missing data array gives an empty list, and absent keys
     * become 0 or empty strings.
     */
    public static List<Notifications> mappingList(JSONObject response){

        List<Notifications> list = new ArrayList<>();
        if(response.optJSONArray("data")!= null){
            JSONArray array = response.optJSONArray("data");

            for(int h = 0; h < array.length(); h++){
                JSONObject object = array.optJSONObject(h);
                Notifications notifications = new Notifications();
                notifications.setId(object.optInt("id"));
                // The name sits two levels deep at profile.profile.name, while the image is read
                // from profile.image, so every entry needs a profile object.
                notifications.setName(object.optJSONObject("profile").optJSONObject("profile").optString("name"));
                notifications.setImage(object.optJSONObject("profile").optString("image"));
                // idNot and id are separate keys, and both are kept.
                notifications.setIdNot(object.optInt("idNot"));
                notifications.setType(object.optInt("type"));
                // view is stored as the raw integer from the server.
                notifications.setView(object.optInt("view"));
                // The date string is stored exactly as sent, with no parsing.
                notifications.setDate(object.optString("date"));
                notifications.setDescription(object.optString("description"));
                list.add(notifications);
            }

        }

        return list;
    }

    public static void loadNotificationSup(Callback<List<Notifications>> callback){
        // With user id 12 the parameters are "get&id=12". The id is read when the call is made, so
        // it reflects the current login.
        Request.executeTimeout("notification","get&id=" + Login.Instance().getId(), new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                if (callback != null) callback.onResult(mappingList(response));
            }

            @Override
            public void onError() {
                if (callback != null) callback.onFail();
            }
        });
    }

    public static void loadNotificationRH(Callback<List<Notifications>> callback){
        // Same flow as loadNotificationSup, differing only in the action: user 12 gives
        // "getBirthday&id=12".
        Request.executeTimeout("notification","getBirthday&id=" + Login.Instance().getId(), new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
                if (callback != null) callback.onResult(mappingList(response));
            }

            @Override
            public void onError() {
                if (callback != null) callback.onFail();
            }
        });
    }

    private int id = 0;
    private int idNot = 0;
    private int type = 0;
    private String description = "";
    private String date = "";
    
    private String name = "";
    private int view = 0;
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

    public int getIdNot() {
        return idNot;
    }

    public void setIdNot(int id) {
        this.idNot = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
    
}
