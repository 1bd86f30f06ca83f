/*
 * Shows a dialog built from the dialog_not_network layout that cannot be cancelled. Its only
 * action is the back button, which calls the Close listener. The dialog does not dismiss itself on
 * that click, so closing it is left to the listener.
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

import androidx.annotation.NonNull;

import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Request;

public class DialogNotNetwork extends Dialog{

    private Button btnBack;
    private Close listener;

    public DialogNotNetwork(@NonNull Context context) {
        super(context);
    }

    /**
     * Set this before the user can tap back. With no listener the tap does nothing.
     */
    public void setListener(Close listener){
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_not_network);
        // With cancelling turned off, back presses and outside touches do not close the dialog, so
        // the button is the only way out.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Request.context(getContext());
        finds();
        actions();
    }

    private void actions(){
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onClose();
                }
            }
        });
    }

    private void finds(){
        btnBack = findViewById(R.id.dNotNetworkBtnBack);
    }
}
