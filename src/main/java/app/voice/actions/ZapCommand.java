package app.voice.actions;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.Arrays;

import parse.CommandContext;

/**
 * Broadcasts the action paired by index with the spoken zap command; a name without an action is
 * left to other handlers.
 */
public class ZapCommand extends BaseCommand {
    private static final String logTag = "AMonitor." + ZapCommand.class.getSimpleName();

    public ZapCommand(Context context) {
        super(context);
    }

    /**
     * Returns the phrases recognised as zap commands, read from resources.
     */
    public static String[] getCommands(Context context) {
        return context.getResources().getStringArray(R.array.commands_zap);
    }

    @Override
    public ActionResult handle(CommandContext parse, VoiceCommand action) {
        String[] actions = getContext().getResources().getStringArray(R.array.commands_zap_action);
        int index = Arrays.asList(getCommands(getContext())).indexOf(parse.lookup("name"));
        if (index < 0 || index >= actions.length) {
            if (EulaManager.enabled) {
                Log.d(logTag, "no zap action for " + parse.lookup("name"));
            }
            return ActionResult.NOT_CONSUMED;
        }
        // Only receivers holding this permission get the broadcast.
        getContext().sendBroadcast(new Intent(actions[index]), "com.motorola.audiomonitor.permission.BROADCAST_RECEIVER");
        return ActionResult.CONSUMED;
    }
}
