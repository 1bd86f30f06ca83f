/*
 * Lists the workers in one work area's group for a round (idRondin) and lets the user filter them
 * by name. bundles() reads idWA and idRondin from the intent, and viewData() asks
 * MethodsFileAttendance for that area's list on every resume. When the list is empty, viewData()
 * sends a "rondin" finish request for idRondin and closes the screen. Adapters reach this activity
 * through the static attendanceGurpaActivity and can refresh it through onResumeAdapter().
 */
package com.app.attendancesolutions.Activitys;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Adapters.ListViewGroupAttendance;
import com.app.attendancesolutions.Adapters.ListViewWorkersGurpa;
import com.app.attendancesolutions.Model.WorkersGurpa;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.MethodsFileAttendance;
import com.app.attendancesolutions.Utils.Request;

import java.util.ArrayList;
import java.util.List;

public class AttendanceGurpaActivity extends AppCompatActivity {

    private static final int MY_CAMERA_REQUEST_CODE = 100;

    private RecyclerView recyclerViewAtts;
    private EditText search;
    private ListViewWorkersGurpa listViewWorkers;
    private LinearLayout llNotFound;
    private TextView tittle;
    private List<WorkersGurpa.List> workersList = new ArrayList<>();
    private List<WorkersGurpa.List> workersListSearch = new ArrayList<>();
    /**
     * Stays 0 if the intent has no extras, and that value is then passed to every list lookup.
     */
    private int idWA = 0;
    public static AttendanceGurpaActivity attendanceGurpaActivity;
    /**
     * Static, so it keeps the last round id and is used when the finish request is sent.
     */
    public static int idRondin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_gurpa);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        AttendanceSolutions.setActivity(this);
        Request.context(this);
        attendanceGurpaActivity = this;
        finds();
        // Permission is requested before any list is shown; the result only produces a message.
        permission();
        bundles();
        inputs();
    }

    private void bundles(){
        // Runs in onCreate, before the first onResume(), so viewData() already has idWA.
        if(getIntent().getExtras() != null){

            idWA = getIntent().getExtras().getInt("idWA");
            idRondin = getIntent().getExtras().getInt("idRondin");
        }
    }

    private void inputs(){

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if(s.length() > 0){
                    workersListSearch.clear();
                    // The list is fetched again on each check and for each match, so the index i
                    // works only while every call returns the workers in the same order.
                    for(int i = 0; i < MethodsFileAttendance.workersListAttendanceGurpa(idWA).size(); i++){
                        if(MethodsFileAttendance.workersListAttendanceGurpa(idWA).get(i).getName().trim().toLowerCase().contains(s.toString().trim().toLowerCase())){

                            addListSearch(i);
                        }
                    }
                    // Nothing matched, so the list is hidden and the not-found panel is shown.
                    if(workersListSearch.size() == 0){

                        recyclerViewAtts.setVisibility(View.GONE);
                        llNotFound.setVisibility(View.VISIBLE);
                        tittle.setText("No se encontraron resultados");
                    }
                }
                else{
                    // Clearing the box reloads the full list, and can close the screen if the list
                    // has become empty.
                    viewData();
                }
            }
        });
    }

    private void addListSearch(int i){

        // A new adapter is built for each match, so the last match leaves the adapter showing
        // every match found.
        workersListSearch.add(MethodsFileAttendance.workersListAttendanceGurpa(idWA).get(i));
        recyclerViewAtts.setHasFixedSize(true);
        recyclerViewAtts.setVisibility(View.VISIBLE);
        llNotFound.setVisibility(View.GONE);
        recyclerViewAtts.setLayoutManager(new LinearLayoutManager(AttendanceGurpaActivity.this));
        listViewWorkers = new ListViewWorkersGurpa(this, workersListSearch);
        recyclerViewAtts.setAdapter(listViewWorkers);
    }

    private void viewData(){

        // An empty list is what ends the round: the next branch sends the finish request and
        // closes this screen.
        if(MethodsFileAttendance.workersListAttendanceGurpa(idWA).size() > 0){

            recyclerViewAtts.setVisibility(View.VISIBLE);
            recyclerViewAtts.setHasFixedSize(true);
            recyclerViewAtts.setLayoutManager(new LinearLayoutManager(this));
            listViewWorkers = new ListViewWorkersGurpa(this, MethodsFileAttendance.workersListAttendanceGurpa(idWA));
            recyclerViewAtts.setAdapter(listViewWorkers);
            llNotFound.setVisibility(View.GONE);
            search.setVisibility(View.VISIBLE);
        }
        else{

            search.setVisibility(View.GONE);
            recyclerViewAtts.setVisibility(View.GONE);
            llNotFound.setVisibility(View.VISIBLE);
            tittle.setText("No se encontraron resultados");
            // The request is sent as "finish&id=" plus idRondin, so round 7 gives "finish&id=7";
            // the screen closes right after sending without waiting for a reply.
            Request.executeTimeout("rondin", "finish&id=" + idRondin, null);
            finish();
        }
    }

    private void permission(){

        //ask the permission
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        }
    }

    private void finds(){

        recyclerViewAtts = findViewById(R.id.attendanceRecyclerVw);
        search = findViewById(R.id.attendanceEdtTxtSearch);
        llNotFound = findViewById(R.id.attendanceResultNotFound);
        tittle = findViewById(R.id.attendanceTwTittle);
    }

    public void onClickBack(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // A back press first closes an open dialogExitUser and keeps the screen open; a second
        // back press leaves.
        if(ListViewWorkersGurpa.dialogExitUser != null){
            ListViewWorkersGurpa.dialogExitUser.dismiss();
            ListViewWorkersGurpa.dialogExitUser = null;
        }
        else{
            super.onBackPressed();
        }

    }

    /**
     * Public entry for adapters to reload the list. It calls onResume() directly, so viewData()
     * runs again, including its finish-and-close branch.
     */
    public void onResumeAdapter(){
        onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes made on other screens appear on return.
        viewData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == MY_CAMERA_REQUEST_CODE){

            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(AttendanceGurpaActivity.this, "Permiso concedido", Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(AttendanceGurpaActivity.this, "Es posible que no pueda realizar el pase del rondin de manera adecuada", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static adapter flag so that later code does not see it still set after this
        // screen closes.
        ListViewGroupAttendance.viewGroup = false;
    }
}
