/*
 * Groups a work area's employees: an id, a name, an employee count and a list of nested List
 * entries, each holding one person's login id, name, attendance value, images and work area.
 * Inside this file the name List means the nested class, not java.util.List, so listEmployes holds
 * those entries.
 */
package com.app.attendancesolutions.Model;

import com.app.attendancesolutions.Utils.ConfigSave;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkersGurpa extends ConfigSave implements Serializable {

    private int id=0;
    private String nameWA="";
    /**
     * numEmploye is stored on its own and is never derived from or kept equal to
     * listEmployes.size().
     */
    private int numEmploye=0;
    public ArrayList<List> listEmployes=new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNameWA() {
        return nameWA;
    }

    public void setNameWA(String nameWA) {
        this.nameWA = nameWA;
    }

    public int getNumEmploye() {
        return numEmploye;
    }

    public void setNumEmploye(int numEmploye) {
        this.numEmploye = numEmploye;
    }

    /**
     * Returns the live list, and the setter stores the given reference without copying, so changes
     * made through either are shared.
     */
    public ArrayList<List> getListEmployes() {
        return listEmployes;
    }

    public void setListEmployes(ArrayList<List> listEmployes) {
        this.listEmployes = listEmployes;
    }

    public static class List implements Serializable {
        private int idLogin=0;
        private String name="";
        private int attendance=0;
        private String image="";
        /**
         * imageCrop is not a constructor argument and stays empty until setImageCrop is called.
         */
        private  String imageCrop="";
        private String nameWA="";
        private int idWA=0;

        public List(int idLogin, String name, int attendance, String image,int idWA,String nameWA) {
            this.idLogin = idLogin;
            this.name = name;
            this.attendance = attendance;
            this.image = image;
            this.idWA=idWA;
            this.nameWA=nameWA;
        }

        public String getNameWA() {
            return nameWA;
        }

        public void setNameWA(String nameWA) {
            this.nameWA = nameWA;
        }

        public int getIdWA() {
            return idWA;
        }

        public void setIdWA(int idWA) {
            this.idWA = idWA;
        }

        public String getImageCrop() {
            return imageCrop;
        }

        public void setImageCrop(String imageCrop) {
            this.imageCrop = imageCrop;
        }

        public int getIdLogin() {
            return idLogin;
        }

        public void setIdLogin(int idLogin) {
            this.idLogin = idLogin;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getAttendance() {
            return attendance;
        }

        public void setAttendance(int attendance) {
            this.attendance = attendance;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

    }
}
