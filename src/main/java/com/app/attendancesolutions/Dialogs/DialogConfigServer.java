/*
 * Shows a non-cancelable dialog where the user types a server address and checks it with
 * Request.executeServer. When the reply carries a "server" object, the typed name, the returned
 * server and its type are stored in the Login and ServerConfig singletons, and the listener is
 * told through onClose. onCreate must inflate the layout and run finds() before actions(), since
 * every listener set up there uses the view fields. The field is prefilled from the stored name so
 * that a saved address can be checked again.
 */
package com.app.attendancesolutions.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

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

public class DialogConfigServer extends Dialog{

    /**
     * Anchor view for every Snackbar this dialog shows.
     */
    private LinearLayout cardView;
    private EditText ipServer;
    private Button btnSave, btnCancel;

    /**
     * Notified after a successful save; the save path never calls dismiss(), so closing the dialog
     * is left to whoever receives onClose.
     */
    private Close listener;

    public DialogConfigServer(@NonNull Context context) {
        super(context);
    }

    public void setListener(Close listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_config_server);

        // Back and outside taps are ignored, so the buttons are the only way out; this is what
        // makes the cancel check below binding.
        setCancelable(false);
        // The transparent window background lets the layout's own card shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Hands this dialog's context to the Request helper before any request is fired from the
        // buttons.
        Request.context(getContext());

        finds();
        actions();

    }

    private void actions() {

        // Plain text without suggestions, so the keyboard does not autocorrect an address.
        ipServer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(!ipServer.getText().toString().trim().isEmpty()){
                    // Disabled while the request is in flight so that repeated taps cannot start
                    // parallel checks; onError enables it again.
                    v.setEnabled(false);
                    final Loader loader = new Loader(getContext());
                    loader.show();
                    Request.executeServer(ipServer.getText().toString().trim(), new CallbackRequest() {
                        @Override
                        public void onResult(JSONObject objects) throws Exception {
                            if (objects.has("server")) {

                                // The trimmed text the user typed is kept as the display name,
                                // while the server value from the reply is what gets stored as the
                                // server itself.
                                Login.Instance().setNameServer(ipServer.getText().toString().trim());
                                Login.Instance().setServer(objects.optJSONObject("server").optString("server"));
                                Login.Instance().setServerConfig(1);

                                // optInt returns 0 when "type" is missing, and DialogExitUser
                                // treats type 0 as the mode that posts a manual exit directly.
                                ServerConfig.Instance().setType(objects.optJSONObject("server").optInt("type"));

                                loader.dismiss();

                                if (listener != null) {
                                    listener.onClose();
                                }
                            } else {
                                // An answer without a server is an unknown address too.
                                onError();
                            }
                        }

                        @Override
                        public void onError() {
                            // Enables the save button again so the user can correct the address
                            // and retry.
                            v.setEnabled(true);
                            loader.dismiss();
                            Methods.SnackB.message(cardView, "La direcci\u00f3n IP agregada no es valida, " +
                                    "\u00a1verificala!", Color.RED, Color.WHITE, Snackbar.LENGTH_LONG);
                        }
                    });
                }else {
                    // Empty or whitespace-only input never reaches the network, and the button
                    // stays usable.
                    v.setEnabled(true);
                    Methods.SnackB.message(cardView, "Campo vacio",
                            Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);
                }
            }
        });

        // Closing is only allowed once a server has been configured
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty stored server means the save path above has never succeeded.
                if(!Login.Instance().getServer().equals("")){
                    v.setEnabled(false);
                    dismiss();
                }else{
                    v.setEnabled(true);
                    Methods.SnackB.message(cardView, "Esta opci\u00f3n no esta disponible, " +
                            "por favor configure su IP", Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);
                }
            }
        });

        ipServer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cursor is shown only while the field holds text, so an empty field has no
                // blinking caret.
                if(s.length() > 0){
                    ipServer.setCursorVisible(true);
                }else{
                    ipServer.setCursorVisible(false);
                }
            }
        });

        // The watcher is added before this setText, so restoring a saved name also fires
        // afterTextChanged and makes the cursor visible.
        if(!Login.Instance().getNameServer().equals("")){
            ipServer.setText(Login.Instance().getNameServer());
        }
    }

    /**
     * Must run before actions(), which dereferences every field set here.
     */
    private void finds() {
        ipServer = findViewById(R.id.dConfigServerEdtTxtIP);
        btnSave = findViewById(R.id.dConfigServerBtnSave);
        btnCancel = findViewById(R.id.dConfigServerBtnCancel);
        cardView = findViewById(R.id.dConfigServerCardVw);
    }
}
