package com.motorola.voice;

import android.os.Binder;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Binder the vine service gives its clients: they register a listener for the feedback and
 * execute command bundles.
 */
public abstract class VineServiceStub extends Binder {
    public abstract void setListener(VineListener listener) throws RemoteException;

    public abstract void execute(Bundle command) throws RemoteException;

    public abstract void onFeedback(Bundle feedback) throws RemoteException;
}
