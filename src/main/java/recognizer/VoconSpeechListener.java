/*
 * Maps detected start and end of speech to the engine listener's onReady and onStopped, and skips
 * both when no listener is set.
 */
package recognizer;

import android.util.Log;

import com.ixnotec.dragon.toolkit.audio.SpeechDetectionListener;

class VoconSpeechListener
    implements SpeechDetectionListener
{

    final AudioRecognizer engine;

    VoconSpeechListener(AudioRecognizer audioRecognizer)
    {
        engine = audioRecognizer;
    }

    public void onStartOfSpeech()
    {
        if(Config.debug)
            Log.d(AudioRecognizer.TAG, "Start of speech detected.");
        if(engine.listener != null)
            engine.listener.onReady();
    }

    public void onEndOfSpeech()
    {
        if(Config.debug) {
            Log.d(AudioRecognizer.TAG, "End of speech detected.");
        }
        if(engine.listener != null)
            engine.listener.onStopped();
    }
}
