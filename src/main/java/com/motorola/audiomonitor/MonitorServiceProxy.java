/*
 * Client-side proxy that turns each IAudioMonitor call into a synchronous Binder transaction on a
 * remote IBinder. Every method follows the same pattern: obtain request and reply Parcels, write
 * the service interface token and any arguments, call transact with a fixed code, rethrow any
 * exception the remote side recorded, read the result, and recycle both Parcels in a finally
 * block. Codes 1 to 13 must agree with the switch in MonitorServiceStub.onTransact, and booleans
 * travel as an int, 1 or 0.
 */
package com.motorola.audiomonitor;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class MonitorServiceProxy implements IAudioMonitor {
    /**
     * The binder every transaction goes through; it is set once in the constructor, and asBinder
     * returns it.
     */
    private IBinder remote;

    MonitorServiceProxy(IBinder binder) {
        remote = binder;
    }

    public IBinder asBinder() {
        return remote;
    }

    public void registerCallback(MonitorServiceListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            // The token must come first because the receiving stub calls enforceInterface before
            // reading anything else.
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorService" );
            // A null listener is sent as a null binder; MonitorServiceStub decodes it with
            // MonitorServiceListenerStub.asInterface, which yields null.
            data.writeStrongBinder( listener != null ? listener.asBinder() : null );
            // Flags 0 make this a two-way call that blocks until the service has replied.
            remote.transact( 1, data, reply, 0 );
            // readException throws if the service wrote an exception into the reply, so callers
            // see remote failures as exceptions here.
            reply.readException();
        } finally {
            // Recycling in finally returns both Parcels to the pool even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    public void unregisterCallback(MonitorServiceListener listener) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorService" );
            // Same encoding as registerCallback, but sent under code 2.
            data.writeStrongBinder( listener != null ? listener.asBinder() : null );
            remote.transact( 2, data, reply, 0 );
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void stopMonitoring() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorService" );
            // No arguments: the request carries only the interface token, sent as code 3.
            remote.transact( 3, data, reply, 0 );
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public void startMonitoring() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorService" );
            remote.transact( 4, data, reply, 0 );
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean isRecording() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            boolean condition = false;
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorService" );
            // Status queries from code 5 upward differ only in their code; each returns the
            // service's answer decoded from a single int.
            remote.transact( 5, data, reply, 0 );
            reply.readException();
            // readInt must follow readException because the stub writes the no-exception marker
            // before the result; any nonzero int reads as true, so 1 gives true and 0 gives false.
            condition = reply.readInt() != 0 ? true : false;
            return condition;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean checkPermission(String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            boolean condition = false;
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorService" );
            // The key is written as a String and read back with readString on the receiving side
            // under code 6.
            data.writeString( key );
            remote.transact( 6, data, reply, 0 );
            reply.readException();
            condition = reply.readInt() != 0 ? true : false;
            return condition;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean setEnabled(boolean on) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            // The initial true is always replaced by the reply value before returning.
            boolean condition = true;
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorService" );
            // The flag is encoded as 1 for true and 0 for false; the stub maps any nonzero int
            // back to true.
            data.writeInt( on ? 1 : 0 );
            remote.transact( 7, data, reply, 0 );
            reply.readException();
            condition = reply.readInt() == 0 ? false : true;
            return condition;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean isSpeechDetected() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            boolean condition = false;
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorService" );
            remote.transact( 8, data, reply, 0 );
            reply.readException();
            condition = reply.readInt() != 0 ? true : false;
            return condition;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean isQuiet() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            boolean condition = false;
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorService" );
            remote.transact( 9, data, reply, 0 );
            reply.readException();
            condition = reply.readInt() != 0 ? true : false;
            return condition;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean isRecognized() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            boolean condition = false;
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorService" );
            remote.transact( 10, data, reply, 0 );
            reply.readException();
            condition = reply.readInt() != 0 ? true : false;
            return condition;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean setLowPower(boolean on) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            boolean condition = true;
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorService" );
            // Same encoding as setEnabled, sent under code 11.
            data.writeInt( on ? 1 : 0 );
            remote.transact( 11, data, reply, 0 );
            reply.readException();
            condition = reply.readInt() == 0 ? false : true;
            return condition;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean isListening() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            boolean condition = false;
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorService" );
            remote.transact( 12, data, reply, 0 );
            reply.readException();
            condition = reply.readInt() != 0 ? true : false;
            return condition;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean hasError() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();

        try {
            boolean condition = false;
            data.writeInterfaceToken( "com.motorola.audiomonitor.IMonitorService" );
            // Code 13 is the highest code the stub dispatches; any other code falls through to
            // Binder's default handling.
            remote.transact( 13, data, reply, 0 );
            reply.readException();
            condition = reply.readInt() != 0 ? true : false;
            return condition;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
