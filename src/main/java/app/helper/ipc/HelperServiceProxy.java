/*
 * Client side of the sample-sending binder call: it packs an int array behind the interface token
 * and blocks on the remote binder until the reply arrives, so the stub's onTransact can unpack it
 * in the same order.
 */
package app.helper.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class HelperServiceProxy implements IHelperService {
    private static final String DESCRIPTOR = "com.motorola.audiomonitor.helper.IHelperService";

    private IBinder remote;

    HelperServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Sends the samples to the remote binder.
     */
    @Override
    public void sendSamples(int[] samples) throws RemoteException {
        Parcel parcelIn = Parcel.obtain();
        Parcel parcelOut = Parcel.obtain();
        try {
            parcelIn.writeInterfaceToken(DESCRIPTOR);
            parcelIn.writeIntArray(samples);

            this.remote
                    .transact(HelperServiceStub.TRANSACTION_sendSamples, parcelIn, parcelOut, 0);

            // Rethrows any exception the stub recorded in the reply, while a reply carrying
            // writeNoException passes silently.
            parcelOut.readException();

        }
        finally {
            parcelOut.recycle();
            parcelIn.recycle();
        }
    }
}
