/*
 * Main screen after login. It refreshes the signed-in user's profile into the Login singleton,
 * loads work areas into static lists, and shows or hides the attendance and admin menus from role
 * flags. It also counts unread notifications, reloads the employee image list on request, and
 * resends queued offline requests. onCreate binds the views, starts the notification query and the
 * first menu pass, and opens a loader. onResume then refreshes the profile, screen data, menus and
 * incidences, and the work-area callback in changeDataProfileAreas closes that loader. Static
 * fields expose this activity, the network indicator and the area lists to other classes.
 */
package com.app.attendancesolutions;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.attendancesolutions.Activitys.IncidenceWorksActivity;
import com.app.attendancesolutions.Activitys.NotificationActivity;
import com.app.attendancesolutions.Activitys.ProfileActivity;
import com.app.attendancesolutions.Activitys.ViewUsersActivity;
import com.app.attendancesolutions.Activitys.WorkAreasActivity;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Model.IncidenceType;
import com.app.attendancesolutions.Model.Workers;
import com.app.attendancesolutions.Model.WorksArea;
import com.app.attendancesolutions.Utils.AttendanceFile;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.DataIncidencesFile;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.MethodsFileAttendance;
import com.app.attendancesolutions.Utils.Reconigtion;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.Utils.RequestParamsData;
import com.app.attendancesolutions.Utils.RequestQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PrincipalActivity extends AppCompatActivity {

    private TextView name;
    private CircleImageView img;
    private FloatingActionButton fabSend,fabIncidence;
    private RelativeLayout rlNotification;
    private LinearLayout llRegisterUsr,llViewAreas;
    //bubble notifications
    private LinearLayout llNot;
    private TextView numberNot;
    //menus to admin options
    private LinearLayout admin;
    /**
     * Public and static so other classes can recolor the connection dot; setData paints it green
     * or red from Login.getConnection().
     */
    public static LinearLayout circleNetwork;
    private LinearLayout attendance, mealTime, breakll;
    private FloatingActionButton fabUpdate;
    private TextView countEmploye, areaAsign,vCode;
    /**
     * Set in onCreate and used as the Toast context in setData and onClickSendInfoNotNetwork.
     */
    public static PrincipalActivity principalActivity;
    /**
     * Parallel to listAreasName: index i in one list matches index i in the other, and index 0
     * always holds a placeholder entry added in changeDataProfileAreas.
     */
    public static List<String> listAreasId = new ArrayList<>();
    public static List<String> listAreasName = new ArrayList<>();
    /**
     * Reset to zero before each count in queryNotification, so a new response never adds to an old
     * total.
     */
    private int countNot = 0;
    /**
     * Replaced with the list returned by WorksArea.loadWorks on every resume, not merged.
     */
    public static List<WorksArea> worksAreaList = new ArrayList<>();
    private Loader loader;
    /**
     * Holds the package versionName, not the numeric version code; it stays empty until
     * versionCode() first runs in onResume.
     */
    public static String versionCodeApp = "";
    /**
     * True from onCreate/onResume until onPause, so other code can tell whether this screen is in
     * the foreground.
     */
    public static boolean isCurrent = false;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        AttendanceSolutions.setActivity(this);
        Request.context(this);
        principalActivity = this;
        // Must run before queryNotification and viewAttendanceOptions, since both touch views that
        // are only bound here.
        finds();
        queryNotification();
        viewAttendanceOptions();
        isCurrent = true;
        // This loader is closed from the loadWorks callbacks in changeDataProfileAreas, which
        // onResume starts right after onCreate. Both the success and the failure path close it.
        loader = new Loader(this);
        loader.show();
    }

    @Override
    protected void onResume ( ) {
        super.onResume();
        // Work areas and the profile are refreshed first. setData then reads whatever Login holds
        // at that moment, so values from the refresh show once its callback has stored them.
        changeDataProfileAreas();
        setData();
        checkBtnSend();
        // optionsMenu updates the meal and break flags and then calls viewAttendanceOptions again,
        // so menu visibility can change after this call returns.
        optionsMenu();
        incidences();
        versionCode();
        isCurrent = true;
    }

    @Override
    protected void onPause ( ) {
        super.onPause();
        isCurrent = false;
    }

    /**
     * Copies the "login" object of the getProfile response, with its nested "profile" and "rol_"
     * objects and an optional "work-area" object, into the Login singleton. It then reloads work
     * areas into the static lists. The response must carry "login", "profile" and "rol_":
     * optJSONObject returns null for a missing key, and the chained calls need a non-null object.
     */
    private void changeDataProfileAreas ( ) {
        Request.executeTimeout("OAuth","getProfile&idLogin=" + Login.Instance().getId(), new CallbackRequest() {
            @Override
            public void onResult ( JSONObject response ) throws Exception {
                Login.Instance().setName(response.optJSONObject("login").optJSONObject("profile").optString("name"));
                Login.Instance().setAttendance(response.optJSONObject("login").optInt("attendance"));
                Login.Instance().setAttendance(response.optJSONObject("login").optInt("attendance"));
                Login.Instance().setHandbook(response.optJSONObject("login").optInt("handbook"));
                Login.Instance().setBirthday(response.optJSONObject("login").optJSONObject("profile").optString("birthday"));
                Login.Instance().setDateOfAdmission(response.optJSONObject("login").optJSONObject("profile").optString("dateOfAdmission"));
                Login.Instance().setId(response.optJSONObject("login").optInt("id"));
                Login.Instance().setNoEmploye(response.optJSONObject("login").optJSONObject("profile").optInt("noEmploye"));
                Login.Instance().setRol(response.optJSONObject("login").optInt("rol"));
                Login.Instance().setUser(response.optJSONObject("login").optString("user"));
                // A successful profile response marks the user as connected, and setData turns the
                // network dot green from this flag.
                Login.Instance().setConnection(true);
                Login.Instance().setWorkArea(response.optJSONObject("login").optInt("workArea"));
                Login.Instance().setAddress(response.optJSONObject("login").optJSONObject("profile").optString("address"));
                Login.Instance().setNss(response.optJSONObject("login").optJSONObject("profile").optString("nss"));
                Login.Instance().setPhone(response.optJSONObject("login").optJSONObject("profile").optString("tel"));
                Login.Instance().setRfc(response.optJSONObject("login").optJSONObject("profile").optString("rfc"));
                Login.Instance().setSex(response.optJSONObject("login").optJSONObject("profile").optInt("sex"));
                Login.Instance().setImage(response.optJSONObject("login").optString("image"));
                Login.Instance().setStatus(response.optJSONObject("login").optInt("status"));

                    // "work-area" is optional; when it is absent, the earlier break and meal flags
                    // in Login stay as they were.
                    if (response.optJSONObject("login").optJSONObject("work-area") != null) {
                        Login.Instance().setBreaking(response.optJSONObject("login").optJSONObject("work-area").optInt("break"));
                        Login.Instance().setMeal(response.optJSONObject("login").optJSONObject("work-area").optInt("meal"));
                    }

                // These rol_ flags decide which branch viewAttendanceOptions takes.
                Login.Instance().setrAdmin(response.optJSONObject("login").optJSONObject("rol_").optInt("admin"));
                Login.Instance().setrAttendance(response.optJSONObject("login").optJSONObject("rol_").optInt("attendance"));
                Login.Instance().setrWorkArea(response.optJSONObject("login").optJSONObject("rol_").optInt("workArea"));
                Login.Instance().setrConfig(response.optJSONObject("login").optJSONObject("rol_").optInt("config"));
                Login.Instance().setrReport(response.optJSONObject("login").optJSONObject("rol_").optInt("report"));
                Login.Instance().setrReportReal(response.optJSONObject("login").optJSONObject("rol_").optInt("reportReal"));
            }

            @Override
            public void onError ( ) {

            }
        });

        WorksArea.loadWorks(new com.app.attendancesolutions.Interfaces.Callback<List<WorksArea>>() {
            @Override
            public void onResult ( List<WorksArea> result ) {
                // Both branches leave worksAreaList pointing at result; when the old list had
                // entries, it is emptied first.
                if (worksAreaList.size() > 0) {
                    worksAreaList.clear();
                    worksAreaList = result;
                } else {
                    worksAreaList = result;
                }


                // Both lists are cleared together because they are always filled in lockstep,
                // which keeps their indexes aligned.
                if (listAreasId.size() > 0) {
                    listAreasId.clear();
                    listAreasName.clear();
                }

                // Index 0 is a prompt row with id "0", so a picker built from these lists starts
                // with a non-area choice.
                listAreasId.add(0, "0");
                listAreasName.add(0, "Elige el área de trabajo");

                // Example: areas (4, "A") and (7, "B") give ids ["0","4","7"] and names
                // [prompt,"A","B"].
                for (int i = 0; i < result.size(); i++) {
                        listAreasId.add(String.valueOf(result.get(i).getId()));
                        listAreasName.add(result.get(i).getName());
                }
                // Closes the loader opened in onCreate.
                loader.dismiss();
            }

            @Override
            public void onFail ( ) {
                loader.dismiss();
            }
        });


    }

    @SuppressLint("RestrictedApi")
    private void setData ( ) {
        // The display name keeps the first and third space-separated tokens when there are three
        // or more. For example, "A B C D" shows "A C", while a one- or two-word name is shown
        // whole. Repeated spaces create empty tokens and change which words are kept.
        String parts[] = Login.Instance().getName().split(" ");
        if (parts.length >= 3) {
            name.setText(parts[0] + " " + parts[2]);
        } else {
            name.setText(Login.Instance().getName());
        }
        // The counters and the update button change only when the employee list is non-empty; the
        // area name comes from the first employee.
        if (AttendanceFile.Instance().getImageList() != null) {
            if (AttendanceFile.Instance().getImageList().size() > 0 ) {
                if (fabUpdate.getVisibility() == View.GONE) {
                    fabUpdate.setVisibility(View.VISIBLE);
                }
                countEmploye.setText(Html.fromHtml("<B>Empleados: </B>" + AttendanceFile.Instance().getImageList().size()));
                areaAsign.setText(Html.fromHtml("<B>Area asignada: </B>" +  AttendanceFile.Instance().getImageList().get(0).getNameArea()));
            }

        }


        // For rol 3 with no employees loaded, the workers of the user's work area are fetched.
        // setData() then runs again so the counters refresh, unless the area has none. On failure
        // the loader closes with a message.
        if (Login.Instance().getRol() == 3) {
            if (AttendanceFile.Instance().getImageList().size() == 0) {
                // This local loader shadows the field, so closing it does not affect the loader
                // opened in onCreate.
                Loader loader = new Loader(this);
                loader.show();
                Toast.makeText(principalActivity,"Estamos cargando tu lista de empleados",Toast.LENGTH_SHORT).show();
                AttendanceFile.loadWorkers(Login.Instance().getWorkArea(), new com.app.attendancesolutions.Interfaces.Callback<List<Workers>>() {
                    @Override
                    public void onResult ( List<Workers> result ) {
                        loader.dismiss();
                        if (result.size() > 0) {
                            setData();
                        }
                    }

                    @Override
                    public void onFail ( ) {
                        loader.dismiss();
                        Toast.makeText(PrincipalActivity.this, "Problema de red, por favor verifica tu conexión", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }


        /*
        Radio de comparación
         */

        Request.executeTimeout("config","getFR",new CallbackRequest() {
            @Override
            public void onResult ( JSONObject response ) throws Exception {
                // The threshold comes as a string. If the key is missing, optString returns "" and
                // Float.parseFloat throws NumberFormatException before save() runs. On success,
                // the value is stored on the Reconigtion singleton and persisted.
                Reconigtion.Instance().setThreshold(Float.parseFloat(response.optString("threshold")));
                Reconigtion.Instance().save();
            }

            @Override
            public void onError ( ) {

            }
        });

        // Images whose URL contains "default" are skipped. Disk and memory caches are off so a new
        // picture at the same URL is fetched again, and failures show ic_user_2.
        if (!Login.Instance().getImage().contains("default")) {
            Glide.with(this).load(Login.Instance().getImage()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.ic_user_2).into(img);
        }

        // These are the same roles (1, 2, 3) for which queryNotification fetches data. Other roles
        // keep the notification area at its layout visibility.
        if (Login.Instance().getRol() == 3 || Login.Instance().getRol() == 1 || Login.Instance().getRol() == 2) {
            rlNotification.setVisibility(View.VISIBLE);
        }

        if (Login.Instance().getConnection()) {
            circleNetwork.setBackgroundResource(R.drawable.ll_circle_green);
        } else {
            circleNetwork.setBackgroundResource(R.drawable.ll_circle_red);
        }


    }

    /**
     * Branches are tested in order and only the first match runs. Example: rAdmin=1,
     * rAttendance=1, rWorkArea=1 takes the first branch, while rAdmin=0, rAttendance=1,
     * rWorkArea=1 takes the second. Views are only shown or hidden as each branch needs, so
     * results of an earlier call can stay.
     */
    private void viewAttendanceOptions ( ) {
        // Usuario administrador y con privilegios de toma de asistencia
        if (Login.Instance().getrAdmin() == 1 && Login.Instance().getrAttendance() == 1) {
            admin.setVisibility(View.VISIBLE);
            attendance.setVisibility(View.VISIBLE);
            // With employees loaded, meal and break visibility comes from the server's record for
            // the first employee's work area, not from the Login flags.
            if (AttendanceFile.Instance().getImageList().size() > 0) {
                Request.executeTimeout("work-area","get&id=" + AttendanceFile.Instance().getImageList().get(0).getIdWorkArea(), new CallbackRequest() {
                    @Override
                    public void onResult ( JSONObject response ) throws Exception {
                        mealTime.setVisibility(response.optJSONObject("data").optInt("meal") == 1 ? View.VISIBLE : View.GONE);
                        breakll.setVisibility(response.optJSONObject("data").optInt("break") == 1 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError ( ) {

                    }
                });
            }
        } else if (Login.Instance().getrAttendance() == 1 && Login.Instance().getrWorkArea() == 1) {
            // Attendance takers who manage work areas see the admin block without the
            // user-registration entry.
            admin.setVisibility(View.VISIBLE);
            llRegisterUsr.setVisibility(View.GONE);
            attendance.setVisibility(View.VISIBLE);
        } else if (Login.Instance().getrAdmin() == 1) {
           // For admin-only users, attendance, meal and break are hidden, but only if attendance
           // was showing.
           admin.setVisibility(View.VISIBLE);
            if (attendance.getVisibility() == View.VISIBLE) {
                attendance.setVisibility(View.GONE);
                mealTime.setVisibility(View.GONE);
                breakll.setVisibility(View.GONE);
            }
        } else if (Login.Instance().getrWorkArea() == 1) {

            // With only the work-area privilege, the admin block appears just for rol 6, again
            // without registration.
            if (Login.Instance().getRol() == 6) {
                admin.setVisibility(View.VISIBLE);
                llRegisterUsr.setVisibility(View.GONE);
            }
        } else if (Login.Instance().getrAttendance() == 1) {
            // For attendance-only users, meal and break follow the Login flags, which optionsMenu
            // refreshes before calling this method again.
            attendance.setVisibility(View.VISIBLE);
            if (admin.getVisibility() == View.VISIBLE) {
                admin.setVisibility(View.GONE);
            }
            if (Login.Instance().getrWorkArea() == 1) {
                admin.setVisibility(View.VISIBLE);
                llRegisterUsr.setVisibility(View.GONE);
            }
            if (Login.Instance().getMeal() == 1) {
                mealTime.setVisibility(View.VISIBLE);
            } else {
                mealTime.setVisibility(View.GONE);
            }

            if (Login.Instance().getBreaking() == 1) {
                breakll.setVisibility(View.VISIBLE);
            } else {
                breakll.setVisibility(View.GONE);
            }

            // Rol 7 also gets the admin block, minus user registration.
            if (Login.Instance().getRol() == 7) {
                admin.setVisibility(View.VISIBLE);
                llRegisterUsr.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds every view field from activity_principal. Any method that touches these fields needs
     * this to have run first.
     */
    private void finds ( ) {
        fabSend = findViewById(R.id.principalSendInfo);
        vCode = findViewById(R.id.principalVersionCode);
        fabUpdate = findViewById(R.id.principalUpdate);
        areaAsign = findViewById(R.id.principalAreaAsign);
        rlNotification = findViewById(R.id.principalRlNotification);
        llRegisterUsr = findViewById(R.id.principalRegisterUser);
        llViewAreas = findViewById(R.id.principalViewAreas);
        circleNetwork = findViewById(R.id.principalCircleRedNetwork);
        countEmploye = findViewById(R.id.principalCountEmploye);
        llNot = findViewById(R.id.principalNotificationBubble);
        numberNot = findViewById(R.id.principalNotificationNumber);
        fabIncidence = findViewById(R.id.principalIncidence);
        name = findViewById(R.id.principalName);
        img = findViewById(R.id.principalImg);
        admin = findViewById(R.id.principalLlAdmin);
        attendance = findViewById(R.id.principalLlAttendance);
        mealTime = findViewById(R.id.principalLlMealTime);
        breakll = findViewById(R.id.principalLlBreak);
    }

    public void onClickProfile ( View view ) {

        startActivity(new Intent(this, ProfileActivity.class));

    }


    public void onClickRegisterUsr ( View view ) {

        startActivity(new Intent(this, ViewUsersActivity.class));
    }

    public void onClickWorkAreas ( View view ) {

            startActivity(new Intent(this, WorkAreasActivity.class));


    }

    public void onClickInicidence ( View view ) {
        startActivity(new Intent(this, IncidenceWorksActivity.class));
    }

    /**
     * The six attendance handlers differ only in the code they pass to
     * MethodsFileAttendance.showDialog.
     */
    public void onClickAttendanceInit ( View view ) {
        MethodsFileAttendance.showDialog(11);
    }

    public void onClickAttendanceOut ( View view ) {
        MethodsFileAttendance.showDialog(10);
    }

    public  void onClickAttendanceMealInit(View view) {
        MethodsFileAttendance.showDialog(21);
    }

    public void onClickAttendanceMealOut(View view) {
        MethodsFileAttendance.showDialog(20);
    }

    public void onClickAttendanceBreakInit(View view) {
        MethodsFileAttendance.showDialog(31);
    }

    public void onClickAttendanceBreakOut(View view) {
        MethodsFileAttendance.showDialog(30);
    }

    /**
     * Shows the resend button when queued offline requests exist. This method never hides it;
     * onClickSendInfoNotNetwork does that after a resend empties the queue.
     */
    @SuppressLint("RestrictedApi")
    private void checkBtnSend ( ) {
        if (RequestQuery.Instance().getRequest() != null) {
            if (RequestQuery.Instance().getRequest().size() > 0) {
                fabSend.setVisibility(View.VISIBLE);
            }
        }
    }

    private void versionCode() {
        try {
            // Uses the app's own package name, so the lookup is expected to succeed. If it fails,
            // the label keeps its previous text.
            versionCodeApp =  getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            vCode.setText( "V. " + versionCodeApp);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("RestrictedApi")
    private void incidences() {
        if (AttendanceFile.Instance().getImageList() != null) {
            if (AttendanceFile.Instance().getImageList().size() > 0 ) {
                if (MethodsFileAttendance.validateIncidence()) {
                    fabIncidence.setVisibility(View.VISIBLE);
                } else {
                    fabIncidence.setVisibility(View.GONE);
                }

            } else {
                fabIncidence.setVisibility(View.GONE);

            }
        }
        IncidenceType.loadIncidenceTypes(new com.app.attendancesolutions.Interfaces.Callback<List<IncidenceType>>() {
            @Override
            public void onResult ( List<IncidenceType> result ) {
                // Only a non-empty result replaces the cached incidence types, so an empty
                // response keeps the earlier list.
                if (result.size() > 0) {
                    DataIncidencesFile.Instance().setListIncidences(result);
                }
            }

            @Override
            public void onFail ( ) {

            }
        });
    }

    private void optionsMenu() {
        // Queried by the login id. Any meal or break value other than 1, including a missing key
        // (optInt gives 0), is stored as 0. viewAttendanceOptions is then re-run so the
        // attendance-only branch uses the new flags.
        Request.executeTimeout("work-area","getValues&id=" + Login.Instance().getId(), new CallbackRequest() {
            @Override
            public void onResult ( JSONObject response ) throws Exception {
                if (response.optJSONObject("data").optInt("meal") == 1) {
                   Login.Instance().setMeal(1);
                } else {
                    Login.Instance().setMeal(0);
                }

                if (response.optJSONObject("data").optInt("break") == 1) {
                    Login.Instance().setBreaking(1);
                } else {
                    Login.Instance().setBreaking(0);
                }
                viewAttendanceOptions();
            }

            @Override
            public void onError ( ) {

            }
        });
    }

    /**
     * Runs only from onCreate, so the bubble count is not refreshed on resume. Rol 3 reads general
     * notifications; roles 1 and 2 read birthday ones. Each item whose "view" is 0 counts as
     * unread.
     */
    private void queryNotification() {
        if (Login.Instance().getRol() == 3) {
            Request.executeTimeout("notification", "get&id=" + Login.Instance().getId(), new CallbackRequest() {
                @Override
                public void onResult(JSONObject response) throws Exception {
                    if (response.optJSONArray("data") != null) {
                        if (response.optJSONArray("data").length() > 0) {
                            countNot = 0;
                            for (int i = 0; i < response.optJSONArray("data").length(); i++) {
                                // Example: data [{view:0},{view:1},{view:0}] gives countNot 2, and
                                // the bubble shows "2".
                                if (response.optJSONArray("data").optJSONObject(i).optInt("view") == 0) {
                                    countNot++;
                                }
                            }
                            // When items exist but all are read, the bubble's visibility is left
                            // as it was.
                            if (countNot > 0) {
                                llNot.setVisibility(View.VISIBLE);
                                numberNot.setText("" + countNot);
                            }
                        } else {
                            countNot = 0;
                            llNot.setVisibility(View.GONE);
                        }
                    } else {
                        countNot = 0;
                        llNot.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onError() {
                    countNot = 0;
                    llNot.setVisibility(View.GONE);

                }
            });
        } else if (Login.Instance().getRol() == 2 || Login.Instance().getRol() == 1) {
            // Unlike the rol 3 branch, an empty, missing or failed response here never hides the
            // bubble.
            Request.executeTimeout("notification","getBirthday&id=" + Login.Instance().getId(), new CallbackRequest() {
                @Override
                public void onResult ( JSONObject response ) throws Exception {
                    if (response.optJSONArray("data") != null) {
                        if (response.optJSONArray("data").length() > 0) {
                            countNot = 0;
                            for (int i = 0; i < response.optJSONArray("data").length(); i++) {
                                if (response.optJSONArray("data").optJSONObject(i).optInt("view") == 0) {
                                    countNot++;
                                }
                            }
                            if (countNot > 0) {
                                llNot.setVisibility(View.VISIBLE);
                                numberNot.setText("" + countNot);
                            }
                        }
                    }

                }

                @Override
                public void onError() {

                }
            });
        }
    }

    public void onClickNotification(View view) {
        startActivity(new Intent(this, NotificationActivity.class));
    }

    public void onClickUpdate (View view) {
     // The button is disabled until a response arrives, so repeated taps cannot start parallel
     // reloads.
     view.setEnabled(false);
        Loader loader = new Loader(this);
        loader.show();
        // Rol 3 users with a work area use their own area; everyone else uses the first loaded
        // employee's area. For example, rol 3 with workArea 5 queries id 5. The second path needs
        // a non-empty employee list, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        Request.executeTimeout("image","getByArea&id=" + (Login.Instance().getWorkArea() > 0 && Login.Instance().getRol() == 3 ? Login.Instance().getWorkArea() : AttendanceFile.Instance().getImageList().get(0).getIdWorkArea()) + "&none" , new CallbackRequest() {
            @Override
            public void onResult (JSONObject response) throws Exception {
                view.setEnabled(true);
                // The mapped list replaces the employee list. Inside the Close callback, setData
                // refreshes the counters and the loader is closed. The lackIncidence query then
                // runs for the same area choice.
                AttendanceFile.Instance().setImageList(AttendanceFile.mappingList(response, new Close() {
                    @Override
                    public void onClose ( ) {
                        setData();
                        loader.dismiss();
                        Request.executeTimeout("attendance","lackIncidence&workArea=" + (Login.Instance().getWorkArea() > 0 && Login.Instance().getRol() == 3 ? Login.Instance().getWorkArea() : AttendanceFile.Instance().getImageList().get(0).getIdWorkArea()), new CallbackRequest() {
                            @Override
                            public void onResult ( JSONObject response ) throws Exception {
                             if (response.optJSONArray("data") != null) {
                                 if (response.optJSONArray("data").length() > 0) {
                                     // Each returned idLogin is matched against every employee id,
                                     // and every match gets today's date in yyyy-MM-dd form as its
                                     // lack date. Ids with no matching employee are ignored.
                                     for (int i = 0 ; i < response.optJSONArray("data").length(); i++) {
                                        for(int j = 0; j < AttendanceFile.Instance().getImageList().size(); j++) {
                                            if (response.optJSONArray("data").optJSONObject(i).optInt("idLogin") == AttendanceFile.Instance().getImageList().get(j).getId()) {
                                                AttendanceFile.Instance().getImageList().get(j).setDateLack(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()));
                                            }
                                        }
                                     }
                                 }
                             }
                            }

                            @Override
                            public void onError ( ) {
                                // The loader was already closed in onClose; this path also
                                // re-enables the button and warns about the network.
                                view.setEnabled(true);
                                loader.dismiss();
                                Toast.makeText(PrincipalActivity.this, "Problema de red, por favor verifica tu conexión", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }));



            }

            @Override
            public void onError ( ) {
                view.setEnabled(true);
                loader.dismiss();
                Toast.makeText(PrincipalActivity.this,"Problema de red, por favor verifica tu conexión",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @SuppressLint("RestrictedApi")
    public void onClickSendInfoNotNetwork( View view ) {
        // Resending needs both a non-empty queue and a connected user; otherwise only the network
        // error toast shows.
        if (RequestQuery.Instance().getRequest().size() > 0 && Login.Instance().getConnection()) {
                Loader loader = new Loader(this);
                loader.show();
                // The list is taken before the queue is cleared and saved, and the loop below
                // sends each entry taken here.
                List<RequestParamsData> listParams = RequestQuery.Instance().getRequest();
                RequestQuery.Instance().clear();
                RequestQuery.Instance().save();

                for (int  i = 0; i < listParams.size(); i++) {
                    // The callbacks are empty, so this method does not track each send's outcome.
                    Request.executeAttendance(listParams.get(i).header, listParams.get(i).body, new CallbackRequest() {
                        @Override
                        public void onResult(JSONObject response) throws Exception {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                }

                // After a fixed 5000 ms delay, success is judged only by whether the saved queue
                // is empty again. Requests still pending at that moment are not waited for. The
                // Handler posts to the main thread's looper because it is created there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (RequestQuery.Instance().getRequest().size() == 0) {
                            fabSend.setVisibility(View.GONE);
                            Toast.makeText(PrincipalActivity.this, "Se envio la información con exito", Toast.LENGTH_SHORT).show();
                            loader.dismiss();
                        } else {
                            Toast.makeText(PrincipalActivity.this, "No se pudieron enviar todos los registros, por favor intenta nuevamente ", Toast.LENGTH_LONG).show();
                            loader.dismiss();
                        }

                    }
                },5000);

        } else {
            Toast.makeText(principalActivity, "Error de red, por favor verifica tu conexión", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both calls only ask the VM to run a collection; neither forces one.
        System.gc();
        Runtime.getRuntime().gc();
    }
}
