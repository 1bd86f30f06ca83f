/*
 * Drives the users screens of a company named planta through Robolectric and checks each result
 * against the in-memory backend. Each test first seeds data, then enters the list through
 * openUsers, which stores the activity in the users field that rows and row read. Forms, pickers,
 * dialogs and the camera screen are reached through next, and asynchronous results are polled with
 * waitFor. Photo tests go through photographed, which needs a form that is already filled and
 * returns it with a picture attached.
 */
package com.app.attendancesolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Activitys.AddWorkAreaSeniorActivity;
import com.app.attendancesolutions.Activitys.RegisterUsrActivity;
import com.app.attendancesolutions.Activitys.TakePictureActivity;
import com.app.attendancesolutions.Activitys.ViewUsersActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * The users of a type-0 company: list, create, edit, photo and delete.
 */
@Config(shadows = JpegYuvImage.class)
public class UsersTest extends AppTest {

    /**
     * The open user list, set by openUsers; rows and the one-argument row read it, so they only
     * work after openUsers has run.
     */
    private ViewUsersActivity users;

    /**
     * Seeds the area Almacen, logs in as the planta administrator and opens the user list, waiting
     * until at least one row is drawn so that callers can look rows up at once.
     */
    private ViewUsersActivity openUsers() throws Exception {
        area("planta", "Almacen");
        ((PrincipalActivity) loginAdmin("planta")).onClickRegisterUsr(null);
        users = (ViewUsersActivity) next(ViewUsersActivity.class);
        waitFor("users", () -> rows().getChildCount() > 0);
        return users;
    }

    /**
     * Looked up again on each call, so it always reads the list of the current users activity.
     */
    private RecyclerView rows() {
        return users.findViewById(R.id.viewUsersRecyclerVw);
    }

    private View row(String name) {
        return row(rows(), name);
    }

    /**
     * Scans only the children the RecyclerView has laid out and matches any text in a row that
     * contains the name. It throws rather than returning null, so a missing row fails the test at
     * the lookup.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    /**
     * Fills the form for an employee of the area Almacen.
     */
    private RegisterUsrActivity employeeForm(String name, String number) {
        // Opens the form from the list; the caller must already have run openUsers.
        users.onClickAddUser(null);
        RegisterUsrActivity form = (RegisterUsrActivity) next(RegisterUsrActivity.class);
        Spinner area = form.findViewById(R.id.registerWorkAreaSpinner);
        // Two entries are awaited before picking one, because setSelection(1) below needs the
        // second entry to exist.
        waitFor("areas", () -> area.getCount() == 2);
        ((Spinner) form.findViewById(R.id.registerTypeUsrSpinner)).setSelection(6);
        ((Spinner) form.findViewById(R.id.registerTypeAddSpinner)).setSelection(1);
        // The area spinner is picked only once it is displayed, which the test expects to follow
        // from the two type selections above.
        waitFor("area shown", area::isShown);
        area.setSelection(1);
        fill(form, name, number, "Operador", null);
        return form;
    }

    @Test
    public void aUserIsCreatedListedAndEdited() throws Exception {
        openUsers();
        RegisterUsrActivity form = employeeForm("Rosa Mejia", "30");
        form.onClickSave(null);
        waitFor("saved", form::isFinishing);
        JSONObject rosa = backend.company("planta").userByName("Rosa Mejia");
        // Type position 6 in the form is expected to be stored as rol 4.
        assertEquals(4, rosa.getInt("rol"));
        assertEquals(backend.company("planta").area("Almacen").getInt("id"), rosa.getInt("workArea"));

        // The list is expected to reload on resume; two rows are the earlier one plus the new
        // user.
        resume(users);
        waitFor("listed", () -> rows().getChildCount() == 2);
        row("Rosa Mejia").performClick();
        RegisterUsrActivity edit = (RegisterUsrActivity) next(RegisterUsrActivity.class);
        // The edit form must come prefilled with the saved user, here checked through the text
        // RFC30.
        assertTrue(shows(edit, "RFC30"));
        // Only the name changes, so the saved record is then found under the new name.
        type(edit.getWindow().getDecorView(), R.id.registerNameEditTxt, "Rosa Mejia Paz");
        edit.onClickSave(null);
        waitFor("edited", edit::isFinishing);
        assertNotNull(backend.company("planta").userByName("Rosa Mejia Paz"));
    }

    @Test
    public void anHrUserGetsItsPermissions() throws Exception {
        openUsers();
        users.onClickAddUser(null);
        RegisterUsrActivity form = (RegisterUsrActivity) next(RegisterUsrActivity.class);
        ((Spinner) form.findViewById(R.id.registerTypeUsrSpinner)).setSelection(2);
        ((Spinner) form.findViewById(R.id.registerTypeAddSpinner)).setSelection(1);
        // Type position 2 is expected to reveal the permission checkboxes; they are awaited before
        // one is clicked.
        waitFor("permissions", () -> form.findViewById(R.id.registerPermissionLl).isShown());
        fill(form, "Irma Soto", "31", "Personal", "irma");
        click(form.getWindow().getDecorView(), R.id.registerAttendanceChckBx);
        form.onClickSave(null);
        waitFor("saved", form::isFinishing);
        // Only the attendance box was ticked, so attendance must be 1 and admin 0.
        JSONObject flags = backend.company("planta").userByName("Irma Soto").getJSONObject("rol_");
        assertEquals(1, flags.getInt("attendance"));
        assertEquals(0, flags.getInt("admin"));
    }

    @Test
    public void missingFieldsAndRepeatedUsersAreRefused() throws Exception {
        // Seeds the user whose name the second form repeats.
        user("planta", "Mario Cruz", 4, 0, 1);
        openUsers();
        users.onClickAddUser(null);
        RegisterUsrActivity empty = (RegisterUsrActivity) next(RegisterUsrActivity.class);
        empty.onClickSave(null);
        // The empty-form refusal is asserted at once, with no wait, so it must be shown before any
        // request is made.
        assertTrue(shows(empty, "Alguno de los campos esta vacio o no esta seleccionado"));
        empty.finish();

        RegisterUsrActivity form = employeeForm("Mario Cruz", "101");
        form.onClickSave(null);
        // The repeat is polled rather than asserted, unlike the empty-form check above.
        waitFor("repeated", () -> shows(form, "El usuario que intenta registrar ya se encuentra en el sistema"));
    }

    @Test
    public void aSeniorGetsTheAreasPickedForIt() throws Exception {
        openUsers();
        users.onClickAddUser(null);
        RegisterUsrActivity form = (RegisterUsrActivity) next(RegisterUsrActivity.class);
        ((Spinner) form.findViewById(R.id.registerTypeUsrSpinner)).setSelection(4);
        ((Spinner) form.findViewById(R.id.registerTypeAddSpinner)).setSelection(1);
        // Type position 4 must show the link to the senior area picker.
        waitFor("senior link", () -> form.findViewById(R.id.registerAddWorkSenior).isShown());
        form.onClickAddWorkAreaSenior(null);
        AddWorkAreaSeniorActivity pick = (AddWorkAreaSeniorActivity) next(AddWorkAreaSeniorActivity.class);
        RecyclerView available = pick.findViewById(R.id.addAreaSeniorRecyclerViewWorksArea);
        // Only Almacen exists, so exactly one area is offered.
        waitFor("areas", () -> available.getChildCount() == 1);
        click(available.getChildAt(0), R.id.adapterListllWorkAreaSenior);
        // The counter of picked areas must show 1 after the single pick.
        waitFor("counted", () -> shows(pick, "1"));
        pick.onClickBack(null);

        fill(form, "Ana Rey", "32", "Gerente", "ana");
        form.onClickSave(null);
        waitFor("saved", form::isFinishing);
        // The picked area must be stored as the first entry of the user's sups.
        assertEquals(backend.company("planta").area("Almacen").getInt("id"),
                backend.company("planta").userByName("Ana Rey").getJSONArray("sups").getInt(0));
    }

    @Test
    public void editingASeniorOffersOnlyTheAreasItLacks() throws Exception {
        // With Almacen from openUsers the company has three areas; the senior is created with
        // Bodega and Patio.
        int north = area("planta", "Bodega"), south = area("planta", "Patio");
        api("planta", "OAuth", "signup&user=ana&password=cGFzcw%3D%3D&rol=6&name=Ana Rey&noEmploye=50&workArea=0&sex=1&handbook=0&type=1&dataSups=["
                + north + "," + south + "]");
        openUsers();
        // All three areas must be loaded in the shared list before the picker is opened, since the
        // picker offers them.
        waitFor("areas", () -> PrincipalActivity.worksAreaList != null && PrincipalActivity.worksAreaList.size() == 3);
        waitFor("two", () -> rows().getChildCount() == 2);
        row("Ana Rey").performClick();
        RegisterUsrActivity form = (RegisterUsrActivity) next(RegisterUsrActivity.class);
        waitFor("senior link", () -> form.findViewById(R.id.registerAddWorkSenior).isShown());
        form.onClickAddWorkAreaSenior(null);
        AddWorkAreaSeniorActivity pick = (AddWorkAreaSeniorActivity) next(AddWorkAreaSeniorActivity.class);
        RecyclerView available = pick.findViewById(R.id.addAreaSeniorRecyclerViewWorksArea);
        // Bodega and Patio are already assigned to the senior, so only Almacen is offered.
        waitFor("the area it lacks", () -> texts(available).equals(List.of("Almacen")));

        type(pick.getWindow().getDecorView(), R.id.addAreaSeniorEdtTxtSearch, "Oficina");
        // A search that matches nothing shows the empty message instead of the list.
        assertTrue(shows(pick, "No se encontraron resultados"));
        type(pick.getWindow().getDecorView(), R.id.addAreaSeniorEdtTxtSearch, "");
        // Clearing the search must bring the list back and show it again.
        waitFor("the list again", () -> available.isShown() && texts(available).equals(List.of("Almacen")));

        RecyclerView chosen = pick.findViewById(R.id.addAreaSeniorRecyclerViewSelectAreas);
        click(available.getChildAt(0), R.id.adapterListllWorkAreaSenior);
        // Picking the last offered area empties the offer list and raises the count to 3.
        waitFor("the last one picked", () -> texts(available).isEmpty() && shows(pick, "3"));
        click(row(chosen, "Bodega"), R.id.adapterAddWorkAreaSeniorDelete);
        // Removing Bodega from the chosen list offers it again and lowers the count to 2.
        waitFor("Bodega offered again", () -> texts(available).equals(List.of("Bodega")) && shows(pick, "2"));

        // The lowercase query must still find Bodega.
        type(pick.getWindow().getDecorView(), R.id.addAreaSeniorEdtTxtSearch, "bod");
        waitFor("the result", () -> texts(available).equals(List.of("Bodega")));
        click(available.getChildAt(0), R.id.adapterListllWorkAreaSenior);
        waitFor("picked from the results", () -> shows(pick, "3"));
        click(row(chosen, "Bodega"), R.id.adapterAddWorkAreaSeniorDelete);
        // The same removal must also work after a pick made from search results: the list is shown
        // again with Bodega.
        waitFor("offered again after the search", () -> available.isShown() && texts(available).equals(List.of("Bodega")) && shows(pick, "2"));
    }

    @Test
    public void aLongPressOpensOnlyTheDeleteDialogAndDeletesAUser() throws Exception {
        user("planta", "Mario Cruz", 4, 0, 1);
        openUsers();
        waitFor("two", () -> rows().getChildCount() == 2);
        View mario = row("Mario Cruz");
        // Down and up share one down time so that they form a single gesture.
        long down = SystemClock.uptimeMillis();
        mario.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The looper is advanced 100 ms past the long-press timeout, so the long press fires
        // before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        mario.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog().isShowing());
        // No started activity shows that the long press did not also act as a tap that opens the
        // edit form.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        click(dialog().getWindow().getDecorView(), R.id.dLogOutBtnAccept);
        waitFor("deleted", () -> "Se elimino este registro de manera exitosa".equals(toast()));
        waitFor("one left", () -> rows().getChildCount() == 1);
        assertNull(backend.company("planta").userByName("Mario Cruz"));
    }

    /**
     * The phone's front camera takes the photo that the form shows and saves.
     */
    private RegisterUsrActivity photographed(RegisterUsrActivity form, Bitmap subject) throws Exception {
        // The camera and permission setup must come before onClickCamera, so that the camera
        // screen can open.
        cameras();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.onClickCamera(null);
        TakePictureActivity take = (TakePictureActivity) next(TakePictureActivity.class);
        openCamera(take, R.id.surfaceTakeCamera);
        // One rotation switches to the front camera.
        take.onClickRotateCamera(null);
        View capture = take.findViewById(R.id.capturePhotoTakeCamera);
        take.onClickTakeCamera(capture);
        // A tap before any preview frame must leave the capture button enabled, so that the later
        // tap can still take the photo.
        assertTrue("a tap before the first frame takes nothing", capture.isEnabled());
        Camera camera = camera(take);
        // Feeds the subject bitmap as a preview frame, and the second tap captures that frame.
        shadowOf(camera).invokePreviewCallback(frame(camera, subject));
        take.onClickTakeCamera(capture);
        waitFor("photo", () -> take.findViewById(R.id.viewPhotoTakeCamera).isShown());
        take.onClickSuccessPhoto(null);
        resume(form);
        // The form keeps the photo in a static field, so it is checked there after resuming.
        assertNotNull(RegisterUsrActivity.image);
        return form;
    }

    @Test
    public void aPhotoWithAFaceUploadsTheFaceCropAndItsBox() throws Exception {
        openUsers();
        RegisterUsrActivity form = photographed(employeeForm("Rosa Mejia", "30"), face(1));
        form.onClickSave(null);
        waitFor("saved", form::isFinishing);
        JSONObject rosa = backend.company("planta").userByName("Rosa Mejia");
        // The face crop and the profile photo are stored as separate files.
        assertTrue(rosa.getString("image_f").contains("_face.jpg"));
        assertTrue(rosa.getString("image").contains("_profile.jpg"));
        // The face spans x 280 to 360 of the 640 wide frame; JPEG blocks may blur its edges.
        int left = rosa.getJSONArray("rect").getInt(0), right = rosa.getJSONArray("rect").getInt(1);
        // The box must contain 280 to 360 and be under 100 wide; an 80-pixel face therefore allows
        // at most 19 extra pixels in total.
        assertTrue(left <= 280 && right >= 360 && right - left < 100);
    }

    @Test
    public void aPhotoWithoutAFaceIsRefused() throws Exception {
        openUsers();
        // A plain white square has no face to detect.
        Bitmap plain = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        RegisterUsrActivity form = photographed(employeeForm("Rosa Mejia", "30"), plain);
        form.onClickSave(null);
        waitFor("refused", () -> shows(form, "No se detecto rostro en la fotografía tomada"));
    }
}
