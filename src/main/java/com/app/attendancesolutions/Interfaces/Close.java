/*
 * Completion listener; DialogViewNotification calls it after its request succeeds.
 */
package com.app.attendancesolutions.Interfaces;

public interface Close {
    void onClose();
}
