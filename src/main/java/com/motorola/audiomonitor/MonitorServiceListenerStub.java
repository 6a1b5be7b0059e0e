/*
 * Receiving side of the listener Binder interface. The constructor registers this object under the
 * listener descriptor, asInterface turns an IBinder into a listener, and onTransact decodes
 * incoming transactions into calls to the abstract listener methods that subclasses implement.
 * Transaction codes here must match the ones the sending side uses.
 */
package com.motorola.audiomonitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MonitorServiceListenerStub extends Binder implements
        MonitorServiceListener {

    public MonitorServiceListenerStub() {
        // Attaching the descriptor lets queryLocalInterface in asInterface return this object
        // directly when caller and stub share a process.
        attachInterface(this, "com.motorola.audiomonitor.IMonitorServiceListener");
    }

    public static MonitorServiceListener asInterface(IBinder obj) {
        MonitorServiceListener listener;
        if (obj == null) {
            listener = null;
        } else {
            // A local result is used as-is, so in-process calls skip parceling; any other binder,
            // such as one from another process, is wrapped in MonitorServiceListenerProxy.
            IInterface localInterface = obj.queryLocalInterface( "com.motorola.audiomonitor.IMonitorServiceListener" );
            if (localInterface != null && localInterface instanceof MonitorServiceListener) {
                listener = (MonitorServiceListener) localInterface;
            } else {
                listener = new MonitorServiceListenerProxy( obj );
            }
        }
        return listener;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int type) throws RemoteException {
        boolean result;
        switch (code) {
        case IBinder.INTERFACE_TRANSACTION: {
                reply.writeString( "com.motorola.audiomonitor.IMonitorServiceListener" );
                result = true;
            }
            break;
        // Codes are not in declaration order: 1 is onStarted, 2 onStopped, 3 onRangeChanged and 4
        // onLevelChanged. enforceInterface rejects data whose interface token differs from the
        // descriptor.
        case 1: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorServiceListener" );
                onStarted( data.readInt() );
                reply.writeNoException();
                result = true;
                break;
            }
        case 2: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorServiceListener" );
                onStopped( data.readInt() );
                reply.writeNoException();
                result = true;
                break;
            }
        case 4: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorServiceListener" );
                onLevelChanged( data.readInt() );
                reply.writeNoException();
                result = true;
                break;
            }
        case 3: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorServiceListener" );
                // Arguments are read in the order they were written, so the first int is min and
                // the second is max.
                onRangeChanged( data.readInt(), data.readInt() );
                reply.writeNoException();
                result = true;
                break;
            }
        default:
            // Unknown codes fall to Binder's default handling.
            result = super.onTransact(code, data, reply, type);
            break;
        }
        return result;
    }
}
