/*
 * Tests face attendance for planta: the embeddings built for enrolled workers, and the camera
 * screen that records an entry or exit when a preview frame shows a known face. Each test seeds
 * workers with face seeds, opens the list through openList, starts the camera screen, creates its
 * preview surface and feeds it one synthetic NV21 frame. It then checks the backend's records and
 * the screen's result views.
 */
package com.app.attendancesolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.view.View;

import com.app.attendancesolutions.Activitys.AttendanceActivity;
import com.app.attendancesolutions.Activitys.CameraAgrizarActivity;
import com.app.attendancesolutions.Model.Workers;
import com.app.attendancesolutions.Utils.AttendanceFile;
import com.app.attendancesolutions.Utils.Reconigtion;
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
        // Each test gets a back and a front camera, a 250 ms media length for any sound the app
        // plays, and the camera permission before any screen starts.
        cameras();
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(250, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Workers of one area, with enrolled faces of the given seeds; returns the area.
     */
    private int workers(int rol, int... seeds) throws Exception {
        int area = area("planta", "Ensamble");
        // Users are named "Persona <seed>", so a test can find the user whose face it shows.
        for (int seed : seeds) enrol("planta", user("planta", "Persona " + seed, rol, area, 0), seed);
        return area;
    }

    private CameraAgrizarActivity camera(AttendanceActivity list) throws Exception {
        list.onClickAttedance(null);
        CameraAgrizarActivity screen = (CameraAgrizarActivity) next(CameraAgrizarActivity.class);
        // The detection view being hidden is taken as the sign that the recognizer has loaded.
        waitFor("recognizer", () -> screen.findViewById(R.id.FaceDetectedView).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void everyEnrolledWorkerGetsAnEmbeddingThatTellsFacesApart() throws Exception {
        workers(4, 0, 1);
        openList(11, 2);
        float[][] first = (float[][]) AttendanceActivity.people.get(0).recognition.getExtra();
        float[][] second = (float[][]) AttendanceActivity.people.get(1).recognition.getExtra();
        // Seeds 0 and 1 differ in band height, and their embeddings must lie further apart than
        // the recognition threshold.
        assertTrue(TFLiteObjectDetectionAPIModel.distance(first, second) > Reconigtion.Instance().getThreshold());
    }

    @Test
    public void aRecognisedWorkerIsRecordedAtEntry() throws Exception {
        workers(4, 0, 1);
        CameraAgrizarActivity screen = camera(openList(11, 2));
        Camera camera = openCamera(screen, R.id.FaceDetectedSurface);
        // Seed 1 is Persona 1's enrolled face, so this frame must be recognised and recorded under
        // that user's id.
        shadowOf(camera).invokePreviewCallback(frame(camera, face(1)));
        waitFor("recorded", () -> backend.company("planta").attendances.size() == 1);
        int id = backend.company("planta").userByName("Persona 1").getInt("id");
        assertEquals(String.valueOf(id), backend.company("planta").attendances.get(0).getString("employe"));
        assertTrue(screen.findViewById(R.id.FaceDetectedRl).isShown());
        assertTrue(shows(screen, "Persona 1"));
        for (Workers worker : AttendanceFile.Instance().getImageList()) {
            // Only the recognised worker's attendance flag becomes 1.
            assertEquals(worker.getId() == id ? 1 : 0, worker.getAttendance());
        }
    }

    @Test
    public void aFaceOfNobodyRegisteredIsNotRecognised() throws Exception {
        workers(4, 0, 1);
        CameraAgrizarActivity screen = camera(openList(11, 2));
        Camera camera = openCamera(screen, R.id.FaceDetectedSurface);
        // Seed 3 draws an 80-row dark band, unlike either enrolled face.
        shadowOf(camera).invokePreviewCallback(frame(camera, face(3)));
        waitFor("not recognised", () -> screen.findViewById(R.id.FaceDetectedRlFail).isShown());
        assertEquals(0, backend.company("planta").attendances.size());
    }

    @Test
    public void aSupervisorLeavesWhileAnotherIsOnShift() throws Exception {
        int area = workers(3, 0, 1);
        for (int seed = 0; seed < 2; seed++) {
            int id = backend.company("planta").userByName("Persona " + seed).getInt("id");
            // Both supervisors are entered through the API so that the exit list has them on
            // shift; the records are then cleared, so only the camera's exit is counted.
            api("planta", "attendance", "post&uid=in" + seed + "&workArea=" + area + "&employe=" + id + "&type=1&status=1&handbook=0");
        }
        backend.company("planta").attendances.clear();
        // Type 10 opens the exit flow.
        CameraAgrizarActivity screen = camera(openList(10, 2));
        Camera camera = openCamera(screen, R.id.FaceDetectedSurface);
        shadowOf(camera).invokePreviewCallback(frame(camera, face(0)));
        waitFor("exit recorded", () -> backend.company("planta").attendances.size() == 1);
        // With the other supervisor still on shift, the exit is accepted and stored with status
        // "0".
        assertEquals("0", backend.company("planta").attendances.get(0).getString("status"));
    }
}
