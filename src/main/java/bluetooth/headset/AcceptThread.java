/*
 * Runs an RFCOMM server socket on its own thread and hands accepted clients to the owning profile.
 * The constructor opens a secure or insecure listening socket for the service name and UUID. run()
 * then blocks in accept() until its loop ends. cancel() closes the server socket from another
 * thread, which makes a pending accept() throw and ends the loop. Each accepted socket is judged
 * while holding the owner's monitor, so the hand-off to AovProfile.connected() cannot interleave
 * with the owner's other synchronized state changes.
 */
package bluetooth.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.motorola.audiomonitor.bluetooth.utils.BluetoothConstants;
import com.motorola.audiomonitor.utils.EulaManager;

import java.io.IOException;
import java.util.UUID;

public class AcceptThread extends Thread implements BluetoothConstants
{
    private static final String TAG = "AMonitor." + AcceptThread.class.getSimpleName();
    /**
     * Device the server waits for; null means a client from any remote device is accepted while
     * listening or connecting.
     */
    private final BluetoothDevice device;
    /**
     * Stays null when creating the socket failed; run() then skips its loop and cancel() returns
     * at once.
     */
    private final BluetoothServerSocket serverSocket;
    private BluetoothAdapter adapter;
    private String serviceName;
    private UUID serviceUuid;
    private RfcommBase owner;
    private String securityType;
    /**
     * Owner state captured when this thread was built, in the owner's codes: -1 disabled, 0 idle,
     * 1 listening, 2 connecting, 3 connected. Nothing here changes it afterwards.
     */
    private int state;

    public AcceptThread(RfcommBase owner, BluetoothDevice device, BluetoothAdapter adapter, boolean secure, String serviceName, UUID serviceUuid, int state)
    {
        this.owner = owner;
        this.adapter = adapter;
        this.serviceName = serviceName;
        this.serviceUuid = serviceUuid;
        this.state = state;
        securityType = (secure) ? "Secure" : "Nonsecure";
        this.device = device;

        // Built through a temporary so the final field is assigned exactly once, even when opening
        // the listening socket throws.
        BluetoothServerSocket tmp = null;
        try
        {
            if (secure)
            {
                tmp = this.adapter.listenUsingRfcommWithServiceRecord(this.serviceName, this.serviceUuid);
            }
            else
            {
                tmp = this.adapter.listenUsingInsecureRfcommWithServiceRecord(this.serviceName, this.serviceUuid);
            }
        }
        catch (IOException e)
        {
            Log.e(TAG, "AcceptThread: couldn't create " + securityType + " server socket for UUID: " + this.serviceUuid.toString(), e);
        }
        serverSocket = tmp;
    }

    public void run()
    {
        // The name carries the UUID and security type so that log lines from different servers can
        // be told apart.
        setName("Accept_" + serviceUuid.toString() + "_" + securityType);
        if (EulaManager.enabled)
            Log.d(TAG, "AcceptThread: run: created server: " + getName());

        // The loop runs while a server socket exists, the captured state is not 3 and the adapter
        // is on. An IOException from accept(), such as the one raised when cancel() closes the
        // socket, breaks out of it.
        BluetoothSocket socket = null;
        // 3: connected
        while ((serverSocket != null) && (state != 3) && adapter.isEnabled())
        {
            try
            {
                socket = serverSocket.accept();
            }
            catch (IOException e)
            {
                Log.e(TAG, "AcceptThread: run: intrpt: " + getName(), e);
                break;
            }

            if (socket != null)
            {
                // The decision and the connected() call happen under the owner's lock, so they run
                // atomically with respect to the owner's synchronized methods.
                synchronized (owner)
                {
                    switch (state)
                    {
                        // In the disabled, idle or connected states an incoming client is unwanted
                        // and is closed at once.
                        case -1: // bluetooth disabled
                        case 0:  // idle
                        case 3:  // connected
                            try
                            {
                                socket.close();
                            }
                            catch (IOException e)
                            {
                                Log.e(TAG, "AcceptThread: run: couldn't close client: " + getName(), e);
                            }
                            break;
                        case 1: // listening
                        case 2: // connecting
                            // With a target device, the MAC addresses must match exactly. For
                            // example, while waiting for one headset, a client from any other
                            // address is closed and the loop goes back to accept().
                            if ((device == null) || device.getAddress().equals(socket.getRemoteDevice().getAddress()))
                            {
                                ((AovProfile) owner).connected(socket, socket.getRemoteDevice(), securityType);
                            }
                            else
                            {
                                // A xEar device connected other than the one we're looking for so reject it.
                                try
                                {
                                    socket.close();
                                }
                                catch (IOException e)
                                {
                                    Log.e(TAG, "AcceptThread: run: couldn't close client: " + getName(), e);
                                }
                            }
                            break;
                    }
                }
            }
        }
        if (EulaManager.enabled)
            Log.d(TAG, "AcceptThread: run: ending server: " + getName());
    }

    /**
     * Called from another thread to unblock accept(). Closing the server socket makes accept()
     * throw, which ends run().
     */
    public void cancel()
    {
        if (EulaManager.enabled)
            Log.d(TAG, "AcceptThread: cancel: end server: " + getName());
        if (serverSocket == null)
            return;
        try
        {
            serverSocket.close();
        }
        catch (IOException e)
        {
            Log.e(TAG, "AcceptThread: cancel: couldn't close server socket: " + getName(), e);
        }
    }
}
