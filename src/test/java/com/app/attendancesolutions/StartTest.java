package com.app.attendancesolutions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.ServerConfig;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void configuresTheCompanyServerAndLogsIn() {
        launch(SplashScreen.class, new Intent());
        MainActivity main = (MainActivity) next(MainActivity.class);
        Dialog config = dialog();
        type(config.getWindow().getDecorView(), R.id.dConfigServerEdtTxtIP, "planta");
        click(config.getWindow().getDecorView(), R.id.dConfigServerBtnSave);
        waitFor("server stored", () -> Login.Instance().getServerConfig() == 1 && !config.isShowing());
        assertTrue(Login.Instance().getServer().endsWith("/planta"));
        assertEquals(0, ServerConfig.Instance().getType());

        type(main.getWindow().getDecorView(), R.id.mainUserEditTxt, "admin");
        type(main.getWindow().getDecorView(), R.id.mainPwdEdtTxt, "planta2026");
        main.onClickPrincipal(main.findViewById(R.id.mainUserEditTxt));
        next(PrincipalActivity.class);
        assertEquals(1, Login.Instance().getRol());
    }
}
