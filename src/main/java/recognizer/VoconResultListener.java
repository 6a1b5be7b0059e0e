package recognizer;

import android.util.Log;

import com.ixnotec.dragon.toolkit.vocon.VoconError;
import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer.ResultListener;
import com.ixnotec.dragon.toolkit.vocon.VoconResult;

class VoconResultListener
    implements ResultListener
{

    final AudioRecognizer engine;

    VoconResultListener(AudioRecognizer audiorecognizer)
    {
        engine = audiorecognizer;
    }

    public void onResult(VoconResult voconresult)
    {
        // Results are dropped when no listener is attached.
        if(engine.listener != null)
        {
            if(Config.debug)
                Log.d(AudioRecognizer.TAG, (new StringBuilder()).append(" Vocon Result -> ").append(voconresult.toJSON().toString()).toString());
            engine.listener.onResult(voconresult.getConfidence(), voconresult.toJSON());
        }
    }

    public void onError(VoconError vocoerror)
    {
        Log.e(AudioRecognizer.TAG, (new StringBuilder()).append("Recognition result failure : ").append(vocoerror.getReason()).toString());
        // Reason code 0 is treated as a cancellation and forwarded to the listener without a
        // restart. Any other code restarts the recognizer without notifying the listener.
        if(vocoerror.getReasonCode() != 0)
        {
            Log.w(AudioRecognizer.TAG, (new StringBuilder()).append("::Recognition result not cancel : Restarting Vocon Recognizer ").append(engine.instanceName).toString());
            engine.restartRecognizer();
        } else
        {
            Log.w(AudioRecognizer.TAG, (new StringBuilder()).append("::Recognition result cancel : ignore cancel").append(engine.instanceName).toString());
            if(engine.listener != null)
                engine.listener.onText(vocoerror.getReason());
        }
    }
}
