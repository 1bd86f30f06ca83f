/*
 * Confirms and records one attendance event for a worker: entry or exit of the shift, the meal or
 * the break. setData must be called before the dialog is first shown, because onCreate builds the
 * title from text and nameUsr, and the accept handler uses idL, idWA and typeAtts. On accept, the
 * current date is stored and the matching entry in the shared AttendanceFile list is updated and
 * saved. Only if that succeeded is a POST sent through Request, carrying the type and status
 * derived in setData.
 */
package com.app.attendancesolutions.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Model.Workers;
import com.app.attendancesolutions.PrincipalActivity;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceFile;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.MethodsFileAttendance;
import com.app.attendancesolutions.Utils.Request;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class DialogAccessWorker extends Dialog {
    private Button btnAccept;
    private Button btnCancel;
    private LinearLayout cardView;
    private TextView tittle;
    private String nameUsr = "";
    private String text = "";
    private int idL = 0;
    private int idWA = 0;
    private Close listener;
    /**
     * types and status become the request's type and status fields. Both keep their defaults (0
     * and 1) when setData gets a typeAtts outside the six known codes.
     */
    private int types = 0;
    private int status = 1;
    private String date = "";
    private String time = "";
    private int typeAtts = 0;
    private int position = 0;

    public DialogAccessWorker(@NonNull Context context) {
        super(context);
    }

    public void setListener(Close listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the logout dialog layout; finds() looks up its view ids.
        setContentView(R.layout.dialog_logout);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Request is given this dialog's context before the accept button can send anything.
        Request.context(getContext());
        finds();
        actions();
    }

    private void actions() {
        tittle.setText(text + nameUsr);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // date must be set before setDataFile, which writes it into the entry, meal and
                // break records.
                setDate();
                // The server request is sent only after the local file took the record.
                if (setDataFile()) {
                    queryAttendanceWorker();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Formats the current moment as yyyy-MM-dd in the default locale, stores it in date and
     * returns it, so callers can use either the field or the result.
     */
    private String setDate(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        date = sdf.format(new Date());

        return date;
    }

    private String setTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        time = sdf.format(new Date());

        return time;
    }

    /**
     * Every entry whose id equals idL is updated. Each case saves the file and notifies the
     * listener. Returns whether the record was saved: an exit can be refused.
     */
    private boolean setDataFile(){
        boolean saved = false;
        for(int i = 0; i < AttendanceFile.Instance().getImageList().size(); i++){
            if(AttendanceFile.Instance().getImageList().get(i).getId() == idL) {
                // For every code but 10, a matching entry counts as saved at once, even a code
                // that matches none of the branches below. An exit counts only when one of its
                // branches sets saved.
                saved = typeAtts != 10;
                if(typeAtts == 11){//REGISTRO SOLO ENTRADA
                    AttendanceFile.Instance().getImageList().get(i).setAttendance(1);
                    AttendanceFile.Instance().getImageList().get(i).setDateAttendance(new SimpleDateFormat("yyyy-MM-dd",
                            Locale.getDefault()).format(new Date()));
                    AttendanceFile.Instance().getImageList().get(i).setDateAttendance(date);
                    AttendanceFile.Instance().save();
                    if(listener != null) {
                        listener.onClose();
                    }
                }else if(typeAtts == 10){//REGISTRO SOLO SALIDA
                    // An exit needs the worker to be marked present (attendance 1). Otherwise
                    // nothing is saved, the listener is not called and the dialog stays open.
                    if(AttendanceFile.Instance().getImageList().get(i).getAttendance() == 1 && AttendanceFile.Instance().
                            getImageList().get(i).getRol() != 3){
                        AttendanceFile.Instance().getImageList().get(i).setAttendance(0);
                        AttendanceFile.Instance().save();
                        saved = true;
                        if(listener != null) {
                            listener.onClose();
                        }
                    }else if(AttendanceFile.Instance().getImageList().get(i).getAttendance() == 1 && AttendanceFile.Instance().
                            getImageList().get(i).getRol() == 3 && !MethodsFileAttendance.sizeSupervisor()){
                        Toast.makeText(getContext(), "No puedes realizar el registro de salida de un supervisor cuando hay empleados", Toast.LENGTH_LONG).show();
                        if(listener != null) {
                            listener.onClose();
                        }
                    }else if(AttendanceFile.Instance().getImageList().get(i).getAttendance() == 1 && AttendanceFile.Instance().
                            getImageList().get(i).getRol() == 3 && MethodsFileAttendance.sizeSupervisor()){
                        AttendanceFile.Instance().getImageList().get(i).setAttendance(0);
                        AttendanceFile.Instance().save();
                        saved = true;
                        if(listener != null) {
                            listener.onClose();
                        }
                    }
                }else if(typeAtts == 21){//REGISTRO SOLO ENTRADA COMIDA
                    AttendanceFile.Instance().getImageList().get(i).setMeal(1);
                    AttendanceFile.Instance().getImageList().get(i).setDateMeal(date);
                    AttendanceFile.Instance().save();
                    if(listener != null) {
                        listener.onClose();
                    }
                }else if(typeAtts == 20){//REGISTRO SOLO SALIDA COMIDA
                    AttendanceFile.Instance().getImageList().get(i).setMeal(0);
                    AttendanceFile.Instance().save();
                    if(listener != null) {
                        listener.onClose();
                    }
                }else if(typeAtts == 31){//REGISTRO SOLO ENTRADA REFRIGERIO
                    AttendanceFile.Instance().getImageList().get(i).setBreaking(1);
                    AttendanceFile.Instance().getImageList().get(i).setDateBreak(date);
                    AttendanceFile.Instance().save();
                    if(listener != null) {
                        listener.onClose();
                    }
                }else if(typeAtts == 30){//REGISTRO SOLO SALIDA REFRIGERIO
                    AttendanceFile.Instance().getImageList().get(i).setBreaking(0);
                    AttendanceFile.Instance().save();
                    if(listener != null) {
                        listener.onClose();
                    }
                }
            }

        }
        // If no entry has id idL, this returns false and the accept click sends nothing.
        return saved;
    }

    private void finds(){
        btnAccept = findViewById(R.id.dLogOutBtnAccept);
        btnCancel = findViewById(R.id.dLogOutBtnCancel);
        cardView = findViewById(R.id.dLogOutCardVw);
        tittle = findViewById(R.id.dLogOutTittle);
    }

    private void queryAttendanceWorker(){
        String url = "attendance";
        // rh and sup are exclusive. For a logged-in rol of 3, rh=0 and sup is the login id, so rol
        // 3 with id 7 gives rh=0&sup=7. Any other rol sends rh as the login id and sup=0. setDate
        // and setTime are called again here, so the date and time sent are taken at send time. uid
        // is a fresh 20-character random string per request, handbook is 1, and confidence,
        // location and image go with fixed or empty values.
        String params = "post&uid=" + Methods.randomAlphaNumeric(20) + "&workArea="
                + idWA + "&rh=" + ((Login.Instance().getRol() == 3)? 0 : Login.Instance().getId())
                + "&sup=" + ((Login.Instance().getRol() == 3)? Login.Instance().getId() : 0)
                + "&employe=" + idL + "&confidence=0&lat=&lng=&image=&type=" + types
                + "&status=" + status + "&handbook=" + 1 + "&date=" + setDate() + "&time=" + setTime() + "&version=" + PrincipalActivity.versionCodeApp;
        Request.executeAttendance(url, params, new CallbackRequest() {
            @Override
            public void onResult(JSONObject jsonObject) throws Exception {

            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Stores the worker and the event, and splits typeAtts into the request fields. The tens digit
     * becomes types (1 shift, 2 meal, 3 break) and the units digit becomes status (1 entry, 0
     * exit), so 21 gives types 2 and status 1.
     */
    public void setData(String nameUsr, int idL, String text, int idWA, int typeAtts, int position){
        this.idL = idL;
        this.nameUsr = nameUsr;
        this.text = text;
        this.idWA = idWA;
        this.typeAtts = typeAtts;
        this.position = position;
        if(typeAtts == 11 ){//REGISTRO SOLO ENTRADA
            types = 1;
            status = 1;
        }else if(typeAtts == 10 ){//REGISTRO SOLO SALIDA
            types = 1;
            status = 0;
        }else if(typeAtts == 21 ){//REGISTRO SOLO ENTRADA COMIDA
            types = 2;
            status = 1;
        }else if(typeAtts == 20 ){//REGISTRO SOLO SALIDA COMIDA
            types = 2;
            status = 0;
        }else if(typeAtts == 31 ){//REGISTRO SOLO ENTRADA REFRIGERIO
            types = 3;
            status = 1;
        }else if(typeAtts == 30 ){//REGISTRO SOLO SALIDA REFRIGERIO
            types = 3;
            status = 0;
        }
    }
}
