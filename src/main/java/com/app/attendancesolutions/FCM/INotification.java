/*
 * Builds and posts a system notification with the given title and text, and first creates the
 * notification channel on Android 8 and later. Tapping the notification opens the main screen for
 * the current server type if that screen's isCurrent flag is set, and the splash screen otherwise.
 * Every notification is posted under one fixed id, so each post replaces the one shown before it.
 */
package com.app.attendancesolutions.FCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.app.attendancesolutions.Activitys.PrincipalGurpaActivity;
import com.app.attendancesolutions.PrincipalActivity;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.SplashScreen;
import com.app.attendancesolutions.Utils.App;
import com.app.attendancesolutions.Utils.ServerConfig;

public final class INotification {

    /**
     * Alternating off and on durations in milliseconds, used by both the channel and the builder.
     */
    private static long[] NOTIFICATION_VIBRATION = {100, 200, 300, 400, 500, 400, 300, 200, 400};
    private static String NOTIFICATION_CHANNEL = "com.app.attendancesolutions";

    private static int NOTIFICATION_ID_SERVICE = 1224;

    public static void showNotification(String title, String description, Context context){

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel again with the same id does not
        // change the importance or vibration it was first created with.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL, "NOTIFICATION_CHANNEL_NAME",NotificationManager.IMPORTANCE_MAX);

            //Configuração do canal de notificação
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.BLUE);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(NOTIFICATION_VIBRATION);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context,NOTIFICATION_CHANNEL)
                        .setSmallIcon(R.drawable.ic_logo_dappis)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setVibrate(NOTIFICATION_VIBRATION)
                        .setColorized(true)
                        .setPriority(5);

        // Tela aberta ao tocar na notificação
        Class parent;
        // Type 0 opens PrincipalActivity and any other type opens PrincipalGurpaActivity. Either
        // one falls back to SplashScreen when its isCurrent flag is false.
        if(ServerConfig.Instance().getType() == 0){
            parent = PrincipalActivity.isCurrent ? PrincipalActivity.class : SplashScreen.class;
        }else{
            parent = PrincipalGurpaActivity.isCurrent ? PrincipalGurpaActivity.class : SplashScreen.class;
        }

        // The pending intent uses the notification id as its request code and can fire only once.
        // The intent flags start a new task and clear any existing one.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(
                App.getInstance(),
                NOTIFICATION_ID_SERVICE,
                new Intent(App.getInstance(),parent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK),
                PendingIntent.FLAG_ONE_SHOT));

        //Dispara a notificação
        notificationManager.notify(NOTIFICATION_ID_SERVICE, notificationBuilder.build());

        // This second build is posted under the same id, so it replaces the first notification
        // with one that removes itself when tapped and adds the default sound and vibration.
        Notification notification = notificationBuilder.build();
        notification.flags = notification.flags|Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(NOTIFICATION_ID_SERVICE, notification);

    }
}
