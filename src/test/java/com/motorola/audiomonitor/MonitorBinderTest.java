/*
 * Checks the monitor binders through their proxy classes, so every call is marshalled through a
 * binder transaction as it would be from another process. The first test sends each listener
 * method to the MonitorClient's callback binder and expects Reports to receive them in order. The
 * second test binds to a MonitorService instance whose onCreate never ran and checks its answers.
 */
package com.motorola.audiomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The monitor service binder and its listener binder, called through their proxies as a client in
 * another process calls them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MonitorBinderTest {

    /**
     * Collects each relayed listener call as text; the MonitorClient below passes its callback's
     * calls here.
     */
    private final Reports reports = new Reports();
    private final MonitorClient client = new MonitorClient(RuntimeEnvironment.getApplication(),
            reports);

    @Test
    public void listenerCallsArriveUnderTheirOwnCodes() throws RemoteException {
        MonitorServiceListener proxy = new MonitorServiceListenerProxy(client.callback.asBinder());
        proxy.onLevelChanged(2);
        proxy.onRangeChanged(5, 13);
        proxy.onStarted(1);
        proxy.onStopped(7);
        // Each listener call lands on its matching Reports method, with its arguments intact and
        // the call order kept.
        assertEquals("state 2,event 5 13,training 1,status 7", String.join(",", reports.calls));
    }

    @Test
    public void serviceAnswersTheWireCommandsWhileNotStarted() throws RemoteException {
        // get() without create() leaves the service unstarted.
        MonitorService service = Robolectric.buildService(MonitorService.class).get();
        IAudioMonitor monitor = new MonitorServiceProxy(service.onBind(null));

        monitor.registerCallback(client.callback);
        // Registering reports the current state 0 to the callback at once.
        assertEquals("state 0", String.join(",", reports.calls));
        assertFalse(monitor.isRecording());
        assertFalse(monitor.checkPermission("customphrase"));
        assertFalse(monitor.isSpeechDetected());
        // Starting before the service is created fails across the binder as a RemoteException.
        try {
            monitor.startMonitoring();
            fail("started before the service");
        } catch (RemoteException expected) {
        }
        monitor.unregisterCallback(client.callback);
        // Unregistering through the proxy removes the same callback, leaving none registered.
        assertEquals(0, service.callbacks.getRegisteredCallbackCount());
    }

    private static class Reports extends MonitorListener {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onServiceStateChanged(int state) {
            calls.add("state " + state);
        }

        @Override
        public void onEnrollmentEvent(int event, int param0) {
            calls.add("event " + event + " " + param0);
        }

        @Override
        public void onTrainingModeChanged(int mode) {
            calls.add("training " + mode);
        }

        @Override
        public void onStatusChanged(int status) {
            calls.add("status " + status);
        }
    }
}
