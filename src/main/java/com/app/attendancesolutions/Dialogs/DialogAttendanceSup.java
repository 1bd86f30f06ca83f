/*
 * Shows a single camera button in a non-cancelable dialog and tells the Close listener when it is
 * tapped, leaving the next step to the listener. Back closes the dialog and also passes a back
 * press on to the hosting activity.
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

import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Request;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Objects;

public class DialogAttendanceSup extends Dialog {

    private FloatingActionButton fabCamera;
    private LinearLayout cardView;
    private Close listener;
    /**
     * Kept for onBackPressed, which casts it to AppCompatActivity, so the constructor has to
     * receive such an activity.
     */
    private Context vContext;

    public DialogAttendanceSup(@NonNull Context context) {
        super(context);
        this.vContext = context;
    }

    public void setListener(Close listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_attendance_sup);
        setCancelable(false);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Request.context(getContext());
        finds();
        actions();
    }


    private void actions() {

        // The tap does not dismiss the dialog; it only calls the listener when one is set.
        fabCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

    }

    private void finds() {
        fabCamera = findViewById(R.id.dAttendanceSupFab);
        cardView = findViewById(R.id.dAttendanceSupCardVw);
    }

    /**
     * Because the dialog is not cancelable, super.onBackPressed does not close it. dismiss() does,
     * and the forwarded call then lets the activity handle back as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
        ((AppCompatActivity) vContext).onBackPressed();
    }
}
