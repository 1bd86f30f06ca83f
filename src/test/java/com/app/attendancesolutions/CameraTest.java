package com.app.attendancesolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.hardware.Camera;
import android.view.View;

import com.app.attendancesolutions.Activitys.AttendanceActivity;
import com.app.attendancesolutions.Activitys.CameraAgrizarActivity;
import com.app.attendancesolutions.Model.Workers;
import com.app.attendancesolutions.Utils.AttendanceFile;
import com.app.attendancesolutions.Utils.Reconigtion;
import com.app.attendancesolutions.realTimeReconigtion.TAFaceActivity;
import com.app.attendancesolutions.realTimeReconigtion.tflite.TFLiteObjectDetectionAPIModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Attendance by face on a type-0 company: the workers' embeddings and the camera screen.
 */
public class CameraTest extends AppTest {

    @Before
    public void host() {
        cameras();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(250, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * The administrator opens an area's list whose workers have enrolled faces of the given seeds.
     */
    private AttendanceActivity openList(int type, int rol, int... seeds) throws Exception {
        int area = area("planta", "Ensamble");
        for (int i = 0; i < seeds.length; i++) enrol("planta", user("planta", "Persona " + seeds[i], rol, area, 0), seeds[i]);
        PrincipalActivity home = (PrincipalActivity) loginAdmin("planta");
        waitFor("areas", () -> PrincipalActivity.worksAreaList != null && PrincipalActivity.worksAreaList.size() == 1);
        if (type == 11) home.onClickAttendanceInit(null);
        else home.onClickAttendanceOut(null);
        Dialog picker = dialog();
        click(picker.getWindow().getDecorView(), R.id.dChangeWorkAreaBtnSave);
        waitFor("faces loaded", () -> {
            for (Workers worker : AttendanceFile.Instance().getImageList()) if (worker.getBitmap() == null) return false;
            return AttendanceFile.Instance().getImageList().size() == seeds.length;
        });
        AttendanceActivity list = (AttendanceActivity) next(AttendanceActivity.class);
        waitFor("embeddings", () -> AttendanceActivity.people.size() == seeds.length && !dialog().isShowing());
        return list;
    }

    private CameraAgrizarActivity camera(AttendanceActivity list) throws Exception {
        list.onClickAttedance(null);
        CameraAgrizarActivity screen = (CameraAgrizarActivity) next(CameraAgrizarActivity.class);
        waitFor("recognizer", () -> screen.findViewById(R.id.FaceDetectedView).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void everyEnrolledWorkerGetsAnEmbeddingThatTellsFacesApart() throws Exception {
        openList(11, 4, 0, 1);
        float[][] first = (float[][]) AttendanceActivity.people.get(0).recognition.getExtra();
        float[][] second = (float[][]) AttendanceActivity.people.get(1).recognition.getExtra();
        assertTrue(TFLiteObjectDetectionAPIModel.distance(first, second) > Reconigtion.Instance().getThreshold());
    }

    @Test
    public void aRecognisedWorkerIsRecordedAtEntry() throws Exception {
        CameraAgrizarActivity screen = camera(openList(11, 4, 0, 1));
        Camera camera = openCamera(screen, R.id.FaceDetectedSurface);
        shadowOf(camera).invokePreviewCallback(frame(camera, face(1)));
        waitFor("recorded", () -> backend.company("planta").attendances.size() == 1);
        int id = backend.company("planta").userByName("Persona 1").getInt("id");
        assertEquals(String.valueOf(id), backend.company("planta").attendances.get(0).getString("employe"));
        assertTrue(screen.findViewById(R.id.FaceDetectedRl).isShown());
        assertTrue(shows(screen, "Persona 1"));
        for (Workers worker : AttendanceFile.Instance().getImageList()) {
            assertEquals(worker.getId() == id ? 1 : 0, worker.getAttendance());
        }
    }

    @Test
    public void aFaceOfNobodyRegisteredIsNotRecognised() throws Exception {
        CameraAgrizarActivity screen = camera(openList(11, 4, 0, 1));
        Camera camera = openCamera(screen, R.id.FaceDetectedSurface);
        shadowOf(camera).invokePreviewCallback(frame(camera, face(3)));
        waitFor("not recognised", () -> screen.findViewById(R.id.FaceDetectedRlFail).isShown());
        assertEquals(0, backend.company("planta").attendances.size());
    }

    @Test
    public void aSupervisorLeavesWhileAnotherIsOnShift() throws Exception {
        area("planta", "Ensamble");
        int area = backend.company("planta").area("Ensamble").getInt("id");
        for (int seed = 0; seed < 2; seed++) {
            int id = user("planta", "Persona " + seed, 3, area, 0);
            enrol("planta", id, seed);
            api("planta", "attendance", "post&uid=in" + seed + "&workArea=" + area + "&employe=" + id + "&type=1&status=1&handbook=0");
        }
        backend.company("planta").attendances.clear();
        PrincipalActivity home = (PrincipalActivity) loginAdmin("planta");
        waitFor("areas", () -> PrincipalActivity.worksAreaList != null && PrincipalActivity.worksAreaList.size() == 1);
        home.onClickAttendanceOut(null);
        click(dialog().getWindow().getDecorView(), R.id.dChangeWorkAreaBtnSave);
        waitFor("faces loaded", () -> AttendanceFile.Instance().getImageList().size() == 2
                && AttendanceFile.Instance().getImageList().get(0).getBitmap() != null
                && AttendanceFile.Instance().getImageList().get(1).getBitmap() != null);
        AttendanceActivity list = (AttendanceActivity) next(AttendanceActivity.class);
        waitFor("embeddings", () -> AttendanceActivity.people.size() == 2 && !dialog().isShowing());
        CameraAgrizarActivity screen = camera(list);
        Camera camera = openCamera(screen, R.id.FaceDetectedSurface);
        shadowOf(camera).invokePreviewCallback(frame(camera, face(0)));
        waitFor("exit recorded", () -> backend.company("planta").attendances.size() == 1);
        assertEquals("0", backend.company("planta").attendances.get(0).getString("status"));
    }
}
