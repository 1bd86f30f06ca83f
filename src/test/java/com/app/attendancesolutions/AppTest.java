/*
 * Base class for Robolectric tests that start a fresh backend replacement for each test, drive the
 * app's activities through ActivityControllers and wipe the app's static singletons afterwards.
 * Tests open screens with launch or next, which record each controller so that waitFor can pump
 * the main looper and reap finished screens while it polls a condition. Helpers seed the backend
 * the way another device would (api, area, user, enrol) and build synthetic face bitmaps and NV21
 * preview frames for the camera screens. They also compose whole flows such as openLogin, loginAs
 * and openList. startBackend runs before any screen is launched, and reset only tears down screens
 * registered through launch.
 */
package com.app.attendancesolutions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.app.attendancesolutions.Activitys.AttendanceActivity;
import com.app.attendancesolutions.Model.Workers;
import com.app.attendancesolutions.Utils.AttendanceFile;
import com.app.attendancesolutions.Utils.Methods;

import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.Backend;

/**
 * Runs the app against the backend replacement, driving its screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Started fresh for each test in startBackend and stopped in reset.
     */
    protected Backend backend;
    /**
     * Set by openList to the administrator's home screen, so subclasses can go back to it after
     * closing a list.
     */
    protected PrincipalActivity home;
    /**
     * Maps each launched activity to its controller; reap uses it to drive finished screens
     * through their teardown, and resume uses it to bring one forward.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        // Published before any screen starts, so that a lookup reading this property reaches this
        // test's backend.
        System.setProperty("attendance.lookup", backend.lookupUrl());
    }

    /**
     * The app's file-backed singletons live in static fields that outlast a test.
     */
    @After
    public void reset() throws Exception {
        // Every registered screen is finished first, so that reap destroys all of them before the
        // backend goes away.
        for (Activity screen : new ArrayList<>(controllers.keySet())) screen.finish();
        reap();
        backend.stop();
        // Clears every static, non-final, reference-typed field of these app classes, so that the
        // next test builds its singletons again instead of reusing this test's state; primitives
        // and final constants keep their values.
        for (String name : new String[]{"Login", "ServerConfig", "RequestQuery", "AttendanceFile", "AttendanceFileGurpa",
                "DataIncidencesFile", "RondinFile", "Reconigtion", "AttendanceSolutions"}) {
            for (Field field : Class.forName("com.app.attendancesolutions.Utils." + name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Runs the main looper for a while of real time, so that answers still on their way arrive.
     */
    protected void settle(String what, long millis) {
        // Uses waitFor with a time-only condition, so the looper keeps being idled in 50 ms steps
        // until millis have passed; a millis above 15000 would hit waitFor's timeout first.
        long end = System.currentTimeMillis() + millis;
        waitFor(what, () -> System.currentTimeMillis() > end);
    }

    /**
     * Runs the main looper, advancing its clock, until the condition holds.
     */
    protected void waitFor(String what, BooleanSupplier condition) {
        // Real-time budget of 15 seconds, independent of the looper clock that idleFor advances.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Each round advances the looper clock by 50 ms so that delayed posts run, reaps
            // finished screens, then sleeps 10 ms of real time so that work on other threads can
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            reap();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever the last step posted without delay.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the screen through create, start, resume and visible; the controller is
        // recorded so that reap and resume can find it later.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Destroys the screens that finished, as Android does.
     */
    private void reap() {
        // Iterates a copy because matching entries are removed inside the loop.
        for (ActivityController<?> controller : new ArrayList<>(controllers.values())) {
            if (controller.get().isFinishing()) {
                controllers.remove(controller.get());
                // Moves the finished screen through pause, stop and destroy, so its teardown
                // callbacks run as they would on a device.
                controller.pause().stop().destroy();
            }
        }
    }

    /**
     * The screen comes to the front again, as when the screen above it closes.
     */
    protected void resume(Activity screen) {
        // Throws NullPointerException for a screen not started through launch, since the map holds
        // no controller for it.
        controllers.get(screen).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the app to start the next screen, and shows it.
     */
    protected Activity next(Class<? extends Activity> expected) {
        // The one-element array lets the lambda hand the polled intent back out.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call of next
        // takes the oldest screen started since the previous call.
        waitFor("a started screen", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        // A mismatch fails the test instead of launching the expected class with someone else's
        // intent.
        if (!started[0].getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getName() + " but " + started[0].getComponent().getClassName() + " started");
        }
        // The captured intent is replayed into a new controller, so the screen sees the extras the
        // app put in it.
        return launch(expected, started[0]);
    }

    protected Dialog dialog() {
        // The latest dialog shown anywhere in the application, not necessarily one belonging to
        // the current screen.
        return ShadowDialog.getLatestDialog();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Depth-first collection in child order; a TextView (buttons included) counts only when it and
     * all its ancestors are visible.
     */
    protected static List<String> texts(View view) {
        List<String> list = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) list.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) list.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return list;
    }

    /**
     * Whether a text (a Snackbar's too) shows on the screen or the dialog.
     */
    protected boolean shows(Object screen, String text) {
        // Idles first so that posted UI changes, such as a Snackbar being added, are in the tree
        // before it is walked.
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : ((Activity) screen).getWindow().getDecorView();
        // Both sides are trimmed, but the match is otherwise exact and case-sensitive.
        for (String t : texts(root)) if (t.trim().equals(text.trim())) return true;
        return false;
    }

    /**
     * From the splash to the login screen with the company configured in its server dialog.
     */
    protected MainActivity openLogin(String company) {
        // The splash is expected to start MainActivity, whose server dialog is then the latest
        // dialog.
        launch(SplashScreen.class, new Intent());
        MainActivity main = (MainActivity) next(MainActivity.class);
        Dialog config = dialog();
        type(config.getWindow().getDecorView(), R.id.dConfigServerEdtTxtIP, company);
        click(config.getWindow().getDecorView(), R.id.dConfigServerBtnSave);
        // The dialog closing is taken as the sign that the company was stored.
        waitFor("company stored", () -> !config.isShowing());
        // A further 400 ms of real and looper time lets the screen reload its logo before the form
        // is used.
        long logo = System.currentTimeMillis() + 400;
        waitFor("the logo reloaded", () -> System.currentTimeMillis() > logo);
        return main;
    }

    protected Activity loginAs(String company, String user, String password) {
        MainActivity main = openLogin(company);
        type(main.getWindow().getDecorView(), R.id.mainUserEditTxt, user);
        type(main.getWindow().getDecorView(), R.id.mainPwdEdtTxt, password);
        main.onClickPrincipal(main.findViewById(R.id.mainUserEditTxt));
        // Only the company "planta" leads to PrincipalActivity; any other company is expected to
        // open PrincipalGurpaActivity.
        return next(company.equals("planta") ? PrincipalActivity.class : com.app.attendancesolutions.Activitys.PrincipalGurpaActivity.class);
    }

    protected Activity loginAdmin(String company) {
        // The password is the company name followed by a fixed suffix.
        return loginAs(company, "admin", company + "2026");
    }

    /**
     * A call to the backend replacement as another device of the company would make it.
     */
    protected JSONObject api(String company, String controller, String params) throws Exception {
        // The controller URL is derived from the lookup URL by replacing its "ATS/server" part
        // with company/controller/. params is written unchanged as the POST body, so callers
        // encode any value that needs it.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.lookupUrl().replace("ATS/server", company + "/" + controller + "/")).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(params.getBytes(StandardCharsets.UTF_8));
        // The whole reply is parsed as one JSON object; an error status makes getInputStream throw
        // an IOException instead.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * A work area made by another device of the company; returns its id.
     */
    protected int area(String company, String name) throws Exception {
        // The name is sent as both name and identifier, and the id is then read from the backend's
        // own record rather than from the reply.
        api(company, "work-area", "post&name=" + name + "&identifier=" + name + "&status=1&meal=1&break=1&id=0");
        return backend.company(company).area(name).getInt("id");
    }

    /**
     * A user signed up by another device of the company; returns its id.
     */
    protected int user(String company, String name, int rol, int area, int handbook) throws Exception {
        // The employee number is 100 plus the users already stored, so with one stored user the
        // next one gets 101. Spaces are dropped from the login name, and the reply's success field
        // is returned as the new user's id.
        int number = 100 + backend.company(company).users.size();
        return api(company, "OAuth", "signup&user=" + name.replace(" ", "") + "&password=cGFzcw%3D%3D&rol=" + rol + "&name=" + name
                + "&noEmploye=" + number + "&workArea=" + area + "&sex=0&handbook=" + handbook + "&type=1&dataSups=[]").getInt("success");
    }

    /**
     * A face photo: a dark block, placed and sized by the seed, on white.
     */
    protected static Bitmap face(int seed) {
        // A 160×160 white bitmap; only the central 80×80 square, rows and columns 40 to 119, is
        // painted.
        Bitmap photo = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int y = 40; y < 120; y++) {
            for (int x = 40; x < 120; x++) {
                // The dark band is 20 × (seed % 4 + 1) rows tall, so seeds 0 to 3 give 20, 40, 60
                // and 80 rows, and seeds four apart draw the same face. For example, seed 1
                // darkens rows 40 to 79 and leaves rows 80 to 119 skin-toned.
                boolean upper = y < 40 + 20 * (seed % 4 + 1);
                photo.setPixel(x, y, upper ? Color.rgb(40, 30, 20) : Color.rgb(200, 150, 120));
            }
        }
        return photo;
    }

    /**
     * The face crop of a user, as the app's registration uploads it.
     */
    protected void enrol(String company, int id, int seed) throws Exception {
        // Crops exactly the painted 80×80 square at (40,40); the rect parameter carries the 40 and
        // 120 bounds of that square.
        Bitmap crop = Bitmap.createBitmap(face(seed), 40, 40, 80, 80);
        api(company, "image", "post_2&idLogin=" + id + "&idModified=1&rect=[40,120,40,120]&image="
                + URLEncoder.encode(Methods.convert(crop), "UTF-8"));
    }

    /**
     * The host's cameras: 0 faces back, 1 faces front.
     */
    protected static void cameras() {
        // Registers camera ids 0 and 1 with Robolectric, so code that asks for the front camera
        // finds id 1.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * Creates the screen's preview surface, which opens its camera, and returns that camera.
     */
    protected static Camera openCamera(Activity screen, int surfaceId) throws Exception {
        SurfaceView surface = screen.findViewById(surfaceId);
        // Robolectric's fake holder only calls its callbacks when asked, so the test plays the
        // surface being created; it iterates a copy in case a callback changes the list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        return camera(screen);
    }

    protected static Camera camera(Activity screen) throws Exception {
        // Walks the class and its superclasses and returns the first Camera-typed field, which is
        // null if the screen never opened its camera.
        for (Class<?> type = screen.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == Camera.class) {
                    field.setAccessible(true);
                    return (Camera) field.get(screen);
                }
            }
        }
        throw new AssertionError("no camera");
    }

    /**
     * One NV21 preview frame of the camera that shows the photo centred on white.
     */
    protected static byte[] frame(Camera camera, Bitmap photo) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The offsets are rounded down to even (& ~1) so that the photo starts on a 2×2 chroma
        // block. For example, a 640×480 preview and a 160×160 photo give left 240 and top 160.
        int w = size.width, h = size.height, left = (w - photo.getWidth()) / 2 & ~1, top = (h - photo.getHeight()) / 2 & ~1;
        // NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution,
        // hence w*h*3/2 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean inside = x >= left && y >= top && x < left + photo.getWidth() && y < top + photo.getHeight();
                int c = inside ? photo.getPixel(x - left, y - top) : Color.WHITE;
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // Luma uses the BT.601 weights.
                nv21[y * w + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    // Each 2×2 block takes its chroma from its top-left pixel. Row y/2 of the
                    // interleaved plane is w bytes long, and index x (always even here) holds V
                    // while x+1 holds U, the NV21 order.
                    int uv = w * h + (y / 2) * w + x;
                    nv21[uv] = (byte) Math.round(128 + 0.5 * r - 0.418688 * g - 0.081312 * b);
                    nv21[uv + 1] = (byte) Math.round(128 - 0.168736 * r - 0.331264 * g + 0.5 * b);
                }
            }
        }
        return nv21;
    }

    /**
     * Fills a user form's required fields; the login fields when a user name is given.
     */
    protected static void fill(Activity form, String name, String number, String job, String user) {
        // The RFC is derived from the number and the password is fixed, so only the name, number,
        // job and login name vary between calls.
        View view = form.getWindow().getDecorView();
        type(view, R.id.registerNameEditTxt, name);
        type(view, R.id.registerNoEmployeEditTxt, number);
        type(view, R.id.registerRfcEditTxt, "RFC" + number);
        type(view, R.id.registerJobEditTxt, job);
        // A null user leaves the login fields untouched.
        if (user != null) {
            type(view, R.id.registerUserEditTxt, user);
            type(view, R.id.registerPwdEdtTxt, "clave");
        }
        ((android.widget.RadioButton) form.findViewById(R.id.registerSelectFemale)).setChecked(true);
    }

    /**
     * The administrator opens the attendance list of the only area, once the faces of its workers
     * are loaded and their embeddings built.
     */
    protected AttendanceActivity openList(int type, int workers) {
        // Logs in as planta's administrator and keeps that home screen for later returns.
        home = (PrincipalActivity) loginAdmin("planta");
        // Waits for exactly one area in the static list; with more areas, this wait times out.
        waitFor("areas", () -> PrincipalActivity.worksAreaList != null && PrincipalActivity.worksAreaList.size() == 1);
        // Type 11 opens the entry flow, and any other value opens the exit flow.
        if (type == 11) home.onClickAttendanceInit(null);
        else home.onClickAttendanceOut(null);
        // Saves the area dialog as shown, without choosing an area.
        click(dialog().getWindow().getDecorView(), R.id.dChangeWorkAreaBtnSave);
        // Faces count as loaded only when the image list has the expected size and every entry
        // carries a bitmap.
        waitFor("faces loaded", () -> {
            for (Workers worker : AttendanceFile.Instance().getImageList()) if (worker.getBitmap() == null) return false;
            return AttendanceFile.Instance().getImageList().size() == workers;
        });
        AttendanceActivity list = (AttendanceActivity) next(AttendanceActivity.class);
        // The static people list reaching the worker count, together with the latest dialog being
        // closed, marks the embeddings as built.
        waitFor("embeddings", () -> AttendanceActivity.people.size() == workers && !dialog().isShowing());
        return list;
    }

    /**
     * setText fires the field's text watchers but sends no key events.
     */
    protected static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /**
     * Runs the view's click listener at once, without any touch events.
     */
    protected static void click(View view, int id) {
        view.findViewById(id).performClick();
    }
}
