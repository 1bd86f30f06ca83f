/*
 * Maps a server reply into WorksArea records and loads them over the network. mappingList reads
 * each object of the "workArea" array into one WorksArea, and the two loaders send a request
 * through Request.executeTimeout and pass the mapped list, or a failure, to a Callback. Days and
 * hours are kept as the raw strings the server sends.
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

public class WorksArea extends ConfigSave implements Serializable {

    private int id=0;
    private String name="";
    /**
     * Counts as sent by the server; nothing here derives them from any list.
     */
    private int count_sup =0;
    private int count_emp =0;
    private String days="";
    private String hours="";

    private int breaking=0;
    private int meal=0;

    /**
     * With no "workArea" array the result is an empty list. Missing numeric keys read as 0 and
     * missing strings as empty text through the opt getters, and entries keep the array's order.
     */
    public static List<WorksArea> mappingList(JSONObject obj){
        List<WorksArea> workAreaList=new ArrayList<>();

        if (obj.optJSONArray("workArea")!=null){
            JSONArray ja=obj.optJSONArray("workArea");
            for (int cont=0;cont<ja.length();cont++){
                JSONObject jo=ja.optJSONObject(cont);
                WorksArea w=new WorksArea();
                w.setId(jo.optInt("id"));
                w.setName(jo.optString("name"));
                w.setCount_sup(jo.optInt("count_sup"));
                w.setCount_emp(jo.optInt("count_emp"));
                w.setHours(jo.optString("hours"));
                w.setDays(jo.optString("days"));
                w.setMeal(jo.optInt("meal"));
                // The JSON key is "break", stored in breaking.
                w.setBreaking(jo.optInt("break"));
                workAreaList.add(w);
            }

        }

        return workAreaList;
    }

    /**
     * Fetches every work area from the "work-area" resource; a null callback discards both the
     * result and the failure.
     */
    public static void loadWorks(final Callback<List<WorksArea>> callback){
        Request.executeTimeout("work-area", "getAll=", new CallbackRequest() {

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
     * Sends the login id read from Login at the moment of the call, so the reply follows whoever
     * is logged in then; the reply is mapped the same way as in loadWorks.
     */
    public static void loadWorksSupSenior(final Callback<List<WorksArea>> callback){
       Request.executeTimeout("work-area", "getAllSups&idLogin="+Login.Instance().getId(), new CallbackRequest() {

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

    public int getCount_emp() {
        return count_emp;
    }

    public void setCount_emp(int count_emp) {
        this.count_emp = count_emp;
    }

    public int getCount_sup() {
        return count_sup;
    }

    public void setCount_sup(int count_sup) {
        this.count_sup = count_sup;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public int getMeal() {
        return meal;
    }

    public void setMeal(int meal) {
        this.meal = meal;
    }

    public int getBreaking() {
        return breaking;
    }

    public void setBreaking(int breaking) {
        this.breaking = breaking;
    }
}
