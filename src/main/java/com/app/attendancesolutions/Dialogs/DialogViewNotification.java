/*
 * Confirmation dialog that, when accept is tapped, tells the server through Request that a
 * notification has been handled and then calls the Close listener; cancel only dismisses it.
 * Callers create it, call setData with the notification id, optionally call setListener, then show
 * it. onCreate inflates the layout and fills the view fields in finds before actions wires the
 * buttons, because actions reads those fields.
 */
package com.app.attendancesolutions.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.Request;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

public class DialogViewNotification extends Dialog {

    private TextView tittle;
    private LinearLayout cardView;
    private Close listener;

    /**
     * Id sent on accept. It stays 0 until setData is called, and it is read when the button is
     * tapped, so setData can be called at any time before that tap.
     */
    private int idNot = 0;
    private Button btnAccept;
    private Button btnCancel;

    public DialogViewNotification(@NonNull Context context) {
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
        // Back presses and outside touches do not close the dialog, so the cancel button's dismiss
        // is the only way this class closes it.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Request.context(getContext());

        finds();
        actions();

    }

    private void actions() {
        tittle.setText("Marcar como notificación atendida");
        btnAccept.setOnClickListener(v -> {
            Loader loader = new Loader(getContext());
            loader.show();
            // With idNot 42 the parameter string is "view&id=42". On success the dialog is not
            // dismissed here; closing is left to the listener, if one was set.
            Request.executeTimeout("notification","view&id=" + idNot, new CallbackRequest() {
                @Override
                public void onResult(JSONObject response) throws Exception {
                    loader.dismiss();
                    if(listener != null) listener.onClose();
                }

                @Override
                public void onError() {
                    loader.dismiss();
                    // On failure the loader is hidden and the dialog stays open, so accept can be
                    // tapped again. The snackbar is anchored to the card view.
                    Methods.SnackB.message(cardView,"Error de red, verifica tu conexión", Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
                }
            });
        });
        btnCancel.setOnClickListener(v -> dismiss());
    }

    private void finds() {
        btnAccept = findViewById(R.id.dLogOutBtnAccept);
        btnCancel = findViewById(R.id.dLogOutBtnCancel);
        cardView = findViewById(R.id.dLogOutCardVw);
        tittle = findViewById(R.id.dLogOutTittle);
    }

    public void setData(int id) {
        this.idNot = id;
    }

}
