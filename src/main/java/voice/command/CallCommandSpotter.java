/*
 * Checks whether recorded audio contains one of the call command phrases from the app resources.
 * The constructor builds a recognizer and starts a GrammarThread that configures it with those
 * phrases. recognize() and release() lock the same recognizer object as that thread, so
 * configuration, recognition and cleanup never overlap.
 */
package voice.command;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.GenericRecognizer;
import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.RecognitionStatus;
import com.motorola.audiomonitor.pluginservice.InputPluginService;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;

import parse.CommandContext;
import parse.CommandRecord;
import parse.ParseResult;

import java.util.List;

public class CallCommandSpotter
{
    static final String TAG = "AMonitor." + CallCommandSpotter.class.getSimpleName();

    final GenericRecognizer recognizer;

    public CallCommandSpotter(Context context)
    {
        recognizer = new GenericRecognizer(AovUtils.getAcousticPath(context), AovUtils.getLtsPath(), null);
        String[] commands = context.getResources().getStringArray(R.array.commands_call);
        new GrammarThread(this, commands).start();
    }

    public CommandContext recognize(ParseResult parseResult)
    {
        // The default result, returned unless words are recognized and more than 5 s of audio
        // follows the match; in that case the result is null.
        CommandContext result = new CommandRecord("call");
        float[] scores = new float[1];
        String[] words = new String[1];
        synchronized (recognizer)
        {
            // Reset so that each call starts a fresh recognition pass.
            recognizer.reset();
            RecognitionStatus status = RecognitionStatus.NONE;
            List<ProtectedByteBuffer> bufs = parseResult.getItems();
            String phrase = parseResult.getName();
            int total = 0;
            int rest = 0;
            for (ProtectedByteBuffer buf : bufs)
            {
                // Buffers are fed one at a time until one yields RECOGNIZED. Any other status is
                // treated as NONE, so later buffers are still tried; after a match, buffers are
                // only counted.
                if (status == RecognitionStatus.NONE)
                {
                    status = recognizer.recognize(buf);
                    // rest counts bytes up to and including the recognizing buffer, while total
                    // counts every byte.
                    rest += buf.capacity();
                    if (status != RecognitionStatus.RECOGNIZED)
                    {
                        status = RecognitionStatus.NONE;
                    }
                }
                total += buf.capacity();
            }

            if (status == RecognitionStatus.RECOGNIZED)
            {
                int count = recognizer.getRecognizedWords(0.0f, scores, words);
                if (count > 0)
                {
                    // 32000 bytes make one second: 16000 samples of 2 bytes each. For example,
                    // five 32000-byte buffers recognized on the second give total 5.0 s and 3.0 s
                    // after the match, so the result stands; 7.0 s would null it.
                    float totalInSec = total / 32000.0f;    // 16-bit 16khz
                    float restInSec = (total - rest) / 32000.0f;    // 16-bit 16khz
                    if (EulaManager.enabled)
                        Log.d(TAG, "call command [" + scores[0] + "] " + words[0] + " total=" + totalInSec + " rest=" + restInSec + " cmd=" + phrase);
                    if (restInSec > 5.0f)   // 5 sec tolerance
                    {
                        result = null;
                    }
                }
                // Metrics and the active listener are told of every recognition, including a word
                // count of zero or a result that was discarded.
                MetricsUploader.getInstance().recordLocalCommandMatch(count, scores, words);
                InputPluginService.getActiveListener().onRecognitionResults("local_command_spotter_results", count, scores, words);
            }
        }
        return result;
    }

    public void release()
    {
        synchronized (recognizer)
        {
            recognizer.cleanUp();
        }
    }
}
