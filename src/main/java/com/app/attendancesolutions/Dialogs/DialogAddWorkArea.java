/*
 * Shows a modal form that creates or edits a work area through the work-area endpoint of Request.
 * setTittle stores the heading and the target id before show(). onCreate then inflates the layout,
 * binds the views in finds() and wires behaviour in actions(), which may prefill the form with a
 * get request. Save checks the fields, posts them, copies the meal and break checkboxes into the
 * Login singleton, raises the static changeData flag and leaves closing to the Close listener. The
 * ServerConfig type decides whether the identifier, meal and break controls are shown and whether
 * the identifier is required.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.Utils.ServerConfig;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

import java.util.Objects;

/**
 * Dialog for creating or editing a work area. An idWorkArea of 0 means a new area. Any other value
 * loads that area first, and the save request then carries the same id.
 */
public class DialogAddWorkArea extends Dialog {
    private Button btnSave, btnCancel;
    private EditText nameWork, identifier;
    private LinearLayout cardView;
    private Close listener;
    private TextView tittle;
    private int idWorkArea = 0;
    private CheckBox meal, breaking;
    private String tittleTxt = "";
    /**
     * Static, so every instance shares it; it is set to true after a successful save and is never
     * cleared in this class.
     */
    public static boolean changeData;

    public DialogAddWorkArea(@NonNull Context context) {
        super(context);
    }

    public void setListener(Close listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_work_area);
        // Not cancelable, so back presses and outside touches do nothing; the cancel button's
        // dismiss() is the only close done inside this class.
        setCancelable(false);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Request gets this dialog's context before actions() issues any request.
        Request.context(getContext());
        finds();
        actions();
    }


    private void actions() {
        // tittleTxt and idWorkArea are read only here, on the first show(), so setTittle has to be
        // called before the dialog is shown.
        tittle.setText(tittleTxt);
        // Type 1 hides the identifier and both checkboxes, so a save then posts an empty
        // identifier with meal=0 and break=0.
        if (ServerConfig.Instance().getType() == 1) {
            identifier.setVisibility(View.GONE);
            meal.setVisibility(View.GONE);
            breaking.setVisibility(View.GONE);
        }
        // Fetches the existing area to prefill the form. If the request fails, save is disabled,
        // so the blank form can't overwrite the area.
        if (idWorkArea != 0) {
            Request.executeTimeout("work-area", "get&id=" + idWorkArea, new CallbackRequest() {
                @Override
                public void onResult(JSONObject jsonObject) throws Exception {
                    // The get response is read from its data object; for type 0 a flag is checked
                    // only when it equals 1, so any other value leaves the box unchecked.
                    if (ServerConfig.Instance().getType() == 0) {
                        identifier.setText(jsonObject.optJSONObject("data").optString("identifier"));
                        if (jsonObject.optJSONObject("data").optInt("meal") == 1) {
                            meal.setChecked(true);
                        }
                        if (jsonObject.optJSONObject("data").optInt("break") == 1) {
                            breaking.setChecked(true);
                        }
                    } else {
                        identifier.setVisibility(View.GONE);
                        breaking.setVisibility(View.GONE);
                        meal.setVisibility(View.GONE);
                    }
                    // The name is restored for every configuration type.
                    nameWork.setText(jsonObject.optJSONObject("data").optString("name"));
                }

                @Override
                public void onError() {
                    btnSave.setEnabled(false);
                    Methods.SnackB.message(cardView, "Error de red, verifica tu conexión", Color.RED, Color.WHITE, Snackbar.LENGTH_LONG);
                }
            });
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // An empty name blocks the save for every type; a name of only spaces passes this
                // check, because trimming happens only when the request is built.
                if (!nameWork.getText().toString().isEmpty()) {
                    // Type 0 also requires an identifier; other types skip this check because the
                    // field is hidden.
                    if (ServerConfig.Instance().getType() == 0 && identifier.getText().toString().isEmpty()) {
                        /* SHOW SNACKBAR */
                        v.setEnabled(true);
                        Methods.SnackB.message(cardView, "Campo vacio", Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);

                    } else {
                        // Disabling the button before the request stops a second tap from posting
                        // the same area again; the failure paths below enable it once more.
                        v.setEnabled(false);
                        final Loader loader = new Loader(getContext());
                        loader.show();
                        // Only the name is trimmed, and both texts are percent-encoded. A new
                        // meal area named "Almacen" with identifier A1 gives
                        // "post&name=Almacen&identifier=A1&status=1&meal=1&break=0&id=0".
                        Request.executeTimeout("work-area", "post&name=" + Uri.encode(nameWork.getText().toString().trim()) + "" +
                                "&identifier=" + Uri.encode(identifier.getText().toString()) + "" +
                                "&status=1&meal=" + (meal.isChecked() ? 1 : 0) + "" +
                                "&break=" + (breaking.isChecked() ? 1 : 0) + "" +
                                "&id=" + idWorkArea, new CallbackRequest() {
                            @Override
                            public void onResult(JSONObject jsonObject) throws Exception {
                                // Success is judged only by the presence of a success key; any
                                // other reply is reported as an area that is already registered.
                                if (jsonObject.has("success")) {
                                    // The saved choices are written to Login as 1 or 0 on every
                                    // successful save, edits included, and overwrite whatever it
                                    // held.
                                    if (meal.isChecked()) {
                                        Login.Instance().setMeal(1);
                                    } else {
                                        Login.Instance().setMeal(0);
                                    }

                                    if (breaking.isChecked()) {
                                        Login.Instance().setBreaking(1);
                                    } else {
                                        Login.Instance().setBreaking(0);
                                    }

                                    loader.dismiss();
                                    changeData = true;
                                    // Closing after success is left to the listener; without one
                                    // the dialog stays open with save disabled.
                                    if (listener != null) {
                                        listener.onClose();
                                    }
                                } else {
                                    v.setEnabled(true);
                                    loader.dismiss();
                                    Methods.SnackB.message(cardView, "Esta área ya esta registrada", Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);
                                }
                            }

                            @Override
                            public void onError() {
                                // The typed values are kept, so the user can retry once the
                                // network is back.
                                v.setEnabled(true);
                                loader.dismiss();
                                Methods.SnackB.message(cardView, "Error de red, verifica tu conexión", Color.RED, Color.WHITE, Snackbar.LENGTH_LONG);
                            }
                        });
                    }
                } else {
                    /* SHOW SNACKBAR */
                    v.setEnabled(true);
                    Methods.SnackB.message(cardView, "Campo vacio", Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);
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
     * Must run before actions(), which uses every view bound here.
     */
    private void finds() {
        meal = findViewById(R.id.dAddWorkAreaChkBxMeal);
        breaking = findViewById(R.id.dAddWorkAreaChkBxBreak);
        tittle = findViewById(R.id.dAddWorkAreaTittle);
        identifier = findViewById(R.id.dAddWorkAreaEdtTxtIdentifier);
        nameWork = findViewById(R.id.dAddWorkAreaEdtTxtWork);
        btnSave = findViewById(R.id.dAddWorkAreaBtnSave);
        btnCancel = findViewById(R.id.dAddWorkAreaBtnCancel);
        cardView = findViewById(R.id.dAddWorkAreaCardVw);
    }

    /**
     * tittleTxt starts as an empty string, so a dialog shown without this call has a blank heading
     * and creates a new area.
     */
    public void setTittle(String tittle, int idWorkArea) {
        this.tittleTxt = tittle;
        this.idWorkArea = idWorkArea;
    }
}
