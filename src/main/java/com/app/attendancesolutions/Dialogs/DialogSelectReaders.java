/*
 * Fetches the list of readers from the server, lets the user pick one, and starts face
 * registration on that reader for the employee number set through setData. Once the start request
 * succeeds, a Timer asks every second for the registration status until it reports success or
 * error. The timer field is shared between the polling, its answers and onStop, which stops the
 * polling when the dialog stops. Success calls the Close listener; an error shows a snackbar and
 * turns the save button back on.
 */
package com.app.attendancesolutions.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.Request;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DialogSelectReaders extends Dialog{

    private Button btnCancel,  btnSave;
    private Spinner listReader;
    private LinearLayout cardView;
    private Loader loader;
    private TextView tittle;
    private Close listener;
    private int idWork = 0;
    private List<String> listNameR = new ArrayList<>(),listIdR = new ArrayList<>();
    /**
     * Holds the employee number, sent as no when registration starts; setData must run before the
     * save tap.
     */
    private String noEmploye = "";
    /**
     * Non-null only while polling. It is set to null when polling ends, so status answers that
     * arrive late return early.
     */
    private Timer timer;

    public DialogSelectReaders(@NonNull Context context) {
        super(context);
    }

    public void setListener(Close listener){
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_reader);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Request.context(getContext());
        finds();
        actions();
    }

    private void actions(){
        tittle.setText("Selecciona el tipo de incidencia");

        // The reader list is requested as soon as the dialog is built.
        Request.executeTimeout("readers", "get", new CallbackRequest() {
            @Override
            public void onResult(JSONObject object) throws Exception {
                // Entry 0 is a placeholder with id "0" and the readers follow in response order,
                // so listIdR.get(position) is the id of the selected reader. An empty data array
                // leaves only the placeholder.
                if(object.optJSONArray("data")!=null){
                    listNameR.add(0,"Selecciona el lector deseado");
                    listIdR.add(0,"0");

                    for(int i=0;i<object.optJSONArray("data").length();i++){
                        JSONObject reader = object.optJSONArray("data").optJSONObject(i);
                        listNameR.add(reader.optString("name"));
                        listIdR.add(reader.optString("id"));
                    }
                }else{
                    // With no data array, a single message is shown and selection is blocked. The
                    // adapter is then set again below with the same list.
                    listNameR.add("No se encontraron lectores disponibles");
                    btnSave.setVisibility(View.GONE);
                    listReader.setEnabled(false);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, listNameR);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    listReader.setAdapter(adapter);
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, listNameR);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                listReader.setAdapter(adapter);
            }

            @Override
            public void onError() {
                // A failed request leaves the same blocked state as a response with no readers.
                listNameR.add("No se encontraron lectores disponibles");
                btnSave.setVisibility(View.GONE);
                listReader.setEnabled(false);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, listNameR);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                listReader.setAdapter(adapter);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the check; every path below that does not lead to polling turns
                // it back on.
                v.setEnabled(false);
                if(listReader.getSelectedItemPosition()!=0) {
                    loader = new Loader(getContext());
                    loader.show();

                    // Starts registration with the employee number and the id of the chosen
                    // reader.
                    Request.executeTimeout("readers", "initFace&no=" + noEmploye + "&id=" + listIdR.get(listReader.getSelectedItemPosition()), new CallbackRequest() {
                        @Override
                        public void onResult(JSONObject object) throws Exception {
                            // Poll the reader every second until the face registration ends
                            timer = new Timer();
                            // The first status request goes out at once (delay 0) and then every
                            // 1000 ms, on the Timer's background thread.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // The reader id is read again from the spinner's current
                                    // selection at each tick.
                                    Request.executeTimeout("readers", "faceRecStatus&id="+listIdR.get(listReader.getSelectedItemPosition()), new CallbackRequest() {
                                        @Override
                                        public void onResult(JSONObject object) throws Exception {
                                            // faceStatus -1 ends with an error and 1 ends with
                                            // success. Any other value, or a failed status
                                            // request, lets polling continue. Answers that come
                                            // after polling ended are ignored.
                                            if (timer == null) return;
                                            if(object.optJSONObject("data").optInt("faceStatus")==-1){
                                                loader.dismiss();
                                                v.setEnabled(true);
                                                Methods.SnackB.message(cardView, "Error en registro facial", Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);
                                                // cancel stops further ticks, purge drops the
                                                // cancelled task, and null makes any answer still in
                                                // flight return early.
                                                timer.cancel();
                                                timer.purge();
                                                timer = null;
                                            }else{
                                                if(object.optJSONObject("data").optInt("faceStatus")==1) {
                                                    v.setEnabled(true);
                                                    loader.dismiss();
                                                    timer.cancel();
                                                    timer.purge();
                                                    timer = null;

                                                    // Only a finished registration reaches the listener;
                                                    // the dialog does not dismiss itself here.
                                                    if (listener != null) {
                                                        listener.onClose();
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError() {

                                        }
                                    });
                                }
                            },0,1000);
                        }

                        @Override
                        public void onError() {
                            // If registration could not start, no polling begins and the user can
                            // pick again.
                            loader.dismiss();
                            v.setEnabled(true);
                            Methods.SnackB.message(cardView, "Error al iniciar la lectura del lector, intente nuevamente", Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);
                        }
                    });

                } else {
                    v.setEnabled(true);
                    Methods.SnackB.message(cardView, "Es importante  seleccionar un lector", Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);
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
     * Polling ends with the dialog.
     */
    @Override
    protected void onStop() {
        // Cancelling and clearing the timer here stops the ticks when the dialog stops, even if no
        // final status has arrived.
        super.onStop();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void finds(){
        listReader = findViewById(R.id.dSelectReaderSpinner);
        btnSave = findViewById(R.id.dSelectReaderBtnSave);
        btnCancel = findViewById(R.id.dSelectReaderBtnCancel);
        cardView = findViewById(R.id.dSelectReaderCardVw);
        tittle = findViewById(R.id.dSelectReaderTittle);
    }

    /**
     * Stores the employee number used by the initFace request.
     */
    public void setData(String no){
        noEmploye = no;
    }
}
