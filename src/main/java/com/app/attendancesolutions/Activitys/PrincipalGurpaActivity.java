/*
 * Builds the main screen after login: name, photo, version label, network dot, the worker list
 * from AttendanceFileGurpa, a notification badge and buttons to other screens. The role decides
 * what loads. Role 3 counts notifications with "get" and loads the worker list when none is
 * stored. Roles 1 and 2 show the admin panel, hide the rondin panel and count birthday
 * notifications. Each resume rebuilds the static work-area lists read by other screens, and
 * isCurrent tracks whether this screen is in front. Requests queued while offline are sent from
 * onClickSendInfoNotNetwork.
 */
package com.app.attendancesolutions.Activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Adapters.ListViewAreasAsign;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Model.WorkersGurpa;
import com.app.attendancesolutions.Model.WorksArea;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceFileGurpa;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Reconigtion;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.Utils.RequestParamsData;
import com.app.attendancesolutions.Utils.RequestQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PrincipalGurpaActivity extends AppCompatActivity {

    private RecyclerView rwAreasAsign;
    private FloatingActionButton fabSend, fabUpdate;
    private ListViewAreasAsign listViewAreasAsign;
    private TextView areaAsign;
    /**
     * listAreasId and listAreasName start with a placeholder entry, so their indices are one ahead
     * of the Sup lists. For example, a single area with id 7 named "A" gives listAreasId ["0","7"]
     * and listAreasIdSup ["7"].
     */
    public static List<String> listAreasId = new ArrayList<>();
    public static List<String> listAreasName = new ArrayList<>();
    public static List<String> listAreasIdSup = new ArrayList<>();
    public static List<String> listAreasNameSup = new ArrayList<>();
    public static List<WorksArea> worksAreaList = new ArrayList<>();
    /**
     * Static so other classes can change the network indicator color while this screen exists.
     */
    public static LinearLayout circleNetwork;
    public static PrincipalGurpaActivity principalGurpaActivity;
    private TextView vCode;
    /**
     * Filled by versionApp from the package versionName; it stays empty if that lookup fails.
     */
    public static String versionCodeApp = "";
    private RelativeLayout rlNotification;
    private LinearLayout llNot;
    private TextView numberNot;
    /**
     * Number of unseen notifications. It is reset to 0 before each count, so answers never add up
     * across calls.
     */
    private int countNot = 0;
    private TextView countEmploye, name;
    private CircleImageView imgPhoto;
    /**
     * A copy of the stored worker list, handed to the adapter by setData.
     */
    private List<WorkersGurpa> workersGurpaList = new ArrayList<>();
    /**
     * Set in onCreate and onResume and cleared in onPause, so it is true only while this activity
     * is in the foreground.
     */
    public static boolean isCurrent = false;
    private LinearLayout admin, rondin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal_gurpa);
        AttendanceSolutions.setActivity(this);
        Request.context(this);

        principalGurpaActivity = this;

        // finds must come before data, because data writes into the views that finds looks up.
        finds();
        data();

        isCurrent = true;
    }

    private void data() {

        versionApp();

        name.setText(Login.Instance().getName());
        // Photos whose name contains "default" keep the layout image. Other photos skip both disk
        // and memory caches, so a changed photo is fetched again, and a failed load shows
        // ic_user_2.
        if (!Login.Instance().getImage().contains("default")) {
            Glide.with(this).load(Login.Instance().getImagef())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .error(R.drawable.ic_user_2)
                    .into(imgPhoto);
        }

        // The dot color is chosen from the connection flag only here. Later changes depend on code
        // that uses the static circleNetwork.
        if (Login.Instance().getConnection()) {
            circleNetwork.setBackgroundResource(R.drawable.ll_circle_green);
        } else {
            circleNetwork.setBackgroundResource(R.drawable.ll_circle_red);
        }

        setData();

        queryNotification();

        queryListSup();
    }

    /**
     * Only role 3, and only when the stored worker list is empty. A loader is shown until the load
     * answers, and success redraws the list through setData.
     */
    private void queryListSup() {

        if (Login.Instance().getRol() == 3) {
            if (AttendanceFileGurpa.Instance().getImageList().size() == 0) {
                Loader loader = new Loader(PrincipalGurpaActivity.this);
                loader.show();
                Toast.makeText(principalGurpaActivity, "Estamos cargando tu lista de empleados", Toast.LENGTH_SHORT).show();
                AttendanceFileGurpa.loadWorkersGurpa(new com.app.attendancesolutions.Interfaces.Callback<List<WorkersGurpa>>() {
                    @Override
                    public void onResult(List<WorkersGurpa> groups) {
                        loader.dismiss();
                        setData();
                    }

                    @Override
                    public void onFail() {
                        loader.dismiss();
                        Toast.makeText(principalGurpaActivity, "Error de red, por favor verifica tu conexión", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private void queryNotification() {
        if (Login.Instance().getRol() == 3) {

            Request.executeTimeout("notification", "get&id=" + Login.Instance().getId(), new CallbackRequest() {
                @Override
                public void onResult(JSONObject object) throws Exception {
                    // Counts items whose "view" is 0. optInt returns 0 for a missing key, so items
                    // without "view" count as unseen. For example, views [0,1,0] show "2". A zero
                    // count leaves the badge visibility as it was.
                    if (object.optJSONArray("data") != null) {
                        if (object.optJSONArray("data").length() > 0) {
                            countNot = 0;
                            for (int i = 0; i < object.optJSONArray("data").length(); i++) {
                                if (object.optJSONArray("data").optJSONObject(i).optInt("view") == 0) {
                                    countNot++;
                                }
                            }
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
            admin.setVisibility(View.VISIBLE);
            rondin.setVisibility(View.GONE);
            Request.executeTimeout("notification", "getBirthday&id=" + Login.Instance().getId(), new CallbackRequest() {
                @Override
                public void onResult(JSONObject object) throws Exception {
                    if (object.optJSONArray("data") != null) {
                        if (object.optJSONArray("data").length() > 0) {
                            countNot = 0;
                            for (int i = 0; i < object.optJSONArray("data").length(); i++) {
                                if (object.optJSONArray("data").optJSONObject(i).optInt("view") == 0) {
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

    /**
     * On NameNotFoundException the label keeps its layout text and versionCodeApp keeps its
     * previous value.
     */
    private void versionApp() {
        try {
            versionCodeApp = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            vCode.setText("V. " + versionCodeApp);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
    }

    private void finds() {
        rwAreasAsign = findViewById(R.id.principalGurpaAreaAsignRw);
        fabSend = findViewById(R.id.principalGurpaSendInfo);
        vCode = findViewById(R.id.principalGurpaVersionCode);
        fabUpdate = findViewById(R.id.principalGurpaUpdate);
        areaAsign = findViewById(R.id.principalGurpaAreaAsign);
        rlNotification = findViewById(R.id.principalGurpaRlNotification);
        circleNetwork = findViewById(R.id.principalGurpaCircleRedNetwork);
        countEmploye = findViewById(R.id.principalGurpaCountEmploye);
        llNot = findViewById(R.id.principalGurpaNotificationBubble);
        numberNot = findViewById(R.id.principalGurpaNotificationNumber);
        name = findViewById(R.id.principalGurpaName);
        imgPhoto = findViewById(R.id.principalGurpaImg);
        admin = findViewById(R.id.principalGurpaLlAdmin);
        rondin = findViewById(R.id.principalGurpaLlAttendance);
    }

    /**
     * Unlike queryListSup, this reloads even when a list is already stored, and it does not check
     * the role.
     */
    public void onClickUpdate(View view) { //Reinicio la carga de la lista de base de dato

        // Disabled while loading so a second tap cannot start another load. It is enabled again
        // when the load answers.
        view.setEnabled(false);

        Loader loader = new Loader(PrincipalGurpaActivity.this);
        loader.show();
        Toast.makeText(principalGurpaActivity, "Estamos cargando tu lista de empleados", Toast.LENGTH_SHORT).show();
        AttendanceFileGurpa.loadWorkersGurpa(new com.app.attendancesolutions.Interfaces.Callback<List<WorkersGurpa>>() {
            @Override
            public void onResult(List<WorkersGurpa> groups) {
                view.setEnabled(true);
                loader.dismiss();
                setData();
            }

            @Override
            public void onFail() {
                view.setEnabled(true);
                loader.dismiss();
                Toast.makeText(principalGurpaActivity, "Error de red, por favor verifica tu conexión", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the first and third words of the name when it has at least three. For example, "Ana
     * María López Ruiz" becomes "Ana López"; shorter names are shown whole. It then rebuilds the
     * list and fetches the recognition threshold again on every call.
     */
    @SuppressLint("RestrictedApi")
    private void setData() {
        String[] words = Login.Instance().getName().split(" ");
        if (words.length >= 3) {
            name.setText(words[0] + " " + words[2]);
        } else {
            name.setText(Login.Instance().getName());
        }

        // With no stored workers, the previous adapter and the update button's visibility are left
        // as they were.
        if (AttendanceFileGurpa.Instance().getImageList() != null && AttendanceFileGurpa.Instance().getImageList().size() > 0) {

            if (fabUpdate.getVisibility() == View.GONE) {
                fabUpdate.setVisibility(View.VISIBLE);
            }

            // Cleared before copying so repeated calls from onClickUpdate or queryListSup do not
            // duplicate entries.
            workersGurpaList.clear();
            for (int i = 0; i < AttendanceFileGurpa.Instance().getImageList().size(); i++) {
                workersGurpaList.add(AttendanceFileGurpa.Instance().getImageList().get(i));
            }

            rwAreasAsign.setHasFixedSize(true);
            rwAreasAsign.setLayoutManager(new LinearLayoutManager(this));
            listViewAreasAsign = new ListViewAreasAsign(this, workersGurpaList);
            rwAreasAsign.setAdapter(listViewAreasAsign);
        }

        //Consultar la configuración acceso al servidor
        Request.executeTimeout("config", "getFR", new CallbackRequest() {
            @Override
            public void onResult(JSONObject object) throws Exception {
                // A missing "threshold" gives optString's empty string, which Float.parseFloat
                // rejects with NumberFormatException before save is reached.
                Reconigtion.Instance().setThreshold(Float.parseFloat(object.optString("threshold")));
                Reconigtion.Instance().save();
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Called on every resume to rebuild the static work-area lists that other screens read.
     */
    private void listWA() {
        //listar lugares de trabajo
        WorksArea.loadWorks(new com.app.attendancesolutions.Interfaces.Callback<List<WorksArea>>() {
            @Override
            public void onResult(List<WorksArea> result) {

                // Both branches end with worksAreaList pointing to result. The clear empties the
                // old list object first, and any code still holding that object sees it empty.
                if (worksAreaList.size() > 0) {
                    worksAreaList.clear();
                    worksAreaList = result;
                } else {
                    worksAreaList = result;
                }

                // After any load, listAreasId holds at least the placeholder, so every later load
                // clears all four lists before refilling them.
                if (listAreasId.size() > 0) {
                    listAreasId.clear();
                    listAreasName.clear();
                    listAreasIdSup.clear();
                    listAreasNameSup.clear();
                }

                // The placeholder is inserted at index 0 with id "0". The Sup lists get no
                // placeholder.
                listAreasId.add(0, "0");
                listAreasName.add(0, "Elige el área de trabajo");
                for (int i = 0; i < result.size(); i++) {
                    listAreasId.add(String.valueOf(result.get(i).getId()));
                    listAreasName.add(result.get(i).getName());
                    listAreasIdSup.add(String.valueOf(result.get(i).getId()));
                    listAreasNameSup.add(result.get(i).getName());
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Needs a non-empty queue and the connection flag set. An empty queue also shows the network
     * error toast.
     */
    public void onClickSendInfoNotNetwork(View view) {
        if (RequestQuery.Instance().getRequest().size() > 0 && Login.Instance().getConnection()) {
            final Loader loader = new Loader(this);
            loader.show();
            // The queue is cleared and saved before the requests are sent, so the stored queue
            // starts empty while they are in flight. The send callbacks do nothing with the
            // answers.
            List<RequestParamsData> requestParamsData = RequestQuery.Instance().getRequest();
            RequestQuery.Instance().clear();
            RequestQuery.Instance().save();
            for (int i = 0; i < requestParamsData.size(); i++) {
                Request.executeAttendance(requestParamsData.get(i).header, requestParamsData.get(i).body, new CallbackRequest() {
                    @Override
                    public void onResult(JSONObject object) throws Exception {

                    }

                    @Override
                    public void onError() {

                    }
                });
            }

            //va preguntar cuantos quedaron en lo que termina el proceso
            new Handler().postDelayed(new Runnable() {
                @SuppressLint("RestrictedApi")
                @Override
                public void run() {
                    if (RequestQuery.Instance().getRequest().size() == 0) {
                        fabSend.setVisibility(View.GONE);
                        Toast.makeText(PrincipalGurpaActivity.this, "Se envio la información con exito", Toast.LENGTH_SHORT).show();
                        loader.dismiss();
                    } else {
                        Toast.makeText(PrincipalGurpaActivity.this, "No se pudieron enviar todos los registros, por favor intenta nuevamente ", Toast.LENGTH_LONG).show();
                        loader.dismiss();
                    }
                }
            }, 5000);

        } else {
            Toast.makeText(principalGurpaActivity, "Error de red, por favor verifica tu conexión", Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickNotification(View view) {

        startActivity(new Intent(this, NotificationActivity.class));

    }

    public void onClickProfile(View view) {
        startActivity(new Intent(PrincipalGurpaActivity.this, ProfileActivity.class));
    }

    public void onClickRegisterUsr(View view) {
        startActivity(new Intent(PrincipalGurpaActivity.this, ViewUsersActivity.class));
    }

    public void onClickWorkAreas(View view) {
        startActivity(new Intent(PrincipalGurpaActivity.this, WorkAreasActivity.class));
    }

    public void onClickRondin(View view) {
        startActivity(new Intent(PrincipalGurpaActivity.this, ListRondinActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        listWA();

        // Set here as well as in onCreate, because onPause clears it whenever another screen comes
        // to the front.
        isCurrent = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCurrent = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }
}
