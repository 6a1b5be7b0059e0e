package recognizer;

import android.util.Log;

import com.ixnotec.dragon.toolkit.vocon.Grammar;
import com.ixnotec.dragon.toolkit.vocon.VoconError;
import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer.RebuildListener;

import java.util.List;

class VoconGrammarListener
    implements RebuildListener
{

    final AudioRecognizer engine;

    VoconGrammarListener(AudioRecognizer audioRecognizer)
    {
        engine = audioRecognizer;
    }

    public void onComplete(Grammar grammar, List skippedWords)
    {
        if(Config.debug)
        {
            Log.d(AudioRecognizer.TAG, "Rebuild completed");
            String skipped = engine.describeSkipped(skippedWords);
            Log.d(AudioRecognizer.TAG, (new StringBuilder()).append("skipped words : ").append(skipped).toString());
        }
        // Set before the listener is told, so onStateChanged(true) already sees the grammar as ready.
        // rebuilding is cleared last on both paths, and grammarReady is left unchanged on error.
        engine.grammarReady = true;
        engine.listener.onStateChanged(engine, true);
        engine.rebuilding.set(false);
    }

    public void onError(VoconError error)
    {
        Log.e(AudioRecognizer.TAG, (new StringBuilder()).append("Failed to build the grammar: ").append(error.getReason()).toString());
        engine.listener.onStateChanged(engine, false);
        engine.rebuilding.set(false);
    }
}
