/*
 * Shows the workers for one attendance step and builds face-recognition data for a camera screen.
 * request() reads "type" and "idWorkArea" from the intent into the static type and workArea, then
 * chargeFileList() loads the matching worker list and keeps it in workersListS for the search box.
 * On a background thread, fill() runs the TFLite model over every worker photo from AttendanceFile
 * and puts the results in the static people list while a Loader blocks the screen. The camera
 * button and the dialog both start CameraAgrizarActivity with workArea and type. The list reloads
 * one second after each resume.
 */
package com.app.attendancesolutions.Activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Adapters.ListViewWorkers;
import com.app.attendancesolutions.Dialogs.DialogAttendanceSup;
import com.app.attendancesolutions.Dialogs.DialogAttendanceWorkArea;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Model.Workers;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceFile;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.MethodsFileAttendance;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.realTimeReconigtion.RTFParams;
import com.app.attendancesolutions.realTimeReconigtion.TAFaceActivity;
import com.app.attendancesolutions.realTimeReconigtion.tflite.SimilarityClassifier;
import com.app.attendancesolutions.realTimeReconigtion.tflite.TFLiteObjectDetectionAPIModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AttendanceActivity extends AppCompatActivity {

    /**
     * Static, so these outlive this instance and hold the values of the last activity that set
     * them; type and workArea come from the intent in request() and are passed on to the camera
     * screen.
     */
    public static AttendanceActivity attendanceActivity;
    public static int type;
    public static int workArea;

    private RecyclerView recyclerViewAtt;
    private FloatingActionButton fabCamera;
    private EditText searchAttendance;
    private LinearLayout linearLayout;
    private TextView tittle;
    private int listAtt = 0;
    private int typeProcess = 0;
    private DialogAttendanceWorkArea dialogAttendanceWorkArea;
    private DialogAttendanceSup dialogAttendanceSup;
    private ListViewWorkers listViewWorkers;
    private List<Workers> workersList = new ArrayList<>();
    /**
     * The full list that the search box filters; chargeFileList() replaces it on each load.
     */
    public List<Workers> workersListS = new ArrayList<>();
    private List<Workers> workersListSearch = new ArrayList<>();
    /**
     * Set only when the intent had extras, so onResume() reloads only when a type has been read.
     */
    private boolean chargeListB = false;

    private static final int MY_CAMERA_REQUEST_CODE = 100;

    /**
     * Rebuilt by fill() as a new list at its start, so code reading it while fill() runs sees only
     * the people added so far.
     */
    public static ArrayList<TAFaceActivity._Person> people = new ArrayList<>();

    private SimilarityClassifier detector;

    private Loader loader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        AttendanceSolutions.setActivity(this);
        Request.context(this);
        // Views must be found before inputs() attaches listeners to them and before request()
        // fills the list.
        finds();
        inputs();
        attendanceActivity = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //ask the permission
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        }
        request();

        // Model loading and per-photo inference are slow, so they run off the UI thread; UI work
        // inside fill() is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fill();
            }
        }).start();
    }

    // Builds the face recognition data of every worker with a photo, off the UI thread.
    void fill(){

        people= new ArrayList<>();
        try {
            detector =
                    TFLiteObjectDetectionAPIModel.create(
                            getAssets(), RTFParams.TF_OD_API_MODEL_FILE, RTFParams.TF_OD_API_LABELS_FILE, RTFParams.TF_OD_API_INPUT_SIZE, RTFParams.TF_OD_API_IS_QUANTIZED);
        } catch (final IOException e) {
            e.printStackTrace();
            // Without the model the people list stays empty, so the screen is closed instead of
            // loading half its data.
            finish();
            return;
        }
        Looper.prepare();
        AttendanceActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loader = new Loader(AttendanceActivity.this);
                loader.show();
                Toast.makeText(AttendanceActivity.this, "No salgas de esta pantalla mientras carga la información", Toast.LENGTH_LONG).show();
            }
        });
        // The position i in the image list is stored in each _Person, so it refers back to the
        // worker's index in AttendanceFile even though workers without a bitmap are skipped.
        for(int i=0; i<AttendanceFile.Instance().getImageList().size(); i++){
            Workers workers = AttendanceFile.Instance().getImageList().get(i);
            if(workers.getBitmap() != null){
                TAFaceActivity._Person person = new TAFaceActivity._Person
                        (String.valueOf(workers.getId()), workers.getNoEmploye(), workers.getName(), workers.getBitmap(), workers.getRect(), i);

                int color = Color.BLUE;
                RectF srcRectF = new RectF(person.boundingBox);
                // Scaled to the input size given to create() above.
                List<SimilarityClassifier.Recognition> results = detector.recognizeImage(Bitmap.createScaledBitmap(person.image,RTFParams.TF_OD_API_INPUT_SIZE,RTFParams.TF_OD_API_INPUT_SIZE,false), true);
                // Only the first result is used. Its title, distance and extra are copied into a
                // fresh Recognition whose location is the worker's stored rectangle rather than
                // the detector's.
                SimilarityClassifier.Recognition result = results.get(0);
                Object extra = result.getExtra();
                float conf = result.getDistance();
                SimilarityClassifier.Recognition recognition =
                        new SimilarityClassifier.Recognition(
                                "0", result.getTitle(), conf, srcRectF);
                recognition.setColor(color);
                recognition.setLocation(srcRectF);
                recognition.setExtra(extra);
                recognition.setCrop(null);

                person.recognition = recognition;
                people.add(person);
            }
            // Logs every index, including workers that have no photo.
            Methods.Attendance.Log(" " + i);
        }

        // The loader is created in an earlier posted task; both tasks go through the same UI
        // thread queue, so it is shown before this dismiss runs.
        AttendanceActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loader.dismiss();
            }
        });
    }

    private void inputs(){

        searchAttendance.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Rebuilds workersListSearch from workersListS on every edit. Any non-empty text
                // filters, and clearing the box restores the full list.
                if(s.length() > 0){
                    searchAttendance.setCursorVisible(true);
                    workersListSearch.clear();
                    for(int i = 0; i < workersListS.size(); i++){

                        // The match is case-insensitive and ignores surrounding spaces on both
                        // sides. For example, " ANA " becomes "ana" and matches a name of "Ana
                        // López".
                        if(workersListS.get(i).getName().trim().toLowerCase().contains(searchAttendance.getText().toString().trim().toLowerCase())){

                            workersListSearch.add(workersListS.get(i));
                            recyclerViewAtt.setHasFixedSize(true);
                            recyclerViewAtt.setVisibility(View.VISIBLE);
                            linearLayout.setVisibility(View.GONE);
                            recyclerViewAtt.setLayoutManager(new LinearLayoutManager(AttendanceActivity.this));
                            listViewWorkers = new ListViewWorkers(AttendanceActivity.this, workersListSearch);
                            recyclerViewAtt.setAdapter(listViewWorkers);
                        }
                        else if(workersListS.get(i).getNoEmploye().trim().toLowerCase().contains(searchAttendance.getText().toString().trim().toLowerCase())){

                            workersListSearch.add(workersListS.get(i));
                            recyclerViewAtt.setHasFixedSize(true);
                            recyclerViewAtt.setVisibility(View.VISIBLE);
                            linearLayout.setVisibility(View.GONE);
                            recyclerViewAtt.setLayoutManager(new LinearLayoutManager(AttendanceActivity.this));
                            listViewWorkers = new ListViewWorkers(AttendanceActivity.this, workersListSearch);
                            recyclerViewAtt.setAdapter(listViewWorkers);
                        }
                    }

                    // Nothing matched, so the list is hidden and the not-found panel shows the
                    // message.
                    if(workersListSearch.size() == 0){

                        recyclerViewAtt.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                        tittle.setText("No se encontraron resultados");
                    }
                }
                else{
                    searchAttendance.setCursorVisible(false);
                    // Reloads the full list. With type 11 this can open the dialog again if
                    // attendanceToday() holds and no dialog is open.
                    chargeFileList();
                }
            }
        });

        searchAttendance.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(actionId == EditorInfo.IME_ACTION_DONE){
                    searchAttendance.setCursorVisible(false);
                }
                // Returning false lets the default IME action still run, for example closing the
                // keyboard.
                return false;
            }
        });
    }

    @SuppressLint("RestrictedApi")
    public void request(){
        if(getIntent().getExtras() != null){
            type = getIntent().getExtras().getInt("type");
            workArea = getIntent().getExtras().getInt("idWorkArea");
            chargeListB = true;
            // type must be set before this call, because chargeFileList() picks the list from it.
            chargeFileList();
        }
    }

    private void chargeFileList(){
        // Each type value picks one MethodsFileAttendance list builder. Only type 11 also checks
        // today's date, formatted as yyyy-MM-dd, and may open the dialog.
        if(type == 11){
            listViewWorkers = new ListViewWorkers(this, MethodsFileAttendance.workersListAttendanceView());
            if(MethodsFileAttendance.attendanceToday(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()))){
                dialogCameraSup();
            }
        }
        else if(type == 10){
            listViewWorkers = new ListViewWorkers(this, MethodsFileAttendance.workersListAttendanceExit());
        }
        else if(type == 21){
            listViewWorkers = new ListViewWorkers(this, MethodsFileAttendance.workersListMeal());
        }
        else if(type == 20){
            listViewWorkers = new ListViewWorkers(this, MethodsFileAttendance.workersListMealExit());
        }
        else if(type == 31){
            listViewWorkers = new ListViewWorkers(this, MethodsFileAttendance.workersListBreak());
        }
        else if(type == 30){
            listViewWorkers = new ListViewWorkers(this, MethodsFileAttendance.workersListBreakExit());
        }
        // The adapter's list becomes the search source, so searches always filter the last list
        // that was loaded.
        workersListS = listViewWorkers.getList();

        if(workersListS.size() > 0){
            userListView();
            recyclerViewAtt.setAdapter(listViewWorkers);
        }
        else{
            notUserList();
        }
    }

    private void dialogCameraSup(){
        // The null check stops a second dialog from opening while one is still showing; the field
        // is cleared only when the camera screen is started.
        if(dialogAttendanceSup == null){
            dialogAttendanceSup = new DialogAttendanceSup(this);
            dialogAttendanceSup.show();
            dialogAttendanceSup.setListener(new Close() {
                @Override
                public void onClose() {
                    // Without camera permission the dialog stays open and permission is requested
                    // again. The user has to close it a second time after granting.
                    if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
                    }else{

                        dialogAttendanceSup.dismiss();
                        dialogAttendanceSup = null;
                        Intent intent = new Intent(AttendanceActivity.this, CameraAgrizarActivity.class);
                        intent.putExtra("idWA", workArea);
                        intent.putExtra("type", type);
                        // Only this path also passes the logged-in user's id as "idL"; the camera
                        // button does not.
                        intent.putExtra("idL", Login.Instance().getId());
                        startActivity(intent);
                    }
                }
            });
        }
    }

    @SuppressLint("RestrictedApi")
    private void userListView(){

        linearLayout.setVisibility(View.GONE);
        searchAttendance.setVisibility(View.VISIBLE);
        fabCamera.setVisibility(View.VISIBLE);
        recyclerViewAtt.setVisibility(View.VISIBLE);
        recyclerViewAtt.setHasFixedSize(true);
        recyclerViewAtt.setLayoutManager(new LinearLayoutManager(AttendanceActivity.this));
    }

    @SuppressLint("RestrictedApi")
    private void notUserList(){

        searchAttendance.setVisibility(View.GONE);
        fabCamera.setVisibility(View.GONE);
        recyclerViewAtt.setVisibility(View.GONE);
        linearLayout.setVisibility(View.VISIBLE);
        tittle.setText("No hay usuarios por mostrar");
    }

    private void finds(){

        recyclerViewAtt = findViewById(R.id.attendanceRecyclerVw);
        searchAttendance = findViewById(R.id.attendanceEdtTxtSearch);
        linearLayout = findViewById(R.id.attendanceResultNotFound);
        fabCamera = findViewById(R.id.attendanceFabCamera);
        tittle = findViewById(R.id.attendanceTwTittle);
    }

    public void onClickBack(View view){
        onBackPressed();
    }

    public void onClickAttedance(View view){

        if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, MY_CAMERA_REQUEST_CODE);
        }else{
            // Same target and extras as the dialog path, but without "idL".
            Intent intent = new Intent(AttendanceActivity.this, CameraAgrizarActivity.class);
            intent.putExtra("idWA", workArea);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == MY_CAMERA_REQUEST_CODE){

            // Only shows a message; the user has to tap again to start the camera after granting.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(AttendanceActivity.this, "Permiso concedido", Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(AttendanceActivity.this, "No es posible realizar el siguiente proceso si no acepta este permiso", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(chargeListB){
            // A Handler made on the main thread posts the reload to the UI thread one second after
            // each resume.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    chargeFileList();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both calls only ask for a collection, and the runtime may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
    }
}
