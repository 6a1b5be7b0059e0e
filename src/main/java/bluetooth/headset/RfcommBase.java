/*
 * Drives one RFCOMM service on the default adapter as a state machine with the codes -1 disabled,
 * 0 idle, 1 listening, 2 connecting and 3 connected. listen() and start() spawn an AcceptThread,
 * and connect() spawns a ConnectThread. The connect path and the AoV listen path end in
 * connected(), which starts a ConnectedThread and cancels the other two threads.
 * connectionFailed() and connectionLost() return to listening unless stop() was called. An adapter
 * broadcast receiver, registered on the first listen or connect and removed by stop(), sits
 * alongside adapterOff() and adapterOn(). State changes and connection events are posted to an
 * optional Handler.
 */
package bluetooth.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.motorola.audiomonitor.bluetooth.utils.BluetoothConstants;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.UUID;

public abstract class RfcommBase implements BluetoothConstants
{
    static final String TAG = "AMonitor." + RfcommBase.class.getSimpleName();

    private final BluetoothAdapter bluetoothAdapter;
    private final UUID serviceUuid;
    private final String serviceName;
    private final boolean secure;
    private final Context context;
    private final IntentFilter stateFilter;
    /**
     * Receiver for adapter on/off broadcasts, constructed with this instance.
     */
    private final BroadcastReceiver stateReceiver = new AdapterStateReceiver(this);
    // -1: disabled, 0: idle, 1: listening, 2: connecting, 3: connected
    private int state;
    private BluetoothDevice remoteDevice = null;
    private AcceptThread acceptThread;
    public ConnectThread connectThread;
    public ConnectedThread connectedThread;
    /**
     * True until listen() runs and true again after stop(). While it is set, adapterOn() does not
     * listen again and the failure paths do not restart the server.
     */
    volatile boolean stopped = true;
    /**
     * Prevents double registration or unregistration. It also switches getState() between the
     * stored field and a value derived from the adapter.
     */
    private boolean receiverRegistered = false;
    private Handler handler;

    public RfcommBase(Context context, UUID uuid, String serviceName, boolean secure)
    {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if ((this.bluetoothAdapter == null) && EulaManager.enabled)
            Log.d(TAG, "xEar not supported for device.");

        if ((context == null) && EulaManager.enabled)
            Log.d(TAG, "A context must be supplied.");

        if ((uuid == null) && EulaManager.enabled)
            Log.d(TAG, "The service UUID cannot be null.");

        if (((serviceName == null) || serviceName.trim().isEmpty()) && EulaManager.enabled)
            Log.d(TAG, "The service name for RFCOMM cannot empty.");

        this.context = context;
        this.serviceUuid = uuid;
        this.serviceName = serviceName.trim();
        this.secure = secure;
        // Initial state reflects the adapter: 0 when enabled, -1 when it is off.
        this.state = (bluetoothAdapter.isEnabled() ? 0 : -1);
        this.stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (EulaManager.enabled)
            Log.d(TAG, "RFCOMM instance created for " + serviceUuid.toString() + "-state=" + this.state);
    }

    public synchronized int getState()
    {
        // While unregistered, the stored field may be stale, so the result comes from the adapter.
        // For example, after stop() with the adapter on this returns 0 whatever the field holds.
        return receiverRegistered ? state : (bluetoothAdapter.isEnabled() ?
                0 : -1);
    }

    protected synchronized void setState(int state)
    {
        if (EulaManager.enabled)
            Log.d(TAG, "setState: old=" + this.state + " new=" + state);
        // Setting the same value again does nothing, so no duplicate messages are posted.
        if (this.state != state)
        {
            // Posts message 1 with arg1 the new state and arg2 the old one, before the field is
            // overwritten.
            if (handler != null)
            {
                // message 1: state change
                handler.obtainMessage(1, state, this.state).sendToTarget();
            }
            this.state = state;
        }
    }

    protected synchronized void setRemoteDevice(BluetoothDevice device)
    {
        remoteDevice = device;
    }

    protected synchronized void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    public synchronized void start()
    {
        // Listens for any device, with no target address.
        listen(null);
    }

    public synchronized void listen(BluetoothDevice device)
    {
        // Clearing this first lets later failure paths and adapterOn() restart listening.
        stopped = false;
        if (!receiverRegistered)
        {
            context.registerReceiver(stateReceiver, stateFilter);
            receiverRegistered = true;
        }

        if (bluetoothAdapter.isEnabled())
        {
            // The receiver is registered by this point, so getState() reads the stored field.
            if (getState() != 3)
            {
                // don't reset the state if still listening
                if (getState() < 1)
                {
                    setState(1);
                }

                // At most one accept thread exists at a time; a second listen while one is set
                // only updates the state. The new thread gets the state current here, which is 1
                // or 2.
                if (acceptThread == null)
                {
                    setRemoteDevice(device);
                    acceptThread = new AcceptThread(this, remoteDevice, bluetoothAdapter, secure, serviceName, serviceUuid, state);
                    acceptThread.start();
                    if (EulaManager.enabled)
                        Log.d(TAG, "start: begin RFCOMM server session for service= " + serviceUuid.toString());
                }
            }
            else
            {
                if (EulaManager.enabled)
                    Log.d(TAG, "Bluetooth does not support multiple connections.");
            }
        }
        else
        {
            // With the adapter off, no thread is started and the state drops to -1.
            setState(-1);
            if (EulaManager.enabled)
                Log.d(TAG, "Bluetooth is currently disabled.");
        }
    }

    public synchronized void connect(BluetoothDevice device)
    {
        if (!receiverRegistered)
        {
            context.registerReceiver(stateReceiver, stateFilter);
            receiverRegistered = true;
        }
        if (bluetoothAdapter.isEnabled())
        {
            if (getState() != 3)
            {
                // A connect while already connecting cancels the earlier attempt and starts over
                // with the new device.
                if (getState() == 2 && (connectThread != null))
                {
                    // force the thread to try again...
                    connectThread.cancel();
                    connectThread = null;
                }
                setRemoteDevice(device);
                connectThread = new ConnectThread(this, device, bluetoothAdapter, secure, serviceUuid);
                connectThread.start();
                setState(2);
                if (EulaManager.enabled)
                    Log.d(TAG, "start: begin RFCOMM connection for service= " + serviceUuid.toString() + " for " + device.getAddress());
            }
            else
            {
                if (EulaManager.enabled)
                    Log.d(TAG, "BluetoothRfComm does not support multiple connections");
            }
        }
        else
        {
            setState(-1);
            if (EulaManager.enabled)
                Log.d(TAG, "Bluetooth is currently disabled.");
        }
    }

    public synchronized void stop()
    {
        // Set before the threads are cancelled, so connectionFailed() or connectionLost(), if
        // called during teardown, take the branch that does not restart listening.
        stopped = true;
        if (EulaManager.enabled)
            Log.d(TAG, "stop: end RFCOMM for: " + serviceUuid.toString());

        // Each thread is cancelled only if it is still running. The field is cleared either way,
        // so a later listen or connect builds a new thread.
        if (connectThread != null)
        {
            if (connectThread.isAlive())
            {
                connectThread.cancel();
            }
            connectThread = null;
        }

        if (acceptThread != null)
        {
            if (acceptThread.isAlive())
            {
                acceptThread.cancel();
            }
            acceptThread = null;
        }

        if (connectedThread != null)
        {
            if (connectedThread.isAlive())
            {
                connectedThread.cancel();
            }
            connectedThread = null;
        }

        if (receiverRegistered)
        {
            context.unregisterReceiver(stateReceiver);
            receiverRegistered = false;
        }

        // This reads the field directly: a -1 state is kept while the adapter is on, and any other
        // state returns to 0.
        if (bluetoothAdapter.isEnabled())
        {
            // If enabled, change back to the idle state
            if (state != -1)
            {
                setState(0);
            }
        }
        else
        {
            setState(-1);
        }
    }

    /**
     * The adapter is turning off: every thread ends and the service is disabled. The adapter
     * receiver stays registered, to hear the adapter come back.
     */
    final synchronized void adapterOff()
    {
        // Unlike stop(), the threads are cancelled without an isAlive check and stopped is left as
        // it was, so adapterOn() can resume listening.
        if (connectThread != null)
        {
            connectThread.cancel();
            connectThread = null;
        }
        if (acceptThread != null)
        {
            acceptThread.cancel();
            acceptThread = null;
        }
        if (connectedThread != null)
        {
            connectedThread.cancel();
            connectedThread = null;
        }
        setState(-1);
    }

    /**
     * The adapter is on again: idle, and listening again unless the service was stopped.
     */
    final synchronized void adapterOn()
    {
        // Going to idle first lets listen() see a state below 1 and move to listening.
        // remoteDevice is reused, so a targeted listen keeps its target.
        setState(0);
        if (!stopped)
        {
            listen(remoteDevice);
        }
    }

    /**
     * Not synchronized as a whole. The thread reference is read under the lock, but the write
     * happens outside it, so a blocking write does not hold the monitor that state changes need.
     */
    public void write(byte[] out)
    {
        if (bluetoothAdapter.isEnabled())
        {
            if (getState() == 3)
            {
                if (EulaManager.enabled)
                    Log.d(TAG, "STATE_CONNECTED in write thread");
                ConnectedThread thread;
                synchronized (this)
                {
                    thread = connectedThread;
                }
                if ((thread != null) && (out != null))
                {
                    thread.write(out);
                }
                else
                {
                    if (EulaManager.enabled)
                        Log.d(TAG, "xEar is not connected to a device.");
                }
            }
            else
            {
                if (EulaManager.enabled)
                    Log.d(TAG, "xEar is not connected to a device.");
            }
        }
        else
        {
            // A write attempted while the adapter is off also moves the state to -1.
            setState(-1);
            if (EulaManager.enabled)
                Log.d(TAG, "xEar is currently disabled.");
        }
    }

    /**
     * Takes over a connected socket. It replaces any existing ConnectedThread and sets state 3. It
     * then cancels the accept and connect threads, since only one link is kept, and posts message
     * 4 carrying the device name and address.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device, String socketType)
    {
        // After the adapter went off, the socket is ignored and nothing else changes.
        if (state == -1)
        {
            return;
        }

        if (EulaManager.enabled)
        {
            String name = device.getName();
            if (name != null)
            {
                name = name.trim();
            }
            if (name == null || name.length() == 0)
            {
                name = "<none>";
            }
            if (EulaManager.enabled)
                Log.d(TAG, "connected: to " + name + " address: " + device.getAddress());
        }

        setRemoteDevice(device);

        // Cancel any previous connection thread
        if (connectedThread != null)
        {
            if (connectedThread.isAlive())
            {
                connectedThread.cancel();
            }
            connectedThread = null;
        }

        // Start the thread to manage the connection and perform transmissions
        connectedThread = new ConnectedThread(this, socket, socketType, serviceUuid, handler);
        connectedThread.start();

        // State 3 is set after the new thread starts and before the accept and connect threads are
        // cancelled.
        setState(3);

        // Cancel the accept thread because we only want to connect to one device
        if (acceptThread != null)
        {
            if (acceptThread.isAlive())
            {
                acceptThread.cancel();
            }
            acceptThread = null;
        }

        if (connectThread != null)
        {
            if (connectThread.isAlive())
            {
                connectThread.cancel();
            }
            connectThread = null;
        }

        if (handler != null)
        {
            // message 4: device connected
            Message msg = handler.obtainMessage(4);
            Bundle bundle = new Bundle();
            bundle.putString("device_name", device.getName());
            bundle.putString("device_address", device.getAddress());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Reports a failed outgoing connection as message 5: arg1 -1, arg2 the state at failure, obj
     * the time in milliseconds, and the text under the key error. It then recovers in one of three
     * ways. While not stopped, it reuses a live accept thread or calls start(). After stop(), it
     * tears down the accept thread and goes idle. With the adapter off, it goes to -1.
     */
    public synchronized void connectionFailed()
    {
        if (EulaManager.enabled)
            Log.d(TAG, "connectionFailed: for service: " + serviceUuid.toString());
        Long timeStamp = System.currentTimeMillis();
        if (handler != null)
        {
            // message 5: error
            Message msg = handler.obtainMessage(5, -1, getState(), timeStamp);
            Bundle bundle = new Bundle();
            bundle.putString("error", "Unable to connect device " + remoteDevice.getAddress());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        // Start the service over to restart listening mode

        if (bluetoothAdapter.isEnabled())
        {
            if (!stopped)
            {
                // if the accept socket is still running
                if (acceptThread != null && acceptThread.isAlive())
                {
                    setState(1);
                }
                else
                {
                    // Idle first, so that the listen() behind start() moves the state to
                    // listening. start() listens with no target device.
                    setState(0);
                    start();
                }
            }
            else
            {
                if (acceptThread != null)
                {
                    if (acceptThread.isAlive())
                    {
                        acceptThread.cancel();
                    }
                    acceptThread = null;
                }
                setState(0);
            }
        }
        else
        {
            setState(-1);
        }
    }

    /**
     * Recovers exactly as connectionFailed() does. Only the message fields differ: arg1 is 0 and
     * arg2 is -1 rather than the current state.
     */
    public synchronized void connectionLost()
    {
        if (EulaManager.enabled)
            Log.d(TAG, "connectionLost: for service: " + serviceUuid.toString());

        Long timeStamp = System.currentTimeMillis();
        // Send a failure message to the handler
        if (handler != null)
        {
            Message msg = handler.obtainMessage(5, 0, -1, timeStamp);
            Bundle bundle = new Bundle();
            bundle.putString("error", "Device connection was lost to " + remoteDevice.getAddress());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }

        // Start the service over to restart listening mode

        if (bluetoothAdapter.isEnabled())
        {
            if (!stopped)
            {
                // if the accept socket is still running
                if (acceptThread != null && acceptThread.isAlive())
                {
                    setState(1);
                }
                else
                {
                    setState(0);
                    start();
                }
            }
            else
            {
                if (acceptThread != null)
                {
                    if (acceptThread.isAlive())
                    {
                        acceptThread.cancel();
                    }
                    acceptThread = null;
                }
                setState(0);
            }
        }
        else
        {
            setState(-1);
        }
    }
}
