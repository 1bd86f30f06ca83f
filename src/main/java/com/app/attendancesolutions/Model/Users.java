/*
 * Turns server JSON into Users objects and fetches user lists over the network. mappingList reads
 * a reply that holds either a "users" or a "data" array and builds one Users per entry from the
 * entry's own fields, its "profile" object and its optional "rol_" object; only the "data" branch
 * also reads a "rect" box. loadUsers and loadUsersImage each send one request through
 * Request.executeTimeout and hand the mapped list, or a failure, to the caller's Callback. Which
 * image value is kept depends on ServerConfig's type at the moment of mapping, so the same reply
 * can map differently if that setting changes.
 */
package com.app.attendancesolutions.Model;

import android.graphics.Rect;
import android.util.Log;

import com.app.attendancesolutions.Interfaces.Callback;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Utils.ConfigSave;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.Utils.ServerConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User record built from server JSON. It is Serializable, so its fields, including the two lists
 * as JSON text, travel with it when serialized.
 */
public class Users extends ConfigSave implements Serializable {

    private int id=0;
    private String name="";
    private String image="";
    private String workArea = "";
    private String phone="";
    private String rfc="";
    private String address="";
    private String nss="";
    private String dateAdmission="";
    private String dateBirthday="";
    private String job="";
    private String user="";
    private String password="";

    private int handbook=0;
    /**
     * Role values read from the "rol_" object; each keeps its default 0 when that object is absent
     * or one of its keys is missing.
     */
    private int rolC=0;
    private int rolAtt=0;
    private int rolWA=0;
    private int rolAd=0;
    private int rolR=0;
    private int type=0;
    private int sex=0;

    /**
     * Both lists are kept as JSON text and stay null until a setter gets a non-null array;
     * mappingList leaves them null when "sups" is not an array or "group" is the text "No value".
     */
    private String listSups;
    private String listSupsAreasGurpa;

    private int rol=0;
    private int status=0;
    private String noEmploye="";

    /**
     * Box edges, filled only from a "rect" array in the "data" branch of mappingList; otherwise
     * all four stay 0 and getRect yields an empty Rect.
     */
    private int left=0;
    private int right=0;
    private int top=0;
    private int bottom=0;

    /**
     * Uses the "users" array when present and falls back to "data" only when it is not, so a reply
     * with both is mapped from "users" alone and carries no boxes; with neither, the result is an
     * empty list. Missing numbers read as 0 and missing strings as empty text through the opt
     * getters.
     */
    public static List<Users> mappingList(JSONObject obj){
        List<Users> usersList=new ArrayList<>();

        if (obj.optJSONArray("users")!=null){
            JSONArray ja=obj.optJSONArray("users");
            for (int cont=0;cont<ja.length();cont++){
                // Each entry is expected to be an object with a "profile" object: name, number,
                // contact, dates, job and sex come from there, while id, status, rol, type,
                // handbook, user and password come from the entry itself.
                JSONObject jo=ja.optJSONObject(cont);
                Users w=new Users();
                w.setId(jo.optInt("id"));
                w.setName(jo.optJSONObject("profile").optString("name"));
                w.setNoEmploye(jo.optJSONObject("profile").optString("noEmploye"));
                w.setStatus(jo.optInt("status"));
                w.setRol(jo.optInt("rol"));

                w.setImage(Login.Instance().getServer()+"/test/?getImage&id="+((ServerConfig.Instance().getType()==0)? jo.optInt("id"): jo.optJSONObject("profile").optInt("noEmploye")));
                // Server type 0 keeps the entry's "image" value and any other type keeps
                // "image_f", so the stored image is whichever of the two the current server
                // configuration selects.
                if (ServerConfig.Instance().getType()==0){
                    w.setImage(jo.optString("image"));
                }else{
                    w.setImage(jo.optString("image_f"));
                }

                w.setHandbook(jo.optInt("handbook"));

                w.setPhone(jo.optJSONObject("profile").optString("tel"));
                w.setRfc(jo.optJSONObject("profile").optString("rfc"));
                w.setAddress(jo.optJSONObject("profile").optString("address"));
                w.setNss(jo.optJSONObject("profile").optString("nss"));
                w.setDateAdmission(jo.optJSONObject("profile").optString("dateOfAdmission"));
                w.setDateBirthday(jo.optJSONObject("profile").optString("birthday"));
                w.setJob(jo.optJSONObject("profile").optString("job"));
                w.setType(jo.optInt("type"));
                w.setSex(jo.optJSONObject("profile").optInt("sex"));
                w.setUser(jo.optString("user"));
                w.setPassword(jo.optString("password"));
                // The role values are only set when "rol_" is an object; without it they all stay
                // 0.
                if (jo.optJSONObject("rol_")!=null){
                    w.setRolC(jo.optJSONObject("rol_").optInt("config"));
                    w.setRolAtt(jo.optJSONObject("rol_").optInt("attendance"));
                    w.setRolWA(jo.optJSONObject("rol_").optInt("workArea"));
                    w.setRolR(jo.optJSONObject("rol_").optInt("report"));
                    w.setRolAd(jo.optJSONObject("rol_").optInt("admin"));
                }
                w.setWorkArea(jo.optString("workArea"));
                // Needs "sups" both to exist and to be an array; any other value leaves the list
                // null.
                if (jo.has("sups")&&jo.optJSONArray("sups")!=null)
                    w.setListSups(jo.optJSONArray("sups"));
                // optString gives "" for a missing "group", which passes this check, and
                // optJSONArray then returns null, so the stored list becomes null; only the exact
                // text "No value" skips the setter.
                if (!jo.optString("group").equals("No value"))
                    w.setListSupsAreasGurpa(jo.optJSONArray("group"));
                usersList.add(w);
            }

        }else if (obj.optJSONArray("data")!=null){
            // The "data" shape is read field for field like "users", plus the "rect" box below;
            // setting rol after the image here does not change the result.
            JSONArray ja=obj.optJSONArray("data");
            for (int cont=0;cont<ja.length();cont++){
                JSONObject jo=ja.optJSONObject(cont);
                Users w=new Users();
                w.setId(jo.optInt("id"));
                w.setName(jo.optJSONObject("profile").optString("name"));
                w.setNoEmploye(jo.optJSONObject("profile").optString("noEmploye"));
                w.setStatus(jo.optInt("status"));

                w.setImage(Login.Instance().getServer()+"/test/?getImage&id="+((ServerConfig.Instance().getType()==0)? jo.optInt("id"): jo.optJSONObject("profile").optInt("noEmploye")));
                if (ServerConfig.Instance().getType()==0){
                    Log.e("Attendance","#######image"+jo.optString("image"));
                    w.setImage(jo.optString("image"));
                }else{
                    Log.e("Attendance","#######imageconf"+jo.optString("image"));

                    w.setImage(jo.optString("image_f"));
                }
                w.setRol(jo.optInt("rol"));

                w.setHandbook(jo.optInt("handbook"));

                w.setPhone(jo.optJSONObject("profile").optString("tel"));
                w.setRfc(jo.optJSONObject("profile").optString("rfc"));
                w.setAddress(jo.optJSONObject("profile").optString("address"));
                w.setNss(jo.optJSONObject("profile").optString("nss"));
                w.setDateAdmission(jo.optJSONObject("profile").optString("dateOfAdmission"));
                w.setDateBirthday(jo.optJSONObject("profile").optString("birthday"));
                w.setJob(jo.optJSONObject("profile").optString("job"));
                w.setType(jo.optInt("type"));
                w.setSex(jo.optJSONObject("profile").optInt("sex"));
                w.setUser(jo.optString("user"));
                w.setPassword(jo.optString("password"));
                if (jo.optJSONObject("rol_")!=null){
                    w.setRolC(jo.optJSONObject("rol_").optInt("config"));
                    w.setRolAtt(jo.optJSONObject("rol_").optInt("attendance"));
                    w.setRolWA(jo.optJSONObject("rol_").optInt("workArea"));
                    w.setRolR(jo.optJSONObject("rol_").optInt("report"));
                    w.setRolAd(jo.optJSONObject("rol_").optInt("admin"));
                }
                w.setWorkArea(jo.optString("workArea"));
                if (jo.has("sups")&&jo.optJSONArray("sups")!=null)
                    w.setListSups(jo.optJSONArray("sups"));
                if (!jo.optString("group").equals("No value"))
                    w.setListSupsAreasGurpa(jo.optJSONArray("group"));

                // A JSON null or a missing "rect" leaves the box at 0.
                // The array order is left, right, top, bottom, which differs from Rect's left,
                // top, right, bottom. For example, [10, 50, 20, 80] gives left 10, right 50, top
                // 20, bottom 80.
                if (jo.optJSONArray("rect") != null){
                    w.left=jo.optJSONArray("rect").optInt(0);
                    w.right=jo.optJSONArray("rect").optInt(1);
                    w.top=jo.optJSONArray("rect").optInt(2);
                    w.bottom=jo.optJSONArray("rect").optInt(3);
                }

                usersList.add(w);
            }

        }

        // Users appear in the same order as the entries of the JSON array.
        return usersList;
    }

    /**
     * Requests every user from the "user" resource and maps the reply with mappingList; with a
     * null callback both the result and the failure are discarded.
     */
    public static void loadUsers(final Callback<List<Users>> callback){
        Request.executeTimeout("user", "getAll=&limit=0", new CallbackRequest() {

            @Override
            public void onResult(JSONObject result) throws Exception {
                if(callback != null)
                    callback.onResult(mappingList(result));
            }

            @Override
            public void onError() {
                if(callback != null)
                    callback.onFail();
            }
        });
    }

    /**
     * Same flow as loadUsers but against the "image" resource; a reply in the "data" shape also
     * brings each entry's "rect" box.
     */
    public static void loadUsersImage(final Callback<List<Users>> callback){
        Request.executeTimeout("image", "getAll&expand&none&limit=", new CallbackRequest() {

            @Override
            public void onResult(JSONObject result) throws Exception {
                if(callback != null)
                    callback.onResult(mappingList(result));
            }

            @Override
            public void onError() {
                if(callback != null)
                    callback.onFail();
            }
        });
    }

    /**
     * Copies the four stored edges into a new Rect on each call, so changing the returned Rect
     * does not alter this user.
     */
    public Rect getRect(){
        Rect r=new Rect();
        r.left=left;
        r.right=right;
        r.top=top;
        r.bottom=bottom;
        return r;
    }

    /**
     * Parses the stored text again on each call, so every caller gets a new JSONArray and edits to
     * it are not kept; returns null when nothing was stored.
     */
    public JSONArray getListSupsAreasGurpa() {
        return array(listSupsAreasGurpa);
    }

    /**
     * Stores a text snapshot of the array, so later changes to the passed array are not seen here;
     * null clears the list.
     */
    public void setListSupsAreasGurpa(JSONArray listSupsAreasGurpa) {
        this.listSupsAreasGurpa = listSupsAreasGurpa == null ? null : listSupsAreasGurpa.toString();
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

    public String getNoEmploye() {
        return noEmploye;
    }

    public void setNoEmploye(String noEmploye) {
        this.noEmploye = noEmploye;
    }

    public String getWorkArea() {
        return workArea;
    }

    public void setWorkArea(String workArea) {
        this.workArea = workArea;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRfc() {
        return rfc;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNss() {
        return nss;
    }

    public void setNss(String nss) {
        this.nss = nss;
    }

    public String getDateAdmission() {
        return dateAdmission;
    }

    public void setDateAdmission(String dateAdmission) {
        this.dateAdmission = dateAdmission;
    }

    public String getDateBirthday() {
        return dateBirthday;
    }

    public void setDateBirthday(String dateBirthday) {
        this.dateBirthday = dateBirthday;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getRolC() {
        return rolC;
    }

    public void setRolC(int rolC) {
        this.rolC = rolC;
    }

    public int getRolAtt() {
        return rolAtt;
    }

    public void setRolAtt(int rolAtt) {
        this.rolAtt = rolAtt;
    }

    public int getRolWA() {
        return rolWA;
    }

    public void setRolWA(int rolWA) {
        this.rolWA = rolWA;
    }

    public int getRolAd() {
        return rolAd;
    }

    public void setRolAd(int rolAd) {
        this.rolAd = rolAd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * A list kept as its JSON text, since JSONArray is not Serializable; null stays null.
     */
    private static JSONArray array(String text) {
        try {
            return text == null ? null : new JSONArray(text);
        } catch (JSONException e) {
            // Text that does not parse as a JSON array yields null instead of throwing.
            return null;
        }
    }

    /**
     * Like getListSupsAreasGurpa, a fresh parse of the stored text, or null.
     */
    public JSONArray getListSups() {
        return array(listSups);
    }

    /**
     * Stores a text snapshot, as setListSupsAreasGurpa does.
     */
    public void setListSups(JSONArray listSups) {
        this.listSups = listSups == null ? null : listSups.toString();
    }

    public int getRolR() {
        return rolR;
    }

    public void setRolR(int rolR) {
        this.rolR = rolR;
    }

    public int getHandbook() {
        return handbook;
    }

    public void setHandbook(int handbook) {
        this.handbook = handbook;
    }

}
