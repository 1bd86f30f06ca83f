/*
 * Checks that the push token reaches the backend only once a login is stored, and how received
 * messages become notifications. Starting the App again with a stored login posts the token, and
 * MessagingService.onNewToken replaces it. A received message posts a notification whose tap
 * target is the splash before login and the home after it.
 */
package com.app.attendancesolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.app.attendancesolutions.FCM.MessagingService;
import com.app.attendancesolutions.Utils.App;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * Push messages: the installation's token reaches the backend, and messages are shown.
 */
public class PushTest extends AppTest {

    @Test
    public void theTokenIsSentForAStoredLoginOnly() throws Exception {
        settle("the start", 300);
        // With no stored login, starting the app posts no token for the planta company's second
        // user.
        assertFalse(backend.company("planta").users.get(1).has("token"));

        loginAdmin("planta");
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        waitFor("token stored", () -> backend.company("planta").users.get(1).has("token"));
        String token = backend.company("planta").users.get(1).getString("token");
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        long again = System.currentTimeMillis() + 300;
        waitFor("the restart", () -> System.currentTimeMillis() > again);
        assertEquals(token, backend.company("planta").users.get(1).getString("token"));

        // A renewed token is sent for the logged-in user.
        Robolectric.setupService(MessagingService.class).onNewToken("renovado");
        waitFor("new token", () -> "renovado".equals(backend.company("planta").users.get(1).optString("token")));
    }

    @Test
    public void aMessageIsNotifiedAndItsTapOpensTheApp() {
        Notification notification = push();
        assertEquals("Rondin", shadowOf(notification).getContentTitle().toString());
        assertEquals("Inicia el rondin de las 08:00", shadowOf(notification).getContentText().toString());
        assertEquals(SplashScreen.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // After login, a new message's tap opens PrincipalActivity instead of the splash.
        loginAdmin("planta");
        assertEquals(PrincipalActivity.class.getName(),
                shadowOf(push().contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Delivers one message to a fresh MessagingService and returns the first notification the
     * manager holds.
     */
    private static Notification push() {
        Robolectric.setupService(MessagingService.class)
                .onMessageReceived(new RemoteMessage("Rondin", "Inicia el rondin de las 08:00", Collections.emptyMap()));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications().get(0);
    }
}
