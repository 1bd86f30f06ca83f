/*
 * Shows a splash layout for a second, then decides where the app starts. When Login's server
 * config is 1, it first sends a "check" request. A reply with "success" leads to MainActivity for
 * a user with id 0, or to a profile request for a stored user; a reply without it, or a failed
 * request, leads to FailNetworkActivity. The profile reply fills the Login singleton and,
 * depending on ServerConfig's type, opens PrincipalActivity or one of the gurpa screens. A route
 * starts its activity and finishes the splash so Back does not return here.
 */
package com.app.attendancesolutions;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.app.attendancesolutions.Activitys.AttendanceGurpaActivity;
import com.app.attendancesolutions.Activitys.FailNetworkActivity;
import com.app.attendancesolutions.Activitys.PrincipalGurpaActivity;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.Utils.ServerConfig;

import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {
    //Display length
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * Created with the activity on the main thread, so the delayed routing runnable runs there;
     * keeping one handler lets onStop cancel it.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Runs in onCreate so Request already has its context when onStart sends the first
        // request.
        AttendanceSolutions.setActivity(this);
        Request.context(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Posted on every start, so the 1000 ms wait begins again each time the splash becomes
        // visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Any config other than 1 skips the server check and goes straight to
                // MainActivity.
                if (Login.Instance().getServerConfig() == 1) {
                    Request.executeTimeout("check", "check=", new CallbackRequest() {
                        @Override
                        public void onResult(JSONObject json) throws Exception {
                            // A response without "success" counts as a failed check.
                            if (json.has("success")) {
                                // Id 0 is taken as no logged-in user and sends them to
                                // MainActivity; any other id refreshes the profile first.
                                if (Login.Instance().getId() == 0) {
                                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                                    finish();
                                } else {
                                    queryProfile();
                                }
                            } else {
                                onError();
                            }
                        }

                        @Override
                        public void onError() {
                            startActivity(new Intent(SplashScreen.this, FailNetworkActivity.class));
                            finish();
                        }
                    });
                } else {
                    startActivity(new Intent(SplashScreen.this, MainActivity.class));
                    finish();
                }
            }
        }, SPLASH_DISPLAY_LENGTH);//Time in milliseconds
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A splash left before routing routes again from onStart.
        handler.removeCallbacksAndMessages(null);
    }

    private void queryProfile() {
        // The stored login id is sent as idLogin; the reply's "login" object and its "profile"
        // child feed the setters below.
        Request.executeTimeout("OAuth", "getProfile&idLogin=" + Login.Instance().getId(), new CallbackRequest() {
            @Override
            public void onResult(JSONObject json) throws Exception {
                // optString and optInt give an empty string or 0 for a missing field, so each
                // absent value is stored as that default.
                Login.Instance().setName(json.optJSONObject("login").optJSONObject("profile").optString("name"));
                Login.Instance().setAttendance(json.optJSONObject("login").optInt("attendance"));
                Login.Instance().setBirthday(json.optJSONObject("login").optJSONObject("profile").optString("birthday"));
                Login.Instance().setDateOfAdmission(json.optJSONObject("login").optJSONObject("profile").optString("dateOfAdmission"));
                Login.Instance().setId(json.optJSONObject("login").optInt("id"));
                Login.Instance().setNoEmploye(json.optJSONObject("login").optJSONObject("profile").optInt("noEmploye"));
                Login.Instance().setRol(json.optJSONObject("login").optInt("rol"));
                Login.Instance().setUser(json.optJSONObject("login").optString("user"));
                Login.Instance().setConnection(true);
                Login.Instance().setWorkArea(json.optJSONObject("login").optInt("workArea"));
                Login.Instance().setAddress(json.optJSONObject("login").optJSONObject("profile").optString("address"));
                Login.Instance().setNss(json.optJSONObject("login").optJSONObject("profile").optString("nss"));
                Login.Instance().setPhone(json.optJSONObject("login").optJSONObject("profile").optString("tel"));
                Login.Instance().setRfc(json.optJSONObject("login").optJSONObject("profile").optString("rfc"));
                Login.Instance().setSex(json.optJSONObject("login").optJSONObject("profile").optInt("sex"));
                Login.Instance().setImage(json.optJSONObject("login").optString("image"));
                Login.Instance().setImagef(json.optJSONObject("login").optString("image_f"));
                Login.Instance().setStatus(json.optJSONObject("login").optInt("status"));
                // Verify if are setup the configuration of workarea
                if (json.optJSONObject("login").optJSONObject("work-area") != null) {
                    Login.Instance().setBreaking(json.optJSONObject("login").optJSONObject("work-area").optInt("break"));
                    Login.Instance().setMeal(json.optJSONObject("login").optJSONObject("work-area").optInt("meal"));
                }
                // rol
                Login.Instance().setrAdmin(json.optJSONObject("login").optJSONObject("rol_").optInt("admin"));
                Login.Instance().setrAttendance(json.optJSONObject("login").optJSONObject("rol_").optInt("attendance"));
                Login.Instance().setrWorkArea(json.optJSONObject("login").optJSONObject("rol_").optInt("workArea"));
                Login.Instance().setrConfig(json.optJSONObject("login").optJSONObject("rol_").optInt("config"));
                Login.Instance().setrReport(json.optJSONObject("login").optJSONObject("rol_").optInt("report"));
                Login.Instance().setrReportReal(json.optJSONObject("login").optJSONObject("rol_").optInt("reportReal"));

                // Verify if it is normal or gurpa configuration
                if (ServerConfig.Instance().getType() == 0) {
                    startActivity(new Intent(SplashScreen.this, PrincipalActivity.class));
                    finish();
                } else {
                    // A missing "action" extra makes getString return null and equals throw; the
                    // catch sends that case, like any other exception here, to
                    // PrincipalGurpaActivity.
                    try {
                        if (getIntent().getExtras() != null) {
                            // Only the action "rondin" opens AttendanceGurpaActivity, which reads idWA and
                            // idRondin from the extras handed on.
                            if (getIntent().getExtras().getString("action").equals("rondin")) {
                                startActivity(new Intent(SplashScreen.this, AttendanceGurpaActivity.class).putExtras(getIntent().getExtras()));
                                finish();
                            } else {
                                startActivity(new Intent(SplashScreen.this, PrincipalGurpaActivity.class));
                                finish();
                            }
                        } else {
                            startActivity(new Intent(SplashScreen.this, PrincipalGurpaActivity.class));
                            finish();
                        }
                    } catch (Exception e) {
                        startActivity(new Intent(SplashScreen.this, PrincipalGurpaActivity.class));
                        finish();
                    }
                }
            }

            @Override
            public void onError() {
                startActivity(new Intent(SplashScreen.this, FailNetworkActivity.class));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both calls only ask the runtime to collect garbage; neither forces it.
        System.gc();
        Runtime.getRuntime().gc();
    }
}
