/*
 * Handles find commands by broadcasting an intent mapped to the spoken name or, failing that,
 * opening the find screen. The mapping is a static map shared by all instances and rebuilt from
 * two parallel string-array resources whenever getCommands runs or a handler is constructed, so
 * handle uses whichever build came last. Each path bumps its own usage counter and returns
 * CONSUMED.
 */
package app.voice.actions;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.uis.FindActivity;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import parse.CommandContext;
import report.Stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindActionHandler extends BaseCommand {
    private static final String logTag = ("AMonitor." + FindActionHandler.class.getSimpleName());
    /**
     * Maps a spoken name to its broadcast Intent; null until the first build, then holds only
     * names whose action has at least one receiver.
     */
    private static Map intentMap = null;

    private static boolean hasReceiver(Context context, Intent intent) {
        // A non-empty receiver list means a broadcast with this action would reach at least one
        // receiver.
        return context.getPackageManager().queryBroadcastReceivers(intent, 0).size() > 0;
    }

    private static void loadIntentMap(Context context) {
        intentMap = new HashMap();

        String[] names = context.getResources().getStringArray(R.array.commands_find_intent);
        String[] actions = context.getResources().getStringArray(R.array.commands_find_intent_action);

        // The arrays pair by index, so a length mismatch leaves the map empty rather than pairing
        // names with the wrong actions.
        if (names.length != actions.length) {
            if (EulaManager.enabled) {
                Log.d(logTag, "names and actions len does not match");
            }
        } else {
            int i = 0;
            while (i < names.length) {
                Intent intent = new Intent();
                intent.setAction(actions[i]);
                // Example: names {a, b} with actions {X, Y} where only Y has a receiver yield the
                // map {b -> Y}.
                if (hasReceiver(context, intent)) {
                    intentMap.put(names[i], intent);
                }
                i++;
            }
        }
        if (EulaManager.enabled) {
            Log.d(logTag, "intents=" + intentMap);
        }
    }

    public static String[] getCommands(Context context) {
        List<String> commands = new ArrayList();
        String[] findUs = context.getResources().getStringArray(R.array.commands_find);
        for (String command : findUs) {
            commands.add(command);
        }
        loadIntentMap(context);
        // Static phrases come first, then the mapped names in the HashMap's unspecified order.
        if (intentMap.size() > 0) {
            commands.addAll(intentMap.keySet());
        }
        return commands.toArray(new String[commands.size()]);
    }

    public FindActionHandler(Context context) {
        super(context);
        if (intentMap != null) {
            intentMap.clear();
            intentMap = null;
        }
        loadIntentMap(context);
    }

    @Override
    public ActionResult handle(CommandContext parse, VoiceCommand action) {
        Intent it;
        // An empty or unbuilt map goes straight to the find screen.
        if (intentMap == null || intentMap.size() <= 0) {
            if (EulaManager.enabled) {
                Log.d(logTag, "sIntentMap = null");
            }
        } else {
            if (EulaManager.enabled) {
                Log.d(logTag, "sIntentMap = " + intentMap.toString());
            }
            it = (Intent) intentMap.get(parse.lookup("name"));
            if (it != null) {
                // Only receivers holding this permission get the broadcast.
                getContext().sendBroadcast(it, "com.motorola.audiomonitor.permission.BROADCAST_RECEIVER");
                if (EulaManager.enabled) {
                    Log.d(logTag, "intent = " + it);
                }
                Stats.increment(getContext(), "num_findintent");
                return ActionResult.CONSUMED;
            }
        }
        it = new Intent();
        it.setClass(getContext(), FindActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TASK together with NEW_TASK clears any existing task of the find screen, so it
        // starts fresh.
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getContext().startActivity(it);
        TransitionAnimator.applyTransition(getContext(), TransitionType.START);
        if (EulaManager.enabled) {
            Log.d(logTag, "intent = " + it);
        }
        Stats.increment(getContext(), "num_where_are_you");
        return ActionResult.CONSUMED;
    }
}
