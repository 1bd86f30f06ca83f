/*
 * Keeps RequestRondin entries as a lazily loaded singleton, saved through ConfigSave under
 * rondin.attendance. If nothing was saved, the list starts empty. The mutators act on the static
 * instance, so call them through Instance(), and each one rewrites the whole file.
 */
package com.app.attendancesolutions.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class RondinFile extends ConfigSave implements Serializable {

    private static final String RONDIN = "rondin.attendance";
    private List<RequestRondin> request = new ArrayList<>();

    private static RondinFile instance;

    public static RondinFile Instance()
    {
        if( instance == null )
        {
            instance = (RondinFile) readObject(RONDIN);
            if( instance == null ) {
                instance = new RondinFile();
            }
        }
        return instance;
    }

    public List<RequestRondin> getRequest() {
        return request;
    }


    public void add(RequestRondin json){
        instance.getRequest().add(json);
        saveObject(RONDIN , instance);
    }
    public void save()
    {
        saveObject(RONDIN , instance);
    }
    public void clear()
    {
        // A list obtained from getRequest before this call still holds the old entries.
        instance.request = new ArrayList<>();
        saveObject(RONDIN , instance);
    }
}
