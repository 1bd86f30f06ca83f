/*
 * Drives the supervisor and administrator screens of the vigilancia company under Robolectric
 * against the backend replacement. Each test seeds areas, users and faces through backend and api,
 * logs in, clicks through the activities, and asserts on shown texts, dialogs, toasts and the
 * records the backend keeps. supervisorHome builds the common start: a supervisor with one group
 * of face-enrolled guards. It also stores that group's id in the group field, so any step that
 * reads group must run after it. openRound continues from that home into the first round, and
 * employees reads the round's list, whose row count falls as employees are passed.
 */
package com.app.attendancesolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Activitys.AttendanceGurpaActivity;
import com.app.attendancesolutions.Activitys.ListRondinActivity;
import com.app.attendancesolutions.Activitys.NotificationActivity;
import com.app.attendancesolutions.Activitys.PrincipalGurpaActivity;
import com.app.attendancesolutions.Activitys.ProfileActivity;
import com.app.attendancesolutions.Activitys.RegisterUsrActivity;
import com.app.attendancesolutions.Activitys.ViewUsersActivity;
import com.app.attendancesolutions.AntiSpoofing.CameraActivityGurpa;
import com.app.attendancesolutions.Model.WorkersGurpa;
import com.app.attendancesolutions.Utils.AttendanceFileGurpa;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.RequestQuery;
import com.app.attendancesolutions.Utils.RondinFile;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

/**
 * A type-1 company: groups, patrol rounds, face readers and its home.
 */
public class GroupTest extends AppTest {

    /**
     * Id of the "Caseta norte" area, set by supervisorHome; tests that add a guard later or put
     * the group into push extras read it.
     */
    private int group;

    /**
     * A supervisor of the seeded group, whose employees have faces of the given seeds, logs in.
     */
    private PrincipalGurpaActivity supervisorHome(int... seeds) throws Exception {
        group = backend.company("vigilancia").area("Caseta norte").getInt("id");
        // Each seed adds a user "Guardia <seed>" to the group and enrols the face generated from
        // that seed; theFaceCheckPassesTheEmployee relies on face(1) matching Guardia 1 and not
        // Guardia 0.
        for (int seed : seeds) enrol("vigilancia", user("vigilancia", "Guardia " + seed, 8, group, 0), seed);
        // The group list holds only this area's id, so the home shows exactly one group row.
        api("vigilancia", "OAuth", "signup&user=vig&password=Y2xhdmU%3D&rol=3&name=Eva Luna Rios&noEmploye=7&workArea=" + group
                + "&sex=1&handbook=0&type=0&dataSups=[]&group=[\"" + group + "\"]");
        // The supervisor gets face seed 2, which no guard in these tests uses.
        enrol("vigilancia", backend.company("vigilancia").userByName("Eva Luna Rios").getInt("id"), 2);
        PrincipalGurpaActivity home = (PrincipalGurpaActivity) loginAs("vigilancia", "vig", "clave");
        // Returns false while the single group is missing or any of its employees still lacks a
        // non-empty crop, so later steps see downloaded faces; with no seeds the loop passes as
        // soon as the group is cached.
        waitFor("groups", () -> {
            if (AttendanceFileGurpa.Instance().getImageList().size() != 1) return false;
            for (WorkersGurpa.List employee : AttendanceFileGurpa.Instance().getImageList().get(0).getListEmployes()) {
                if (employee.getImageCrop() == null || employee.getImageCrop().isEmpty()) return false;
            }
            return true;
        });
        return home;
    }

    private AttendanceGurpaActivity openRound(PrincipalGurpaActivity home) {
        home.onClickRondin(null);
        ListRondinActivity rounds = (ListRondinActivity) next(ListRondinActivity.class);
        RecyclerView list = rounds.findViewById(R.id.rondinRw);
        // The seeded company has two rounds for this supervisor;
        // aPushOpenedRoundShowsThatRoundsEmployees reads the second as the evening one.
        waitFor("rounds", () -> list.getChildCount() == 2);
        assertTrue(shows(rounds, "Pase de lista a las: 08:00"));
        // The first row is the 08:00 round; clicking it starts the round screen.
        list.getChildAt(0).performClick();
        return (AttendanceGurpaActivity) next(AttendanceGurpaActivity.class);
    }

    private static RecyclerView employees(AttendanceGurpaActivity round) {
        return round.findViewById(R.id.attendanceRecyclerVw);
    }

    @Test
    public void theSupervisorsHomeShowsItsGroupsAndReloadsThem() throws Exception {
        PrincipalGurpaActivity home = supervisorHome(0, 1);
        // Compares paths without their query part: the Login URL loses everything up to
        // "/vigilancia/", so for example ".../vigilancia/a.jpg?x" reduces to "a.jpg", matching the
        // backend's "a.jpg?y".
        assertEquals(backend.company("vigilancia").userByName("Eva Luna Rios").getString("image_f").split("\\?")[0],
                Login.Instance().getImagef().replaceAll("^.*/vigilancia/", "").split("\\?")[0]);
        RecyclerView groups = home.findViewById(R.id.principalGurpaAreaAsignRw);
        waitFor("group row", () -> groups.getChildCount() == 1);
        assertTrue(shows(home, "Caseta norte"));
        // "2" is the group's employee count, and "Eva Rios" is the supervisor's name as the home
        // shortens it.
        assertTrue(shows(home, "2"));
        assertTrue(shows(home, "Eva Rios"));

        // The third guard exists only on the backend until the update button reloads the groups.
        enrol("vigilancia", user("vigilancia", "Guardia 3", 8, group, 0), 3);
        home.onClickUpdate(home.findViewById(R.id.principalGurpaUpdate));
        waitFor("three", () -> AttendanceFileGurpa.Instance().getImageList().get(0).getNumEmploye() == 3 && shows(home, "3"));

        // With the backend down the reload fails; the button must become enabled again and the
        // loader dialog must be closed.
        backend.stop();
        View update = home.findViewById(R.id.principalGurpaUpdate);
        home.onClickUpdate(update);
        waitFor("the failed load answered", update::isEnabled);
        assertFalse(dialog().isShowing());
    }

    @Test
    public void groupsWithoutFacePhotosOrEmployeesAreShownAndTheLoaderCloses() throws Exception {
        int north = backend.company("vigilancia").area("Caseta norte").getInt("id");
        // One group holds a guard with no enrolled face, and the other holds nobody; the rows must
        // still show counts 1 and 0, and the loader must close.
        int empty = area("vigilancia", "Caseta sur");
        user("vigilancia", "Guardia 0", 8, north, 0);
        api("vigilancia", "OAuth", "signup&user=vig&password=Y2xhdmU%3D&rol=3&name=Eva Luna&noEmploye=7&workArea=0&sex=1&handbook=0&type=0&dataSups=[]&group=[\""
                + north + "\",\"" + empty + "\"]");
        PrincipalGurpaActivity home = (PrincipalGurpaActivity) loginAs("vigilancia", "vig", "clave");
        RecyclerView groups = home.findViewById(R.id.principalGurpaAreaAsignRw);
        waitFor("group rows", () -> groups.getChildCount() == 2);
        assertTrue(shows(home, "Caseta norte") && shows(home, "1") && shows(home, "Caseta sur") && shows(home, "0"));
        assertFalse(dialog().isShowing());
        assertTrue(home.findViewById(R.id.principalGurpaUpdate).isShown());
    }

    @Test
    public void aRoundWithoutRoundsShowsNone() throws Exception {
        // An empty group list gives the supervisor no rounds, so the list shows its not-found
        // view.
        api("vigilancia", "OAuth", "signup&user=vig&password=Y2xhdmU%3D&rol=3&name=Eva Luna&noEmploye=7&workArea=0&sex=1&handbook=0&type=0&dataSups=[]&group=[]");
        ((PrincipalGurpaActivity) loginAs("vigilancia", "vig", "clave")).onClickRondin(null);
        ListRondinActivity rounds = (ListRondinActivity) next(ListRondinActivity.class);
        waitFor("none", () -> rounds.findViewById(R.id.rondinResultNotFound).isShown());
    }

    @Test
    public void incidencesPassEveryEmployeeAndFinishTheRound() throws Exception {
        AttendanceGurpaActivity round = openRound(supervisorHome(0, 1));
        waitFor("employees", () -> employees(round).getChildCount() == 2);
        // The first row is tapped on each pass, because every registered employee leaves the list.
        for (int left = 2; left > 0; left--) {
            employees(round).getChildAt(0).performClick();
            // The force button opens the incidence dialog instead of the camera check.
            click(dialog().getWindow().getDecorView(), R.id.dExitUserFabForce);
            Dialog incidence = dialog();
            // Saving with no incidence chosen only shows the warning and keeps the dialog open.
            click(incidence.getWindow().getDecorView(), R.id.dChangeWorkAreaBtnSave);
            assertTrue(shows(incidence, "Es importante seleccionar una incidencia"));
            ((Spinner) incidence.findViewById(R.id.dChangeWorkAreaSpinner)).setSelection(2);
            waitFor("comments", () -> incidence.findViewById(R.id.dChangeWorkComments).isShown());
            ((EditText) incidence.findViewById(R.id.dChangeWorkComments)).setText("Sin gafete & radio=0");
            click(incidence.getWindow().getDecorView(), R.id.dChangeWorkAreaBtnSave);
            waitFor("registered", () -> "Incidencia registrada".equals(toast()));
            // The lambda needs an effectively final copy, since left changes each pass.
            int remaining = left - 1;
            // After the last employee, the screen may finish instead of showing an empty list.
            waitFor("left the list", () -> round.isFinishing() || employees(round).getChildCount() == remaining);
        }
        assertEquals(2, backend.company("vigilancia").rondinAttendances.size());
        assertEquals("Fuera de su puesto", backend.company("vigilancia").rondinAttendances.values().iterator().next().getString("incidence"));
        assertEquals("Sin gafete & radio=0", backend.company("vigilancia").rondinAttendances.values().iterator().next().getString("comments"));
        waitFor("finished", round::isFinishing);
        // Once the round is finished, the backend lists one round instead of two for this
        // supervisor.
        JSONArray rounds = api("vigilancia", "rondin", "get&idLogin=" + Login.Instance().getId()).getJSONArray("data");
        assertEquals(1, rounds.length());
    }

    @Test
    public void aRoundFinishedWhileTheBackendIsDownDoesNotCrash() throws Exception {
        PrincipalGurpaActivity home = supervisorHome(0);
        // Queues a round record for every employee, so the opened round has nobody left to pass
        // and goes straight to finishing.
        for (WorkersGurpa.List employee : AttendanceFileGurpa.Instance().getImageList().get(0).getListEmployes()) {
            RondinFile.Instance().add(new com.app.attendancesolutions.Utils.RequestRondin(String.valueOf(employee.getIdLogin()), "1"));
        }
        home.onClickRondin(null);
        ListRondinActivity rounds = (ListRondinActivity) next(ListRondinActivity.class);
        RecyclerView list = rounds.findViewById(R.id.rondinRw);
        waitFor("rounds", () -> list.getChildCount() == 2);
        // Stopped after the list has loaded, so only the finish request fails.
        backend.stop();
        list.getChildAt(0).performClick();
        AttendanceGurpaActivity round = (AttendanceGurpaActivity) next(AttendanceGurpaActivity.class);
        settle("the finish answered", 500);
        assertTrue(round.isFinishing());
    }

    @Test
    public void theFaceCheckPassesTheEmployee() throws Exception {
        cameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AttendanceGurpaActivity round = openRound(supervisorHome(0, 1));
        waitFor("employees", () -> employees(round).getChildCount() == 2);
        // Rows may come in either order, so the Guardia 1 row is picked by its text.
        View guard = texts(employees(round).getChildAt(0)).contains("Guardia 1") ? employees(round).getChildAt(0) : employees(round).getChildAt(1);
        guard.performClick();
        click(dialog().getWindow().getDecorView(), R.id.dExitUserFabCamera);
        CameraActivityGurpa check = (CameraActivityGurpa) next(CameraActivityGurpa.class);
        // The camera screen is ready once its detection view is hidden.
        waitFor("ready", () -> check.findViewById(R.id.FaceDetectedView).getVisibility() == View.GONE);
        Camera camera = openCamera(check, R.id.FaceDetectedSurface);

        // Guardia 0's face does not match Guardia 1: the fail overlay shows and the screen stays
        // open.
        shadowOf(camera).invokePreviewCallback(frame(camera, face(0)));
        waitFor("not this one", () -> check.findViewById(R.id.FaceDetectedRlFail).isShown());
        assertFalse(check.isFinishing());
        // The overlay hides again after a while; the test waits at least a second and until it
        // hides before it sends the matching frame.
        long retry = System.currentTimeMillis() + 1000;
        waitFor("again", () -> System.currentTimeMillis() > retry && !check.findViewById(R.id.FaceDetectedRlFail).isShown());

        shadowOf(camera).invokePreviewCallback(frame(camera, face(1)));
        waitFor("passed", check::isFinishing);
        waitFor("sent", () -> backend.company("vigilancia").rondinAttendances.size() == 1);
        // Resuming reloads the round, so only Guardia 0 is left.
        resume(round);
        waitFor("one left", () -> employees(round).getChildCount() == 1 && shows(round, "Guardia 0"));
    }

    @Test
    public void aPushOpenedRoundShowsThatRoundsEmployees() throws Exception {
        supervisorHome(0);
        // Index 1 of the rounds list is the second round; its id goes into the push extras.
        int evening = api("vigilancia", "rondin", "get&idLogin=" + Login.Instance().getId()).getJSONArray("data").getJSONObject(1).getInt("id");
        // The splash is started with push extras for a round, and it routes straight to that
        // round's screen.
        launch(SplashScreen.class, new Intent().putExtra("action", "rondin").putExtra("idWA", group).putExtra("idRondin", evening));
        AttendanceGurpaActivity round = (AttendanceGurpaActivity) next(AttendanceGurpaActivity.class);
        waitFor("employee", () -> employees(round).getChildCount() == 1 && shows(round, "Guardia 0"));
        assertFalse(round.isFinishing());
        // Only viewing the round leaves both rounds listed.
        assertEquals(2, api("vigilancia", "rondin", "get&idLogin=" + Login.Instance().getId()).getJSONArray("data").length());
    }

    @Test
    public void anEntryMadeOfflineIsQueuedAndSentFromTheHome() throws Exception {
        PrincipalGurpaActivity home = supervisorHome(0);
        AttendanceGurpaActivity round = openRound(home);
        waitFor("employee", () -> employees(round).getChildCount() == 1);
        backend.stop();
        employees(round).getChildAt(0).performClick();
        click(dialog().getWindow().getDecorView(), R.id.dExitUserFabForce);
        Dialog incidence = dialog();
        ((Spinner) incidence.findViewById(R.id.dChangeWorkAreaSpinner)).setSelection(1);
        click(incidence.getWindow().getDecorView(), R.id.dChangeWorkAreaBtnSave);
        // The failed request is kept in RequestQuery, and the loader closes with a network error
        // message.
        waitFor("queued", () -> RequestQuery.Instance().getRequest().size() == 1);
        waitFor("told", () -> shows(incidence, "Error de red, verifica tu conexión"));
        assertFalse(dialog().isShowing());

        // The home shows the send button while requests are queued.
        assertTrue(home.findViewById(R.id.principalGurpaSendInfo).isShown());
        backend.restart();
        home.onClickSendInfoNotNetwork(null);
        waitFor("sent", () -> "Se envio la información con exito".equals(toast()));
        assertEquals(1, backend.company("vigilancia").rondinAttendances.size());
    }

    @Test
    public void theAdministratorsHomeShowsTheAdminPanelNotificationsAndProfile() throws Exception {
        // A user whose birthday is today gives the administrator one notification, which lights
        // the bubble.
        api("vigilancia", "OAuth", "signup&user=x&password=eA==&rol=8&name=Rosa Mejia&noEmploye=20&workArea=0&birthday="
                + LocalDate.now().withYear(1990) + "&sex=1&handbook=0&type=0&dataSups=[]&group=[]");
        PrincipalGurpaActivity home = (PrincipalGurpaActivity) loginAdmin("vigilancia");
        assertTrue(home.findViewById(R.id.principalGurpaLlAdmin).isShown());
        assertFalse(home.findViewById(R.id.principalGurpaLlAttendance).isShown());
        assertTrue(shows(home, "V. 1.0"));
        waitFor("bubble", () -> home.findViewById(R.id.principalGurpaNotificationBubble).isShown());

        home.onClickNotification(null);
        NotificationActivity list = (NotificationActivity) next(NotificationActivity.class);
        RecyclerView rows = list.findViewById(R.id.notificationRecyclerVw);
        waitFor("a notification", () -> rows.getChildCount() == 1);
        // Tapping a notification opens a confirm dialog, and accepting it marks the notification
        // attended.
        click(rows.getChildAt(0), R.id.adapterNotificationLl);
        click(dialog().getWindow().getDecorView(), R.id.dLogOutBtnAccept);
        waitFor("none left", () -> shows(list, "No hay notificaciones vigentes"));

        home.onClickProfile(null);
        ProfileActivity profile = (ProfileActivity) next(ProfileActivity.class);
        assertTrue(shows(profile, "Jorge Salas Mena"));
        // The administrator's profile of this company type hides the cases button.
        assertFalse(profile.findViewById(R.id.profileCases).isShown());
    }

    @Test
    public void aSupervisorIsCreatedWithItsGroups() throws Exception {
        ((PrincipalGurpaActivity) loginAdmin("vigilancia")).onClickRegisterUsr(null);
        ViewUsersActivity users = (ViewUsersActivity) next(ViewUsersActivity.class);
        users.onClickAddUser(null);
        RegisterUsrActivity form = (RegisterUsrActivity) next(RegisterUsrActivity.class);
        Spinner area = form.findViewById(R.id.registerWorkAreaSpinner);
        // Two entries appear in the area spinner.
        waitFor("areas", () -> area.getCount() == 2);
        ((Spinner) form.findViewById(R.id.registerTypeUsrSpinner)).setSelection(3);
        waitFor("groups shown", () -> form.findViewById(R.id.registerWorkSpinnerMultipleAreas).isShown());
        area.setSelection(1);
        form.findViewById(R.id.registerWorkSpinnerMultipleAreas).performClick();
        AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks the first group and confirms the dialog.
        groups.getListView().performItemClick(groups.getListView().getAdapter().getView(0, null, groups.getListView()), 0, 0);
        groups.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("groups chosen", () -> !groups.isShowing());
        fill(form, "Eva Luna", "7", "Supervisora", "eva");
        form.onClickSave(null);
        waitFor("saved", form::isFinishing);
        int id = backend.company("vigilancia").area("Caseta norte").getInt("id");
        // The backend stores the group ids as strings.
        assertEquals(String.valueOf(id), backend.company("vigilancia").userByName("Eva Luna").getJSONArray("group").getString(0));
    }

    @Test
    public void aReaderEnrolsAnExistingUsersFace() throws Exception {
        user("vigilancia", "Guardia 0", 8, 0, 0);
        ((PrincipalGurpaActivity) loginAdmin("vigilancia")).onClickRegisterUsr(null);
        ViewUsersActivity users = (ViewUsersActivity) next(ViewUsersActivity.class);
        RecyclerView rows = users.findViewById(R.id.viewUsersRecyclerVw);
        // The two rows are the administrator and Guardia 0, in either order.
        waitFor("users", () -> rows.getChildCount() == 2);
        (texts(rows.getChildAt(0)).contains("Guardia 0") ? rows.getChildAt(0) : rows.getChildAt(1)).performClick();
        RegisterUsrActivity form = (RegisterUsrActivity) next(RegisterUsrActivity.class);
        form.onClickCamera(null);
        Dialog readers = dialog();
        Spinner spinner = readers.findViewById(R.id.dSelectReaderSpinner);
        // Three entries appear; saving while position 0 is still selected shows the warning
        // instead of enrolling.
        waitFor("readers", () -> spinner.getCount() == 3);
        click(readers.getWindow().getDecorView(), R.id.dSelectReaderBtnSave);
        // The expected text contains two spaces, as shown by the screen.
        assertTrue(shows(readers, "Es importante  seleccionar un lector"));
        spinner.setSelection(1);
        click(readers.getWindow().getDecorView(), R.id.dSelectReaderBtnSave);
        waitFor("enrolled", () -> "Registro facial detectado correctamente".equals(toast()));
    }
}
