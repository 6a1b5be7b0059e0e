/*
 * Receiving side of the plugin-service binder calls. The constructor attaches this object under
 * its descriptor so same-process lookups find it directly. onTransact checks each incoming
 * parcel's interface token, reads the arguments in the caller's write order and forwards them to
 * the methods a subclass implements. A registered callback arrives as a binder and is turned into
 * an IInputPlugin through InputPluginStub.asInterface.
 */
package app.inputplugin.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class InputPluginServiceStub extends Binder implements IInputPluginService {

    private static final String DESCRIPTOR
            = "com.motorola.audiomonitor.inputplugin.IInputPluginService";

    /**
     * Callers must send these exact numeric codes; feedAudio is FIRST_CALL_TRANSACTION + 3 and
     * stop is + 2, whatever order they are declared in.
     */
    static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;

    static final int TRANSACTION_start = IBinder.FIRST_CALL_TRANSACTION + 1;

    static final int TRANSACTION_feedAudio = IBinder.FIRST_CALL_TRANSACTION + 3;

    static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 2;

    static final int TRANSACTION_setVolume = IBinder.FIRST_CALL_TRANSACTION + 4;

    static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 5;

    /**
     * Constructor.
     */
    public InputPluginServiceStub() {
        // Lets queryLocalInterface on this binder return the object itself for callers in the same
        // process.
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean result = false;

        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_registerCallback: {
                data.enforceInterface(DESCRIPTOR);
                String inputPlugTypeName = data.readString();
                // The string, then the binder, then the pid must be read in exactly the order they
                // were written, or the parcel is misread.
                IInputPlugin cb = InputPluginStub.asInterface(data.readStrongBinder());
                int pid = data.readInt();
                this.registerCallback(inputPlugTypeName, cb, pid);
                reply.writeNoException();
                result = true;
                break;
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
            case TRANSACTION_feedAudio: {
                data.enforceInterface(DESCRIPTOR);
                // createByteArray reads the length the caller wrote and then that many bytes into
                // a new array.
                byte[] audioFrameBytes = data.createByteArray();
                this.feedAudio(audioFrameBytes);
                reply.writeNoException();
                result = true;
                break;
            }
            case TRANSACTION_setVolume: {
                data.enforceInterface(DESCRIPTOR);
                float RMS = data.readFloat();
                this.setVolume(RMS);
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
            // Unknown codes fall back to Binder's own handling of system transaction codes.
            default: {
                result = super.onTransact(code, data, reply, flags);
                break;
            }
        }
        return result;
    }
}
