/*
 * Serializable pair of a login id and a rondin id, the entries kept by RondinFile.
 */
package com.app.attendancesolutions.Utils;

import java.io.Serializable;

public class RequestRondin implements Serializable {
    public String idLogin = "";
    public String idRondin = "";
    public RequestRondin(String idLogin, String idRondin) {
        this.idLogin = idLogin;
        this.idRondin = idRondin;
    }
}
