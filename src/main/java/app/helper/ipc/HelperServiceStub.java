/*
 * Server side of the sample-sending call, paired with HelperServiceProxy: asInterface gives
 * callers either a same-process implementation or a proxy, and onTransact reads a sendSamples
 * parcel in the order the proxy wrote it, token then int array, before calling the subclass's
 * sendSamples.
 */
package app.helper.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class HelperServiceStub extends Binder
        implements IHelperService {
    private static final String DESCRIPTOR = "com.motorola.audiomonitor.helper.IHelperService";

    /**
     * Must equal the code HelperServiceProxy passes to transact, since onTransact dispatches on
     * this value alone.
     */
    static final int TRANSACTION_sendSamples = IBinder.FIRST_CALL_TRANSACTION;

    /**
     * Using this Cast Interface method to wrap Proxy.
     *
     */
    public static IHelperService asInterface(IBinder binder) {
        IHelperService retVal = null;
        if (binder == null) {
            return null;
        }

        // A non-null match means the binder lives in this process, so calls skip parceling;
        // otherwise every call goes through the proxy.
        IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
        if ((iInterface != null) && (iInterface instanceof IHelperService)) {
            retVal = (IHelperService) iInterface;
        } else {
            retVal = new HelperServiceProxy(binder);
        }

        return retVal;
    }

    @Override
    public boolean onTransact(int binderCode, Parcel parcel, Parcel result, int flags)
            throws RemoteException {
        boolean retval = true;

        switch (binderCode) {
            case INTERFACE_TRANSACTION: {
                result.writeString(DESCRIPTOR);
                break;
            }
            case TRANSACTION_sendSamples: {
                parcel.enforceInterface(DESCRIPTOR);

                int[] arg0 = parcel.createIntArray();
                this.sendSamples(arg0);
                result.writeNoException();
                break;
            }
            default: {
                retval =  super.onTransact(binderCode, parcel, result, flags);
                break;
            }
        }

        return retval;
    }

}
