/*
 * Record of a user parsed from server JSON for the work-area module's getUsersByAreaNo action.
 * Besides the fields that PersonalInline has, it carries attendance and the user's own workArea
 * and its name. loadPersonal sends the area id through Request, runs the reply through mappingList
 * and passes the list to the callback, or calls onFail on error. A null callback discards the
 * result.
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

public class PersonalOutline extends ConfigSave implements Serializable {

    /**
     * Expects a non-null response. A missing data array yields an empty list, and absent keys
     * become 0 or empty strings.
     */
    public  static List<PersonalOutline> mappingList(JSONObject response){

        List<PersonalOutline> list = new ArrayList<>();

        if(response.optJSONArray("data")!= null){
            JSONArray array = response.optJSONArray("data");

            for(int h = 0; h < array.length(); h++){
                JSONObject object = array.optJSONObject(h);
                PersonalOutline personalOutline = new PersonalOutline();
                personalOutline.setId(object.optInt("id"));
                // The name and noEmploye are read from the nested profile object, so every entry
                // needs one.
                personalOutline.setName(object.optJSONObject("profile").optString("name"));
                personalOutline.setNoEmploye(object.optJSONObject("profile").optString("noEmploye"));
                personalOutline.setStatus(object.optInt("status"));
                personalOutline.setWorkArea(object.optInt("workArea"));
				// The area name is read only when workArea is non-zero. With workArea 4 it comes
				// from the name in the work-area object; with 0 that object is never touched and
				// nameWA stays empty.
				if(object.optInt("workArea") != 0) personalOutline.setNameWA(object.optJSONObject("work-area").optString("name"));
                personalOutline.setWorkArea(object.optInt("workArea"));
                personalOutline.setRol(object.optInt("rol"));
                // attendance is stored as the raw integer sent.
                personalOutline.setAttendance(object.optInt("attendance"));
                personalOutline.setImage(object.optString("image"));
				personalOutline.setImage_f(object.optString("image_f"));
                list.add(personalOutline);
            }
        }

        return list;
    }

    public static void loadPersonal(int id, Callback<List<PersonalOutline>> callback) {
        // With area id 3 the parameters are "getUsersByAreaNo&id=3".
        Request.executeTimeout("work-area","getUsersByAreaNo&id="+id, new CallbackRequest() {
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
    private String image_f = "";

	public String getImage_f() {
		return image_f;
	}

	public void setImage_f(String image_f) {
		this.image_f = image_f;
	}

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

    private  int rol = 0;

    public int getWorkArea() {
        return workArea;
    }

    public void setWorkArea(int workArea) {
        this.workArea = workArea;
    }

    /**
     * Stays empty unless mappingList found a non-zero workArea.
     */
    private String nameWA = "";

    public String getNameWA() {
        return nameWA;
    }

    public void setNameWA(String nameWA) {
        this.nameWA = nameWA;
    }

    private int workArea = 0;
    private int status = 0;

    public int getAttendance() {
        return attendance;
    }

    public void setAttendance(int attendance) {
        this.attendance = attendance;
    }

    private int attendance = 0;
    private  String noEmploye = "";

    public String getNoEmploye() {
        return noEmploye;
    }

    public void setNoEmploye(String noEmploye) {
        this.noEmploye = noEmploye;
    }
}
