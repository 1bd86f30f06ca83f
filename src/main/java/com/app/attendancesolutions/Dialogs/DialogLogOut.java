/*
 * Confirms logging out. On acceptance it resets the user's Login fields to empty strings or 0,
 * clears the static work area and type on AttendanceActivity, and empties and saves the
 * AttendanceFile cache before notifying the listener. The server name, server and config flag set
 * by DialogConfigServer are left untouched, so a configured server survives logging out. Cancel
 * just dismisses the dialog.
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

import androidx.annotation.NonNull;

import com.app.attendancesolutions.Activitys.AttendanceActivity;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceFile;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Request;

public class DialogLogOut extends Dialog{

    private Button btnAccept, btnCancel;
    private LinearLayout cardView;
    private TextView tittle;

    private Close listener;

    public DialogLogOut(@NonNull Context context) {
        super(context);
    }

    public void setListener(Close listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_logout);

        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Request.context(getContext());

        finds();
        actions();

    }

    private void actions() {

        // The shared layout's title is set here, since the delete dialogs reuse the same layout
        // with their own text.
        tittle.setText("Estas seguro que deseas cerrar tu sesión");

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled first so that a second tap cannot repeat the reset while the listener
                // reacts.
                v.setEnabled(false);
                // Strings are reset to "" rather than null, matching the equals("") checks that
                // DialogConfigServer uses on Login values.
                Login.Instance().setName("");
                Login.Instance().setAttendance(0);
                Login.Instance().setBreaking(0);
                Login.Instance().setMeal(0);
                Login.Instance().setBirthday("");
                Login.Instance().setDateOfAdmission("");
                Login.Instance().setId(0);
                Login.Instance().setNoEmploye(0);
                Login.Instance().setRol(0);
                Login.Instance().setUser("");
                Login.Instance().setWorkArea(0);
                Login.Instance().setAddress("");
                Login.Instance().setNss("");
                Login.Instance().setPhone("");
                Login.Instance().setRfc("");
                Login.Instance().setSex(0);
                Login.Instance().setImage("");
                Login.Instance().setStatus(0);
                Login.Instance().setrWorkArea(0);
                Login.Instance().setrConfig(0);
                Login.Instance().setrReport(0);
                Login.Instance().setrReportReal(0);
                Login.Instance().setrConfig(0);
                Login.Instance().setrAttendance(0);

                // These are static, so they keep their values across activity instances unless
                // they are reset here.
                AttendanceActivity.workArea = 0;
                AttendanceActivity.type = 0;

                // save follows clear so that the emptied cache is written out, as DialogExitUser
                // saves after each change it makes.
                AttendanceFile.Instance().clear();
                AttendanceFile.Instance().save();

                // Success does not dismiss this dialog; the listener decides what follows the
                // log-out.
                if(listener != null){
                    listener.onClose();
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

    private void finds() {
        btnAccept = findViewById(R.id.dLogOutBtnAccept);
        btnCancel = findViewById(R.id.dLogOutBtnCancel);
        cardView = findViewById(R.id.dLogOutCardVw);
        tittle = findViewById(R.id.dLogOutTittle);
    }
}
