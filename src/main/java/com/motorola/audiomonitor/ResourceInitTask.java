/*
 * Background setup that runs once the application has a context. It records the default locale,
 * registers languages, prepares speech and tone playback and starts the model loading service. It
 * then calls the firmware updater's wait with 5000 ms, refreshes the EULA state and the metrics
 * context, and finally runs the application's initTask on the same worker thread.
 */
package com.motorola.audiomonitor;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.motorola.audiomonitor.actions.utils.SpeechPlayer;
import com.motorola.audiomonitor.actions.utils.TonePlayer;
import com.motorola.audiomonitor.utils.DspFirmwareUpdater;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;

import recognizer.LanguageMap;

import java.util.Locale;

class ResourceInitTask extends AsyncTask<Context, Void, Void> {
    final MonitorApplication application;

    ResourceInitTask(MonitorApplication owner) {
        this.application = owner;
    }

    @Override
    protected Void doInBackground(Context... ctx) {
        Context context = ctx[0];

        // Only the first vararg is used. A null context skips all setup and only logs an error.
        if (context == null) {
            Log.e(MonitorApplication.logTag, "Failed to copy resources");
        } else {
            AppConfig.localeTag = Locale.getDefault().toString();
            LanguageMap.registerLanguages();
            SpeechPlayer.init(this.application.getApplicationContext());
            // Cleared before the loader service starts, so a true value left over from earlier is
            // not seen while the new load is pending.
            LoadTrainingModelsService.setModelsLoaded(false);

            this.application.startService(new Intent(context, LoadTrainingModelsService.class));
            DspFirmwareUpdater.waitForUpdate(5000L);
            EulaManager.refreshEulaState(this.application.getApplicationContext());
            MetricsUploader.getInstance().setContext(this.application.getApplicationContext());
            TonePlayer.init(this.application.getApplicationContext());
            // initTask runs here on the AsyncTask worker thread, not the main thread, after each
            // step above has returned.
            this.application.initTask.run();
        }

        return null;
    }
}
