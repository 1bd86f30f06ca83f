/*
 * Receives a Request reply as JSON, or a bare failure signal.
 */
package com.app.attendancesolutions.Interfaces;

import org.json.JSONObject;

public interface CallbackRequest {
    public void onResult(JSONObject response) throws Exception;
    public void onError();
}
