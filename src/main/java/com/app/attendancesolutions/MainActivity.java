/*
 * Drives the login screen: it collects a user name and password, sends them to the server and, on
 * success, fills the shared Login singleton and opens the main screen. onCreate registers this
 * activity with AttendanceSolutions and Request, binds the views, wires the field listeners and,
 * when Login reports no server configuration (0), opens the server dialog straight away. onStart
 * and the dialog's close handler both reload the server's logo. Login results arrive through
 * CallbackRequest callbacks, which re-enable the button, dismiss the loader and show a Snackbar in
 * llResult on every outcome except a successful login.
 */
package com.app.attendancesolutions;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.attendancesolutions.Activitys.FailNetworkActivity;
import com.app.attendancesolutions.Activitys.PrincipalGurpaActivity;
import com.app.attendancesolutions.Dialogs.DialogConfigServer;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.Utils.ServerConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Rebuilt on each onClickConfigServer call; kept in a field so the Close listener can dismiss
     * the same instance.
     */
    private DialogConfigServer dialogConfigServer;
    /**
     * Anchor view for every Snackbar message shown by this screen.
     */
    private RelativeLayout llResult;
    private ImageView configS;
    private EditText usr,pwd;
    private TextView usrTw,pwdTw;
    private ImageView checkPwd,logo;
    /**
     * True while the password is shown in plain text; flipped by each tap on checkPwd.
     */
    private boolean check = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Request is given this activity as its context before any request below is sent.
        AttendanceSolutions.setActivity(this);
        Request.context(this);

        finds();
        actionsEdt();

        // A value of 0 means no server has been set, so the config button is tapped in code to
        // show the server dialog before any login attempt.
        if (Login.Instance().getServerConfig() == 0){
            configS.performClick();
        }

    }

    /**
     * Sets up both input fields, their floating labels and the show-password toggle.
     */
    private void actionsEdt(){
        // The input type is set before the transformation method so the password stays masked when
        // the screen first opens.
        usr.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        pwd.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        usr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The label above the user field is shown only while the field holds text, so
                // clearing the field hides it again.
                if (s.length()>0){
                    usrTw.setVisibility(View.VISIBLE);
                }else {
                    usrTw.setVisibility(View.GONE);
                }
            }
        });
        pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the password label: visible for one or more characters, gone when
                // empty.
                if (s.length()>0){
                    pwdTw.setVisibility(View.VISIBLE);
                }else {
                    pwdTw.setVisibility(View.GONE);
                }
            }
        });
        checkPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the transformation shows the password as typed; restoring
                // PasswordTransformationMethod masks it again.
                if (!check){
                    check = true;
                    pwd.setTransformationMethod(null);
                }else {
                    check = false;
                    pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Disk and memory caching are both turned off, so the logo is fetched again from the
        // current server each time; if the load fails, the bundled drawable is shown instead.
        Glide.with(this).load(Login.Instance().getServer() + "/logofull.png").diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.ic_logo_dappis).into(logo);

    }

    private void finds(){
        llResult = findViewById(R.id.mainResultll);
        configS = findViewById(R.id.mainConfigBtn);
        usr = findViewById(R.id.mainUserEditTxt);
        usrTw = findViewById(R.id.mainUserTw);
        pwd = findViewById(R.id.mainPwdEdtTxt);
        pwdTw = findViewById(R.id.mainPwdTw);
        checkPwd = findViewById(R.id.mainPwdImg);
        logo = findViewById(R.id.mainLogoImg);
    }

    /**
     * Login button handler; it runs only when both fields are non-empty, otherwise it shows an
     * empty-fields message.
     */
    public void onClickPrincipal(View view){

        if (!usr.getText().toString().isEmpty() && !pwd.getText().toString().isEmpty()){
            final Loader loader = new Loader(this);

            // The button stays disabled while the request is pending so repeated taps cannot send
            // a second login; every failure branch below re-enables it.
            view.setEnabled(false);
            loader.show();
            // The user name is URI-encoded, while the password goes through Methods.convertB64 and
            // then has each '=' replaced by '█' and its newlines removed before being appended to
            // the query.
            Request.executeTimeout("OAuth", "oauth&user=" + Uri.encode(usr.getText().toString()) + "&password=" + Methods.convertB64(pwd.getText().toString()).replace("=","█").replace("\n", ""), new CallbackRequest() {
                @Override
                public void onResult(JSONObject response) throws Exception {
                    // A "login" object means success: its fields and the nested "profile" object
                    // are copied into the Login singleton.
                    if (response.has("login")){
                        Login.Instance().setName(response.optJSONObject("login").optJSONObject("profile").optString("name"));
                        Login.Instance().setAttendance(response.optJSONObject("login").optInt("attendance"));
                        Login.Instance().setBirthday(response.optJSONObject("login").optJSONObject("profile").optString("birthday"));
                        Login.Instance().setDateOfAdmission(response.optJSONObject("login").optJSONObject("profile").optString("dateOfAdmission"));
                        Login.Instance().setId(response.optJSONObject("login").optInt("id"));
                        Login.Instance().setNoEmploye(response.optJSONObject("login").optJSONObject("profile").optInt("noEmploye"));
                        Login.Instance().setRol(response.optJSONObject("login").optInt("rol"));
                        Login.Instance().setUser(response.optJSONObject("login").optString("user"));
                        Login.Instance().setConnection(true);
                        Login.Instance().setWorkArea(response.optJSONObject("login").optInt("workArea"));
                        Login.Instance().setAddress(response.optJSONObject("login").optJSONObject("profile").optString("address"));
                        Login.Instance().setNss(response.optJSONObject("login").optJSONObject("profile").optString("nss"));
                        Login.Instance().setPhone(response.optJSONObject("login").optJSONObject("profile").optString("tel"));
                        Login.Instance().setRfc(response.optJSONObject("login").optJSONObject("profile").optString("rfc"));
                        Login.Instance().setSex(response.optJSONObject("login").optJSONObject("profile").optInt("sex"));
                        Login.Instance().setImage(response.optJSONObject("login").optString("image"));
                        Login.Instance().setImagef(response.optJSONObject("login").optString("image_f"));
                        Login.Instance().setStatus(response.optJSONObject("login").optInt("status"));

                        // Break and meal values are set only when a "work-area" object is present;
                        // otherwise Login keeps whatever values it already held.
                        if (response.optJSONObject("login").optJSONObject("work-area") != null) {
                            Login.Instance().setBreaking(response.optJSONObject("login").optJSONObject("work-area").optInt("break"));
                            Login.Instance().setMeal(response.optJSONObject("login").optJSONObject("work-area").optInt("meal"));
                        }

                        // Permission flags come from the nested "rol_" object, one int per area.
                        Login.Instance().setrAdmin(response.optJSONObject("login").optJSONObject("rol_").optInt("admin"));
                        Login.Instance().setrAttendance(response.optJSONObject("login").optJSONObject("rol_").optInt("attendance"));
                        Login.Instance().setrWorkArea(response.optJSONObject("login").optJSONObject("rol_").optInt("workArea"));
                        Login.Instance().setrConfig(response.optJSONObject("login").optJSONObject("rol_").optInt("config"));
                        Login.Instance().setrReport(response.optJSONObject("login").optJSONObject("rol_").optInt("report"));
                        Login.Instance().setrReportReal(response.optJSONObject("login").optJSONObject("rol_").optInt("reportReal"));


                        loader.dismiss();
                        // The server type chooses the next screen: 0 opens PrincipalActivity and
                        // any other value opens PrincipalGurpaActivity. finish() removes the login
                        // screen, so Back does not return to it.
                        if (ServerConfig.Instance().getType() == 0) {
                            startActivity(new Intent(MainActivity.this, PrincipalActivity.class));
                            finish();
                        }else {
                            startActivity(new Intent(MainActivity.this, PrincipalGurpaActivity.class));
                            finish();
                        }
                    }else if (response.has("error_pwd")){
                        view.setEnabled(true);
                        loader.dismiss();
                        Methods.SnackB.message(llResult,"Contraseña incorrecta", Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);
                    }else if (response.has("error")){
                        view.setEnabled(true);
                        loader.dismiss();
                        Methods.SnackB.message(llResult,"Usuario no reconocido", Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);
                    }
                }

                @Override
                public void onError() {
                    view.setEnabled(true);
                    loader.dismiss();
                    Methods.SnackB.message(llResult, "Error de red, por favor verifica tu conexión a internet", Color.RED, Color.WHITE, Snackbar.LENGTH_LONG);
                }
            });

        }else {
            Methods.SnackB.message(llResult,"Campos vacios, por favor completa tu información", Color.BLACK, Color.WHITE, Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Opens the server dialog; when it closes, the new server is checked before the logo is
     * reloaded.
     */
    public void onClickConfigServer(View v){
        dialogConfigServer = new DialogConfigServer(this);
        dialogConfigServer.show();
        // The listener is attached after show(); it dismisses the dialog itself before sending the
        // "check" request.
        dialogConfigServer.setListener(new Close() {
            @Override
            public void onClose() {
                dialogConfigServer.dismiss();
                Request.executeTimeout("check", "check=", new CallbackRequest() {
                    @Override
                    public void onResult(JSONObject result) throws Exception {
                        // Only a result containing "success" triggers the reload; any other result
                        // leaves the current logo in place.
                        if (result.has("success")){
                            // The logo reload is posted 100 ms later through a Handler, using the
                            // same uncached Glide call as onStart.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(MainActivity.this).load(Login.Instance().getServer() + "/logofull.png").diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.ic_logo_dappis).into(logo);
                                }
                            }, 100);

                        }
                    }

                    @Override
                    public void onError() {
                        // If the check request fails, the user is sent to FailNetworkActivity and
                        // this screen is finished.
                        startActivity(new Intent(MainActivity.this, FailNetworkActivity.class));
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Garbage collection is requested after the activity is destroyed.
        System.gc();
        Runtime.getRuntime().gc();
    }


}
