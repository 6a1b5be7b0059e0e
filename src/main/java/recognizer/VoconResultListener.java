/*
 * Forwards recognition results to the engine's listener as a confidence and JSON, and sorts
 * recognition errors into cancels and real failures.
 */
package recognizer;

import android.util.Log;

import com.ixnotec.dragon.toolkit.vocon.VoconError;
import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer.ResultListener;
import com.ixnotec.dragon.toolkit.vocon.VoconResult;

class VoconResultListener
    implements ResultListener
{

    final AudioRecognizer engine;

    VoconResultListener(AudioRecognizer audioRecognizer)
    {
        engine = audioRecognizer;
    }

    public void onResult(VoconResult result)
    {
        // Results are dropped without logging when no listener is set.
        if(engine.listener != null)
        {
            if(Config.debug)
                Log.d(AudioRecognizer.TAG, (new StringBuilder()).append(" Vocon Result -> ").append(result.toJSON().toString()).toString());
            engine.listener.onResult(result.getConfidence(), result.toJSON());
        }
    }

    public void onError(VoconError error)
    {
        Log.e(AudioRecognizer.TAG, (new StringBuilder()).append("Recognition result failure : ").append(error.getReason()).toString());
        // Reason code 0 is treated as a cancel: the recognizer keeps running and the reason text
        // goes to onText. Any other code restarts the recognizer, and the listener hears nothing
        // directly.
        if(error.getReasonCode() != 0)
        {
            Log.w(AudioRecognizer.TAG, (new StringBuilder()).append("::Recognition result not cancel : Restarting Vocon Recognizer ").append(engine.instanceName).toString());
            engine.restartRecognizer();
        } else
        {
            Log.w(AudioRecognizer.TAG, (new StringBuilder()).append("::Recognition result cancel : ignore cancel").append(engine.instanceName).toString());
            if(engine.listener != null)
                engine.listener.onText(error.getReason());
        }
    }
}
