package com.motorola.audiomonitor.pluginservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.RemoteException;

import app.inputplugin.ipc.InputPluginStub;

import com.motorola.audiomonitor.AudioListener;
import com.motorola.audiomonitor.LevelCallback;
import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.RecordingLifecycle;
import com.motorola.audiomonitor.VoiceTriggerListener;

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
        service = Robolectric.buildService(InputPluginService.class).create().get();
    }

    @After
    public void tearDown() {
        service.onDestroy();
    }

    @Test
    public void callsBeforeRegistrationAndSecondPluginAreRefused() throws RemoteException {
        try {
            service.binder.feedAudio(new byte[320]);
            fail("audio accepted without a plugin");
        } catch (RemoteException expected) {
        }
        service.binder.registerCallback("First", plugin, 0);
        try {
            service.binder.registerCallback("Second", new Plugin(), 0);
            fail("second plugin accepted");
        } catch (RemoteException expected) {
        }
        assertSame(InputPluginService.getActiveSession(), InputPluginService.getActiveListener());

        service.binder.start();
        assertNull(InputPluginService.getActiveSession());
        service.binder.registerCallback("Second", new Plugin(), 0);
    }

    @Test
    public void pluginTriggerAudioAndEndOfSpeechReachTheSession() throws RemoteException {
        service.binder.registerCallback("Plugin", plugin, 0);
        SttResultReporter session = InputPluginService.getActiveSession();
        Listener listener = new Listener();
        session.engine.setListener(listener);
        session.registry.setListener(listener);
        session.config.addAudioListener(listener);

        service.binder.stop();
        service.binder.feedAudio(new byte[640]);
        service.binder.setVolume(1500f);
        service.binder.reset();

        assertEquals("trigger,audio 640,end 1500.0,cancel", String.join(",", listener.calls));
        assertTrue(session.registry.isActive());
    }

    @Test
    public void embeddedEndOfSpeechFlagLeavesNoSink() throws RemoteException {
        service.binder.registerCallback("Plugin", plugin, 1);
        assertNull(InputPluginService.getActiveSession().registry);
        try {
            service.binder.setVolume(1f);
            fail("end of speech accepted without a sink");
        } catch (RemoteException expected) {
        }
    }

    @Test
    public void serviceCommandsReachThePluginThroughItsBinder() throws RemoteException {
        service.binder.registerCallback("SttTestPlugin", plugin, 0);
        SttResultReporter session = InputPluginService.getActiveSession();

        session.engine.onCompleted2();
        session.engine.onStarted();
        session.config.resume();
        session.config.pause();
        session.onRecognitionResults("local", 1, new float[] {0.5f}, new String[] {"call"});

        assertEquals("start,stop,pause,reset,source {\"local\":[{\"text\":\"call\",\"score\":0.5}]}",
                String.join(",", plugin.calls));
    }

    @Test
    public void resultsGoOnlyToSttTestPlugins() throws RemoteException {
        service.binder.registerCallback("Other", plugin, 0);
        InputPluginService.getActiveSession().onRecognitionResults("local", 1,
                new float[] {0.5f}, new String[] {"call"});
        assertTrue(plugin.calls.isEmpty());
    }

    /** A plugin's callback binder; its calls arrive through transactions. */
    private static class Plugin extends InputPluginStub {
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

    private static class Listener implements VoiceTriggerListener, LevelCallback, AudioListener {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void onTriggerError(int error) {
        }

        @Override
        public void onTriggerResult(RecordingLifecycle lifecycle) {
            calls.add("cancel");
        }

        @Override
        public void onTriggerScore(float score, RecordingLifecycle lifecycle) {
            calls.add("trigger");
        }

        @Override
        public void onScaleChanged(float scale) {
            calls.add("end " + scale);
        }

        @Override
        public void onThresholdChanged(int threshold) {
        }

        @Override
        public void onReset() {
        }

        @Override
        public boolean onAudio(ProtectedByteBuffer buffer) {
            calls.add("audio " + buffer.capacity());
            return true;
        }
    }
}
