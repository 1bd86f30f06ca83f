/*
 * Keeps the incidence types as a persisted singleton that is loaded lazily from its file and saved
 * again each time the list is set.
 */
package com.app.attendancesolutions.Utils;

import com.app.attendancesolutions.Model.IncidenceType;

import java.io.Serializable;
import java.util.List;

public final class DataIncidencesFile extends ConfigSave implements Serializable {

    private static DataIncidencesFile instance;

    private static final String DATA_INCIDENCES = "incidences.attendance";

    /**
     * A private constructor leaves Instance as the only way to get an object.
     */
    private DataIncidencesFile() {

    }

    public static DataIncidencesFile Instance() {

        if (instance == null) {

            instance = (DataIncidencesFile) readObject(DATA_INCIDENCES);

            if (instance == null) {
                instance = new DataIncidencesFile();
            }
        }

        return instance;
    }

    /**
     * Null until a list is set or one is read back from the file.
     */
    private List<IncidenceType> listIncidences;

    public void save() {
        saveObject(DATA_INCIDENCES, instance);
    }

    public List<IncidenceType> getListIncidences() {
        return listIncidences;
    }

    public void setListIncidences(List<IncidenceType> listIncidences) {
        // The list is saved through the static instance before this is assigned; when this is the
        // instance, both assignments hit the same field.
        DataIncidencesFile.instance.listIncidences = listIncidences;
        saveObject(DATA_INCIDENCES, instance);
        this.listIncidences = listIncidences;
    }

}
