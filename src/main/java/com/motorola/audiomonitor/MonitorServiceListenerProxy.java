/*
 * Forwards MonitorServiceListener callbacks across processes. Each callback writes the interface
 * token and its int arguments into a Parcel and transacts on the wrapped binder. Each call waits
 * for the reply and rethrows any exception the other side reported.
 */
package com.motorola.audiomonitor;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of a client's listener in another process. Codes match MonitorServiceListenerStub:
 * 1 onStarted, 2 onStopped, 3 onRangeChanged, 4 onLevelChanged.
 */
class MonitorServiceListenerProxy implements MonitorServiceListener {
    private IBinder remote;

    MonitorServiceListenerProxy(IBinder binder) {
        remote = binder;
    }

    public IBinder asBinder() {
        return remote;
    }

    public void onStarted(int code) throws RemoteException {
        sendInts(1, code);
    }

    public void onStopped(int code) throws RemoteException {
        sendInts(2, code);
    }

    public void onLevelChanged(int level) throws RemoteException {
        sendInts(4, level);
    }

    public void onRangeChanged(int min, int max) throws RemoteException {
        // min goes first; the stub reads the two ints in order.
        sendInts(3, min, max);
    }

    private void sendInts(int code, int... values) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorServiceListener" );
            for (int value : values) {
                data.writeInt( value );
            }
            // Flags 0 make the call synchronous, so this thread blocks until the client returns.
            remote.transact( code, data, reply, 0 );
            reply.readException();
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
