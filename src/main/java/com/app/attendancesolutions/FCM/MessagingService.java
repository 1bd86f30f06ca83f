package com.app.attendancesolutions.FCM;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives push messages: a message is shown with INotification, a new token is sent to the
 * server.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        RemoteMessage.Notification notification = message.getNotification();
        String title = notification != null ? notification.getTitle() : data.get("title");
        String body = notification != null ? notification.getBody() : data.get("body");
        INotification.showNotification(title, body, getApplicationContext());
    }

    @Override
    public void onNewToken(String token) {
        IFCM.sendRegistrationToServer(token);
    }
}
