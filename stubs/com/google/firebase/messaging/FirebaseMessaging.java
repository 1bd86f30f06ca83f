package com.google.firebase.messaging;

/**
 * Stand-in for Firebase's FirebaseMessaging: Google's push service can't be reached from here, so
 * it only records whether automatic initialisation is enabled.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private boolean autoInitEnabled;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
