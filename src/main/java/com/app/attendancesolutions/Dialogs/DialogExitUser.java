/*
 * Offers two ways to record an employee's exit. The camera button hands code 1 back to the
 * listener. The incidence button either posts a manual attendance record itself or hands back code
 * 2, depending on the type stored in ServerConfig. In the manual path, setDataFile first sets the
 * employee's cached entry to attendance 0, saves it and sends code 0; the request is then built
 * with a random 20-character uid and the current date and time. setData supplies the employee and
 * work-area ids both steps use, and setDialog decides whether pressing back also leaves the
 * hosting activity.
 */
package com.app.attendancesolutions.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.CloseData;
import com.app.attendancesolutions.PrincipalActivity;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceFile;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.Utils.ServerConfig;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class DialogExitUser extends Dialog{

    private FloatingActionButton fabCamera, fabIncidence;
    private LinearLayout cardView;

    private String date = "";
    private String time = "";

    private int idWA = 0;
    private int idL = 0;
    /**
     * Sent as the record's type and status; nothing in this class changes them, so every manual
     * exit goes out with type 1 and status 0.
     */
    private int types = 1;
    private int status = 0;

    private boolean rh = false;

    /**
     * When true, back only closes this dialog; when false, back is also forwarded to the hosting
     * activity.
     */
    private boolean dialogTwo = false;

    private CloseData listener;

    /**
     * Kept for onBackPressed, whose cast requires the dialog to be built with an AppCompatActivity
     * context.
     */
    private Context vContext;

    public DialogExitUser(@NonNull Context context) {
        super(context);
        this.vContext = context;
    }

    public void setListener(CloseData listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit_user);

        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Request.context(getContext());

        finds();
        actions();
    }

    /**
     * Formats today as year, month and day joined by dashes, and also caches the result in the
     * date field.
     */
    private String setDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        date = sdf.format(new Date());
        return date;
    }

    /**
     * Formats the current time as 24-hour hours:minutes, so 1:05 PM becomes "13:05", and caches it
     * in time.
     */
    private String setTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        time = sdf.format(new Date());
        return time;
    }

    private void actions() {
        fabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onClose(1);
                }
            }
        });

        // Server type 0 records a manual exit directly; other types are handed back to the caller
        fabIncidence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ServerConfig.Instance().getType() == 0) {
                    // Runs before the request is sent, so the local file is updated and the
                    // listener notified without waiting for the network.
                    setDataFile();
                    // rh carries the user id when the role is not 3 and sup carries it when the
                    // role is 3, so role 3 with id 8 gives "rh=0&sup=8" and role 1 with id 8 gives
                    // "rh=8&sup=0"; coordinates and image go empty and confidence as 0.
                    Request.executeAttendance("attendance", "post&uid=" + Methods.randomAlphaNumeric(20)
                            + "&workArea=" + idWA + "&rh=" + (Login.Instance().getRol() != 3 ? Login.Instance().getId() : 0)
                            + "&sup=" + (Login.Instance().getRol() == 3 ? Login.Instance().getId() : 0)
                            + "&employe=" + idL +"&confidence=0&lat=&lng=&image=&type=" + types
                            + "&status=" + status + "&handbook=1&date=" + setDate()
                            + "&time=" + setTime() + "&version=" + PrincipalActivity.versionCodeApp,
                            new CallbackRequest() {
                                @Override
                                public void onResult(JSONObject objects) throws Exception {

                                }

                                @Override
                                public void onError() {

                                }
                            });
                }else{
                    if(listener != null){
                        listener.onClose(2);
                    }
                }
            }
        });
    }

    private void setDataFile() {

        // Walks the whole cached list, reading the singleton again on each step; every entry whose
        // id equals idL gets attendance 0, a save and an onClose(0), and nothing happens if no
        // entry matches.
        for(int i = 0; i < AttendanceFile.Instance().getImageList().size(); i++){
            if(AttendanceFile.Instance().getImageList().get(i).getId() == idL){
                AttendanceFile.Instance().getImageList().get(i).setAttendance(0);
                AttendanceFile.Instance().save();
                if(listener != null){
                    listener.onClose(0);
                }
            }
        }
    }

    private void finds() {
        fabCamera = findViewById(R.id.dExitUserFabCamera);
        fabIncidence = findViewById(R.id.dExitUserFabForce);
        cardView = findViewById(R.id.dExitUserLl);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Because the dialog is not cancelable, the base handler does not close it, so dismiss()
        // is called explicitly.
        dismiss();
        if(!dialogTwo) {
            ((AppCompatActivity) vContext).onBackPressed();
        }
    }

    /**
     * Both ids stay 0 until this is called, and they are read when the buttons are pressed.
     */
    public void setData(int idL, int idWA) {
        this.idL = idL;
        this.idWA = idWA;
    }

    public void setDialog(boolean dialogTwo) {
        this.dialogTwo = dialogTwo;
    }
}
