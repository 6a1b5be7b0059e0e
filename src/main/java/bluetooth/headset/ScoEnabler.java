/*
 * Starts voice recognition on a Bluetooth headset, which brings up SCO audio, when a voice trigger
 * fires, and reports the SCO outcome to a VoiceTriggerListener. Building the singleton subscribes
 * to adapter events and requests the HEADSET profile proxy. triggerVoiceCommand() starts
 * recognition on the first connected headset and arms a 6 s timeout. onScoStateChanged() cancels
 * that timeout and notifies the listener, while stopSco(), resetTrigger() and onStopped() undo the
 * start. triggerPending and scoActive are shared flags, guarded by the instance monitor in the
 * synchronized methods. Commands also go to an xEar headset over the static AovProfile link.
 */
package bluetooth.headset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.AudioFocusHelper;
import com.motorola.audiomonitor.RecordingLifecycle;
import com.motorola.audiomonitor.VoiceTriggerListener;
import com.motorola.audiomonitor.bluetooth.utils.BluetoothConstants;
import com.motorola.audiomonitor.bluetooth.utils.BluetoothEventListener;
import com.motorola.audiomonitor.bluetooth.utils.BluetoothStateReceiver;
import com.motorola.audiomonitor.bluetooth.utils.HeadsetCallback;
import com.motorola.audiomonitor.bluetooth.utils.HeadsetProtocolHandler;
import com.motorola.audiomonitor.bluetooth.utils.PacketBuilder;
import com.motorola.audiomonitor.discovery.DiscoveryIntentService;
import com.motorola.audiomonitor.discovery.DiscoveryManager;
import com.motorola.audiomonitor.uis.BtTriggerNagActivity;
import com.motorola.audiomonitor.utils.DelayedRunner;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Checks for BT Hs connections then Starts SCO Audio for Recording after voice Trigger.
 */
public class ScoEnabler implements BluetoothConstants, HeadsetCallback, RecordingLifecycle
{
    static final String TAG = "AMonitor." + ScoEnabler.class.getSimpleName();
    private final BluetoothEventListener stateCallback = new BluetoothEventReceiver(this);
    private final BluetoothProfile.ServiceListener profileListener = new ProfileServiceListener(this);
    private final DelayedRunner timeoutTimer;
    final Context context;

    // xEar stuff
    BluetoothMessageHandler messageHandler = new BluetoothMessageHandler();
    static HeadsetProtocolHandler voiceHelper;
    /**
     * Static and shared; sendBytes() writes through it, so it must be set before any packet is
     * sent.
     */
    static AovProfile aovProfile;

    /**
     * Set by a successful trigger and cleared by resetTrigger(); while it is set, further triggers
     * are refused.
     */
    private boolean triggerPending = false;
    /**
     * Set while recognition has been started here and not yet stopped. onScoStateChanged() ignores
     * SCO events unless it is set.
     */
    private boolean scoActive = false;
    private final Handler handler = new Handler();
    private VoiceTriggerListener listener;
    /**
     * Holds ScoStateListener objects. Being copy-on-write, the set can be iterated by
     * notifyScoState() without locking while it changes.
     */
    private final Set listeners = new CopyOnWriteArraySet();

    BluetoothDevice device;
    BluetoothHeadset headset;

    private static ScoEnabler instance;

    private ScoEnabler(Context context)
    {
        // The timer posts ScoTimeoutTask through this instance's Handler, which is tied to the
        // looper of the thread that constructs it.
        this.timeoutTimer = new DelayedRunner(handler, new ScoTimeoutTask(this));
        if (EulaManager.enabled)
            Log.d(TAG, "Bluetooth SCO Enabler created.");
        this.context = context;
        registerReceiver();
        // The proxy arrives asynchronously through profileListener. Until a headset is set,
        // triggerVoiceRecognition() refuses.
        requestHeadsetProxy();
    }

    public static synchronized ScoEnabler getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ScoEnabler(context);
        }
        return instance;
    }

    /**
     * Runs onStopped() and drops the singleton, so the next getInstance() builds a new one with a
     * fresh subscription and proxy request.
     */
    public static synchronized void destroy()
    {
        if (instance != null)
        {
            instance.onStopped();
            instance = null;
        }
    }

    public static synchronized void triggerVoiceCommand()
    {
        if (instance == null)
        {
            if (EulaManager.enabled)
                Log.d(TAG, "VR command not handled.");
        }
        else
        {
            instance.triggerVoiceRecognition();
        }
    }

    public static synchronized void stopSco()
    {
        if (instance == null)
        {
            if (EulaManager.enabled)
                Log.d(TAG, "stopSco not handled.");
        }
        else
        {
            instance.stopVoiceRecognition();
        }
    }

    private void registerReceiver()
    {
        BluetoothStateReceiver.addListener(stateCallback);
    }

    private void unregisterReceiver()
    {
        BluetoothStateReceiver.removeListener(stateCallback);
    }

    final void requestHeadsetProxy()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The proxy is requested only when an adapter exists and is on.
        if ((adapter != null) && adapter.isEnabled())
            adapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
    }

    private void releaseHeadset()
    {
        if (headset != null)
        {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null)
            {
                // While the AoV link is up, a packet is sent before the link is shut down, so the
                // write goes out while still connected; the global flag is then cleared.
                if (AppConfig.headsetAovEnabled && (aovProfile != null))
                {
                    sendBytes(PacketBuilder.buildPacket((byte) 29, (byte) 4, (byte) 0));
                    aovProfile.shutdown();
                    if (EulaManager.enabled)
                        Log.d(TAG, "xEar SPP connection disconnected.");
                    AppConfig.headsetAovEnabled = false;
                }
                adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            }
            headset = null;
        }
    }

    public synchronized void setListener(VoiceTriggerListener listener)
    {
        this.listener = listener;
        // Clearing the listener while SCO is active also stops voice recognition on the headset.
        if ((this.listener == null) && (headset != null) && (device != null) && scoActive)
        {
            headset.stopVoiceRecognition(device);
        }
    }

    synchronized void setHeadset(BluetoothHeadset headset)
    {
        this.headset = headset;
    }

    final synchronized void postDelayedCheck()
    {
        // No delay on API 17 and below, 100 ms on later versions.
        long delay = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) ? 0 : 100;
        handler.postDelayed(new ConnectedDeviceCheckTask(this), delay);
    }

    private synchronized boolean triggerVoiceRecognition()
    {
        boolean success = false;
        // Refusals are checked in this order: a trigger already pending, no listener, no proxy, no
        // connected device. Each one only logs and returns false.
        if (triggerPending)
        {
            Log.w(TAG, "VR trigger currently being handled.");
        }
        else if (listener == null)
        {
            Log.w(TAG, "VR trigger not requested yet.");
        }
        else if (headset == null)
        {
            Log.w(TAG, "No BluetoothDevice available");
        }
        else
        {
            List<BluetoothDevice> devices = headset.getConnectedDevices();
            if (devices == null || devices.isEmpty())
            {
                Log.w(TAG, "No connected BT Headset Dvice");
            }
            else
            {
                if (EulaManager.enabled)
                    Log.d(TAG, "starting BT VR");

                BtTriggerNagActivity.cancelNotificationIfEnabled(context);
                AudioFocusHelper.requestAudioFocus(context);
                // Only the first connected device is used.
                device = devices.get(0);
                triggerPending = true;
                scoActive = true;
                headset.startVoiceRecognition(device);
                // ScoTimeoutTask runs if SCO does not come up within 6000 ms;
                // onScoStateChanged(true) cancels it.
                timeoutTimer.schedule(6 * 1000L);
                success = true;
            }
        }
        return success;
    }

    private synchronized void stopVoiceRecognition()
    {
        // Guarded by scoActive, so repeated calls send only one stop to the headset.
        if (scoActive)
        {
            if (headset != null && device != null)
            {
                headset.stopVoiceRecognition(device);
            }
            scoActive = false;
            if (EulaManager.enabled)
                Log.d(TAG, "BT VR stopped");
        }
    }

    final synchronized void resetTrigger()
    {
        // Without a pending trigger this does nothing, even when scoActive is set.
        if (triggerPending)
        {
            stopVoiceRecognition();
            triggerPending = false;
        }
    }

    synchronized void onScoStateChanged(boolean on)
    {
        if (EulaManager.enabled)
            Log.d(TAG, "SCO Audio Connection State : " + on);
        // SCO events are only logged unless recognition was started here.
        if (scoActive)
        {
            if (on)
            {
                timeoutTimer.cancel();
                if (listener != null)
                {
                    // The listener receives a score of 0, with this enabler as the source.
                    listener.onTriggerScore((float) 0, this);
                }
            }
            else
            {
                if (listener != null)
                {
                    listener.onTriggerResult(this);
                }
            }
        }
    }

    @Override
    public synchronized void onStopped()
    {
        if (EulaManager.enabled)
            Log.d(TAG, "BTHanlder cleanup");
        // Teardown order: stop recognition, unsubscribe from adapter events, release the AoV link
        // and the proxy, cancel the timer, then drop the listener, the device and the SCO
        // listeners.
        resetTrigger();
        unregisterReceiver();
        releaseHeadset();
        timeoutTimer.cancel();
        listener = null;
        device = null;
        listeners.clear();
    }

    @Override
    public void disarm()
    {

    }

    @Override
    public void arm()
    {

    }

    @Override
    public void reset()
    {
        resetTrigger();
    }

    void notifyScoState(boolean isConnected)
    {
        for (Object listener : listeners)
        {
            // Each element is cast to ScoStateListener before it is called.
            ScoStateListener xlistener = (ScoStateListener) listener;
            if (xlistener != null)
            {
                xlistener.onScoStateChanged(isConnected);
            }
        }
    }

    //--------------------------------xEar Section-----------------------------------------------

    static void sendBytes(byte[] out)
    {
        // RfcommBase.write() sends nothing unless the shared AovProfile is in state 3.
        aovProfile.write(out);
    }


    @Override
    public void onAoVEnabled()
    {
        if (EulaManager.enabled)
            Log.d(TAG, "establish sco Connection .... ");

        // Starts recognition on the stored device without the checks done in
        // triggerVoiceRecognition(), so headset and device must already be set.
        AudioFocusHelper.requestAudioFocus(context);
        triggerPending = true;
        scoActive = true;

        if (EulaManager.enabled)
            Log.d(TAG, "bluetoothHeadset isAudioConnected = " + headset.isAudioConnected(device));
        headset.startVoiceRecognition(device);
        timeoutTimer.schedule(6 * 1000L);


    }


    public synchronized void sendCommand(byte bCode)
    {
        // Wraps the given code in a packet with two fixed leading bytes and sends it over the AoV
        // link.
        sendBytes(PacketBuilder.buildPacket((byte) 27, (byte) 5, bCode));
    }

    @Override
    public void onAoVDisabled()
    {
        // Treated like SCO going down: the listener gets onTriggerResult() if recognition is
        // active.
        onScoStateChanged(false);
    }

    final void startDiscoveryService()
    {
        // Starts DiscoveryIntentService with the discovery action for a connected xEar headset.
        Intent discoveryService = new Intent(context, DiscoveryIntentService.class);
        discoveryService.putExtra("com.motorola.audiomonitor.extra.DISCOVERY_ACTION", "com.motorola.audiomonitor.action.XEAR_HS_CONNECTED");
        context.startService(discoveryService);
    }

    final void notifyDiscovery()
    {
        // Clears the discovery notification only when AppConfig.headsetAovEnabled is set.
        if (AppConfig.headsetAovEnabled)
        {
            DiscoveryManager.getInstance(context).cancelNotification();
        }
    }
}
