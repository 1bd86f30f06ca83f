/*
 * Close listener that also passes back an integer id.
 */
package com.app.attendancesolutions.Interfaces;

public interface CloseData{
    void onClose(int id);
}
