/*
 * Checks one employee's face during a patrol round: the intent names the employee (idE), the work
 * area (idWA) and the round (idR), and the employee's stored face crop is looked up in
 * AttendanceFileGurpa. Once TAFaceActivity has its recognizer, a reference embedding of that crop
 * is built on a worker thread and set as the only entry of the data set, so live faces are
 * compared with this one employee. A match sends the round attendance, records the employee in
 * RondinFile and closes the screen. A mismatch shows the rejected crop for three seconds and then
 * re-arms detection through isDetected.
 */
package com.app.attendancesolutions.AntiSpoofing;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Model.WorkersGurpa;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceFileGurpa;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.Utils.RequestRondin;
import com.app.attendancesolutions.Utils.RondinFile;
import com.app.attendancesolutions.realTimeReconigtion.RTFParams;
import com.app.attendancesolutions.realTimeReconigtion.TAFaceActivity;
import com.app.attendancesolutions.realTimeReconigtion.tflite.SimilarityClassifier;
import com.app.attendancesolutions.realTimeReconigtion.tflite.TFLiteObjectDetectionAPIModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Face check of one employee during a patrol round: the live face is compared with the
 * employee's stored face. A match sends the round's attendance, marks the employee as passed in
 * RondinFile and closes; any other face is shown as not recognised and the check goes on.
 */
public class CameraActivityGurpa extends TAFaceActivity implements TAFaceActivity.OnReconigtion {

    /**
     * Missing extras leave the ids at 0 and nameWA empty, so employee() then finds nobody unless
     * an entry has id 0.
     */
    private int idE = 0, idWA = 0, idR = 0;
    private String nameWA = "";
    /**
     * Covers the camera until the reference face is in the data set.
     */
    private View view;
    /**
     * Together with imgFail, shows the crop of a rejected face for three seconds in onFail.
     */
    private RelativeLayout rlFail;
    private ImageView imgFail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            idE = getIntent().getExtras().getInt("idE");
            idWA = getIntent().getExtras().getInt("idWA");
            nameWA = getIntent().getExtras().getString("nameWA", "");
            idR = getIntent().getExtras().getInt("idR");
        }
        view = findViewById(R.id.FaceDetectedView);
        rlFail = findViewById(R.id.FaceDetectedRlFail);
        imgFail = findViewById(R.id.FaceDetectedFaceFail);
        findViewById(R.id.FaceDetectedFabRotate).setOnClickListener(v -> switchCamera());
        // The permission is requested with code 100, and the screen goes on without waiting for
        // the answer.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
        }

        // Without a stored crop there is nothing to compare with, so the screen closes before any
        // model is loaded.
        final WorkersGurpa.List employee = employee();
        if (employee == null || employee.getImageCrop().isEmpty()) {
            Toast.makeText(this, "Este empleado no tiene una fotografía registrada", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // true starts on the front camera; onInit runs on the main thread once the recognizer has
        // loaded.
        _init_(true, new OnStart() {
            @Override
            public void onInit() {
                // reference loads its own model and runs it here, off the main thread, because a
                // model instance serves one thread and the recognizer belongs to the analysis
                // thread.
                new Thread(() -> {
                    final _Person person = reference(employee);
                    runOnUiThread(() -> {
                        // A failed load or decode leaves no reference, and the screen closes.
                        if (person == null) {
                            finish();
                            return;
                        }
                        ArrayList<_Person> people = new ArrayList<>();
                        people.add(person);
                        // Frames are analysed only from here on, because onFrame skips them while
                        // the data set is null.
                        setDataSet(people);
                        view.setVisibility(View.GONE);
                    });
                }).start();
            }
        });
        // This is set before onInit can run, since onInit is posted only after the model loads;
        // frames are ignored while no listener is set.
        onSetReconigtion(this);
    }

    /**
     * Returns the first employee whose login id equals idE inside the work area whose id equals
     * idWA, or null when either is absent.
     */
    private WorkersGurpa.List employee() {
        for (WorkersGurpa group : AttendanceFileGurpa.Instance().getImageList()) {
            if (group.getId() != idWA) continue;
            for (WorkersGurpa.List employee : group.getListEmployes()) {
                if (employee.getIdLogin() == idE) return employee;
            }
        }
        return null;
    }

    /**
     * The stored photo is the employee's face crop, cut at enrolment as live faces are.
     */
    private _Person reference(WorkersGurpa.List employee) {
        try {
            SimilarityClassifier model = TFLiteObjectDetectionAPIModel.create(getAssets(), RTFParams.TF_OD_API_MODEL_FILE,
                    RTFParams.TF_OD_API_LABELS_FILE, RTFParams.TF_OD_API_INPUT_SIZE, RTFParams.TF_OD_API_IS_QUANTIZED);
            Bitmap crop = Methods.convert(employee.getImageCrop());
            // Position 0 and a null box are used because the reference needs only the crop and its
            // embedding.
            _Person person = new _Person(String.valueOf(idE), "", employee.getName(), crop, null, 0);
            // -1 stands for a distance not yet measured; the embedding goes in extra, where
            // recognize reads it for every live face.
            person.recognition = new SimilarityClassifier.Recognition("0", employee.getName(), -1f, new RectF());
            person.recognition.setExtra(embed(model, crop));
            return person;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onReconigtion(_Person person) {
        // confidence is 1 minus the embedding distance, so a distance of 0.35 sends 0.65; the live
        // crop is shrunk to 50 by 50 before encoding. Both the response and the error are ignored.
        Request.executeAttendance("rondin", "attendance&idL=" + Login.Instance().getId() + "&idE=" + idE + "&idR=" + idR + "&idWA=" + idWA + "&nameWA=" + Uri.encode(nameWA) + "&date=" + Methods.setDate() + "&time=" + Methods.setTime() + "&confidence=" + (1 - person.recognition.getDistance()) + "&image=" + Methods.convert(Methods.resizeBitmap(person.image, 50, 50)).replace("=", "█") + "&type=0&incidence=&comments=", new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {
            }

            @Override
            public void onError() {
            }
        });
        // The employee is recorded locally at once, without waiting for the request's answer.
        RondinFile.Instance().add(new RequestRondin(String.valueOf(idE), String.valueOf(idR)));
        Toast.makeText(this, "Asistencia registrada: " + person.name, Toast.LENGTH_SHORT).show();
        // Closing here ends detection, since isDetected stays false after a match.
        finish();
    }

    @Override
    public void onFail(Bitmap bitmap) {
        imgFail.setImageBitmap(bitmap);
        rlFail.setVisibility(View.VISIBLE);
        Toast.makeText(this, "El rostro no coincide con el del empleado, intenta nuevamente", Toast.LENGTH_SHORT).show();
        // After the delay the crop is hidden and isDetected is set, so the next frame is analysed
        // again.
        rlFail.postDelayed(() -> {
            rlFail.setVisibility(View.GONE);
            isDetected = true;
        }, 3000);
    }
}
