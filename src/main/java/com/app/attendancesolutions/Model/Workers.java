/*
 * Holds one worker's record: id, name, images, integer attendance, breaking, meal, incidence and
 * lack values, six shift values, work area, event dates as strings, separate temporary copies of
 * some incidence values, and an optional box. Apart from getRect and getBitmap every member is a
 * plain getter or setter with no checks, so values are kept exactly as given. The class is
 * Serializable and extends ConfigSave; the crop image is held as a string and only becomes a
 * Bitmap when getBitmap is called.
 */
package com.app.attendancesolutions.Model;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.app.attendancesolutions.Utils.ConfigSave;
import com.app.attendancesolutions.Utils.Methods;

import java.io.Serializable;

public class Workers extends ConfigSave implements Serializable {

    private int id=0;
    private String name="";
    private String image="";
    /**
     * Empty text means there is no crop image, and getBitmap then returns null.
     */
    private String imageCrop="";
    private int rol=0;
    private int status=0;
    private String noEmploye="";

    /**
     * These integer values all start at 0 until a caller sets them.
     */
    private int handbook=0;
    private int attendance=0;
    private int breaking=0;
    private int meal=0;
    private int incidence=0;
    private String incidenceName="";
    private String incidenceDate="";

    /**
     * The six shift values default to 0; nothing here relates an entry to its exit value, so their
     * order and units are left to callers.
     */
    private int turn=0;
    private int turnExit=0;
    private int mealT=0;
    private int mealExit=0;
    private int breakT=0;
    private int breakExit=0;

    private String nameArea="";
    private int idWorkArea=0;

    /**
     * Dates are stored as plain strings; no format is parsed or checked here.
     */
    private String dateLack="";
    private String dateAttendance="";
    private String dateMeal="";
    private String dateBreak="";

    /**
     * Temporary counterparts of incidence, lack, incidenceName and incidenceDate held in their own
     * fields; setting one never changes the other.
     */
    private int incidenceTemp=0;
    private int lackTemp=0;
    private String incidenceNameTemp="";
    private String incidenceDateTemp="";

    private int lack=0;

    /**
     * Public box edges defaulting to -1; for a worker never given a box, getRect returns a Rect of
     * (-1, -1, -1, -1), whose width and height are both 0.
     */
    public int left=-1;
    public int right=-1;
    public int top=-1;
    public int bottom=-1;

    /**
     * Builds a new Rect from the four public edges on each call, so changes to the returned Rect
     * do not flow back into this worker.
     */
    public Rect getRect(){
        Rect r=new Rect();
        r.left=left;
        r.right=right;
        r.top=top;
        r.bottom=bottom;
        return r;
    }

    public String getIncidenceNameTemp() {
        return incidenceNameTemp;
    }

    public void setIncidenceNameTemp(String incidenceNameTemp) {
        this.incidenceNameTemp = incidenceNameTemp;
    }

    public String getIncidenceDateTemp() {
        return incidenceDateTemp;
    }

    public void setIncidenceDateTemp(String incidenceDateTemp) {
        this.incidenceDateTemp = incidenceDateTemp;
    }

    public int getIncidenceTemp() {
        return incidenceTemp;
    }

    public void setIncidenceTemp(int incidenceTemp) {
        this.incidenceTemp = incidenceTemp;
    }

    public int getLackTemp() {
        return lackTemp;
    }

    public void setLackTemp(int lackTemp) {
        this.lackTemp = lackTemp;
    }

    public int getLack() {
        return lack;
    }

    public void setLack(int lack) {
        this.lack = lack;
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

    public String getImageCrop() {
        return imageCrop;
    }

    public void setImageCrop(String imageCrop) {
        this.imageCrop = imageCrop;
    }

    /**
     * Hands imageCrop to Methods.convert on every call with no caching; an empty string returns
     * null without calling it.
     */
    public Bitmap getBitmap(){
        if (!imageCrop.equals("")){
            return Methods.convert(imageCrop);
        }else {
            return null;
        }
    }

    public int getHandbook() {
        return handbook;
    }

    public void setHandbook(int handbook) {
        this.handbook = handbook;
    }

    public int getAttendance() {
        return attendance;
    }

    public void setAttendance(int attendance) {
        this.attendance = attendance;
    }

    public int getIncidence() {
        return incidence;
    }

    public void setIncidence(int incidence) {
        this.incidence = incidence;
    }

    public String getIncidenceName() {
        return incidenceName;
    }

    public void setIncidenceName(String incidenceName) {
        this.incidenceName = incidenceName;
    }

    public String getIncidenceDate() {
        return incidenceDate;
    }

    public void setIncidenceDate(String incidenceDate) {
        this.incidenceDate = incidenceDate;
    }

    public int getBreaking() {
        return breaking;
    }

    public void setBreaking(int breaking) {
        this.breaking = breaking;
    }

    public int getMeal() {
        return meal;
    }

    public void setMeal(int meal) {
        this.meal = meal;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }

    public int getTurnExit() {
        return turnExit;
    }

    public void setTurnExit(int turnExit) {
        this.turnExit = turnExit;
    }

    public int getMealT() {
        return mealT;
    }

    public void setMealT(int mealT) {
        this.mealT = mealT;
    }

    public int getMealExit() {
        return mealExit;
    }

    public void setMealExit(int mealExit) {
        this.mealExit = mealExit;
    }

    public int getBreakT() {
        return breakT;
    }

    public void setBreakT(int breakT) {
        this.breakT = breakT;
    }

    public int getBreakExit() {
        return breakExit;
    }

    public void setBreakExit(int breakExit) {
        this.breakExit = breakExit;
    }

    public String getNameArea() {
        return nameArea;
    }

    public void setNameArea(String nameArea) {
        this.nameArea = nameArea;
    }

    public int getIdWorkArea() {
        return idWorkArea;
    }

    public void setIdWorkArea(int idWorkArea) {
        this.idWorkArea = idWorkArea;
    }

    public String getDateLack() {
        return dateLack;
    }

    public void setDateLack(String dateLack) {
        this.dateLack = dateLack;
    }

    public String getDateAttendance() {
        return dateAttendance;
    }

    public void setDateAttendance(String dateAttendance) {
        this.dateAttendance = dateAttendance;
    }

    public String getDateMeal() {
        return dateMeal;
    }

    public void setDateMeal(String dateMeal) {
        this.dateMeal = dateMeal;
    }

    public String getDateBreak() {
        return dateBreak;
    }

    public void setDateBreak(String dateBreak) {
        this.dateBreak = dateBreak;
    }

    public String getNoEmploye() {
        return noEmploye;
    }

    public void setNoEmploye(String noEmploye) {
        this.noEmploye = noEmploye;
    }
}
