package com.motorola.voice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Binder the vine service gives the view extractor: it registers the listener that runs commands,
 * and sends back feedback and key codes.
 */
public abstract class ViewExtractorServiceStub extends Binder {

    /**
     * The service runs in this process, so its binder is the stub itself; any other binder gives
     * null.
     */
    public static ViewExtractorServiceStub fromBinder(IBinder binder) {
        return (binder instanceof ViewExtractorServiceStub) ? (ViewExtractorServiceStub) binder : null;
    }

    public abstract void setListener(ViewExtractorListener listener) throws RemoteException;

    public abstract void onFeedback(Bundle feedback) throws RemoteException;

    public abstract void performKeyCode(int keyCode) throws RemoteException;
}
