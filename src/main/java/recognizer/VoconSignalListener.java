/*
 * Receives warnings and sound-level updates from the recognizer and only logs them when
 * Config.debug is set; no other action follows.
 */
package recognizer;

import android.util.Log;

import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer.SignalListener;
import com.ixnotec.dragon.toolkit.vocon.VoconWarning;

class VoconSignalListener
    implements SignalListener
{

    final AudioRecognizer engine;

    VoconSignalListener(AudioRecognizer audioRecognizer)
    {
        engine = audioRecognizer;
    }

    public void onWarning(VoconWarning warning)
    {
        if(Config.debug)
            Log.d(AudioRecognizer.TAG, (new StringBuilder()).append("Vocon warning : ").append(warning.toString()).toString());
    }

    /**
     * soundLevel is logged under the label SNR, with no threshold or further use.
     */
    public void onUpdate(float soundLevel)
    {
        if(Config.debug)
            Log.d(AudioRecognizer.TAG, (new StringBuilder()).append("SNR update : ").append(soundLevel).toString());
    }
}
