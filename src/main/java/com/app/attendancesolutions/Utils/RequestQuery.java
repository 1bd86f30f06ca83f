/*
 * Keeps the list of failed requests as a lazily loaded singleton, saved through ConfigSave under
 * file.query. Instance() reads the saved object first and falls back to an empty list. add, save
 * and clear act on the static instance rather than this, so Instance() must have run first. add
 * and clear write the whole object at once.
 */
package com.app.attendancesolutions.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class RequestQuery extends ConfigSave implements Serializable {

    private static final String FILE_QUERY = "file.query";
    private List<RequestParamsData> request = new ArrayList<>();

    private static RequestQuery instance;

    public static RequestQuery Instance()
    {
        if( instance == null )
        {
            instance = (RequestQuery) readObject(FILE_QUERY);
            if( instance == null ) {
                instance = new RequestQuery();
            }
        }
        return instance;
    }

    public List<RequestParamsData> getRequest() {
        return request;
    }


    public void add(RequestParamsData json){
        instance.getRequest().add(json);
        saveObject(FILE_QUERY , instance);
    }
    public void save()
    {
        saveObject(FILE_QUERY , instance);
    }
    public void clear()
    {
        // Replaces the list instead of emptying it, so a list taken from getRequest earlier keeps
        // its entries.
        instance.request = new ArrayList<>();
        saveObject(FILE_QUERY , instance);
    }
}
