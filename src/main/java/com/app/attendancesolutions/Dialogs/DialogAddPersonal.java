/*
 * Asks the user to confirm adding one worker to the work area currently held in
 * WorkersActivity.workArea, then sends an addUser request through Request with a timeout. setData
 * must supply the name and id before the dialog is first shown, because onCreate builds the title
 * from them. A Loader is shown while the request runs. The result decides whether the listener is
 * notified or a network-error snackbar appears.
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

import com.app.attendancesolutions.Activitys.WorkersActivity;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.Request;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

public class DialogAddPersonal extends Dialog {
    private Button btnAccept;
    private Button btnCancel;
    private LinearLayout cardView;
    private TextView tittle;
    private String nameUsr = "";
    private int idL = 0;

    private Close listener;

    public DialogAddPersonal(@NonNull Context context) {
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
        // Request gets this dialog's context before the accept button can send anything.
        Request.context(getContext());
        finds();
        actions();
    }

    private void actions() {
        tittle.setText("Estas seguro que deseas agregar a esta área a " + nameUsr);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Loader is made on each click. Every callback path dismisses it, the
                // refusal path doing so through onError.
                Loader loader = new Loader(getContext());
                loader.show();
                // The work area is read from a static field of WorkersActivity at click time, so
                // the request targets whatever area that field holds at that moment.
                Request.executeTimeout("work-area", "addUser&id=" + idL + "&workArea=" + WorkersActivity.workArea, new CallbackRequest() {
                    @Override
                    public void onResult(JSONObject jsonObject) throws Exception {
                        // The listener is called only on success. On error or a refusal, the
                        // dialog stays open with a snackbar, so the user can retry or cancel.
                        if (!jsonObject.has("success")) {
                            onError();
                            return;
                        }
                        // This code does not dismiss the dialog on success; it only hides the
                        // loader and calls onClose.
                        loader.dismiss();
                        if(listener != null){
                            listener.onClose();
                        }
                    }

                    @Override
                    public void onError() {
                        loader.dismiss();
                        Methods.SnackB.message(cardView, "Error de red, verifica tu conexión", Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
                    }
                });
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void finds(){
        btnAccept = findViewById(R.id.dLogOutBtnAccept);
        btnCancel = findViewById(R.id.dLogOutBtnCancel);
        cardView = findViewById(R.id.dLogOutCardVw);
        tittle = findViewById(R.id.dLogOutTittle);
    }

    public void setData(String nameUsr, int idL){
        this.idL = idL;
        this.nameUsr = nameUsr;
    }
}
