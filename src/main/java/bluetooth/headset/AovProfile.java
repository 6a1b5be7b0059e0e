/*
 * Process-wide singleton over RfcommBase for the AoV service profile, using an insecure RFCOMM
 * channel. connect() starts an outgoing connection only from the idle state and reports whether it
 * was started. shutdown() stops every connection thread and detaches the message handler.
 */
package bluetooth.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.motorola.audiomonitor.bluetooth.utils.BluetoothConstants;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.UUID;

public class AovProfile extends RfcommBase implements BluetoothConstants
{
    private static final String TAG = "AMonitor." + AovProfile.class.getSimpleName();
    private final Context context;
    private static AovProfile instance;

    private AovProfile(Context context, UUID uuid)
    {
        super(context, uuid, "AoV Service Profile", false);
        this.context = context;
    }

    /**
     * The first call fixes the context and UUID; later calls return the same instance and ignore
     * their arguments.
     */
    public static synchronized AovProfile getInstance(Context context, UUID uuid)
    {
        if (instance == null)
        {
            instance = new AovProfile(context, uuid);
        }

        return instance;
    }

    public synchronized boolean connect(BluetoothDevice device, Handler handler)
    {
        boolean success = false;
        // 0: idle
        if (getState() == 0)
        {
            // The handler is installed before connecting, so the state-change messages sent by the
            // connect go to this caller.
            setHandler(handler);

            try
            {
                super.connect(device);
                success = true;
            }
            catch (UnsupportedOperationException error)
            {
                Log.e(TAG, "" + error);
            }
            catch (IllegalStateException error)
            {
                // When the base connect throws IllegalStateException, this asks the user to turn
                // Bluetooth on, and success stays false.
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                context.startActivity(intent);
            }
        }
        else
        {
            if (EulaManager.enabled)
                Log.d(TAG, "Device is already connected mode.");
        }
        return success;
    }

    public synchronized void shutdown()
    {
        super.stop();
        // The handler is cleared only after stop(), so the final state message sent by stop()
        // still reaches the old handler.
        setHandler((Handler) null);
    }
}
