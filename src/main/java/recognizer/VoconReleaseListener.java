/*
 * Runs once a recognizer has been released. It either shuts the engine down or, if a
 * reinitialization was requested, starts it again.
 */
package recognizer;

import android.util.Log;

import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer;
import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer.ReleaseListener;

class VoconReleaseListener
    implements ReleaseListener
{

    final AudioRecognizer engine;

    VoconReleaseListener(AudioRecognizer audioRecognizer)
    {
        engine = audioRecognizer;
    }

    public void onReleased(VoconRecognizer recognizer)
    {
        if(Config.debug)
            Log.d(AudioRecognizer.TAG, (new StringBuilder()).append("Recognizer released: ").append(engine.instanceName).toString());
        // The flag is read at release time, so a request made after the release task ran still
        // leads to reinitialization.
        if(!engine.reinitRequested.get())
            engine.quit();
        else
        {
            Log.v(AudioRecognizer.TAG, (new StringBuilder()).append("Re Initialize Vocon Recognizer").append(engine.instanceName).toString());
            engine.reinitialize();
        }
    }
}
