/*
 * Screen shown after a network failure, offering three ways on. Try again restarts SplashScreen.
 * Validate opens DialogConfigServer and restarts the splash once the dialog closes. The no-network
 * option goes straight to PrincipalActivity or PrincipalGurpaActivity, depending on the server
 * type stored in ServerConfig.
 */
package com.app.attendancesolutions.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.app.attendancesolutions.Dialogs.DialogConfigServer;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.PrincipalActivity;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.SplashScreen;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.ServerConfig;

public class FailNetworkActivity extends AppCompatActivity {

    private DialogConfigServer dialogConfigServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fail_network);
        AttendanceSolutions.setActivity(this);
    }

    public void onClickTryAgain(View v) {
        startActivity(new Intent(this, SplashScreen.class));
        // Finishing keeps this failure screen out of the back stack once the splash runs again.
        finish();
    }

    public void onClickValidate(View v) {
        dialogConfigServer = new DialogConfigServer(this);
        dialogConfigServer.show();
        // On close, the splash starts but this activity is not finished, so it stays beneath the
        // splash.
        dialogConfigServer.setListener(new Close() {
            @Override
            public void onClose() {
                dialogConfigServer.dismiss();
                startActivity(new Intent(FailNetworkActivity.this, SplashScreen.class));
            }
        });
    }

    public void onClickNotNetwork(View v){
        // Type 0 opens PrincipalActivity; any other value opens PrincipalGurpaActivity.
        if (ServerConfig.Instance().getType() == 0) {
            startActivity(new Intent(this, PrincipalActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, PrincipalGurpaActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These calls only request a collection; the runtime may ignore them.
        System.gc();
        Runtime.getRuntime().gc();
    }
}
