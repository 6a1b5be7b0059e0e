/*
 * Process-wide singleton that builds an SttHelper for an SttType. GOOGLE_STT yields a
 * SpeechRecognizerEngine; any other type is logged as an error and gives null.
 */
package app.speech;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

public class SttHelperFactory
{
    private static SttHelperFactory instance;
    private static final String TAG = (new StringBuilder()).append("AMonitor.").append(SttHelperFactory.class.getSimpleName()).toString();
    public static final SttType defaultType;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static final synchronized SttHelperFactory getInstance()
    {
        if(instance == null)
            instance = new SttHelperFactory();
        return instance;
    }

    private SttHelperFactory()
    {
    }

    public SttHelper createHelper(SttType type, Context context, SttListener listener)
    {
        // The creation message is logged only while EulaManager.enabled is set.
        if(EulaManager.enabled)
            Log.d(TAG, (new StringBuilder()).append("Create STT helper for: ").append(type).toString());
        SpeechRecognizerEngine helper = null;
        switch(type)
        {
        case GOOGLE_STT:
            helper = new SpeechRecognizerEngine(context, listener);
            break;

        default:
            Log.e(TAG, (new StringBuilder()).append("Invalid STT type: ").append(type).toString());
            helper = null;
            break;
        }
        return helper;
    }

    static 
    {
        // Assigned in the static block after TAG has been initialized.
        defaultType = SttType.GOOGLE_STT;
    }
}
