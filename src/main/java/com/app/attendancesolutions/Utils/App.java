/*
 * Application subclass that keeps itself in a static field and seeds shared state at start-up.
 * onCreate stores this first, so getContext can fill AttendanceSolutions.context and give Request
 * a context. It registers a connectivity receiver only when the stored login id is non-zero. It
 * then initializes Firebase and requests a messaging token, passing IFCM.sendRegistrationToServer
 * as the handler for the result.
 */
package com.app.attendancesolutions.Utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.app.attendancesolutions.Broadcast.NetworkChangeReceiver;
import com.app.attendancesolutions.FCM.IFCM;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class App extends Application {

    private static App app;

    private BroadcastReceiver mNetworkReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

         // Must come before the getContext call on the next line, which dereferences app.
         app = this;

         AttendanceSolutions.context = getContext();

        Request.context(this);

        if (Login.Instance().getId() != 0) {
            mNetworkReceiver = new NetworkChangeReceiver();
                registerNetworkBroadcast();
        }

        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        IFCM.generateToken(IFCM::sendRegistrationToServer);
    }

    private void registerNetworkBroadcast() {
        // Registration happens only on API 23 (M) and newer, so older devices never get the
        // receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(mNetworkReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    protected void unregisterNetworkChanges() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered (login id 0 or an older API); the catch absorbs that case.
        try {
            unregisterReceiver(mNetworkReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public static App getInstance() {
        return app;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterNetworkChanges();
    }

    public static Context getContext() {
        // Throws NullPointerException if called before onCreate assigned app.
        return app.getApplicationContext();
    }

}
