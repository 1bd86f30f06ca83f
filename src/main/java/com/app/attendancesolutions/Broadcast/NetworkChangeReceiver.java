/*
 * Tracks network connectivity changes. On each broadcast it checks whether an active network is
 * connected and records the result in the shared Login singleton. It then recolors a status dot on
 * the main screen: green when online, red when not. ServerConfig's type picks which screen's dot
 * is changed: 0 selects PrincipalActivity, any other value PrincipalGurpaActivity.
 */
package com.app.attendancesolutions.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.app.attendancesolutions.Activitys.PrincipalGurpaActivity;
import com.app.attendancesolutions.PrincipalActivity;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.ServerConfig;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            if(isOnline(context)){
                Login.Instance().setConnection(true);
                if(ServerConfig.Instance().getType() == 0){
                    // The indicator is a static view that is null until that screen has set it, so
                    // this check skips the recolor instead of failing.
                    if(PrincipalActivity.circleNetwork != null){
                        PrincipalActivity.circleNetwork.setBackgroundResource(R.drawable.ll_circle_green);
                    }
                }else{
                    if(PrincipalGurpaActivity.circleNetwork != null){
                        PrincipalGurpaActivity.circleNetwork.setBackgroundResource(R.drawable.ll_circle_green);
                    }
                }
            }else{
                Login.Instance().setConnection(false);
                if(ServerConfig.Instance().getType() == 0){
                    if(PrincipalActivity.circleNetwork != null){
                        PrincipalActivity.circleNetwork.setBackgroundResource(R.drawable.ll_circle_red);
                    }
                }else{
                    if(PrincipalGurpaActivity.circleNetwork != null){
                        PrincipalGurpaActivity.circleNetwork.setBackgroundResource(R.drawable.ll_circle_red);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private boolean isOnline(Context context) {
        try {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, which counts as
            // offline here. A connected state is also required, so a network that is still
            // connecting is offline too.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnected());
        } catch (NullPointerException e) {

            e.printStackTrace();

            return false;
        }
    }
}
