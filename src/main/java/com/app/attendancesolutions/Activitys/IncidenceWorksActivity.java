/*
 * Lists the workers that MethodsFileAttendance.workersListIncidences() returns, showing each one's
 * id, name, role, image and status through a ListViewIncidenceWorkers adapter in a RecyclerView.
 * request() rebuilds the shared static list from scratch and attaches a new adapter. When there
 * are no workers, it hides the search box and list and shows a "No hay usuarios" panel instead.
 * The activity stores itself in a static field, so request() can be called again without a direct
 * reference. onCreate keeps the keyboard hidden and registers the screen with AttendanceSolutions
 * and Request.
 */
package com.app.attendancesolutions.Activitys;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Adapters.ListViewIncidenceWorkers;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.MethodsFileAttendance;
import com.app.attendancesolutions.Utils.Request;

import java.util.ArrayList;
import java.util.List;

public class IncidenceWorksActivity extends AppCompatActivity {

    private EditText searchInc;
    /**
     * Set in onCreate, so code holding no reference to this screen can still call request().
     */
    public static IncidenceWorksActivity incidenceWorksActivity;
    private RecyclerView recyclerViewInc;
    /**
     * Static and shared with the adapter; request() clears it and refills it in place.
     */
    public static List<ListViewIncidenceWorkers.IncidencesUsers> list = new ArrayList<>();
    private ListViewIncidenceWorkers.IncidencesUsers incidencesUsers;
    private ListViewIncidenceWorkers listViewIncidenceWorkers;
    private LinearLayout llResult;
    private TextView tittle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incidence_works);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        AttendanceSolutions.setActivity(this);
        Request.context(this);
        incidenceWorksActivity = this;
        finds();
        // finds must run first, because request() changes the visibility of the views it looks up.
        request();
    }

    public void request() {
        // Clearing first prevents duplicate rows when request() runs again.
        list.clear();
        if (MethodsFileAttendance.workersListIncidences().size() > 0) {
            for (int i = 0; i < MethodsFileAttendance.workersListIncidences().size(); i++) {
                incidencesUsers = new ListViewIncidenceWorkers.IncidencesUsers();
                incidencesUsers.id = MethodsFileAttendance.workersListIncidences().get(i).getId();
                incidencesUsers.name = MethodsFileAttendance.workersListIncidences().get(i).getName();
                incidencesUsers.rol = MethodsFileAttendance.workersListIncidences().get(i).getRol();
                incidencesUsers.image = MethodsFileAttendance.workersListIncidences().get(i).getBitmap();
                incidencesUsers.status = MethodsFileAttendance.workersListIncidences().get(i).getStatus();
                list.add(incidencesUsers);
            }
            searchInc.setVisibility(View.VISIBLE);
            recyclerViewInc.setVisibility(View.VISIBLE);
            recyclerViewInc.setHasFixedSize(true);
            recyclerViewInc.setLayoutManager(new LinearLayoutManager(this));
            // A new adapter is built on every call, so a refresh always reflects the refilled
            // list.
            listViewIncidenceWorkers = new ListViewIncidenceWorkers(this, list);
            recyclerViewInc.setAdapter(listViewIncidenceWorkers);
        } else {
            // With no workers, the search box and list are hidden and the empty-result panel is
            // shown instead.
            searchInc.setVisibility(View.GONE);
            recyclerViewInc.setVisibility(View.GONE);
            llResult.setVisibility(View.VISIBLE);
            tittle.setText("No hay usuarios");
        }
    }

    private void finds() {
        searchInc = findViewById(R.id.incidenceEdtTxtSearch);
        recyclerViewInc = findViewById(R.id.incidenceRecyclerVw);
        llResult = findViewById(R.id.incidenceResultNotFound);
        tittle = findViewById(R.id.incidenceTwTittle);
    }

    public void onClickBack(View v) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These calls only request a collection; the runtime may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
    }
}
