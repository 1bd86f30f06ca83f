/*
 * Shows a message dialog that cannot be cancelled, for a camera result, optionally with a
 * comparison percentage and an authorize button. The caller sets the text through setTittle or
 * setTittleMessage, and the listener, before showing it, because onCreate reads those fields once
 * when it builds the view. The accept button reports 0 to the CloseData listener and the authorize
 * button reports the stored login id. Neither button dismisses the dialog itself.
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

import com.app.attendancesolutions.Interfaces.CloseData;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Request;

import java.util.Locale;

public class DialogMessagesCamera extends Dialog {

    private Button btnAuth,btnAccept;
    private CloseData listener;
    private LinearLayout cardView;
    private TextView tittle,confidence;
    /**
     * sameT holds "0" when there is no comparison to show; otherwise it holds the ratio already
     * formatted as a percentage string with a dot decimal.
     */
    private String message = "",sameT = "0";
    private int idLogin = 0;

    public DialogMessagesCamera(@NonNull Context context) {
        super(context);
    }

    public void setListener(CloseData listener){
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_msgs_camera);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Request.context(getContext());
        finds();
        actions();
    }

    private void actions(){
        tittle.setText(message);
        // Unless a comparison was set, the percentage line keeps the visibility it has in the
        // layout and the authorize button stays as laid out.
        if(!sameT.equals("0")) {
            confidence.setVisibility(View.VISIBLE);
            confidence.setText("Comparación: "+sameT+"%");
            // Worked case: setTittle with "0.80" stores "80.00", which parses to 80.0 and reaches
            // the 75 threshold, so the authorize button appears. With "0.7412" it stores "74.12"
            // and the button stays hidden.
            if(Double.parseDouble(sameT)>=75){
                btnAuth.setVisibility(View.VISIBLE);
            }
        }

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onClose(0);
                }
            }
        });

        btnAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onClose(idLogin);
                }
            }
        });
    }

    private void finds(){
        btnAuth = findViewById(R.id.dMsgsCameraBtnAuth);
        btnAccept = findViewById(R.id.dMsgsCameraBtnAccept);
        cardView = findViewById(R.id.dMsgsCameraCardVw);
        tittle = findViewById(R.id.dMsgsCameraTittle);
        confidence = findViewById(R.id.dMsgsCameraSame);
    }

    /**
     * A same value of "0" clears the comparison and leaves idLogin unchanged. Any other value must
     * parse as a double, or parseDouble throws NumberFormatException. Call this before show,
     * because actions reads the fields only once in onCreate.
     */
    public void setTittle(String message,String same,int id){
        this.message = message;
        if(!same.equals("0")){
            // Ratio turned into a percentage with two decimals
            sameT =  String.format(Locale.US,"%.2f",Double.parseDouble(same)*100);
            idLogin = id;
        }else{
            sameT = same;
        }
    }

    public void setTittleMessage(String message){
        this.message = message;
    }
}
