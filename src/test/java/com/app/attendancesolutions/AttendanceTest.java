/*
 * Tests the attendance list of planta's area through the administrator's screens: listing and
 * searching workers, manual entries, break starts and supervisor exits, queuing while the backend
 * is down, refreshing the home counters and posting incidences. Each test seeds the backend as
 * another device would and opens the list through AppTest.openList. It then checks the backend's
 * stored records, the app's static lists and the shown texts, and it accepts confirmation dialogs
 * through dLogOutBtnAccept.
 */
package com.app.attendancesolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Activitys.AttendanceActivity;
import com.app.attendancesolutions.Activitys.IncidenceWorksActivity;
import com.app.attendancesolutions.Model.Workers;
import com.app.attendancesolutions.Utils.MethodsFileAttendance;
import com.app.attendancesolutions.Utils.RequestQuery;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/**
 * Attendance of a type-0 company's area, by hand and with incidences, online and offline.
 */
public class AttendanceTest extends AppTest {

    /**
     * The administrator opens the list of an area with two workers, the first registered by hand.
     */
    private AttendanceActivity openList(int type) throws Exception {
        // Mario is created with handbook 1 and face seed 0, and Sofia with handbook 0 and seed 1,
        // so their faces differ.
        int area = area("planta", "Ensamble");
        enrol("planta", user("planta", "Mario Cruz", 4, area, 1), 0);
        enrol("planta", user("planta", "Sofia Luna", 4, area, 0), 1);
        return openList(type, 2);
    }

    private static RecyclerView rows(AttendanceActivity list) {
        return list.findViewById(R.id.attendanceRecyclerVw);
    }

    @Test
    public void theEntryListShowsTheAreasWorkersAndIsSearchable() throws Exception {
        AttendanceActivity list = openList(11);
        waitFor("two rows", () -> rows(list).getChildCount() == 2);
        assertTrue(shows(list, "Mario Cruz"));

        // The search matches names without regard to case: "luna" finds Sofia Luna.
        type(list.getWindow().getDecorView(), R.id.attendanceEdtTxtSearch, "luna");
        waitFor("one row", () -> rows(list).getChildCount() == 1);
        assertTrue(shows(list, "Sofia Luna"));
        // The search also matches employee numbers; 102 is the number user() gave Sofia in this
        // setup.
        type(list.getWindow().getDecorView(), R.id.attendanceEdtTxtSearch, "102");
        waitFor("by number", () -> rows(list).getChildCount() == 1 && shows(list, "Sofia Luna"));
        // A query with no match shows the empty-result message instead of rows.
        type(list.getWindow().getDecorView(), R.id.attendanceEdtTxtSearch, "zzz");
        assertTrue(shows(list, "No se encontraron resultados"));
    }

    @Test
    public void aManualEntryIsRecordedAndLeavesTheList() throws Exception {
        AttendanceActivity list = openList(11);
        waitFor("two rows", () -> rows(list).getChildCount() == 2);
        // Child 0 is expected to be Mario, the first user created, as the dialog text checked
        // below confirms.
        rows(list).getChildAt(0).performClick();
        Dialog confirm = dialog();
        assertTrue(shows(confirm, "Deseas realizar el registro manual de entrada para: Mario Cruz"));
        click(confirm.getWindow().getDecorView(), R.id.dLogOutBtnAccept);
        // Waits on the backend's stored records, which only grow once the app's request has
        // arrived.
        waitFor("recorded", () -> backend.company("planta").attendances.size() == 1);
        assertEquals("1", backend.company("planta").attendances.get(0).getString("handbook"));
        // The entered worker drops out of the entry list, leaving Sofia alone.
        waitFor("one row left", () -> rows(list).getChildCount() == 1);
        assertTrue(shows(list, "Sofia Luna"));
    }

    @Test
    public void aManualBreakStartKeepsTheMealOpen() throws Exception {
        AttendanceActivity entry = openList(11);
        waitFor("two rows", () -> rows(entry).getChildCount() == 2);
        rows(entry).getChildAt(0).performClick();
        click(dialog().getWindow().getDecorView(), R.id.dLogOutBtnAccept);
        // Finishing the entry list lets the next waitFor reap it, so the home screen handles the
        // break action.
        entry.finish();
        home.onClickAttendanceBreakInit(null);
        click(dialog().getWindow().getDecorView(), R.id.dViewAreaBtnSave);
        AttendanceActivity breaks = (AttendanceActivity) next(AttendanceActivity.class);
        // Only Mario, who has entered, is offered for a break.
        waitFor("Mario", () -> rows(breaks).getChildCount() == 1 && shows(breaks, "Mario Cruz"));
        rows(breaks).getChildAt(0).performClick();
        click(dialog().getWindow().getDecorView(), R.id.dLogOutBtnAccept);
        // The break start is the company's second stored record, after Mario's entry.
        waitFor("break recorded", () -> backend.company("planta").attendances.size() == 2);
        // The app's meal list still holds Mario after the break started, with today's date as his
        // break date.
        Workers mario = MethodsFileAttendance.workersListMeal().get(0);
        assertEquals("Mario Cruz", mario.getName());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), mario.getDateBreak());
    }

    @Test
    public void theOnlySupervisorsManualExitIsRefusedAndNotSent() throws Exception {
        // Kiko is created with role 3 and Mario with role 4, so Kiko is the area's only
        // supervisor.
        int area = area("planta", "Ensamble");
        enrol("planta", user("planta", "Mario Cruz", 4, area, 1), 0);
        enrol("planta", user("planta", "Kiko Soto", 3, area, 1), 1);
        AttendanceActivity entry = openList(11, 2);
        // Enters both workers one at a time: the first pass waits for two rows and then one stored
        // record, the second for one row and then two records.
        for (int left = 1; left >= 0; left--) {
            // A final copy of the loop variable for the lambdas.
            int rest = left;
            waitFor("a row", () -> rows(entry).getChildCount() == rest + 1);
            rows(entry).getChildAt(0).performClick();
            click(dialog().getWindow().getDecorView(), R.id.dLogOutBtnAccept);
            waitFor("entered", () -> backend.company("planta").attendances.size() == 2 - rest);
        }
        entry.finish();
        home.onClickAttendanceOut(null);
        click(dialog().getWindow().getDecorView(), R.id.dViewAreaBtnSave);
        AttendanceActivity exits = (AttendanceActivity) next(AttendanceActivity.class);
        waitFor("both", () -> rows(exits).getChildCount() == 2);
        (texts(rows(exits).getChildAt(0)).contains("Kiko Soto") ? rows(exits).getChildAt(0) : rows(exits).getChildAt(1)).performClick();
        click(dialog().getWindow().getDecorView(), R.id.dLogOutBtnAccept);
        assertEquals("No puedes realizar el registro de salida de un supervisor cuando hay empleados", toast());
        // A second of real time gives any request that was sent the chance to reach the backend
        // before the count is checked.
        settle("a while", 1000);
        assertEquals(2, backend.company("planta").attendances.size());
    }

    @Test
    public void anEntryMadeOfflineIsQueuedAndSentLater() throws Exception {
        AttendanceActivity list = openList(11);
        waitFor("two rows", () -> rows(list).getChildCount() == 2);
        // With the backend stopped the manual entry cannot be sent, so it is expected to land in
        // the RequestQuery queue.
        backend.stop();
        rows(list).getChildAt(0).performClick();
        click(dialog().getWindow().getDecorView(), R.id.dLogOutBtnAccept);
        waitFor("queued", () -> RequestQuery.Instance().getRequest().size() == 1);

        list.finish();
        // A new home screen is launched directly, to read the state of its pending-data button.
        PrincipalActivity again = launch(PrincipalActivity.class, new android.content.Intent());
        assertTrue(again.findViewById(R.id.principalSendInfo).isShown());
        // restart brings the backend back, so the queued request can be delivered.
        backend.restart();
        again.onClickSendInfoNotNetwork(null);
        waitFor("sent", () -> "Se envio la información con exito".equals(toast()));
        assertEquals(1, backend.company("planta").attendances.size());
        // After a successful send, the pending-data button is hidden again.
        assertEquals(View.GONE, again.findViewById(R.id.principalSendInfo).getVisibility());
    }

    @Test
    public void updatingTheAreaRefreshesTheHomeCounters() throws Exception {
        // The list is closed right away; only the home screen and the seeded area matter here.
        openList(11).finish();
        // A third worker is added through the API, so only the update action can bring him into
        // the app.
        enrol("planta", user("planta", "Pedro Gil", 4, backend.company("planta").area("Ensamble").getInt("id"), 1), 2);
        View update = home.findViewById(R.id.principalUpdate);
        home.onClickUpdate(update);
        waitFor("three workers", () -> shows(home, "Empleados: 3"));
        assertTrue(shows(home, "Area asignada: Ensamble"));
    }

    @Test
    public void incidencesAndLacksArePostedAndTheWorkerLeavesTheList() throws Exception {
        AttendanceActivity list = openList(11);
        waitFor("two rows", () -> rows(list).getChildCount() == 2);
        enrol("planta", user("planta", "Pedro Gil", 4, backend.company("planta").area("Ensamble").getInt("id"), 1), 2);
        rows(list).getChildAt(0).performClick();
        click(dialog().getWindow().getDecorView(), R.id.dLogOutBtnAccept);
        list.finish();
        home.onClickUpdate(home.findViewById(R.id.principalUpdate));
        waitFor("three workers", () -> shows(home, "Empleados: 3"));
        PrincipalActivity again = launch(PrincipalActivity.class, new android.content.Intent());
        waitFor("incidence button", () -> again.findViewById(R.id.principalIncidence).isShown());
        again.onClickInicidence(null);
        IncidenceWorksActivity incidences = (IncidenceWorksActivity) next(IncidenceWorksActivity.class);
        RecyclerView workers = incidences.findViewById(R.id.incidenceRecyclerVw);
        // Mario has entered, so Sofia and the new worker Pedro are the two workers without
        // attendance.
        waitFor("two absent workers", () -> workers.getChildCount() == 2);

        workers.getChildAt(0).performClick();
        Dialog select = dialog();
        click(select.getWindow().getDecorView(), R.id.dChangeWorkAreaBtnSave);
        // Saving before choosing an incidence shows a hint inside the dialog.
        assertTrue(shows(select, "Es importante seleccionar una incidencia"));
        ((Spinner) select.findViewById(R.id.dChangeWorkAreaSpinner)).setSelection(1);
        // Spinner position 1 is posted as a lack, and that worker leaves the list.
        click(select.getWindow().getDecorView(), R.id.dChangeWorkAreaBtnSave);
        waitFor("lack posted", () -> backend.company("planta").lacks.size() == 1);
        waitFor("one left", () -> workers.getChildCount() == 1);

        workers.getChildAt(0).performClick();
        Dialog other = dialog();
        ((Spinner) other.findViewById(R.id.dChangeWorkAreaSpinner)).setSelection(2);
        // Position 2 is posted as an incidence named Permiso.
        click(other.getWindow().getDecorView(), R.id.dChangeWorkAreaBtnSave);
        waitFor("incidence posted", () -> backend.company("planta").incidences.size() == 1);
        assertEquals("Permiso", backend.company("planta").incidences.get(0).getString("name"));
    }
}
