/*
 * Handles the end of recognizer initialization for one AudioRecognizer. On success it clears the
 * shared failure count and starts loading the static grammar. It sets rebuilding before that load,
 * so the flag is already true while the grammar listener is pending; that listener clears it on
 * both completion and error. On failure it either retries through restartRecognizer or gives up
 * through the static failure handler.
 */
package recognizer;

import android.util.Log;

import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer;
import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer.InitializeListener;

class VoconInitListener
    implements InitializeListener
{

    final AudioRecognizer engine;

    VoconInitListener(AudioRecognizer audioRecognizer)
    {
        engine = audioRecognizer;
    }

    /**
     * Config.initErrorCount counts consecutive init failures here and is logged as errorCount. The
     * third failure in a row resets it and reports FAILURE_CODE. Earlier failures restart the
     * recognizer.
     */
    public void onLoaded(VoconRecognizer recognizer, boolean success)
    {
        if(!success)
        {
            Log.e(AudioRecognizer.TAG, (new StringBuilder()).append("Init failure ").append(engine.instanceName).append(" errorCount:").append(Config.initErrorCount).toString());
            // Config.initErrorCount is static, so failures from every instance add to the same
            // count.
            if(Config.initErrorCount >= 2)
            {
                Config.initErrorCount = 0;
                AudioRecognizer.failureHandler.onFailure(AudioRecognizer.FAILURE_CODE);
            } else
            {
                Config.initErrorCount = 1 + Config.initErrorCount;
                engine.restartRecognizer();
            }
        } else
        {
            if(Config.debug)
                Log.d(AudioRecognizer.TAG, (new StringBuilder()).append("Init Success ").append(engine.instanceName).toString());
            Config.initErrorCount = 0;
            // When the engine holds no recognizer, no grammar is loaded and rebuilding is left as
            // it was.
            if(engine.recognizer != null)
            {
                // The static grammar must be set before initialization succeeds; otherwise this
                // callback throws IllegalArgumentException.
                if(AudioRecognizer.grammar == null)
                    throw new IllegalArgumentException("grammar null");
                engine.rebuilding.set(true);
                engine.recognizer.loadGrammar(AudioRecognizer.grammar, engine.grammarListener);
            }
        }
    }
}
