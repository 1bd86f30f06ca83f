/*
 * Close listener that passes back both an id and a name.
 */
package com.app.attendancesolutions.Interfaces;

public interface CloseDataWA {
    void onClose(int id, String name);
}
