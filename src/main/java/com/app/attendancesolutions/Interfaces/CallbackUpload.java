/*
 * Reports whether an upload succeeded or failed, with no detail.
 */
package com.app.attendancesolutions.Interfaces;

public interface CallbackUpload {
    void success();
    void fail();
}
