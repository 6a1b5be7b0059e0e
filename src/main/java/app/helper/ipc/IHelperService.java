/*
 * Contract shared by the stub and its proxy for passing int sample arrays.
 */
package app.helper.ipc;

import android.os.IInterface;
import android.os.RemoteException;

public interface IHelperService extends IInterface {
    public void sendSamples(int[] samples) throws RemoteException;
}
