/*
 * Binder implementation for InputPluginService that a plugin calls into. registerCallback builds
 * the session objects and publishes them. After that, stop, feedAudio, setVolume and reset act on
 * InputPluginService.activeSession, and they throw RemoteException while none exists; start
 * unbinds the current plugin. Each call that touches the session does so under the
 * InputPluginService.class lock.
 */
package com.motorola.audiomonitor.pluginservice;

import android.os.RemoteException;
import android.util.Log;

import app.inputplugin.ipc.IInputPlugin;
import app.inputplugin.ipc.InputPluginServiceStub;
import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.utils.EulaManager;

class PluginStub extends InputPluginServiceStub {
    final InputPluginService service;

    PluginStub(InputPluginService service) {
        this.service = service;
    }

    @Override
    public void registerCallback(String pluginName, IInputPlugin callback, int flags)
            throws RemoteException {
        // Both arguments are required, and a second plugin is turned away while one is bound; this
        // first check runs without the lock.
        if (pluginName == null || callback == null) {
            throw new RemoteException("Invalid arguments.");
        }

        if (service.boundPlugin != null) {
            throw new RemoteException("Another plugin already connected.");
        }

        if (EulaManager.enabled) {
            Log.d(InputPluginService.TAG, "New Plugin. Name = " + pluginName);
        }

        final TriggerNotifier notifier = new TriggerNotifier();
        final AudioPlugin config = new AudioPlugin();
        final PluginSession session = new PluginSession(pluginName, flags);

        if (EulaManager.enabled) {
            Log.d(InputPluginService.TAG, "use embedded EOS: " + session.hasBitOne());
        }
        // A sink for buffered audio exists only when the flags lack bit one; without it setVolume
        // rejects every call.
        final BufferedAudioSink registry = session.hasBitOne() ? null : new BufferedAudioSink();

        if (notifier == null || config == null || session == null) {
            throw new RemoteException("Allocation failure.");
        }

        // The same remote callback backs all three objects, so releasePlugin must clear all three.
        notifier.setCallback(callback);
        config.setCallback(callback);
        session.setCallback(callback);

        synchronized (InputPluginService.class) {
            // Repeated under the lock because another registration may have bound a plugin since
            // the unlocked check above.
            if (service.boundPlugin != null) {
                throw new RemoteException("Another plugin already connected.");
            }
            // Linking to death precedes publishing, so if the binder is already dead the
            // RemoteException leaves nothing bound.
            callback.asBinder().linkToDeath(service.deathRecipient, 0);
            service.boundPlugin = callback;
            InputPluginService.activeSession = new SttResultReporter(notifier, config, registry,
                    session);
        }

        // Runs after the lock is released, once the new session is visible through
        // getActiveSession.
        service.restartMonitorService();

    }

    @Override
    public void start() {
        synchronized (InputPluginService.class) {
            if (service.boundPlugin != null) {
                if (EulaManager.enabled) {
                    Log.d(InputPluginService.TAG, "Plugin unset.");
                }
                service.releasePlugin();
                service.restartMonitorService();
            }
        }
    }

    @Override
    public void stop() throws RemoteException {
        synchronized (InputPluginService.class) {
            if (InputPluginService.activeSession == null) {
                throw new RemoteException("Plugin not initialized.");
            }
            if (EulaManager.enabled) {
                Log.d(InputPluginService.TAG, "on trigger from plugin");
            }
            // Reports a trigger to the TriggerNotifier's listener, if one is set.
            InputPluginService.activeSession.engine.fireTrigger();
        }
    }

    @Override
    public void feedAudio(byte[] block) throws RemoteException {
        synchronized (InputPluginService.class) {
            if (InputPluginService.activeSession == null) {
                throw new RemoteException("Plugin not initialized.");
            }
            // The same buffer object goes to the recognizer through AudioPlugin and, when a sink
            // exists, into the sink for later collection.
            final ProtectedByteBuffer buffer = new ProtectedByteBuffer(block, 16000);
            InputPluginService.activeSession.config.feedBuffer(buffer);
            if (InputPluginService.activeSession.registry != null) {
                InputPluginService.activeSession.registry.addBuffer(buffer);
            }
        }
    }

    @Override
    public void setVolume(float volume) throws RemoteException {
        synchronized (InputPluginService.class) {
            if (InputPluginService.activeSession == null
                    || InputPluginService.activeSession.registry == null) {
                throw new RemoteException("Plugin not initialized.");
            }
            if (EulaManager.enabled) {
                Log.d(InputPluginService.TAG, "on end-of-speech");
            }
            // The float is passed on as the end-of-speech score and reaches the sink's level
            // listener through onScaleChanged.
            InputPluginService.activeSession.registry.endOfSpeech(volume);
        }
    }

    @Override
    public void reset() throws RemoteException {
        synchronized (InputPluginService.class) {
            if (InputPluginService.activeSession == null) {
                throw new RemoteException("Plugin not initialized.");
            }
            if (EulaManager.enabled) {
                Log.d(InputPluginService.TAG, "on cancelTrigger from plugin");
            }
            // Reports a cancel to the TriggerNotifier's listener through onTriggerResult.
            InputPluginService.activeSession.engine.fireCancel();
        }
    }
}
