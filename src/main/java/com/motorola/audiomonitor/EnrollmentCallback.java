/*
 * Client interface for enrollment status codes with error codes, progress percentages, resets and
 * a state query.
 */
package com.motorola.audiomonitor;

public interface EnrollmentCallback {

    void onStatusChanged(int status, int errorCode);

    void onProgress(int percentage);

    void onReset();


    int getState();
}
