package stubs;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Robolectric's text-to-speech, with the pauses an engine plays between sentences
 * (playSilentUtterance / playSilence): Robolectric's own has none and reports them failed (not
 * bound to an engine), which ends a multi-sentence prompt after its first sentence. A pause is
 * reported started and done as Robolectric reports a spoken text.
 */
@Implements(TextToSpeech.class)
public class ShadowSilentTextToSpeech extends ShadowTextToSpeech {

    @Implementation
    protected int playSilentUtterance(long durationInMs, int queueMode, final String utteranceId) {
        if (utteranceId != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> {
                UtteranceProgressListener listener = getUtteranceProgressListener();
                if (listener != null) {
                    listener.onStart(utteranceId);
                    listener.onDone(utteranceId);
                }
            });
        }
        return TextToSpeech.SUCCESS;
    }

    @Resetter
    public static void reset() {
        ShadowTextToSpeech.reset();
    }
}
