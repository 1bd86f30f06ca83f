/*
 * Moves every user of one work area to another area chosen from a spinner, by sending a sync
 * request to the work-area endpoint with the new and old ids. setId stores the current area before
 * show(). onCreate binds the views, and actions() loads the candidate areas. Login role 6 uses
 * WorksArea.loadWorksSupSenior plus a filter on nonzero counts, and every other role uses
 * WorksArea.loadWorks. listNameW and listIdW hold names and string ids at matching indexes, with a
 * prompt and id "0" at index 0. After a completed sync, the static
 * WorkAreasActivity.changeUserArea flag is raised and the Close listener is called.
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

import com.app.attendancesolutions.Activitys.WorkAreasActivity;
import com.app.attendancesolutions.Interfaces.Callback;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Model.WorksArea;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.Request;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class DialogChangeWorkArea extends Dialog {
    private Button btnSave, btnCancel;
    private Spinner listWork;
    private LinearLayout cardView;
    private Close listener;
    private TextView tittle;
    /**
     * Id of the area being emptied; it is left out of the choices and sent as idOld. It stays 0 if
     * setId is not called.
     */
    private int idWork = 0;
    private List<String> listNameW = new ArrayList<>();
    private List<String> listIdW = new ArrayList<>();

    public DialogChangeWorkArea(@NonNull Context context) {
        super(context);
    }

    public void setListener(Close listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_work);
        // Not cancelable, and back is not overridden, so only the cancel button or the listener
        // closes it.
        setCancelable(false);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Request.context(getContext());
        finds();
        actions();
    }


    private void actions() {
        tittle.setText("Cambiar a todos los usuarios a otra area de trabajo");
        if (Login.Instance().getRol() != 6) {
            WorksArea.loadWorks(new Callback<List<WorksArea>>() {
                @Override
                public void onResult(List<WorksArea> worksAreaList) {
                    listNameW.clear();
                    listIdW.clear();
                    // An empty result sets no adapter and leaves listIdW empty, so save does
                    // nothing.
                    if (worksAreaList.size() > 0) {
                        // Save rejects position 0, so the prompt's id "0" is never sent as idNew.
                        listNameW.add(0,"Elige una área de trabajo");
                        listIdW.add(0,"0");
                        for (int i = 0; i < worksAreaList.size(); i++) {
                            // Example: idWork 3 and areas 3, 5 and 7 give names [prompt, area 5,
                            // area 7] and ids ["0", "5", "7"].
                            if (idWork != worksAreaList.get(i).getId()) {
                                listNameW.add(worksAreaList.get(i).getName());
                                listIdW.add("" + worksAreaList.get(i).getId());
                            }
                        }
                        // If the current area was the only one, just the prompt is shown; save
                        // stays visible and a tap only shows the selection message.
                        ArrayAdapter<String> comboAdapter = new ArrayAdapter<>(Objects.requireNonNull(getContext()), android.R.layout.simple_spinner_item, listNameW);
                        comboAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        listWork.setAdapter(comboAdapter);
                    }
                }

                @Override
                public void onFail() {
                    // A failed load leaves the spinner empty; the dialog stays open for cancel.
                    Methods.SnackB.message(cardView, "Error de red, verifica tu conexión", Color.RED, Color.WHITE, Snackbar.LENGTH_LONG);
                }
            });
        } else {
            WorksArea.loadWorksSupSenior(new Callback<List<WorksArea>>() {
                @Override
                public void onResult(List<WorksArea> worksAreaList) {
                    listNameW.clear();
                    listIdW.clear();
                    if (worksAreaList.size() > 0) {
                        listNameW.add(0,"Elige una área de trabajo");
                        listIdW.add(0,"0");


                        for (int i = 0; i < worksAreaList.size(); i++) {
                            // Like the branch above, the current area is left out.
                            if (idWork != worksAreaList.get(i).getId() && (worksAreaList.get(i).getCount_sup() != 0 || worksAreaList.get(i).getCount_emp() != 0)) {
                                listNameW.add(worksAreaList.get(i).getName());
                                listIdW.add("" + worksAreaList.get(i).getId());
                            }
                        }

                        // Size 1 means only the prompt survived the filter; the extra name gets no
                        // id, and save is hidden so neither entry can be sent.
                        if (listNameW.size() == 1) {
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
                    Methods.SnackB.message(cardView, "Error de red, verifica tu conexión", Color.RED, Color.WHITE, Snackbar.LENGTH_LONG);
                }
            });
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listIdW.size() > 0) {
                    // Position 0 is the prompt; any other position indexes listIdW directly.
                    if (listWork.getSelectedItemPosition() != 0) {
                        v.setEnabled(false);
                        final Loader loader = new Loader(getContext());
                        loader.show();
                        // With the example above, choosing position 2 sends
                        // "sync&idNew=7&idOld=3".
                        Request.executeTimeout("work-area", "sync&idNew=" + listIdW.get(listWork.getSelectedItemPosition()) + "&idOld=" + idWork, new CallbackRequest() {
                            @Override
                            public void onResult(JSONObject jsonObject) throws Exception {
                                // The reply body is not inspected, so any result counts as
                                // success.
                                loader.dismiss();
                                // Static flag shared with WorkAreasActivity, raised before the
                                // listener runs.
                                WorkAreasActivity.changeUserArea = true;
                                if (listener != null) {
                                    listener.onClose();
                                }
                            }

                            @Override
                            public void onError() {
                                // Enabled again so the user can retry after a network error.
                                v.setEnabled(true);
                                loader.dismiss();
                                Methods.SnackB.message(cardView, "Error de red, verifica tu conexión", Color.RED, Color.WHITE, Snackbar.LENGTH_LONG);
                            }
                        });
                    } else {
                        /* SHOW SNACKBAR */
                        v.setEnabled(true);
                        Methods.SnackB.message(cardView, "Es importante seleccionar un área de trabajo", Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);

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

    private void finds() {
        listWork = findViewById(R.id.dChangeWorkAreaSpinner);
        btnSave = findViewById(R.id.dChangeWorkAreaBtnSave);
        btnCancel = findViewById(R.id.dChangeWorkAreaBtnCancel);
        cardView = findViewById(R.id.dChangeWorkAreaCardVw);
        tittle = findViewById(R.id.dChangeWorkAreaTittle);
    }

    /**
     * Set this before show() so the first loaded list already leaves this area out; save reads it
     * when tapped.
     */
    public void setId(int id) {
        this.idWork = id;
    }
}
