/*
 * Holds the signed-in user's profile, server settings and permission values as one process-wide
 * object that is stored under the LOGIN_SESSION key through the inherited readObject and
 * saveObject. Instance() loads it lazily: the first call reads the stored copy or falls back to a
 * default-filled object, and later calls return the cached one. Most setters write their field on
 * that shared instance and then save the whole object at once. setImagef and setListAreasSupS only
 * change memory and need a later save() or setter call to be persisted.
 */
package com.app.attendancesolutions.Utils;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * The whole object, with all its non-static fields, is what gets saved and later cast back from
 * readObject, hence Serializable.
 */
public final class Login extends ConfigSave implements Serializable {
    /**
     * Key for both reading and saving the session; changing it leaves any copy stored under the
     * old key unread.
     */
    private static final String LOGIN_SESSION = "session.attendance";
    /**
     * Cached singleton; being static it is not part of the saved state, and it stays null until
     * Instance() runs.
     */
    private static Login instance = null;
    /**
     * Its setter neither writes through instance nor saves, so it is only persisted when a later
     * save or setter stores the same object.
     */
    private JSONArray listAreasSupS;

    /**
     * Returns the same object on every call after the first, so callers share one session; only
     * the first call touches storage.
     */
    public static Login Instance() {
        if (instance == null) {
            // Restores the previously saved session, including every field value it had at its
            // last save.
            instance = (Login) readObject(LOGIN_SESSION);
            // A null read means nothing was restored; the fresh default object is not stored until
            // a setter or save() runs.
            if (instance == null) {
                instance = new Login();
            }
        }
        return instance;
    }

    //region Params
    private int id = 0;
    /**
     * A fresh session reports these defaults of 0 and empty text until setters fill them in.
     */
    private int noEmploye = 0;
    private String birthday = "";
    private String dateOfAdmission = "";
    private int serverConfig = 0;
    private String user = "";
    private int attendance = 0;
    private int handbook = 0;
    private int meal = 0;
    private int breaking = 0;
    private int workArea = 0;
    private String name = "";
    private String server = "";
    private String nameServer = "";
    private int rol = 0;
    private int status = 0;
    private String phone = "";
    private String rfc = "";
    private String address = "";
    private String nss = "";
    private int sex = 0;
    private String image = "";
    private String imagef = "";
    //endregion

    // region Rol Permits
    private boolean connection = true;
    /**
     * Permission and shift values start at 0 in a fresh session; their meaning is decided by the
     * callers that set and read them.
     */
    private int rConfig = 0;
    private int rAttendance = 0;
    private int rWorkArea = 0;
    private int rReport = 0;
    private int rReportReal = 0;
    private int rAdmin = 0;
    private int turn = 0;
    private int turnExit = 0;
    private int mealT = 0;
    private int mealExit = 0;
    private int breakT = 0;
    private int breakExit = 0;
    //endregion


    public String getImagef() {
        return imagef;
    }

    /**
     * Unlike most setters this writes to this object and skips saving, so call save() afterwards
     * if the value must outlast the process.
     */
    public void setImagef(String imagef) {
        this.imagef = imagef;
    }

    public int getBreakExit() {
        return breakExit;
    }

    /**
     * Like the other setters that go through instance, this needs Instance() to have run first,
     * since instance is null before then. It changes the singleton even when called on another
     * Login object, and every call rewrites the whole stored session.
     */
    public void setBreakExit(int breakExit) {
        instance.breakExit = breakExit;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getBreakT() {
        return breakT;
    }

    public void setBreakT(int breakT) {
        instance.breakT = breakT;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getMealExit() {
        return mealExit;
    }

    public void setMealExit(int mealExit) {
        instance.mealExit = mealExit;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getMealT() {
        return mealT;
    }

    public void setMealT(int mealT) {
        instance.mealT = mealT;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getTurnExit() {
        return turnExit;
    }

    public void setTurnExit(int turnExit) {
        instance.turnExit = turnExit;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        instance.turn = turn;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getMeal() {
        return meal;
    }

    public void setMeal(int meal) {
        instance.meal = meal;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getBreaking() {
        return breaking;
    }

    public void setBreaking(int breaking) {
        instance.breaking = breaking;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getrConfig() {
        return rConfig;
    }

    public void setrConfig(int rConfig) {
        instance.rConfig = rConfig;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getrAttendance() {
        return rAttendance;
    }

    public void setrAttendance(int rAttendance) {
        instance.rAttendance = rAttendance;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getrWorkArea() {
        return rWorkArea;
    }

    public void setrWorkArea(int rWorkArea) {
        instance.rWorkArea = rWorkArea;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getrReport() {
        return rReport;
    }

    public void setrReport(int rReport) {
        instance.rReport = rReport;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getrReportReal() {
        return rReportReal;
    }

    public void setrReportReal(int rReportReal) {
        instance.rReportReal = rReportReal;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getrAdmin() {
        return rAdmin;
    }

    public void setrAdmin(int rAdmin) {
        instance.rAdmin = rAdmin;
        saveObject(LOGIN_SESSION, instance);
    }

    /**
     * Starts as true, while the numeric permission fields all start at 0.
     */
    public boolean getConnection() {
        return connection;
    }

    public void setConnection(boolean connection) {
        instance.connection = connection;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        instance.image = image;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        instance.phone = phone;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getRfc() {
        return rfc;
    }

    public void setRfc(String rfc) {
        instance.rfc = rfc;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        instance.address = address;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getNss() {
        return nss;
    }

    public void setNss(String nss) {
        instance.nss = nss;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        instance.status = status;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        instance.sex = sex;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        instance.birthday = birthday;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getNameServer() {
        return nameServer;
    }

    public void setNameServer(String nameServer) {
        instance.nameServer = nameServer;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getDateOfAdmission() {
        return dateOfAdmission;
    }

    public void setDateOfAdmission(String dateOfAdmission) {
        instance.dateOfAdmission = dateOfAdmission;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getId() {
        return id;
    }

    /**
     * Saved immediately, so the new id is what Instance() restores on the next start.
     */
    public void setId(int id) {
        instance.id = id;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getNoEmploye() {
        return noEmploye;
    }

    public void setNoEmploye(int noEmploye) {
        instance.noEmploye = noEmploye;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getAttendance() {
        return attendance;
    }

    public void setAttendance(int attendance) {
        instance.attendance = attendance;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getWorkArea() {
        return workArea;
    }

    public void setWorkArea(int workArea) {
        instance.workArea = workArea;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getServerConfig() {
        return serverConfig;
    }

    public void setServerConfig(int serverConfig) {
        instance.serverConfig = serverConfig;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        instance.user = user;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        instance.name = name;
        saveObject(LOGIN_SESSION, instance);
    }

    public int getRol() {
        return rol;
    }

    public void setRol(int rol) {
        instance.rol = rol;
        saveObject(LOGIN_SESSION, instance);
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        instance.server = server;
        saveObject(LOGIN_SESSION, instance);
    }

    /**
     * Stores the current singleton in full; use it after setImagef or setListAreasSupS, which do
     * not save by themselves.
     */
    public void save() {
        saveObject(LOGIN_SESSION, instance);
    }

    public JSONArray getListAreasSupS() {
        return listAreasSupS;
    }

    /**
     * Memory only: the array is kept on this object without a save call.
     */
    public void setListAreasSupS(JSONArray listAreasSupS) {
        this.listAreasSupS = listAreasSupS;
    }

    public int getHandbook() {
        return handbook;
    }

    /**
     * Persists right away like the other instance-backed setters.
     */
    public void setHandbook(int handbook) {
        instance.handbook = handbook;
        saveObject(LOGIN_SESSION, instance);
    }
}
