/*
 * Runs face recognition to register one attendance event, chosen by a two-digit code from the
 * intent, for workers matched against AttendanceActivity.people. Each match reaches onReconigtion,
 * which checks the worker's flags and dates in AttendanceFile through methodTypeAtts. An accepted
 * match is sent to the server by queryAttendanceWorker, and setDataFile updates and saves the
 * local record, which may close the screen. A result banner then shows for a fixed time, after
 * which a posted task sets isDetected back to true so the next face can be handled. Frames without
 * a match go to onFail, which shows them for three seconds in the same way.
 */
package com.app.attendancesolutions.Activitys;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.attendancesolutions.Interfaces.CallbackRequest;
import com.app.attendancesolutions.Model.Workers;
import com.app.attendancesolutions.PrincipalActivity;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceFile;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.MethodsFileAttendance;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.realTimeReconigtion.CameraActivity;
import com.app.attendancesolutions.realTimeReconigtion.TAFaceActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CameraAgrizarActivity extends TAFaceActivity implements TAFaceActivity.OnReconigtion {


    private TextView name, noEmp, tittle;
    private ImageView img, imgFail, imgMsg;
    private RelativeLayout rl, rlFail, rlMsg;
    private View view;
    private FloatingActionButton fabRotate;
    /**
     * idW is sent as workArea, and typeAtts holds the two-digit code whose digits are split into
     * type and status. idLogin comes from the idL extra; when it is nonzero, setDataFile closes
     * the screen after the first registration. All stay 0 when the intent has no extras.
     */
    private int idW = 0, typeAtts = 0, type = 0, status = 0, idLogin = 0;
    private MediaPlayer mediaPlayerS, mediaPlayerF;
    /**
     * Both static flags are set to false each time this screen closes, either through setDataFile
     * or through back, so other screens can read them.
     */
    public static boolean isStart;
    public static boolean isChange;
    /**
     * Refusal reason set by methodTypeAtts just before it returns false, then shown in the message
     * banner.
     */
    private String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finds must run before _init_, because onInit hides view. bundles must run before
        // recognition, because methodTypeAtts reads typeAtts.
        finds();
        bundles();
        // One player is for accepted matches and one for refusals; onReconigtion recreates either
        // one if it is still playing.
        mediaPlayerS = MediaPlayer.create(this, R.raw.sound_success);
        mediaPlayerF = MediaPlayer.create(this, R.raw.alert);
        _init_(true, new OnStart() {
            @Override
            public void onInit() {
                Methods.Attendance.Log("People size : " + AttendanceActivity.people.size());
                // person.position from a later match is used as an index into AttendanceFile's
                // image list, so this data set and that list must be in the same order.
                setDataSet(AttendanceActivity.people);
                view.setVisibility(View.GONE);
            }
        });
        // Routes the superclass's matches and failures to onReconigtion and onFail below.
        onSetReconigtion(this);
        input();

    }

    private void bundles() {
        if (getIntent().getExtras() != null) {
            idW = getIntent().getExtras().getInt("idWA");
            typeAtts = getIntent().getExtras().getInt("type");
            // First digit of the code is the type, second digit the status
            type = Integer.parseInt(String.valueOf(String.valueOf(typeAtts).charAt(0)));
            // Needs at least two digits: for 21, type is 2 and status 1, while a one-digit code
            // makes charAt(1) throw.
            status = Integer.parseInt(String.valueOf(String.valueOf(typeAtts).charAt(1)));
            idLogin = getIntent().getExtras().getInt("idL");
        }
    }

    private void input() {
        fabRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });
    }

    private void finds() {
        rl = findViewById(R.id.FaceDetectedRl);
        img = findViewById(R.id.FaceDetectedFace);
        rlFail = findViewById(R.id.FaceDetectedRlFail);
        imgFail = findViewById(R.id.FaceDetectedFaceFail);
        name = findViewById(R.id.FaceDetectedName);
        noEmp = findViewById(R.id.FaceDetectedNoEmp);
        view = findViewById(R.id.FaceDetectedView);
        fabRotate = findViewById(R.id.FaceDetectedFabRotate);
        rlMsg = findViewById(R.id.FaceDetectedRlMsg);
        imgMsg = findViewById(R.id.FaceDetectedFaceImgMsg);
        tittle = findViewById(R.id.FaceDetectedFaceTwMsg);
    }

    /**
     * Decides whether the matched worker may register the event of typeAtts and, if so, performs
     * it. The first digit picks the flag (1 attendance, 2 meal, 3 break) and the second whether it
     * is being set (1) or cleared (0): setting needs the flag at 0 plus further checks, and
     * clearing needs it at 1. Every path sets isDetected to false, pausing matches until the hide
     * task in onReconigtion restores it.
     */
    private boolean methodTypeAtts(_Person person) {
        List<Workers> workersList = AttendanceFile.Instance().getImageList();

        if (typeAtts == 11) {
            // Check-in needs attendance 0 and needs neither dateAttendance nor dateLack to equal
            // today's yyyy-MM-dd string. So a worker who checked in and out today (attendance back
            // to 0, dateAttendance today) is refused.
            if (workersList.get(person.position).getAttendance() == 0 && !workersList.get(person.position).getDateAttendance().equals(setDate()) && !workersList.get(person.position).getDateLack().equals(setDate())) {
                queryAttendanceWorker(workersList.get(person.position).getId(), person.image);
                setDataFile(person.position);
                isDetected = false;
                return true;
            } else {
                isDetected = false;
                message = "Este usuario se encuentra en la lista de salida o tiene una incidencia";
                return false;
            }
        } else if (typeAtts == 10) {
            if (workersList.get(person.position).getAttendance() == 1) {
                // Role 3 workers are accepted only when MethodsFileAttendance.sizeSupervisor() is
                // true; otherwise the refusal text depends on whether the logged-in user also has
                // role 3. The three role checks cover every case, so this branch never falls
                // through.
                if (workersList.get(person.position).getRol() != 3) {
                    queryAttendanceWorker(workersList.get(person.position).getId(), person.image);
                    setDataFile(person.position);
                    isDetected = false;
                    return true;
                } else if (workersList.get(person.position).getRol() == 3 && !MethodsFileAttendance.sizeSupervisor()) {
                    if (Login.Instance().getRol() == 3 )
                        message = "No puedes realizar tu registro de salida cuando hay empleados en turno";
                    else
                        message = "No puedes realizar el registro de salida de un supervisor cuando hay empleados en turno";
                    isDetected = false;
                    return false;
                } else if (workersList.get(person.position).getRol() == 3 && MethodsFileAttendance.sizeSupervisor()) {
                    queryAttendanceWorker(workersList.get(person.position).getId(), person.image);
                    setDataFile(person.position);
                    isDetected = false;
                    return true;
                }
            } else {
                message = "Este usuario no se encuentra en la lista de entrada";
                isDetected = false;
                return false;
            }
        } else if (typeAtts == 21) {
            // Starting a meal needs meal 0, attendance 1 and no meal already dated today, which
            // allows one meal per day.
            if (workersList.get(person.position).getMeal() == 0 && workersList.get(person.position).getAttendance() == 1 && !workersList.get(person.position).getDateMeal().equals(setDate())) {
                if (workersList.get(person.position).getRol() != 3) {
                    queryAttendanceWorker(workersList.get(person.position).getId(), person.image);
                    setDataFile(person.position);
                    isDetected = false;
                    return true;
                } else if (workersList.get(person.position).getRol() == 3 && !MethodsFileAttendance.sizeSupervisor()) {
                    if (Login.Instance().getRol() == 3)
                        message = "No puedes realizar tu registro de comida si hay empleados en turno";
                    else
                        message = "No puedes realizar el registro de comida del supervisor si hay empleados en turno";
                    isDetected = false;
                    return false;
                }else if (workersList.get(person.position).getRol() == 3 && MethodsFileAttendance.sizeSupervisor()) {
                    queryAttendanceWorker(workersList.get(person.position).getId(), person.image);
                    setDataFile(person.position);
                    isDetected = false;
                    return true;
                }
            } else {
                message = "Este usuario no se encuentra en la lista para dar salida de comida";
                isDetected = false;
                return false;
            }
        } else if (typeAtts == 20) {
            if (workersList.get(person.position).getMeal() == 1) {
                queryAttendanceWorker(workersList.get(person.position).getId(), person.image);
                setDataFile(person.position);
                isDetected = false;
                return true;
            }
        } else if (typeAtts == 31) {
            // Same rules as the meal start, using the break flag and dateBreak.
            if (workersList.get(person.position).getBreaking() == 0 && workersList.get(person.position).getAttendance() == 1 && !workersList.get(person.position).getDateBreak().equals(setDate())) {
                if (workersList.get(person.position).getRol() != 3) {
                    queryAttendanceWorker(workersList.get(person.position).getId(), person.image);
                    setDataFile(person.position);
                    isDetected = false;
                    return true;
                } else if (workersList.get(person.position).getRol() == 3 && !MethodsFileAttendance.sizeSupervisor()) {
                    if (Login.Instance().getRol() == 3)
                        message = "No puedes realizar tu registro de descanso si hay empleados en turno";
                    else
                        message = "No puedes realizar el registro de descanso del supervisor si hay empleados en turno";
                    isDetected = false;
                    return false;
                }else if (workersList.get(person.position).getRol() == 3 && MethodsFileAttendance.sizeSupervisor()) {
                    queryAttendanceWorker(workersList.get(person.position).getId(), person.image);
                    setDataFile(person.position);
                    isDetected = false;
                    return true;
                }
            } 
        } else if (typeAtts == 30) {
            if (workersList.get(person.position).getBreaking() == 1) {
                queryAttendanceWorker(workersList.get(person.position).getId(), person.image);
                setDataFile(person.position);
                isDetected = false;
                return true;
            }
        }
        // Reached when no branch accepted the person, as for a meal or break end of someone not on
        // one.
        message = "Este usuario no se encuentra en la lista de este registro";
        isDetected = false;
        return false;
    }

    /**
     * Today's date as yyyy-MM-dd in the default locale; it is compared with the stored date fields
     * and sent as date.
     */
    private String setDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    /**
     * Current 24-hour time as HH:mm, sent as time.
     */
    private String setTime() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * Sends one event to the attendance endpoint. rh carries the logged-in user's id when their
     * role is not 3, sup carries it when it is, and the other one is 0. uid is a fresh
     * 20-character random string, and the image is the matched face scaled to 50 by 50 and passed
     * through Methods.convert. Both callbacks are empty, so setDataFile proceeds without waiting
     * for or checking the reply.
     */
    private void queryAttendanceWorker(int employeId, Bitmap bitmap) {
        Request.executeAttendance("attendance", "post&uid=" + (Methods.randomAlphaNumeric(20)) + "&workArea=" + idW + "&rh=" + (Login.Instance().getRol() != 3 ? Login.Instance().getId() : 0) + "&sup=" + (Login.Instance().getRol() == 3 ? Login.Instance().getId() : 0) + "&employe=" + employeId + "&confidence=&lat=&lng=&image=" + (Methods.convert(Methods.resizeBitmap(bitmap, 50, 50))) + "&type=" + type + "&status=" + status + "&handbook=0&date=" + setDate() + "&time=" + setTime() + "&version=" + PrincipalActivity.versionCodeApp, new CallbackRequest() {
            @Override
            public void onResult(JSONObject response) throws Exception {

            }

            @Override
            public void onError() {

            }
        });
    }


    /**
     * Applies the event to the worker at position in AttendanceFile and saves it. Setting events
     * also store today's date, which methodTypeAtts uses to refuse a repeat on the same day. The
     * screen then closes when the matching MethodsFileAttendance check returns false or idLogin is
     * nonzero; otherwise it stays open for the next worker.
     */
    private void setDataFile(int position) {
        if (typeAtts == 11) {
            AttendanceFile.Instance().getImageList().get(position).setAttendance(1);
            AttendanceFile.Instance().getImageList().get(position).setDateAttendance(setDate());
            AttendanceFile.Instance().save();
            if (!MethodsFileAttendance.attsCloseInit() || idLogin != 0) {
                // Same resets as onBackPressed, leaving the static flags in their closed state
                // before finish.
                isStart = false;
                CameraActivity.isRotate = true;
                isChange = false;
                finish();
            }
        } else if (typeAtts == 10) {
            AttendanceFile.Instance().getImageList().get(position).setAttendance(0);
            AttendanceFile.Instance().save();
            if (!MethodsFileAttendance.attsCloseExit() || idLogin != 0) {
                isStart = false;
                CameraActivity.isRotate = true;
                isChange = false;
                finish();
            }
        } else if (typeAtts == 21) {
            AttendanceFile.Instance().getImageList().get(position).setMeal(1);
            AttendanceFile.Instance().getImageList().get(position).setDateMeal(setDate());
            AttendanceFile.Instance().save();
            if (!MethodsFileAttendance.mealCloseInit() || idLogin != 0) {
                isStart = false;
                CameraActivity.isRotate = true;
                isChange = false;
                finish();
            }
        } else if (typeAtts == 20) {
            AttendanceFile.Instance().getImageList().get(position).setMeal(0);
            AttendanceFile.Instance().save();
            if (!MethodsFileAttendance.mealCloseExit() || idLogin != 0) {
                isStart = false;
                CameraActivity.isRotate = true;
                isChange = false;
                finish();
            }
        } else if (typeAtts == 31) {
            AttendanceFile.Instance().getImageList().get(position).setBreaking(1);
            AttendanceFile.Instance().getImageList().get(position).setDateBreak(setDate());
            AttendanceFile.Instance().save();
            if (!MethodsFileAttendance.breakCloseInit() || idLogin != 0) {
                isStart = false;
                CameraActivity.isRotate = true;
                isChange = false;
                finish();
            }
        } else if (typeAtts == 30) {
            AttendanceFile.Instance().getImageList().get(position).setBreaking(0);
            AttendanceFile.Instance().save();
            if (!MethodsFileAttendance.breakCloseExit() || idLogin != 0) {
                isStart = false;
                CameraActivity.isRotate = true;
                isChange = false;
                finish();
            }
        }
    }

    /**
     * Created with the activity on the UI thread, so posted hide tasks run there. Each Runnable
     * field is null while no hide task of its kind is pending.
     */
    Handler handler = new Handler();
    Runnable hideResult, hideFail;

    @Override
    public void onReconigtion(final _Person person) {
        // Moves the decision and all view updates onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int timer = 0;
                // An accepted match shows the name banner with the success sound for 1000 ms. A
                // refusal shows message with the alert for 4000 ms, leaving time to read it.
                if (methodTypeAtts(person)) {
                    timer = 1000;
                    // A player that is still playing is released and recreated, so the sound
                    // starts again from the beginning.
                    if (mediaPlayerS.isPlaying()) {
                        mediaPlayerS.release();
                        mediaPlayerS = MediaPlayer.create(CameraAgrizarActivity.this, R.raw.sound_success);
                    }
                    mediaPlayerS.start();
                    name.setText(person.name);
                    noEmp.setText(person.noEmploye);
                    img.setImageBitmap(person.image);
                    rlMsg.setVisibility(View.GONE);
                    rlFail.setVisibility(View.GONE);
                    rl.setVisibility(View.VISIBLE);
                } else {
                    timer = 4000;
                    if (mediaPlayerF.isPlaying()) {
                        mediaPlayerF.release();
                        mediaPlayerF = MediaPlayer.create(CameraAgrizarActivity.this, R.raw.alert);
                    }
                    mediaPlayerF.start();
                    tittle.setText(message);
                    imgMsg.setImageBitmap(person.image);
                    rl.setVisibility(View.GONE);
                    rlFail.setVisibility(View.GONE);
                    rlMsg.setVisibility(View.VISIBLE);
                }

                // Only one hide task is pending at a time. If one is already queued, it is
                // posted again with this result's delay.
                if (hideResult == null) {
                    hideResult = new Runnable() {
                        @Override
                        public void run() {
                            rlMsg.setVisibility(View.GONE);
                            rl.setVisibility(View.GONE);
                            // Restores isDetected, which every path of methodTypeAtts set to
                            // false.
                            isDetected = true;
                            hideResult = null;
                        }
                    };
                }
                handler.removeCallbacks(hideResult);
                handler.postDelayed(hideResult, timer);
            }
        });
    }

    @Override
    public void onFail(Bitmap bitmap) {
        imgFail.setImageBitmap(bitmap);
        rlMsg.setVisibility(View.GONE);
        rl.setVisibility(View.GONE);
        rlFail.setVisibility(View.VISIBLE);
        if (hideFail == null) {
            hideFail = new Runnable() {
                @Override
                public void run() {
                    rlFail.setVisibility(View.GONE);
                    isDetected = true;
                    hideFail = null;
                }
            };
        }
        handler.removeCallbacks(hideFail);
        handler.postDelayed(hideFail, 3000);
    }

    @Override
    public void onBackPressed() {
        // Resets the same static flags as setDataFile before closing.
        isStart = false;
        CameraActivity.isRotate = true;
        isChange = false;
        super.onBackPressed();
    }
}
