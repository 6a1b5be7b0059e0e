/*
 * Releases the plugin binding when the plugin's process dies; boundPlugin is nulled first, so
 * releasePlugin skips unlinkToDeath on the dead binder.
 */
package com.motorola.audiomonitor.pluginservice;

import android.os.IBinder;

class PluginDeathWatcher implements IBinder.DeathRecipient {
    final InputPluginService service;

    PluginDeathWatcher(InputPluginService service) {
        this.service = service;
    }

    @Override
    public void binderDied() {
        synchronized (InputPluginService.class) {
            service.boundPlugin = null;
            service.releasePlugin();
        }
    }

}
