/*
 * Asks the user to confirm deleting a user from their list. On acceptance it sends a delete
 * request for the stored id to the "user" endpoint and signals the listener through onClose when a
 * reply arrives. setData has to be called before the first show, because the prompt text is built
 * from nameUsr once, inside onCreate. The id, however, is read when the button is clicked. A
 * network failure dismisses the loader and shows a Snackbar on the card, while the dialog stays
 * open so the user can try again.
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

import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.Request;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

public class DialogDeleteUser extends Dialog{

    private Button btnAccept, btnCancel;
    private LinearLayout cardView;
    private TextView tittle;

    /**
     * An empty name and id 0 remain in place when setData is not called.
     */
    private String nameUsr = "";
    private int idL = 0;

    private Close listener;

    public DialogDeleteUser(@NonNull Context context) {
        super(context);
    }

    public void setListener(Close listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Shares the log-out layout, so the view ids below are the log-out ones; only the title
        // text is replaced.
        setContentView(R.layout.dialog_logout);

        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Request.context(getContext());

        finds();
        actions();

    }

    private void actions() {

        tittle.setText("Estas seguro que deseas eliminar de tu lista de usuarios a " + nameUsr);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Loader loader = new Loader(getContext());
                loader.show();
                // The id is appended to the action, so idL 5 sends "delete&id=5" to "user".
                Request.executeTimeout("user", "delete&id=" + idL, new CallbackRequest() {
                    @Override
                    public void onResult(JSONObject objects) throws Exception {
                        // The dialog is not dismissed on success; the listener decides how to
                        // close it.
                        loader.dismiss();
                        if(listener != null){
                            listener.onClose();
                        }
                    }

                    @Override
                    public void onError() {
                        loader.dismiss();
                        Methods.SnackB.message(cardView, "Error de red, verifica tu conexi\u00f3n",
                                Color.RED, Color.WHITE, Snackbar.LENGTH_SHORT);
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

    private void finds() {
        btnAccept = findViewById(R.id.dLogOutBtnAccept);
        btnCancel = findViewById(R.id.dLogOutBtnCancel);
        cardView = findViewById(R.id.dLogOutCardVw);
        tittle = findViewById(R.id.dLogOutTittle);
    }

    /**
     * Must precede onCreate for the name to appear in the prompt.
     */
    public void setData(String nameUsr, int idL) {
        this.idL = idL;
        this.nameUsr = nameUsr;
    }
}
