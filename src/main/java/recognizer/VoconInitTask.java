/*
 * Creates a recognizer from the shared file manager and handler, stores it on the engine, and
 * starts initialization for the current language; the outcome arrives at the engine's
 * initListener.
 */
package recognizer;

import com.ixnotec.dragon.toolkit.vocon.VoconConfig;
import com.ixnotec.dragon.toolkit.vocon.VoconRecognizer;

class VoconInitTask
    implements Runnable
{

    final AudioRecognizer engine;

    VoconInitTask(AudioRecognizer audioRecognizer)
    {
        engine = audioRecognizer;
    }

    public void run()
    {
        // Stored before initialize is called, so the init listener's null check sees this
        // recognizer.
        engine.recognizer = VoconRecognizer.createVoconRecognizer(AudioRecognizer.fileManager, AudioRecognizer.recognizerHandler);
        if(Config.debug)
            engine.recognizer.enableVerboseAndroidLogging(true);
        engine.recognizer.initialize(new VoconConfig(LanguageMap.getCurrentLanguage()), engine.instanceName, engine.initListener);
    }
}
