/*
 * Covers the home of the planta company and the screens it opens: profile and cases, logout,
 * birthday notifications, the network dot, a supervisor's area counters and the recognition
 * threshold. Each test logs in through loginAdmin or loginAs, drives PrincipalActivity and asserts
 * on views, dialogs, toasts and the Login, AttendanceFile and Reconigtion singletons.
 */
package com.app.attendancesolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Activitys.CasesActivity;
import com.app.attendancesolutions.Activitys.NotificationActivity;
import com.app.attendancesolutions.Activitys.ProfileActivity;
import com.app.attendancesolutions.Utils.App;
import com.app.attendancesolutions.Utils.AttendanceFile;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Reconigtion;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class HomeTest extends AppTest {

    @Test
    public void profileShowsTheLoggedInUserAndOpensCases() {
        Activity home = loginAdmin("planta");
        ((PrincipalActivity) home).onClickProfile(null);
        ProfileActivity profile = (ProfileActivity) next(ProfileActivity.class);
        assertTrue(shows(profile, "Laura Ortiz Rivas"));
        assertTrue(shows(profile, "Masculino"));
        // Unlike in the vigilancia company, the planta profile shows the cases button.
        assertTrue(profile.findViewById(R.id.profileCases).isShown());
        profile.onClickCases(null);
        next(CasesActivity.class);
    }

    @Test
    public void logOutResetsTheSessionAndGoesBackToTheLogin() {
        ((PrincipalActivity) loginAdmin("planta")).onClickProfile(null);
        ProfileActivity profile = (ProfileActivity) next(ProfileActivity.class);
        profile.onClickLogOut(null);
        Dialog confirm = dialog();
        assertTrue(shows(confirm, "Estas seguro que deseas cerrar tu sesión"));
        click(confirm.getWindow().getDecorView(), R.id.dLogOutBtnAccept);
        // Logging out resets the session id to 0, empties the cached image list and returns
        // through the splash to the login screen.
        assertEquals(0, Login.Instance().getId());
        assertEquals(0, AttendanceFile.Instance().getImageList().size());
        next(SplashScreen.class);
        next(MainActivity.class);
    }

    @Test
    public void notificationsAreCountedListedAndMarkedAsAttended() throws Exception {
        // A birthday today makes one notification, so the bubble shows "1".
        api("planta", "OAuth", "signup&user=x&password=eA==&rol=4&name=Rosa Mejia&noEmploye=20&workArea=0&birthday="
                + LocalDate.now().withYear(1990) + "&sex=1&handbook=0&type=1&dataSups=[]");
        PrincipalActivity home = (PrincipalActivity) loginAdmin("planta");
        waitFor("bubble", () -> home.findViewById(R.id.principalNotificationBubble).isShown());
        assertTrue(shows(home, "1"));

        home.onClickNotification(null);
        NotificationActivity list = (NotificationActivity) next(NotificationActivity.class);
        RecyclerView rows = list.findViewById(R.id.notificationRecyclerVw);
        waitFor("a notification", () -> rows.getChildCount() == 1);
        assertTrue(shows(list, "Hoy es el cumpleaños de Rosa Mejia"));
        click(rows.getChildAt(0), R.id.adapterNotificationLl);
        click(dialog().getWindow().getDecorView(), R.id.dLogOutBtnAccept);
        waitFor("none left", () -> shows(list, "No hay notificaciones vigentes"));

        // A second birthday added after the first was attended appears once the list is resumed,
        // and the empty message disappears.
        api("planta", "OAuth", "signup&user=y&password=eA==&rol=4&name=Luis Paz&noEmploye=21&workArea=0&birthday="
                + LocalDate.now().withYear(1991) + "&sex=0&handbook=0&type=1&dataSups=[]");
        resume(list);
        waitFor("the new one", () -> rows.getChildCount() == 1 && shows(list, "Hoy es el cumpleaños de Luis Paz"));
        assertFalse(shows(list, "No hay notificaciones vigentes"));
    }

    @Test
    public void connectivityChangesPaintTheNetworkDotAndStoreTheFlag() {
        PrincipalActivity home = (PrincipalActivity) loginAdmin("planta");
        ((App) RuntimeEnvironment.getApplication()).onCreate();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected active network must clear the connection flag and paint the dot red; a
        // connected one below sets the flag and paints it green.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("offline", () -> !Login.Instance().getConnection());
        View dot = home.findViewById(R.id.principalCircleRedNetwork);
        // Identifies the dot's background by the drawable resource it was created from.
        assertEquals(R.drawable.ll_circle_red, shadowOf(dot.getBackground()).getCreatedFromResId());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("online", () -> Login.Instance().getConnection());
        assertEquals(R.drawable.ll_circle_green, shadowOf(dot.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aSupervisorsAreaWithoutFacePhotosIsLoadedOnce() throws Exception {
        // Two employees without faces plus the supervisor Kiko Soto with face seed 0 make the
        // counter "Empleados: 3".
        int area = area("planta", "Bodega");
        user("planta", "Luis Paz", 4, area, 0);
        user("planta", "Olga Rey", 4, area, 0);
        enrol("planta", user("planta", "Kiko Soto", 3, area, 0), 0);
        PrincipalActivity home = (PrincipalActivity) loginAs("planta", "KikoSoto", "pass");
        // The toast count taken before loading must not grow during the following second, and no
        // dialog may remain showing.
        int toasts = ShadowToast.shownToastCount();
        waitFor("counters", () -> shows(home, "Empleados: 3"));
        settle("a while", 1000);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void theHomeStoresTheBackendsThreshold() {
        // Setting 0.3 before login shows that the home replaces it with the backend's value of
        // 0.8.
        Reconigtion.Instance().setThreshold(0.3f);
        loginAdmin("planta");
        waitFor("threshold", () -> Reconigtion.Instance().getThreshold() == 0.8f);
        assertFalse(Reconigtion.Instance().getThreshold() == 0.3f);
    }
}
