package com.app.attendancesolutions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Backend;

/**
 * The start: plays the host's part. It starts the backend replacement on 127.0.0.1 and points the
 * lookup setting at it; Robolectric creates the App from the manifest; then it launches the
 * LAUNCHER screen and every screen the app starts, printing each screen's name and texts.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        System.setProperty("attendance.lookup", backend.lookupUrl());
        System.out.println("Backend replacement: " + backend.lookupUrl());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = show(Robolectric.buildActivity(SplashScreen.class, launcher).setup().get());
        long quiet = System.currentTimeMillis();
        while (System.currentTimeMillis() - quiet < 5000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = show(Robolectric.buildActivity(type, next).setup().get());
                quiet = System.currentTimeMillis();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog on " + screen.getClass().getSimpleName() + ": "
                    + AppTest.texts(dialog.getWindow().getDecorView()));
        }
        backend.stop();
    }

    private static Activity show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": "
                + AppTest.texts(activity.getWindow().getDecorView()));
        return activity;
    }
}
