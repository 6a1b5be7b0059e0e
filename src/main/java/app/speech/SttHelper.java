/*
 * Base for speech-to-text engines: holds the Android context and the result listener, and leaves
 * start, cancel and destroy to subclasses.
 */
package app.speech;

import android.content.Context;

public abstract class SttHelper
{
    protected final Context context;
    protected final SttListener listener;

    protected SttHelper(Context context, SttListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    public abstract void destroy();

    public abstract void cancel();

    public abstract boolean start(String s);
}
