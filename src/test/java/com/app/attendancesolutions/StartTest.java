/*
 * Covers the way into the app: the server dialog on the login screen, logging in to each company
 * type, and the splash's routing by stored session and backend reachability. Each step types into
 * or clicks real views, then checks the shown messages and the Login and ServerConfig state that
 * later screens read.
 */
package com.app.attendancesolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.app.attendancesolutions.Activitys.FailNetworkActivity;
import com.app.attendancesolutions.Activitys.PrincipalGurpaActivity;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.ServerConfig;

import org.junit.Test;

import java.net.URLEncoder;

public class StartTest extends AppTest {

    @Test
    public void serverDialogStoresAKnownCompanyAndRefusesOthers() {
        launch(SplashScreen.class, new Intent());
        next(MainActivity.class);
        Dialog config = dialog();
        View view = config.getWindow().getDecorView();
        // Saving an empty field only shows "Campo vacio".
        click(view, R.id.dConfigServerBtnSave);
        assertTrue(shows(config, "Campo vacio"));

        // An unknown company name is refused and the server setting stays 0.
        type(view, R.id.dConfigServerEdtTxtIP, "nadie");
        click(view, R.id.dConfigServerBtnSave);
        waitFor("invalid address", () -> shows(config, "La dirección IP agregada no es valida, ¡verificala!"));
        assertEquals(0, Login.Instance().getServerConfig());

        // A known company is stored with setting 1, a server URL ending in its name, and type 1.
        type(view, R.id.dConfigServerEdtTxtIP, "vigilancia");
        click(view, R.id.dConfigServerBtnSave);
        waitFor("server stored", () -> !config.isShowing());
        assertEquals(1, Login.Instance().getServerConfig());
        assertTrue(Login.Instance().getServer().endsWith("/vigilancia"));
        assertEquals(1, ServerConfig.Instance().getType());
    }

    @Test
    public void loginOpensTheHomeOfTheCompanyTypeAndRefusesBadInput() {
        MainActivity main = openLogin("vigilancia");
        // The user field is passed as the clicked view, and its enabled state shows when the login
        // request has answered.
        View button = main.findViewById(R.id.mainUserEditTxt);
        main.onClickPrincipal(button);
        assertTrue(shows(main, "Campos vacios, por favor completa tu información"));
        // Material's SnackbarManager holds a Snackbar queued behind a shown one only weakly, so a
        // garbage collection while the shown one slides out drops it: the next message waits.
        waitFor("the message gone", () -> !shows(main, "Campos vacios, por favor completa tu información"));

        type(main.getWindow().getDecorView(), R.id.mainUserEditTxt, "admin");
        type(main.getWindow().getDecorView(), R.id.mainPwdEdtTxt, "otra");
        main.onClickPrincipal(button);
        waitFor("the login answer", button::isEnabled);
        waitFor("wrong password", () -> shows(main, "Contraseña incorrecta"));

        // With the right password the vigilancia company opens PrincipalGurpaActivity.
        type(main.getWindow().getDecorView(), R.id.mainPwdEdtTxt, "vigilancia2026");
        main.onClickPrincipal(button);
        next(PrincipalGurpaActivity.class);
        assertEquals("Jorge Salas Mena", Login.Instance().getName());
    }

    @Test
    public void aUserNameWithReservedCharactersLogsIn() throws Exception {
        // The user name's ampersand and equals sign are URL-encoded for the signup; logging in
        // with the raw name must still work.
        api("planta", "OAuth", "signup&user=" + URLEncoder.encode("ana&paz=1", "UTF-8")
                + "&password=cGFzcw%3D%3D&rol=1&name=Ana Paz&noEmploye=60&workArea=0&sex=1&handbook=0&type=1&dataSups=[]");
        loginAs("planta", "ana&paz=1", "pass");
        assertEquals("Ana Paz", Login.Instance().getName());
    }

    @Test
    public void splashRoutesByTheStoredSessionAndTheBackend() {
        // A stored session sends the splash to the home, and an unreachable backend sends it to
        // FailNetworkActivity.
        loginAdmin("planta");
        launch(SplashScreen.class, new Intent());
        next(PrincipalActivity.class);

        backend.stop();
        launch(SplashScreen.class, new Intent());
        FailNetworkActivity fail = (FailNetworkActivity) next(FailNetworkActivity.class);
        // Continuing offline opens the home, trying again restarts the splash, and validating
        // shows a dialog.
        fail.onClickNotNetwork(null);
        next(PrincipalActivity.class);
        fail.onClickTryAgain(null);
        next(SplashScreen.class);
        fail.onClickValidate(null);
        assertTrue(dialog().isShowing());
    }
}
