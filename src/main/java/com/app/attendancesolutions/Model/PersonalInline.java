/*
 * Record of a user in a work area, parsed from server JSON, with a static loader that sends the
 * getUsersByArea action to the work-area module. loadPersonal sends the area id through Request,
 * maps the reply with mappingList and forwards the list to the callback. On error it calls onFail
 * instead.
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

public class PersonalInline extends ConfigSave implements Serializable {

	/**
	 * Expects a non-null response; with no data array the list is empty. Missing numbers read as 0
	 * and missing strings as empty, the same as the field defaults.
	 */
	public static List<PersonalInline> mappingList(JSONObject response){

		List<PersonalInline> list = new ArrayList<>();

		if(response.optJSONArray("data")!= null) {
			JSONArray array = response.optJSONArray("data");

			for (int h = 0; h < array.length(); h++) {
				JSONObject object = array.optJSONObject(h);
				PersonalInline personalInline = new PersonalInline();
				personalInline.setId(object.optInt("id"));
				// The name and noEmploye come from the nested profile object and everything else
				// from the entry itself, so every entry needs a profile.
				personalInline.setName(object.optJSONObject("profile").optString("name"));
				personalInline.setNoEmploye(object.optJSONObject("profile").optString("noEmploye"));
				personalInline.setStatus(object.optInt("status"));
				personalInline.setRol(object.optInt("rol"));
				personalInline.setImage(object.optString("image"));
				// image and image_f are separate keys, each stored as sent.
				personalInline.setImage_f(object.optString("image_f"));
				list.add(personalInline);
			}
		}

		return list;
	}

	public static void loadPersonal(int id, Callback<List<PersonalInline>> callback) {
		// With area id 3 the parameters are "getUsersByArea&id=3". A null callback discards the
		// result.
		Request.executeTimeout("work-area","getUsersByArea&id="+id, new CallbackRequest() {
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
	private String noEmploye ="";

	public String getNoEmploye() {
		return noEmploye;
	}

	public void setNoEmploye(String noEmploye) {
		this.noEmploye = noEmploye;
	}
}
