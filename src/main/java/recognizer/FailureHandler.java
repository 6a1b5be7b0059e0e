package recognizer;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.utils.AovUtils;

/**
 * Restarts the monitor service when a recognizer keeps failing to initialize.
 */
class FailureHandler {
    final Context context;

    FailureHandler(Context context) {
        this.context = context;
    }

    void onFailure(int code) {
        Log.e(AudioRecognizer.TAG, "Recognizer keeps failing to initialize, code " + code);
        AovUtils.runOnMainThread(context);
    }
}
