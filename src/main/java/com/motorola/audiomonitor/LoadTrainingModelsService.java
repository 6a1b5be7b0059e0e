/*
 * Prepares model files on a below-normal-priority HandlerThread. Each start posts a message with
 * what 0, the intent and the startId to ModelUpdateHandler, and first removes any such message
 * still queued, so a burst of starts leaves at most one queued. loadModels clears the static
 * modelsLoaded flag, runs AovUtils.prepareModelFiles, and then sets the flag again. Other classes
 * read the flag through isModelsLoaded and can clear it through setModelsLoaded.
 */
package com.motorola.audiomonitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.motorola.audiomonitor.utils.AovUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoadTrainingModelsService extends Service {
    static final String logTag = "AMonitor." + LoadTrainingModelsService.class.getSimpleName();

    private volatile Looper looper;
    private volatile ModelUpdateHandler handler;

    private static final AtomicBoolean modelsLoaded = new AtomicBoolean();

    public static boolean isModelsLoaded() {
        return modelsLoaded.get();
    }

    public static void setModelsLoaded(boolean b) {
        modelsLoaded.set(b);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread thread = new HandlerThread("LoadTrainingModelsService");
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        thread.start();
        looper = thread.getLooper();
        handler = new ModelUpdateHandler(this, looper);
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        // invoke load models
        if (handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        Message msg = handler.obtainMessage(0);
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        onStart(intent, startId);
        // With START_NOT_STICKY, the system does not restart the service after killing it unless
        // new start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper discards any queued load message and ends the thread.
        looper.quit();
    }

    protected void loadModels(Intent intent) {
        // single instance of this, don't need to handle concurrency
        Context context = getApplicationContext();
        modelsLoaded.set(false);

        AovUtils.prepareModelFiles(context);

        modelsLoaded.set(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // this doesn't do binding
        return null;
    }
}
