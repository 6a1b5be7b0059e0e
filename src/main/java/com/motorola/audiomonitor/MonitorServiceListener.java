/*
 * Binder interface for receiving start, stop, level and range notifications; every method can
 * throw RemoteException because calls may cross process boundaries.
 */
package com.motorola.audiomonitor;

import android.os.IInterface;
import android.os.RemoteException;

public interface MonitorServiceListener extends IInterface {
    public void onStarted(int code) throws RemoteException;

    public void onStopped(int code) throws RemoteException;

    public void onLevelChanged(int level) throws RemoteException;

    public void onRangeChanged(int min, int max) throws RemoteException;
}
