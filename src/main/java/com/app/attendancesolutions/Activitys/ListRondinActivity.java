/*
 * Shows a list of rondins and refreshes it each time the screen resumes. On every resume,
 * request() starts three separate loads. The rondin list fills a RecyclerView adapter, or the
 * not-found panel when it is empty. A server check with the login id wipes the stored files and
 * Login fields and restarts at SplashScreen when the answer has "fail". The incidence list is kept
 * in a static field for other classes. Nothing here orders the three callbacks relative to each
 * other.
 */
package com.app.attendancesolutions.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Adapters.ListViewGroupAttendance;
import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Model.IncidenceWorkersGurpa;
import com.app.attendancesolutions.Model.Rondin;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.SplashScreen;
import com.app.attendancesolutions.Utils.AttendanceFileGurpa;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.Utils.RondinFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ListRondinActivity extends AppCompatActivity {

    private RecyclerView rwRondines;
    private LinearLayout llNotFound;
    private ListViewGroupAttendance listViewGroupAttendance;
    /**
     * Static so other classes can read the last loaded incidences. It is replaced only by a
     * non-empty result, so an empty answer keeps the previous list.
     */
    public static List<IncidenceWorkersGurpa> incidenceWorkersGurpas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_rondin);
        AttendanceSolutions.setActivity(this);
        // onCreate runs before onResume, so Request gets this activity before request() issues any
        // call.
        Request.context(this);

        // The two views are looked up here so they are set before the callbacks in request() use
        // them.
        rwRondines = findViewById(R.id.rondinRw);
        llNotFound = findViewById(R.id.rondinResultNotFound);
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * Called from onResume, so returning from another screen reloads everything and builds a new
     * adapter each time.
     */
    private void request() {
        Rondin.loadRondin(new com.app.attendancesolutions.Interfaces.Callback<List<Rondin>>() {
            @Override
            public void onResult(List<Rondin> rondins) {
                // A non-empty list hides the placeholder and shows the RecyclerView. An empty one
                // does the reverse, so only one of the two is visible.
                if (rondins.size() > 0) {
                    llNotFound.setVisibility(View.GONE);
                    rwRondines.setVisibility(View.VISIBLE);
                    rwRondines.setHasFixedSize(true);
                    rwRondines.setLayoutManager(new LinearLayoutManager(ListRondinActivity.this));
                    listViewGroupAttendance = new ListViewGroupAttendance(ListRondinActivity.this, rondins);
                    rwRondines.setAdapter(listViewGroupAttendance);
                } else {
                    rwRondines.setVisibility(View.GONE);
                    llNotFound.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail() {

            }
        });

        // The query appends the login id. For example, id 42 gives "check&idLogin=42". Only the
        // presence of the "fail" key triggers the logout below; any other answer is ignored.
        Request.executeTimeout("rondin", "check&idLogin=" + Login.Instance().getId(), new CallbackRequest() {
            @Override
            public void onResult(JSONObject object) throws Exception {
                if (object.has("fail")){
                    // Each store is cleared and then saved, so the emptied state is also written
                    // out and not only held in memory.
                    RondinFile.Instance().clear();
                    RondinFile.Instance().save();

                    AttendanceFileGurpa.Instance().clear();
                    AttendanceFileGurpa.Instance().save();

                    // Resets the listed Login fields to empty strings or zero, so the next screen
                    // finds no previous user data in this object.
                    Login.Instance().setName("");
                    Login.Instance().setAttendance(0);
                    Login.Instance().setBreaking(0);
                    Login.Instance().setMeal(0);
                    Login.Instance().setBirthday("");
                    Login.Instance().setDateOfAdmission("");
                    Login.Instance().setId(0);
                    Login.Instance().setNoEmploye(0);
                    Login.Instance().setRol(0);
                    Login.Instance().setUser("");
                    Login.Instance().setWorkArea(0);
                    Login.Instance().setAddress("");
                    Login.Instance().setNss("");
                    Login.Instance().setPhone("");
                    Login.Instance().setRfc("");
                    Login.Instance().setSex(0);
                    Login.Instance().setImage("");
                    Login.Instance().setStatus(0);
                    Login.Instance().setrWorkArea(0);
                    Login.Instance().setrConfig(0);
                    Login.Instance().setrReport(0);
                    Login.Instance().setrReportReal(0);
                    Login.Instance().setrConfig(0);
                    Login.Instance().setrAttendance(0);

                    // finishAffinity closes this activity and those below it in the task, so Back
                    // cannot return to screens of the old session.
                    startActivity(new Intent(ListRondinActivity.this, SplashScreen.class));
                    finishAffinity();
                }
            }

            @Override
            public void onError() {

            }
        });

        IncidenceWorkersGurpa.loadIncidence(new com.app.attendancesolutions.Interfaces.Callback<List<IncidenceWorkersGurpa>>() {
            @Override
            public void onResult(List<IncidenceWorkersGurpa> incidences) {
                // Replaces the static list only when something arrived.
                if (incidences.size() > 0){
                    incidenceWorkersGurpas=incidences;
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        request();
    }
}
