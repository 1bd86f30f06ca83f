/*
 * Static helpers for the Firebase messaging token. generateToken fetches the instance token
 * asynchronously and hands it to an optional listener. sendRegistrationToServer posts a token to
 * the server for the logged-in user.
 */
package com.app.attendancesolutions.FCM;

import androidx.annotation.Nullable;

import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.Request;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

public final class IFCM {

    public static void sendRegistrationToServer(String token ) {
        // Nothing is sent while the login id is 0. With id 7 and token abc the parameters are
        // "token&id=7&token=abc".
        if (Login.Instance().getId() != 0){
            Request.executeTimeout("fcm","token&id="+Login.Instance().getId()+"&token="+token, new CallbackRequest() {
                @Override
                public void onResult(JSONObject response) throws Exception {
                    if(response != null) Methods.Attendance.Log(response.toString());
                }

                @Override
                public void onError() {

                }
            });
        }

    }

    public static void generateToken(@Nullable final IFCMListen listener){

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {

                    // When the task fails the listener is never called, so callers receive no
                    // signal either way.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    String token = task.getResult().getToken();
                    if (listener != null) listener.onReady(token);
                });
    }

    public interface IFCMListen{
        void onReady(String token);
    }
}
