/*
 * Serializable record of a failed request: header holds the url segment, body the parameter
 * string.
 */
package com.app.attendancesolutions.Utils;

import java.io.Serializable;

public class RequestParamsData implements Serializable {
    public String header = "";
    public String body = "";

    public RequestParamsData(String header, String body) {
        this.header = header;
        this.body = body;
    }
}
