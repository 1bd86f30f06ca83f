/*
 * Single-method listener called when something is cancelled.
 */
package com.app.attendancesolutions.Interfaces;

public interface Cancel {
    void onCancel();
}
