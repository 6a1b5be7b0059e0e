package app.speech;

import android.content.Context;

import java.util.List;

/**
 * Engine that defers to the {@link SttStub} behaviour.
 */
public class DefaultEngine extends SttStub {
    /** the logging tag */
    private static final String TAG = "AMonitor." + DefaultEngine.class.getSimpleName();

    private Context context;

    /**
     *  constructor.
     * @param  c current context
     */
    public DefaultEngine(Context c) {

        context = c;
    }

    /**
     * Both overrides delegate unchanged to SttStub, so availability and results are whatever
     * SttStub returns.
     */
    @Override
    public boolean isAvailable() {

        return super.isAvailable();
    }

    @Override
    public String recognize(List audioSequence) {
        return super.recognize(audioSequence);
    }
}
