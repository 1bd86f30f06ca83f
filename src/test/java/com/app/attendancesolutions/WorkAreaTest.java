/*
 * Exercises the work-area screens of the company planta: the area list and its search, the add and
 * edit dialog, moving an area's people, deleting, and the staff screen. Each test starts from
 * openAreas or seeds its own senior user, then acts through the views and dialogs and polls the
 * backend or the screen with waitFor. The almacen field set by openAreas is later used to check
 * where a user was moved.
 */
package com.app.attendancesolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Activitys.WorkAreasActivity;
import com.app.attendancesolutions.Activitys.WorkersActivity;
import com.app.attendancesolutions.Dialogs.DialogChangeWorkArea;

import org.junit.Test;

/**
 * The work areas of a type-0 company and their staff.
 */
public class WorkAreaTest extends AppTest {

    /**
     * The id of Almacen, set by openAreas and compared with a user's workArea after staff is
     * added.
     */
    private int almacen;

    /**
     * Seeds the areas Almacen and Pintura and puts Mario Cruz in Almacen. It then logs in as the
     * administrator and opens the area list, waiting until both cards are drawn.
     */
    private WorkAreasActivity openAreas() throws Exception {
        almacen = area("planta", "Almacen");
        area("planta", "Pintura");
        user("planta", "Mario Cruz", 4, almacen, 1);
        ((PrincipalActivity) loginAdmin("planta")).onClickWorkAreas(null);
        WorkAreasActivity areas = (WorkAreasActivity) next(WorkAreasActivity.class);
        waitFor("two areas", () -> grid(areas).getChildCount() == 2);
        return areas;
    }

    private static RecyclerView grid(WorkAreasActivity areas) {
        return areas.findViewById(R.id.workAreaRecyclerVw);
    }

    /**
     * Matches any text in a card that contains the name and throws if no laid-out card has it.
     */
    private static View card(WorkAreasActivity areas, String name) {
        for (int i = 0; i < grid(areas).getChildCount(); i++) {
            View card = grid(areas).getChildAt(i);
            if (texts(card).contains(name)) return card;
        }
        throw new AssertionError("no card " + name);
    }

    @Test
    public void theAreasAreListedAndSearchable() throws Exception {
        WorkAreasActivity areas = openAreas();
        // The Almacen card must show 1, the one user placed there by openAreas.
        assertTrue(texts(card(areas, "Almacen")).contains("1"));
        // The lowercase query must still match Pintura.
        type(areas.getWindow().getDecorView(), R.id.workAreaEdtTxtSearch, "pint");
        waitFor("one area", () -> grid(areas).getChildCount() == 1);
        assertTrue(shows(areas, "Pintura"));
    }

    @Test
    public void anAreaIsAddedAndEditedAndNamesAreChecked() throws Exception {
        WorkAreasActivity areas = openAreas();
        areas.onClickAddWorkArea(null);
        Dialog add = dialog();
        click(add.getWindow().getDecorView(), R.id.dAddWorkAreaBtnSave);
        // Saving with empty fields is refused at once, without a request.
        assertTrue(shows(add, "Campo vacio"));
        type(add.getWindow().getDecorView(), R.id.dAddWorkAreaEdtTxtWork, "Pintura");
        type(add.getWindow().getDecorView(), R.id.dAddWorkAreaEdtTxtIdentifier, "P2");
        click(add.getWindow().getDecorView(), R.id.dAddWorkAreaBtnSave);
        // A new identifier does not make a repeated name acceptable.
        waitFor("repeated", () -> shows(add, "Esta área ya esta registrada"));
        // Only the name changes; the identifier P2 typed before stays in the dialog.
        type(add.getWindow().getDecorView(), R.id.dAddWorkAreaEdtTxtWork, "Embarque");
        click(add.getWindow().getDecorView(), R.id.dAddWorkAreaBtnSave);
        waitFor("three areas", () -> grid(areas).getChildCount() == 3);
        assertTrue(shows(areas, "Embarque"));

        click(card(areas, "Embarque"), R.id.adapterWorksEdit);
        Dialog edit = dialog();
        waitFor("prefilled", () -> shows(edit, "Embarque"));
        // The ampersand and equals sign would split a form-encoded body if they were not encoded,
        // so the name must come back whole.
        type(edit.getWindow().getDecorView(), R.id.dAddWorkAreaEdtTxtWork, "Embarque & patio=2");
        click(edit.getWindow().getDecorView(), R.id.dAddWorkAreaBtnSave);
        waitFor("renamed", () -> shows(areas, "Embarque & patio=2"));
    }

    @Test
    public void anAreasPeopleMoveToAnotherArea() throws Exception {
        WorkAreasActivity areas = openAreas();
        click(card(areas, "Almacen"), R.id.adapterWorksUpdateFab);
        Dialog change = dialog();
        Spinner spinner = change.findViewById(R.id.dChangeWorkAreaSpinner);
        // The wait for two entries must finish before the pick below.
        waitFor("areas", () -> spinner.getCount() == 2);
        click(change.getWindow().getDecorView(), R.id.dChangeWorkAreaBtnSave);
        // Saving with nothing picked is refused with a message.
        assertTrue(shows(change, "Es importante seleccionar un área de trabajo"));
        spinner.setSelection(1);
        click(change.getWindow().getDecorView(), R.id.dChangeWorkAreaBtnSave);
        int pintura = backend.company("planta").area("Pintura").getInt("id");
        // The pick at position 1 is expected to be Pintura, and Mario Cruz must end up there.
        waitFor("moved", () -> backend.company("planta").userByName("Mario Cruz").optInt("workArea") == pintura);
    }

    @Test
    public void onlyAnEmptyAreaIsDeleted() throws Exception {
        WorkAreasActivity areas = openAreas();
        click(card(areas, "Almacen"), R.id.adapterWorksDeleteFab);
        // An area with people must refuse deletion in a message dialog, which is then closed.
        assertTrue(shows(dialog(), "No puedes eliminar una área que tiene trabajadores agregados"));
        click(dialog().getWindow().getDecorView(), R.id.dMsgsCameraBtnAccept);

        click(card(areas, "Pintura"), R.id.adapterWorksDeleteFab);
        click(dialog().getWindow().getDecorView(), R.id.dLogOutBtnAccept);
        // Pintura has nobody, so it is deleted and one card is left.
        waitFor("one area", () -> grid(areas).getChildCount() == 1);
        assertNull(backend.company("planta").area("Pintura"));
    }

    @Test
    public void staffIsAddedToAndRemovedFromAnArea() throws Exception {
        // Both users are seeded with area 0, so they start outside every area.
        user("planta", "Sofia Luna", 4, 0, 1);
        user("planta", "Luis Paz", 4, 0, 1);
        WorkAreasActivity areas = openAreas();
        click(card(areas, "Almacen"), R.id.adapterWorksPersonalFab);
        WorkersActivity workers = (WorkersActivity) next(WorkersActivity.class);
        RecyclerView inside = workers.findViewById(R.id.workersRecyclerVwPersonal);
        RecyclerView outside = workers.findViewById(R.id.workersRecyclerVwPersonalOutline);
        // Only Mario Cruz, placed by openAreas, is inside Almacen.
        waitFor("inside", () -> inside.getChildCount() == 1 && shows(workers, "Mario Cruz"));
        type(workers.getWindow().getDecorView(), R.id.workersEdtTxtSearch, "zzz");
        assertTrue(shows(workers, "No hay trabajadores con ese nombre"));
        type(workers.getWindow().getDecorView(), R.id.workersEdtTxtSearch, "mar");
        // The lowercase query must match Mario and hide the empty message.
        assertFalse(shows(workers, "No hay trabajadores con ese nombre"));
        type(workers.getWindow().getDecorView(), R.id.workersEdtTxtSearch, "");

        // Each failed poll taps the outside tab again, so the tab is reselected until its list
        // shows both users.
        waitFor("outside", () -> {
            if (outside.isShown() && outside.getChildCount() == 2) return true;
            workers.onClickPersonalOutline(null);
            return false;
        });
        assertTrue(shows(workers, "Sin área asignada"));
        // Row order is not fixed, so whichever of the two rows holds Sofia Luna is clicked.
        click(texts(outside.getChildAt(0)).contains("Sofia Luna") ? outside.getChildAt(0) : outside.getChildAt(1), R.id.adapterPersonalFabAdd);
        click(dialog().getWindow().getDecorView(), R.id.dLogOutBtnAccept);
        waitFor("added", () -> "se agrego el usuario a esta área de trabajo".equals(toast()));
        // The confirmed add must store Almacen as Sofia's area.
        assertEquals(almacen, backend.company("planta").userByName("Sofia Luna").getInt("workArea"));

        // The inside tab is reselected the same way until it lists Mario and Sofia.
        waitFor("both inside", () -> {
            if (inside.isShown() && inside.getChildCount() == 2) return true;
            workers.onClickPersonal(null);
            return false;
        });
        click(inside.getChildAt(0), R.id.adapterPersonalFabDelete);
        click(dialog().getWindow().getDecorView(), R.id.dLogOutBtnAccept);
        waitFor("removed", () -> "Se elimino este registro de manera exitosa".equals(toast()));
        // Removing one of the two leaves one inside.
        waitFor("one inside", () -> inside.getChildCount() == 1);
    }

    @Test
    public void aSeniorSearchesItsAreas() throws Exception {
        int pintura = area("planta", "Pintura");
        // A senior is created with exactly Pintura and Almacen as its areas, then logged in as
        // ana.
        api("planta", "OAuth", "signup&user=ana&password=cGFzcw%3D%3D&rol=6&name=Ana Rey&noEmploye=50&workArea=0&sex=1&handbook=0&type=1&dataSups=["
                + pintura + "," + area("planta", "Almacen") + "]");
        ((PrincipalActivity) loginAs("planta", "ana", "pass")).onClickWorkAreas(null);
        WorkAreasActivity areas = (WorkAreasActivity) next(WorkAreasActivity.class);
        // The senior sees its two areas, and the search filters them as it does for the
        // administrator.
        waitFor("two areas", () -> grid(areas).getChildCount() == 2);
        type(areas.getWindow().getDecorView(), R.id.workAreaEdtTxtSearch, "pint");
        waitFor("one area", () -> grid(areas).getChildCount() == 1);
        assertTrue(shows(areas, "Pintura"));
    }

    @Test
    public void aSeniorWithoutAreasOfPeopleIsToldSo() throws Exception {
        // The only area given to the senior has no people.
        int empty = area("planta", "Pintura");
        api("planta", "OAuth", "signup&user=ana&password=cGFzcw%3D%3D&rol=6&name=Ana Rey&noEmploye=50&workArea=0&sex=1&handbook=0&type=1&dataSups=["
                + empty + "]");
        PrincipalActivity home = (PrincipalActivity) loginAs("planta", "ana", "pass");
        // The dialog is built directly on the home screen instead of being opened from an area
        // card.
        DialogChangeWorkArea change = new DialogChangeWorkArea(home);
        change.show();
        Spinner spinner = change.findViewById(R.id.dChangeWorkAreaSpinner);
        waitFor("answer", () -> spinner.getCount() == 2);
        // With no usable area, the second spinner entry holds the no-results message.
        assertEquals("No se encontraron áreas de trabajo", spinner.getItemAtPosition(1));
    }
}
