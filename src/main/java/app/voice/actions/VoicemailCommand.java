/*
 * Handles the voicemail voice command: it asks the keyguard unlocker to unlock for the action and
 * gives up when unlocking fails or a call is active or ringing. Otherwise it starts a call to the
 * voicemail box, plays the start transition and counts the call in the stats.
 */
package app.voice.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;
import com.motorola.audiomonitor.actions.utils.KeyguardUnlocker;
import com.motorola.audiomonitor.actions.utils.UnlockResult;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import parse.CommandContext;
import report.Stats;

/**
 * Calls the voicemail box, after unlocking, unless a call is active or ringing.
 */
public class VoicemailCommand extends BaseCommand {
    private static final String logTag = "AMonitor." + VoicemailCommand.class.getSimpleName();

    public VoicemailCommand(Context context) {
        super(context);
    }

    /**
     * Returns the phrases recognised as voicemail, read from resources.
     */
    public static String[] getCommands(Context context) {
        return context.getResources().getStringArray(R.array.commands_voicemail);
    }

    @Override
    public ActionResult handle(CommandContext parse, VoiceCommand action) {
        // Both parts must hold, so under any password policy the unlocker gets false whatever
        // lockBypassEnabled says.
        boolean trusted = DeviceStateCheck.isDeviceReady(getContext()) && AppConfig.lockBypassEnabled;
        // The unlock is attempted first, every time. Its failure skips the call checks. If it
        // succeeds but a call is active or ringing, the command still aborts after the keyguard
        // was handled.
        if (UnlockResult.NOT_UNLOCKED == KeyguardUnlocker.getInstance().unlockForAction(trusted, action)
                || AudioCallMonitor.getInstance().isInCall() || AudioCallMonitor.getInstance().isRinging()) {
            if (EulaManager.enabled) {
                Log.d(logTag, "voicemail call aborted");
            }
            return ActionResult.ABORTED;
        }
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("voicemail", "", null));
        // The flag lets the call start from a context that isn't an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        TransitionAnimator.applyTransition(getContext(), TransitionType.START);
        // The counter goes up only once the call activity has been started.
        Stats.increment(getContext(), "num_voicemail");
        return ActionResult.CONSUMED;
    }
}
