/*
 * Asks the user to confirm deleting a work area. On acceptance it sends a delete request for idW
 * to the "work-area" endpoint and calls the listener's onClose once a result comes back. setData
 * must run before the dialog is first shown, because onCreate builds the prompt from nameWork,
 * placing the area name in the middle of the sentence. On error the loader is dismissed and a
 * Snackbar on the card reports the network problem, while the dialog remains open for a retry.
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

public class DialogDeleteWorks extends Dialog{

    private Button btnAccept, btnCancel;
    private LinearLayout cardView;
    private TextView tittle;

    /**
     * An empty name and id 0 are used unless setData supplies values.
     */
    private String nameWork = "";
    private int idW = 0;

    private Close listener;

    public DialogDeleteWorks(@NonNull Context context) {
        super(context);
    }

    public void setListener(Close listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Uses the log-out layout; actions() swaps in the deletion prompt as its title.
        setContentView(R.layout.dialog_logout);

        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Request.context(getContext());

        finds();
        actions();

    }

    private void actions() {

        tittle.setText("Estas seguro que deseas eliminar " + nameWork + " de tu lista de áreas de trabajo");

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Loader loader = new Loader(getContext());
                loader.show();
                // Same endpoint as the area-member removal, but with the plain delete action, so
                // idW 3 sends "delete&id=3".
                Request.executeTimeout("work-area", "delete&id=" + idW, new CallbackRequest() {
                    @Override
                    public void onResult(JSONObject objects) throws Exception {
                        // The dialog stays visible after success; the listener is responsible for
                        // closing it.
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
     * Call before the first show, otherwise the prompt lacks the area name.
     */
    public void setData(String nameWork, int idW) {
        this.idW = idW;
        this.nameWork = nameWork;
    }
}
