/*
 * Receiving side of the plugin control calls start, stop, pause, reset and setSource. asInterface,
 * used by the calling side, chooses between a same-process implementation and an InputPluginProxy
 * wrapper. onTransact verifies the interface token, reads setSource's single string argument and
 * forwards each call to the subclass, then writes an empty no-exception reply.
 */
package app.inputplugin.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InputPluginStub extends Binder implements IInputPlugin {

    private static final String DESCRIPTOR = "com.motorola.audiomonitor.inputplugin.IInputPlugin";

    public static IInputPlugin asInterface(IBinder obj) {
        IInputPlugin result = null;
        // A null binder, such as a callback parcelled as null in registerCallback, yields null
        // rather than a proxy.
        if (obj == null) {
            return null;
        }

        // The instanceof check guards against another interface registered under this descriptor;
        // any miss falls back to a proxy that parcels every call.
        IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);

        if ((iInterface != null) && (iInterface instanceof IInputPlugin)) {
            result = (IInputPlugin) iInterface;
        } else {
            result = new InputPluginProxy(obj);
        }
        return result;
    }

    /**
     * Codes run consecutively from FIRST_CALL_TRANSACTION in the order start, stop, pause, reset,
     * setSource, and the sending side must use the same values.
     */
    static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_setSource = IBinder.FIRST_CALL_TRANSACTION + 4;

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean result = false;
        switch (code) {
            // Answers interface-descriptor queries with this interface's name and returns at once,
            // skipping the token check the other cases need.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_start: {
                data.enforceInterface(DESCRIPTOR);
                this.start();
                reply.writeNoException();
                result = true;
                break;
            }
            case TRANSACTION_stop: {
                data.enforceInterface(DESCRIPTOR);
                this.stop();
                reply.writeNoException();
                result = true;
                break;
            }
            case TRANSACTION_pause: {
                data.enforceInterface(DESCRIPTOR);
                this.pause();
                reply.writeNoException();
                result = true;
                break;
            }
            case TRANSACTION_reset: {
                data.enforceInterface(DESCRIPTOR);
                this.reset();
                reply.writeNoException();
                result = true;
                break;
            }
            case TRANSACTION_setSource: {
                data.enforceInterface(DESCRIPTOR);
                String source = data.readString();
                this.setSource(source);
                reply.writeNoException();
                result = true;
                break;
            }
            default: {
                result =  super.onTransact(code, data, reply, flags);
                break;
            }
        }
        return result;
    }
}
