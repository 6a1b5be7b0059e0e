/*
 * Links the ViewExtractorService to a remote ViewExtractorServiceStub. On connect it wraps the
 * binder into service.vineBinder and registers service.eventListener on it. On disconnect it
 * clears that listener and resets the reference to null, so vineBinder is the state shared with
 * the service.
 */
package com.motorola.voice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * Implementation of ServiceConnection
 * 
 * 
 */
class ViewExtractorServiceConnection implements ServiceConnection {

    final ViewExtractorService service;

    ViewExtractorServiceConnection(final ViewExtractorService service) {
        super();
        this.service = service;
    }

    @Override
    public void onServiceConnected(final ComponentName className,
            final IBinder serviceBinder) {
        service.vineBinder = ViewExtractorServiceStub
                .fromBinder(serviceBinder);
        try {
            // The listener is set only on a non-null stub. A RemoteException is printed, and the
            // stub stays stored in vineBinder.
            if (null != service.vineBinder) {
                service.vineBinder.setListener(service.eventListener);
            }
            if (EulaManager.enabled)
                Log.d(ViewExtractorService.TAG, "Service connected");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName className) {
        // Unregistering over a broken connection can throw RemoteException. The exception is
        // caught and printed, so vineBinder is still reset below.
        try {
            if (null != service.vineBinder) {
                service.vineBinder.setListener(null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is,
        // its process crashed.
        service.vineBinder = null;
        if (EulaManager.enabled)
            Log.d(ViewExtractorService.TAG, "Service disconnected");
    }
}
