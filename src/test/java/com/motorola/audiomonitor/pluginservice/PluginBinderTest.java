/*
 * Drives the plugin service's binder directly, on a service that Robolectric builds with a plain
 * Application and no Phone harness. Each test registers a callback binder and then calls the
 * service's binder methods in turn. It checks which calls are refused with a RemoteException and
 * what reaches the plugin's call list. The active session and listener are read through the
 * service's static getters.
 */
package com.motorola.audiomonitor.pluginservice;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.RemoteException;

import app.inputplugin.ipc.InputPluginStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugin service's binder calls, both ways: plugin to service through PluginStub, and service
 * to plugin through the plugin's callback binder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PluginBinderTest {

    private InputPluginService service;
    private final Plugin plugin = new Plugin();

    @Before
    public void setUp() {
        // A fresh service is built for each test, and tearDown calls onDestroy on it.
        service = Robolectric.buildService(InputPluginService.class).create().get();
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    @Test
    public void callsBeforeRegistrationAndSecondPluginAreRefused() throws RemoteException {
        try {
            // Audio fed before any plugin has registered must throw a RemoteException; reaching
            // fail() means it was accepted.
            service.binder.feedAudio(new byte[320]);
            fail("audio accepted without a plugin");
        } catch (RemoteException expected) {
        }
        service.binder.registerCallback("First", plugin, 0);
        try {
            // While "First" is registered, a second registration must be refused.
            service.binder.registerCallback("Second", new Plugin(), 0);
            fail("second plugin accepted");
        } catch (RemoteException expected) {
        }
        assertSame(InputPluginService.getActiveSession(), InputPluginService.getActiveListener());

        // After start() on the binder there is no active session, and only then may "Second"
        // register; the last line passes only if it throws nothing.
        service.binder.start();
        assertNull(InputPluginService.getActiveSession());
        service.binder.registerCallback("Second", new Plugin(), 0);
    }

    @Test
    public void embeddedEndOfSpeechFlagLeavesNoSink() throws RemoteException {
        // The last argument is 1 here, and with it the registered session has a null registry, so
        // the end-of-speech call setVolume must be refused.
        service.binder.registerCallback("Plugin", plugin, 1);
        assertNull(InputPluginService.getActiveSession().registry);
        try {
            service.binder.setVolume(1f);
            fail("end of speech accepted without a sink");
        } catch (RemoteException expected) {
        }
    }

    @Test
    public void resultsGoOnlyToSttTestPlugins() throws RemoteException {
        // A plugin named "Other" is registered, so a recognition result for "call" with score 0.5
        // must reach none of its callbacks, as the empty call list shows.
        service.binder.registerCallback("Other", plugin, 0);
        InputPluginService.getActiveSession().onRecognitionResults("local", 1,
                new float[] {0.5f}, new String[] {"call"});
        assertTrue(plugin.calls.isEmpty());
    }

    /** A plugin's callback binder; its calls arrive through transactions. */
    private static class Plugin extends InputPluginStub {
        /**
         * Each callback appends its own label; setSource appends its argument after "source ".
         */
        final List<String> calls = new ArrayList<String>();

        @Override
        public void start() {
            calls.add("start");
        }

        @Override
        public void stop() {
            calls.add("stop");
        }

        @Override
        public void pause() {
            calls.add("pause");
        }

        @Override
        public void reset() {
            calls.add("reset");
        }

        @Override
        public void setSource(String source) {
            calls.add("source " + source);
        }
    }
}
