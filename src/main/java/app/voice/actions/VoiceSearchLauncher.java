/*
 * Hands a recognized utterance to an external voice search activity that accepts recorded audio.
 * launch dismisses any speak-now UI and gets past the keyguard, then shows a toast, publishes the
 * utterance audio through AudioProvider under a numeric name and starts the activity with a
 * content URI ending in that name. The audio is the command's matches followed by a block of
 * low-level noise that the constructor generates once per instance.
 */
package app.voice.actions;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.motorola.audiomonitor.AudioProvider;
import com.motorola.audiomonitor.ProtectedByteBuffer;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.KeyguardUnlocker;
import com.motorola.audiomonitor.actions.utils.SystemUiUtils;
import com.motorola.audiomonitor.actions.utils.UnlockResult;
import com.motorola.audiomonitor.uis.SpeakNowAdapter;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.GoogleNowPolicy;
import com.motorola.audiomonitor.utils.MetricsUploader;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import report.Stats;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class VoiceSearchLauncher {
    private static final String logTag = ("AMonitor." + VoiceSearchLauncher.class.getSimpleName());
    /**
     * Shared by all instances; names the published audio, taking 1 through 100, then 0, then 1
     * again.
     */
    private static int recordingIndex = 0;
    private final String action = "com.google.android.googlequicksearchbox.VOICE_SEARCH_RECORDED_AUDIO";
    private final Context context;
    private final ProtectedByteBuffer noiseBuffer;

    public VoiceSearchLauncher(Context context) {
        this.context = context;

        // 3200 bytes hold 1600 little-endian 16-bit samples, each random in -300 to 299 from
        // nextInt(600) - 300.
        ByteBuffer buffer = ByteBuffer.allocateDirect(3200);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        Random r = new Random();
        int n = 0;
        while (n < 1600) {
            buffer.putShort((short) ((r.nextInt(600) - 300)));
            n++;
        }
        noiseBuffer = new ProtectedByteBuffer(buffer, 16000);
    }

    public boolean launch(VoiceCommand action) {
        SpeakNowAdapter snm = SpeakNowAdapter.getInstance();
        if (snm != null) {
            snm.dismiss();
        }
        // The keyguard may be bypassed only when the user preference (default false) is set and
        // the policy reports bypass support.
        boolean supported = AovUtils.getBooleanPref(this.context, "lock_bypass_google_now", false) && GoogleNowPolicy.getInstance(this.context).isGoogleNowBypassSupported();
        if (UnlockResult.NOT_UNLOCKED == KeyguardUnlocker.getInstance().unlockForAction(supported, action)) {
            // Returning false tells the caller nothing was launched; a later failure to start the
            // activity still returns true.
            return false;
        }
        showOpenNowToast();
        startVoiceSearch(action);

        // The location check is skipped when this preference is false; it defaults to true.
        if (AovUtils.getBooleanPref(this.context, "need_location_notification", true)) {
            if (!isLocationEnabled()) {
                AovUtils.showLocationNotification(this.context);
            }
        }
        return true;
    }

    public void stop() {
    }

    private void showOpenNowToast() {
        SystemUiUtils.collapseStatusBar(this.context);
        Toast toast = Toast.makeText(this.context, R.string.open_google_now, Toast.LENGTH_LONG);
        toast.getView().setBackgroundResource(R.drawable.toast_frame_holo);
        toast.show();
    }

    private void startVoiceSearch(VoiceCommand action) {
        List<ProtectedByteBuffer> utt = new LinkedList();
        utt.addAll(action.getMatches());
        GoogleNowPolicy.getInstance(this.context).setUserEnabled(true);

        // Pad the utterance with low-level noise
        for (int i = 0; i < 10; i++) {
            // The same buffer instance is appended all ten times.
            utt.add(this.noiseBuffer);
        }
        String fileName;
        int nextIndex = 0;

        // The index wraps back to 0 after 100
        if (recordingIndex < 100) {
            nextIndex = recordingIndex + 1;
            recordingIndex = nextIndex;
        }
        // Example: index 99 gives "100"; on the next call 100 is not below 100, nextIndex stays 0
        // and the name is "0".
        recordingIndex = nextIndex;
        fileName = Integer.toString(recordingIndex);
        AudioProvider.dispatchMessages(fileName, utt);
        // The URI ends with the same name just passed to dispatchMessages.
        Uri uri = Uri.parse("content://com.motorola.audiomonitor.raw_audio/command_audio/" + fileName);
        Intent intent = new Intent("com.google.android.googlequicksearchbox.VOICE_SEARCH_RECORDED_AUDIO");
        intent.setData(uri);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.context.startActivity(intent);
            TransitionAnimator.applyTransition(this.context, TransitionType.START);
        } catch (ActivityNotFoundException e) {
            Log.e(logTag, "ActivityNotFound");
        } catch (SecurityException se) {
            Log.e(logTag, "No permission to launch Activity");
        }
        MetricsUploader.getInstance().recordGoogleNowTime();
        Stats.increment(this.context, "num_google");
    }

    private boolean isLocationEnabled() {
        // Checks only the network location provider.
        return Settings.Secure.isLocationProviderEnabled(this.context.getContentResolver(), "network");
    }
}
