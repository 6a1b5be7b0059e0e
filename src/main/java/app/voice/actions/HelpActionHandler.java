/*
 * Handles the help command by opening the voice tips screen with a cross-fade, counting the use
 * under num_help and always reporting CONSUMED; getHelpCommands supplies the phrases for this
 * command from a string-array resource.
 */
package app.voice.actions;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.uis.VoiceTips;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import parse.CommandContext;
import report.Stats;

public class HelpActionHandler extends BaseCommand {
    private static final String logTag = ("AMonitor." + HelpActionHandler.class.getSimpleName());

    /**
     * Package-private, so this handler can be created only from within this package.
     */
    HelpActionHandler(Context context) {
        super(context);
    }

    @Override
    public ActionResult handle(CommandContext parse, VoiceCommand action) {
        Context context = getContext();
        if (EulaManager.enabled) {
            Log.d(logTag, "executing action for help command");
        }
        VoiceTips.launch(context);
        TransitionAnimator.applyTransition(context, TransitionType.CROSS_FADE);
        Stats.increment(getContext(), "num_help");
        return ActionResult.CONSUMED;
    }

    public static String[] getHelpCommands(Context context) {
        return context.getResources().getStringArray(R.array.commands_help);
    }
}
