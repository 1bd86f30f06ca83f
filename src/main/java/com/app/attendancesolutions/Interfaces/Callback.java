/*
 * Generic asynchronous result: onResult receives the value, onFail carries no detail.
 */
package com.app.attendancesolutions.Interfaces;

public interface Callback<Type> {

    void onResult(Type object);
    void onFail();
}
