package app.voice.actions;

import android.content.Context;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.KeyguardUnlocker;
import com.motorola.audiomonitor.actions.utils.UnlockResult;

import app.monitor.AskManager;
import parse.CommandContext;

/**
 * Hands a command for another app (send a message, play a video, post a status) to the guided
 * conversation of {@link AskManager}, which drives that app's screens, so the phone is unlocked
 * first.
 */
public class DeviceUtils extends BaseCommand {

    public DeviceUtils(Context context) {
        super(context);
    }

    /**
     * Returns the grammar rule names that stand for the UI-navigation ("vine") command.
     */
    public static String[] getVineAliases(Context context) {
        return context.getResources().getStringArray(R.array.vine_aliases);
    }

    @Override
    public ActionResult handle(CommandContext parse, VoiceCommand action) {
        boolean trusted = DeviceStateCheck.isDeviceReady(getContext()) && AppConfig.lockBypassEnabled;
        if (UnlockResult.NOT_UNLOCKED == KeyguardUnlocker.getInstance().unlockForAction(trusted, action)) {
            return ActionResult.ABORTED;
        }
        AskManager.getInstance().onParseResult(parse);
        return ActionResult.CONSUMED;
    }
}
