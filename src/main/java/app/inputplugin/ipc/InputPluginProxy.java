package app.inputplugin.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of a plugin's callback binder. Each call writes the interface token, then its
 * argument, and sends the code InputPluginStub reads.
 */
class InputPluginProxy implements IInputPlugin {

    private static final String DESCRIPTOR = "com.motorola.audiomonitor.inputplugin.IInputPlugin";

    private final IBinder remote;

    InputPluginProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void start() throws RemoteException {
        call(InputPluginStub.TRANSACTION_start, null);
    }

    @Override
    public void stop() throws RemoteException {
        call(InputPluginStub.TRANSACTION_stop, null);
    }

    @Override
    public void pause() throws RemoteException {
        call(InputPluginStub.TRANSACTION_pause, null);
    }

    @Override
    public void reset() throws RemoteException {
        call(InputPluginStub.TRANSACTION_reset, null);
    }

    @Override
    public void setSource(String source) throws RemoteException {
        call(InputPluginStub.TRANSACTION_setSource, source);
    }

    /**
     * A null source is written only for setSource, whose stub side reads one string.
     */
    private void call(int code, String source) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (code == InputPluginStub.TRANSACTION_setSource) {
                data.writeString(source);
            }
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
