/*
 * Base for background workers that each run on their own looper thread; the Handler is created
 * only once the looper is prepared, so it stays null until the thread has been started. Subclasses
 * take commands through process and report completion through notifyListener.
 */
package app.voice.actions;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public abstract class ActionThread extends HandlerThread {
    protected Context context;
    protected Handler handler;
    private ActionThreadListener listener;

    protected ActionThread(Context context, String name) {
        super(name);
        this.context = context;
    }

    @Override
    protected void onLooperPrepared() {
        this.handler = new Handler(getLooper());
    }

    public void setListener(ActionThreadListener listener) {
        this.listener = listener;
    }

    protected void notifyListener() {
        if (this.listener != null) {
            this.listener.onActionCompleted();
        }
    }

    public abstract void process(VoiceCommand voiceCommand);

    public void shutdown() {
        // Clearing the listener before quitting means a completion reported from then on reaches
        // no one.
        this.listener = null;
        quit();
    }
}
