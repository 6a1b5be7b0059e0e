/*
 * Drives the platform SpeechRecognizer: start builds a free-form recognition intent for the
 * default locale. start, cancel and destroy each post a runnable to the main looper, which the
 * platform requires for recognizer calls. Because the main handler runs posts in order, a start
 * after destroy finds the field null and recreates the recognizer. Recognizer events reach the
 * listener through RecognitionCallback.
 */
package app.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * This is used to recognize speech.
 */
public class SpeechRecognizerEngine extends SttHelper {
    /** the logging tag */
    static final String TAG = "AMonitor." + SpeechRecognizerEngine.class.getSimpleName();
    /**
     * RecognitionCallback multiplies each rmsdB value by this before handing it on, so 2.5 dB
     * reaches the listener as 15.
     */
    static int rmsScale = 6;

    SpeechRecognizer recognizer;
    RecognitionCallback callback = new RecognitionCallback(this);

    /**
     *  constructor for {@link SpeechRecognizer} wrapper.
     */
    /*package*/ SpeechRecognizerEngine(Context c, SttListener findListener) {
        super(c, findListener);
        recognizer = SpeechRecognizer.createSpeechRecognizer(c);
        recognizer.setRecognitionListener(callback);
    }

    @Override
    public void destroy() {
        if (EulaManager.enabled) {
            Log.d(TAG, "Destroying speech helper");
        }
        new Handler(Looper.getMainLooper()).post(new DestroyRunnable(this));
    }

    @Override
    public void cancel() {
        if (EulaManager.enabled) {
            Log.d(TAG, "Cancelling recognition");
        }
        new Handler(Looper.getMainLooper()).post(new CancelRunnable(this));
    }

    final void clearRecognizer() {
        recognizer = null; // allow gc
    }

    /**
     * Called by RecognitionCallback after every partial or final result dispatch; it does nothing
     * here.
     */
    final void onResultsReady(ArrayList results, String confidence) {
    }

    @Override
    public boolean start(String callingPackage) {
        boolean retVal = true;
        try {
            Intent tmpIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            String defaultLocale = Locale.getDefault().toString();
            tmpIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, defaultLocale);
            tmpIntent.putExtra(
                    "android.speech.extra.LANGUAGE_PREFERENCE", defaultLocale);
            tmpIntent.putExtra(
                    "android.speech.extra.ONLY_RETURN_LANGUAGE_PREFERENCE", defaultLocale);
            tmpIntent.putExtra(
                    "android.speech.extra.LANGUAGE_MODEL", RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            tmpIntent.putExtra("calling_package", callingPackage);
            new Handler(Looper.getMainLooper()).post(new StartListeningRunnable(this, tmpIntent));

        } catch (Exception ex) {
            Log.e(TAG, "Unable to start recognition", ex);
            retVal = false;
        }
        // True only means the intent was built and posted; a failure inside the posted
        // startListening is not reported here.
        return retVal;
    }

}
