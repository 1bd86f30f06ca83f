package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult: the token of this installation.
 */
public interface InstanceIdResult {
    String getToken();
}
