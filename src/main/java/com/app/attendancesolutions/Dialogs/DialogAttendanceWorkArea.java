/*
 * Lets the user pick a work area from a spinner and reports the chosen area id to a CloseData
 * listener. Depending on the Login role, the list comes from a WorksArea.loadWorksSupSenior
 * request or from the static PrincipalActivity.worksAreaList. Either way, only areas with a
 * nonzero getCount_sup or getCount_emp are offered. listNameW feeds the spinner and listIdW holds
 * the ids at the same indexes, so the selected position maps straight to an id. setTittle must be
 * called before show(), since actions() reads the text and status during onCreate.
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

import com.app.attendancesolutions.Interfaces.Callback;
import com.app.attendancesolutions.Interfaces.CloseData;
import com.app.attendancesolutions.Model.WorksArea;
import com.app.attendancesolutions.PrincipalActivity;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DialogAttendanceWorkArea extends Dialog {
    private Button btnSave, btnCancel;
    private Spinner listWork;
    private LinearLayout cardView;
    private CloseData listener;
    private TextView tittle;
    private String text = "";
    private int types = 0;
    /**
     * When true, the cancel button is hidden, leaving save and back as the ways out.
     */
    private boolean status = false;
    private Context vContext;
    /**
     * Entry i here and entry i of listIdW describe the same area, except when the placeholder
     * below is added.
     */
    private List<String> listNameW = new ArrayList<>();
    private List<String> listIdW = new ArrayList<>();

    public DialogAttendanceWorkArea(@NonNull Context context) {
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
        setContentView(R.layout.dialog_change_work);
        setCancelable(false);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Request.context(getContext());
        finds();
        actions();
    }


    private void actions() {
        tittle.setText(text);
        // Roles other than 1, 2 and 3 fetch the list from the server; those three reuse the list
        // held by PrincipalActivity.
        if (Login.Instance().getRol() != 1 && Login.Instance().getRol() != 2 && Login.Instance().getRol() != 3) {
            WorksArea.loadWorksSupSenior(new Callback<List<WorksArea>>() {
                @Override
                public void onResult(List<WorksArea> worksAreaList) {
                    listNameW.clear();
                    listIdW.clear();
                    // An empty result sets no adapter, so the spinner is blank while save stays
                    // visible; a tap then finds listIdW empty and does nothing.
                    if (worksAreaList.size() > 0) {
                        for (int i = 0; i < worksAreaList.size(); i++) {
                            // Example: area 4 with count_sup 0 and count_emp 2 is kept as name
                            // plus "4", while area 9 with both counts 0 is dropped.
                            if (worksAreaList.get(i).getCount_sup() != 0 || worksAreaList.get(i).getCount_emp() != 0) {
                                listNameW.add(worksAreaList.get(i).getName());
                                listIdW.add("" + worksAreaList.get(i).getId());
                            }
                        }

                        // The placeholder goes into listNameW alone and leaves listIdW empty;
                        // hiding save and disabling the spinner keeps anything from being chosen
                        // against it.
                        if (listNameW.size() == 0) {
                            listNameW.add("No se encontraron áreas de trabajo");
                            btnSave.setVisibility(View.GONE);
                            listWork.setEnabled(false);
                        }

                        ArrayAdapter<String> comboAdapter = new ArrayAdapter<>(Objects.requireNonNull(getContext()), android.R.layout.simple_spinner_item, listNameW);
                        comboAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        listWork.setAdapter(comboAdapter);
                    }
                }

                @Override
                public void onFail() {
                    // A failed load reports 0 instead of an area id; the dialog is not dismissed
                    // here.
                    if (listener != null) {
                        listener.onClose(0);
                    }
                }
            });
        } else {
            listNameW.clear();
            listIdW.clear();

            // A null shared list sets no adapter; save then does nothing because listIdW is empty.
            if (PrincipalActivity.worksAreaList != null) {
                for (int i = 0; i < PrincipalActivity.worksAreaList.size(); i++) {
                    if (PrincipalActivity.worksAreaList.get(i).getCount_sup() != 0 || PrincipalActivity.worksAreaList.get(i).getCount_emp() != 0) {
                        listNameW.add(PrincipalActivity.worksAreaList.get(i).getName());
                        listIdW.add("" + PrincipalActivity.worksAreaList.get(i).getId());
                    }
                }

                if (listNameW.size() == 0) {
                    listNameW.add("No se encontraron áreas de trabajo");
                    btnSave.setVisibility(View.GONE);
                    listWork.setEnabled(false);
                }
                ArrayAdapter<String> comboAdapter = new ArrayAdapter<>(Objects.requireNonNull(getContext()), android.R.layout.simple_spinner_item, listNameW);
                comboAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                listWork.setAdapter(comboAdapter);
            }

        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers the empty and placeholder cases, where listIdW has no entries.
                if (listIdW.size() > 0) {
                    if (listener != null) {
                        // The id is parsed back from its string form; the dialog stays open and
                        // the listener decides what follows.
                        listener.onClose(Integer.parseInt(listIdW.get(listWork.getSelectedItemPosition())));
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

        // Only hides the button, so the back handler below still closes the dialog.
        if(status){
            btnCancel.setVisibility(View.GONE);
        }
    }

    private void finds() {
        listWork = findViewById(R.id.dChangeWorkAreaSpinner);
        btnSave = findViewById(R.id.dChangeWorkAreaBtnSave);
        btnCancel = findViewById(R.id.dChangeWorkAreaBtnCancel);
        cardView = findViewById(R.id.dChangeWorkAreaCardVw);
        tittle = findViewById(R.id.dChangeWorkAreaTittle);
    }

    public void setTittle(String txt, boolean status) {
        this.text = txt;
        this.status = status;
    }

    /**
     * Dialog.onBackPressed has no effect on a non-cancelable dialog, so dismiss() is what closes
     * it; the listener is not called on back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
