package app.voice.actions;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

/**
 * base {@link CommandHandler} provides generic properties and lifecycle
 * management behaviors.
 */
public abstract class BaseCommand implements CommandHandler{
    private final Context mContext;
    /**
     * Guards stop so onCleanUp runs at most once per instance.
     */
    private boolean mCleanedUp = false;

    /**
     * required generic constructor arguments.
     *
     * @param context is the calling context
     */
    BaseCommand(Context context){
        mContext = context;
    }

    /**
     * @return context assigned.
     */
    public Context getContext(){
        return mContext;
    }

    @Override
    public final void stop(){
        if (EulaManager.enabled) {
            Log.d(CommandDispatcher.logTag, "mCleanUp: " + mCleanedUp);
        }

        if (!mCleanedUp) {
            mCleanedUp = true;
            onCleanUp();
        }
    }

    /**
     * override to perform last chance resource/object cleanup when stopped.
     */
    public void onCleanUp() {
        // no op
    }

}
