package recognizer;

import android.util.Log;

import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer.SignalListener;
import com.ixnotec.dragon.toolkit.vocon.VoconWarning;

/**
 * Warnings and SNR updates are only logged when Config.debug is set. Otherwise they are ignored.
 */
class VoconSignalListener
    implements SignalListener
{

    final AudioRecognizer engine;

    VoconSignalListener(AudioRecognizer audiorecognizer)
    {
        engine = audiorecognizer;
    }

    public void onWarning(VoconWarning voconwarning)
    {
        if(Config.debug)
            Log.d(AudioRecognizer.TAG, (new StringBuilder()).append("Vocon warning : ").append(voconwarning.toString()).toString());
    }

    public void onUpdate(float f)
    {
        if(Config.debug)
            Log.d(AudioRecognizer.TAG, (new StringBuilder()).append("SNR update : ").append(f).toString());
    }
}
