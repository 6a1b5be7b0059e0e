/*
 * Service-side Binder base class: subclasses implement the IAudioMonitor methods, and onTransact
 * decodes each incoming transaction into one of those calls and writes its result back. The
 * constructor attaches the service descriptor, so asInterface returns the object itself when given
 * a binder from the same process, while binders from elsewhere are wrapped in MonitorServiceProxy.
 * Transaction codes and argument order must match MonitorServiceProxy exactly.
 */
package com.motorola.audiomonitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MonitorServiceStub extends Binder implements IAudioMonitor {
    public MonitorServiceStub() {
        attachInterface( this, "com.motorola.audiomonitor.IMonitorService" );
    }

    public static IAudioMonitor asInterface(IBinder binder) {
        // A null binder yields null rather than a proxy, so callers must check the result.
        if (binder != null) {
            IInterface iface = binder.queryLocalInterface( "com.motorola.audiomonitor.IMonitorService" );
            // Same-process binders return the local object, so calls run directly without
            // parceling.
            if (iface != null && (iface instanceof IAudioMonitor)) {
                return (IAudioMonitor) iface;
            } else {
                return new MonitorServiceProxy( binder );
            }
        }
        return null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean condition;
        switch (code) {
        // INTERFACE_TRANSACTION asks for the descriptor and is answered without checking the
        // interface token.
        case IBinder.INTERFACE_TRANSACTION: {
                reply.writeString( "com.motorola.audiomonitor.IMonitorService" );
                condition = true;
            }
            return condition;
        case 1: {
                // enforceInterface throws when the request's token differs from the descriptor, so
                // a call cannot reach the implementation with the wrong interface.
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorService" );
                // The listener binder is converted back to a MonitorServiceListener: a local
                // listener is used directly, a remote one is wrapped in a proxy, and a null binder
                // gives null.
                MonitorServiceListener listener = MonitorServiceListenerStub.asInterface( data.readStrongBinder() );
                registerCallback( listener );
                reply.writeNoException();
                condition = true;
            }
            return condition;
        case 2: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorService" );
                MonitorServiceListener listener = MonitorServiceListenerStub.asInterface( data.readStrongBinder() );
                unregisterCallback( listener );
                reply.writeNoException();
                condition = true;
            }
            return condition;
        case 3: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorService" );
                stopMonitoring();
                reply.writeNoException();
                condition = true;
            }
            return condition;
        case 4: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorService" );
                startMonitoring();
                reply.writeNoException();
                condition = true;
            }
            return condition;
        case 5: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorService" );
                // writeNoException goes before the result so the proxy's readException can run
                // first; the boolean is then sent as 1 or 0.
                boolean invoke = isRecording();
                reply.writeNoException();
                reply.writeInt( invoke ? 1 : 0 );
                condition = true;
            }
            return condition;
        case 6: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorService" );
                // The string is read as the first and only argument, matching the proxy's single
                // writeString.
                boolean invoke = checkPermission( data.readString() );
                reply.writeNoException();
                reply.writeInt( invoke ? 1 : 0 );
                condition = true;
            }
            return condition;
        case 7: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorService" );
                // Any nonzero int becomes true: 1 gives true, 0 gives false, and 2 also gives
                // true.
                boolean invoke = setEnabled( data.readInt() != 0 );
                reply.writeNoException();
                reply.writeInt( invoke ? 1 : 0 );
                condition = true;
            }
            return condition;
        case 8: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorService" );
                boolean invoke = isSpeechDetected();
                reply.writeNoException();
                reply.writeInt( invoke ? 1 : 0 );
                condition = true;
            }
            return condition;
        case 9: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorService" );
                boolean invoke = isQuiet();
                reply.writeNoException();
                reply.writeInt( invoke ? 1 : 0 );
                condition = true;
            }
            return condition;
        case 10: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorService" );
                boolean invoke = isRecognized();
                reply.writeNoException();
                reply.writeInt( invoke ? 1 : 0 );
                condition = true;
            }
            return condition;
        case 11: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorService" );
                // Decoded like setEnabled, under code 11.
                boolean invoke = setLowPower( data.readInt() != 0 );
                reply.writeNoException();
                reply.writeInt( invoke ? 1 : 0 );
                condition = true;
            }
            return condition;
        case 12: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorService" );
                boolean invoke = isListening();
                reply.writeNoException();
                reply.writeInt( invoke ? 1 : 0 );
                condition = true;
            }
            return condition;
        case 13: {
                data.enforceInterface( "com.motorola.audiomonitor.IMonitorService" );
                // hasError, code 13, is the last call the proxy issues and uses the same reply
                // layout as the other status queries.
                boolean invoke = hasError();
                reply.writeNoException();
                reply.writeInt( invoke ? 1 : 0 );
                condition = true;
            }
            return condition;
        }
        // Codes outside 1 to 13 and INTERFACE_TRANSACTION go to Binder's default handling; each
        // case above returns directly, so no case falls through.
        return super.onTransact( code, data, reply, flags );
    }
}
