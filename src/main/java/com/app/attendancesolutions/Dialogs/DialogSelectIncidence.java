/*
 * Lets the user pick an incidence type for an employee and records it, in one of two modes chosen
 * by ServerConfig's type. With type 0 the choices come from DataIncidencesFile, and setDataFile
 * writes the choice to the employee's stored entry in AttendanceFile. A lack or incidence request
 * is then sent, and its callbacks do nothing. In the other mode the choices come from
 * ListRondinActivity.incidenceWorkersGurpas and a rondin attendance request is sent; on success
 * the employee and rondin pair is saved in RondinFile. The setters must be called before the
 * dialog is shown, because onCreate builds the lists once from their values.
 */
package com.app.attendancesolutions.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.app.attendancesolutions.Activitys.ListRondinActivity;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceFile;
import com.app.attendancesolutions.Utils.DataIncidencesFile;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.Utils.RequestRondin;
import com.app.attendancesolutions.Utils.RondinFile;
import com.app.attendancesolutions.Utils.ServerConfig;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DialogSelectIncidence extends Dialog{

    private Button btnCancel,  btnSave;
    private Spinner listWork;
    private EditText comments;
    private LinearLayout cardView;
    private Loader loader;
    private TextView tittle;
    private Close listener;
    /**
     * In type 0 the incidence with this id is left out of the choices. In the other mode this
     * value is sent as idWA.
     */
    private int idWork = 0;
    /**
     * These lists run in parallel and are indexed by spinner position. Entry 0 is the placeholder
     * with id "0", so the id of the selected choice is listIdW.get(position).
     */
    private List<String> listNameW = new ArrayList<>(),listIdW = new ArrayList<>();
    /**
     * Holds day counts aligned with the same positions. It is filled only in type 0, and
     * setDataFile uses it for the incidence date.
     */
    private List<Integer> listDays = new ArrayList<>();
    private int idEmploye = 0,idRondin = 0;
    private String nameWork = "";
    /**
     * Keeps the context given to the constructor; it is used for the toast shown when there are no
     * incidences to pick.
     */
    private Context vContext;

    public DialogSelectIncidence(@NonNull Context context) {
        super(context);
        vContext = context;
    }

    public void setListener(Close listener){
        this.listener=listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_work);
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Request.context(getContext());
        finds();
        actions();
    }

    private void actions(){
        tittle.setText("Selecciona el tipo de incidencia");

        if(ServerConfig.Instance().getType()==0){
            // An empty stored list skips this whole block. The spinner then gets no choices, and
            // unlike the other mode there is no toast and no dismissal.
            if(DataIncidencesFile.Instance().getListIncidences().size()>0) {
                listNameW.add(0,"Selecciona la incidencia a generar");
                listIdW.add(0,"0");
                listDays.add(0,0);
                for (int i = 0; i < DataIncidencesFile.Instance().getListIncidences().size(); i++) {
                    // Worked case: idWork 3 with stored ids 1, 2 and 3 gives the choices
                    // placeholder, 1 and 2. All three lists skip the same entry, so their
                    // positions stay aligned.
                    if(idWork!=DataIncidencesFile.Instance().getListIncidences().get(i).getId()) {
                        listNameW.add(DataIncidencesFile.Instance().getListIncidences().get(i).getName());
                        listIdW.add(DataIncidencesFile.Instance().getListIncidences().get(i).getId() + "");
                        listDays.add(DataIncidencesFile.Instance().getListIncidences().get(i).getDay());
                    }
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, listNameW);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                listWork.setAdapter(adapter);
            }
        }else{
            // No day counts are collected in this mode, so listDays stays empty here.
            if(ListRondinActivity.incidenceWorkersGurpas.size()>0) {
                listNameW.add(0,"Selecciona la incidencia a generar");
                listIdW.add(0,"0");
                for (int i = 0; i < ListRondinActivity.incidenceWorkersGurpas.size(); i++) {
                    listNameW.add(ListRondinActivity.incidenceWorkersGurpas.get(i).getName());
                    listIdW.add(ListRondinActivity.incidenceWorkersGurpas.get(i).getId() + "");
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, listNameW);
                adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
                listWork.setAdapter(adapter);
            }else{
                Toast.makeText(vContext,"No tienes red para generar incidencias",Toast.LENGTH_SHORT).show();
                // Because this runs from onCreate, the dialog closes right after it is built when
                // there is nothing to choose.
                dismiss();
            }
            listWork.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The comment box appears only for a real choice. In type 0 no such listener
                    // is set, so the box keeps its layout visibility.
                    if(position==0){
                        comments.setVisibility(View.GONE);
                    }else{
                        comments.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ServerConfig.Instance().getType()==0) {
                    // With no incidences stored the spinner has no adapter and gives -1.
                    if (listWork.getSelectedItemPosition() > 0) {
                        // The button stays disabled afterwards. This branch ends through
                        // setDataFile and the listener and does not turn the button back on.
                        v.setEnabled(false);
                        loader = new Loader(getContext());
                        loader.show();
                        // Position 1, the first choice after the placeholder, is sent as a lack
                        // instead of as an incidence with a type.
                        if(listWork.getSelectedItemPosition()==1){
                            // The local record is written, the loader dismissed and the listener
                            // called before the request goes out. The empty callbacks leave the
                            // request's outcome unused.
                            setDataFile();
                            // idSup is the logged-in id, except for role 2, which sends 0.
                            Request.executeAttendance("lack", "post&idEmploye=" + idEmploye + "&idMov=" + Login.Instance().getId() + "&idSup=" + (Login.Instance().getRol() != 2 ? Login.Instance().getId() : 0), new CallbackRequest() {
                                @Override
                                public void onResult(JSONObject object) throws Exception {

                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }else {
                            setDataFile();
                            // Sends the id of the selected choice as type, with the same idSup
                            // rule as the lack request.
                            Request.executeAttendance("incidence", "add&idEmploye=" + idEmploye + "&type=" + listIdW.get(listWork.getSelectedItemPosition()) + "&idMov=" + Login.Instance().getId() + "&idSup=" + (Login.Instance().getRol() != 2 ? Login.Instance().getId() : 0), new CallbackRequest() {
                                @Override
                                public void onResult(JSONObject object) throws Exception {

                                }

                                @Override
                                public void onError() {

                                }
                            });
                        }
                    } else {
                        v.setEnabled(true);
                        Methods.SnackB.message(cardView, "Es importante seleccionar una incidencia   ", Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);
                    }
                }else{
                    // Position 0 is the placeholder. When there are no incidences, the dialog was
                    // already dismissed in onCreate.
                    if (listWork.getSelectedItemPosition() != 0) {
                        v.setEnabled(false);
                        loader = new Loader(getContext());
                        loader.show();
                        // Date and time are taken at the moment of the click, and confidence and
                        // image are sent empty. The names and the comment text go into the query
                        // percent-encoded.
                        Request.executeAttendance("rondin", "attendance&idL=" + Login.Instance().getId() + "&idE=" + idEmploye + "&idR=" + idRondin + "&idWA=" + idWork + "&nameWA="+Uri.encode(nameWork)+"&date=" + Methods.setDate() + "&time=" + Methods.setTime() + "&confidence=&image=&type=" + listIdW.get(listWork.getSelectedItemPosition()) + "&incidence=" + Uri.encode(listWork.getSelectedItem().toString()) + "&comments=" + Uri.encode(comments.getText().toString()), new CallbackRequest() {
                            @Override
                            public void onResult(JSONObject object) throws Exception {
                                // Only a successful answer records the employee and rondin pair
                                // and saves the file, before the dialog reports closing.
                                RondinFile.Instance().add(new RequestRondin(idEmploye + "", idRondin + ""));
                                RondinFile.Instance().save();
                                loader.dismiss();
                                Toast.makeText(getContext(), "Incidencia registrada", Toast.LENGTH_SHORT).show();
                                if (listener != null) {
                                    listener.onClose();
                                }
                            }

                            @Override
                            public void onError() {
                                loader.dismiss();
                                // The button is turned back on so the user can retry after a
                                // network failure; the dialog stays open.
                                v.setEnabled(true);
                                Methods.SnackB.message(cardView, "Error de red, verifica tu conexión", Color.RED, Color.WHITE, Snackbar.LENGTH_LONG);
                            }
                        });
                    } else {
                        v.setEnabled(true);
                        Methods.SnackB.message(cardView, "Es importante seleccionar una incidencia   ", Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);
                    }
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

    // Marks the selected lack or incidence on the stored worker and closes the dialog
    private void setDataFile(){
        // Walks every stored entry and acts on each one whose id matches idEmploye. The save, the
        // loader dismissal and the listener call happen only on a match.
        for(int i=0;i<AttendanceFile.Instance().getImageList().size();i++){
            if(AttendanceFile.Instance().getImageList().get(i).getId()==idEmploye){
                // Position 1 marks a lack; any other position fills the temporary incidence
                // fields.
                if(listWork.getSelectedItemPosition()==1) {
                    AttendanceFile.Instance().getImageList().get(i).setLackTemp(1);
                }else {
                    // The date comes from Methods.sumarDiasAFecha, given today as yyyy-MM-dd and
                    // the day count at the selected position. That count matches the choice
                    // because listDays was built in the same order as listNameW.
                    AttendanceFile.Instance().getImageList().get(i).setIncidenceDateTemp(Methods.sumarDiasAFecha(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), listDays.get(listWork.getSelectedItemPosition())));
                    AttendanceFile.Instance().getImageList().get(i).setIncidenceNameTemp(listNameW.get(listWork.getSelectedItemPosition()));
                    AttendanceFile.Instance().getImageList().get(i).setIncidenceTemp(1);
                }
                // Today's date is stored as dateLack for both a lack and an incidence.
                AttendanceFile.Instance().getImageList().get(i).setDateLack(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
                AttendanceFile.Instance().save();
                loader.dismiss();
                if(listener!=null){
                    listener.onClose();
                }
            }
        }
    }

    private void finds(){
        comments = findViewById(R.id.dChangeWorkComments);
        listWork = findViewById(R.id.dChangeWorkAreaSpinner);
        btnSave = findViewById(R.id.dChangeWorkAreaBtnSave);
        btnCancel = findViewById(R.id.dChangeWorkAreaBtnCancel);
        cardView = findViewById(R.id.dChangeWorkAreaCardVw);
        tittle = findViewById(R.id.dChangeWorkAreaTittle);
    }

    /**
     * Used in type 0 to hide the incidence with this id from the choices.
     */
    public void setId(int id){
        idWork = id;
    }

    /**
     * Sets only the employee, which is all that type 0 needs.
     */
    public void setData(int employe){
        idEmploye = employe;
    }

    /**
     * Supplies everything the rondin request sends: the employee, the rondin, the work id and the
     * work name.
     */
    public void setDataIncidence(int employe,int rondin,int id,String name){
        idEmploye = employe;
        idWork = id;
        idRondin = rondin;
        nameWork = name;
    }
}
