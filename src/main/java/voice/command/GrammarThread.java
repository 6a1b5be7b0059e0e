/*
 * Off the caller's thread, joins the command phrases into one alternation grammar and configures
 * the spotter's recognizer with it. The recognizer lock is held during configuration, so
 * recognize() cannot run at the same time.
 */
package voice.command;

import android.util.Log;

import com.motorola.audiomonitor.PhraseConfigs;
import com.motorola.audiomonitor.RecognizerConfig;
import com.motorola.audiomonitor.utils.EulaManager;

class GrammarThread extends Thread
{
    final CallCommandSpotter spotter;
    final String[] commands;

    GrammarThread(CallCommandSpotter spotter, String[] commands)
    {
        this.spotter = spotter;
        this.commands = commands;
    }

    @Override
    public void run()
    {
        StringBuffer names = new StringBuffer();
        String separator = "";
        for (String name : commands)
        {
            names.append(separator);
            names.append(name);
            separator = "|";
        }

        // The joined phrases fill g, which each of the three parameter rules references.
        String grammar = String.format("g=%s; paramA:$g 500; paramB:$g 740; paramC:$g 226;", names.toString());
        if (EulaManager.enabled)
            Log.d(CallCommandSpotter.TAG, "call command grammar=" + grammar);
        synchronized (spotter.recognizer)
        {
            RecognizerConfig config = PhraseConfigs.createGrammarConfig(grammar, commands);
            spotter.recognizer.configure(config);
        }
    }
}
