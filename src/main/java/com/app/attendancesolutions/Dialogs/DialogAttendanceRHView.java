/*
 * Confirms an attendance work area by showing its name and reporting an id through the CloseData
 * listener. setNameArea stores the id and name before show(), and onCreate binds the views and
 * puts the name in the heading. Confirm reports that id and cancel reports 0. Neither button
 * dismisses the dialog, so closing is left to the listener.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.attendancesolutions.Interfaces.CloseData;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Request;

import java.util.Objects;

public class DialogAttendanceRHView extends Dialog {
    private Button btnSave, btnCancel;
    private CloseData listener;
    private TextView nameArea;
    private Context vContext;
    private String areaName = "";
    private int idWA = 0;

    public DialogAttendanceRHView(@NonNull Context context) {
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
        setContentView(R.layout.dialog_view_area);
        // Not cancelable, so the base onBackPressed below does not close it.
        setCancelable(false);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Request.context(getContext());
        finds();
        actions();
    }


    private void actions() {
        nameArea.setText(areaName);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the stored idWA, which stays 0 if setNameArea was never called, and then
                // matches what cancel reports.
                if (listener != null) {
                    listener.onClose(idWA);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // 0 is the value this dialog reports for no selection.
                    listener.onClose(0);
                }
            }
        });
    }

    private void finds() {
        btnSave = findViewById(R.id.dViewAreaBtnSave);
        btnCancel = findViewById(R.id.dViewAreaBtnCancel);
        nameArea = findViewById(R.id.dViewAreaNameArea);
    }

    /**
     * Dialog.onBackPressed cancels only cancelable dialogs, so the explicit dismiss() is what
     * closes this one on back; the listener is not notified.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    /**
     * Must be called before show(); onCreate copies areaName into the view only once.
     */
    public void setNameArea(int id, String name) {
        this.idWA = id;
        this.areaName = name;
    }
}
