/*
 * Maps spoken command names to Intents listed in two string-array resources that are paired by
 * index, keeping only entries whose URI parses and that resolve to an activity or broadcast
 * receiver on the device. The resulting map is static and is rebuilt on every construction and
 * every getCommandNames call, so handle uses whichever load ran last. handle looks up the parse
 * result's "name" key and starts a matching activity. If no activity matches, it sends a broadcast
 * guarded by the permission at the same index in a third array, then counts the launch in Stats.
 */
package app.voice.actions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.EulaManager;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import parse.CommandContext;
import report.Stats;

/**
 * implementation of the generic handler for extensible AO actions that are
 * configured in resources without further java level programming.
 */
public class LaunchIntentCommand extends BaseCommand {
    private static final String logTag = "AMonitor." + LaunchIntentCommand.class.getSimpleName();
    /**
     * Shared by all instances; null until the first load, then replaced wholesale by each
     * loadIntents call rather than merged.
     */
    private static Map sIntentMap = null;

    /**
     * identify and cache resolvable launch intent actions.
     *
     * @param ctx is the calling context
     */
    private static void loadIntents(Context ctx) {
        // A fresh map is assigned before the resources are read, so if the array lengths differ
        // the result is an empty map, not the previous entries.
        sIntentMap = new HashMap();
        String[] names = ctx.getResources().getStringArray(R.array.commands_launch_intent);
        String[] actions = ctx.getResources().getStringArray(R.array.commands_launch_intent_action);

        // names[i] pairs with actions[i]; for example names[2] is bound to the intent parsed from
        // actions[2]. If the lengths differ, no command is registered at all.
        if (names.length == actions.length) {
            for (int i = 0; i<names.length; i++){
                try {
                    // A malformed URI throws and only that entry is skipped; the loop goes on with
                    // the remaining pairs.
                    Intent intent = Intent.parseUri(actions[i], 0);
                    // Entries with nothing installed to receive them are left out, so handle later
                    // reports those names as NOT_CONSUMED.
                    if (canResolve(ctx, intent)) {
                        if (EulaManager.enabled) {
                            Log.d(logTag, "adding command " + names[i]);
                        }
                        sIntentMap.put(names[i], intent);
                    } else {
                        if (EulaManager.enabled) {
                            Log.d(logTag, "no intent resolved for command " + names[i]);
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (EulaManager.enabled) {
                Log.d(logTag, "names and actions len does not match");
            }
        }

        if (EulaManager.enabled) {
            Log.d(logTag, "intents=" + sIntentMap);
        }

    }

    /**
     * Static synchronized, so two calls through here never rebuild the shared map at the same
     * time.
     */
    public static synchronized String[] getCommandNames(Context ctx) {
        List result = Collections.synchronizedList(new ArrayList());
        loadIntents(ctx);
        if (sIntentMap.size() > 0) {
            result.addAll(sIntentMap.keySet());
        }
        // Gives an empty array when nothing resolved; the order follows the HashMap keys, not the
        // resource order.
        return (String[]) result.toArray(new String[result.size()]);
    }

    public LaunchIntentCommand(Context ctx) {
        super(ctx);

        // Drops any map left by an earlier instance or by getCommandNames before reloading from
        // the current resources.
        if (null != sIntentMap) {
            sIntentMap.clear();
            sIntentMap = null;
        }

        loadIntents(ctx);
    }

    @Override
    public ActionResult handle(CommandContext command, VoiceCommand cmd) {

        if (null == command) {
            Log.e(logTag, "parseResult is Null; Not consumed");
            return ActionResult.NOT_CONSUMED;
        }

        if (EulaManager.enabled) {
            Log.d(logTag, "parseResult NAME = " + command.lookup("name"));
            Log.d(logTag, "parseResult Command = " + command.lookup("command"));
        }

        // A null or empty map means there are no launch commands; control falls through to
        // NOT_CONSUMED so the dispatcher can try another handler.
        if (sIntentMap != null && sIntentMap.size() > 0) {
            if (EulaManager.enabled) {
                Log.d(logTag, "sIntentMap = " + sIntentMap.toString());
            }
            // Keyed by the parse result's "name", not its "command"; an unknown name returns null
            // and ends in NOT_CONSUMED.
            Intent intent = (Intent) sIntentMap.get(command.lookup("name"));
            if (null != intent) {
                if (EulaManager.enabled) {
                    Log.d(logTag, "intent = " + intent.toUri(0));
                }

                Context context = getContext();
                PackageManager pm = context.getPackageManager();
                // Resolution is checked again at launch because the installed packages may have
                // changed since loading; an activity match wins over a receiver match.
                List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
                if (activities != null && activities.size() > 0) {
                    context.startActivity(intent);
                } else {
                    List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
                    if (receivers != null && receivers.size() > 0) {
                        // The permission is found only when a resource action string equals
                        // intent.toUri(0), ignoring case; with no match it is null and the
                        // broadcast is sent without a required permission.
                        String permission = getPermission(intent.toUri(0));
                        getContext().sendBroadcast(intent, permission);
                    }
                }

                // Counted and reported as CONSUMED even when neither query matches now and nothing
                // is started or sent.
                Stats.increment(getContext(), "num_launchintent");
                return ActionResult.CONSUMED;
            }
        } else {
            if (EulaManager.enabled) {
                Log.d(logTag, "sIntentMap = null");
            }
        }

        return ActionResult.NOT_CONSUMED;
    }


    /**
     * pick the associated permission from resources associated with the activity action
     * identified for the command.
     *
     * @param action is the activity action
     * @return the associated permission string, or null if not designated/
     */
    private String getPermission(String action) {
        // Permissions are matched to actions by index, the same pairing loadIntents uses for
        // names.
        String[] permissions = getContext().getResources().getStringArray(R.array.commands_launch_intent_permission);
        String[] actions = getContext().getResources().getStringArray(R.array.commands_launch_intent_action);

        String result = null;
        for (int i = 0; i < actions.length; i++){
            // Empty action entries are skipped, and the first case-insensitive match wins.
            if (!TextUtils.isEmpty(actions[i]) && actions[i].equalsIgnoreCase(action)) {
                result = permissions[i];
                if (EulaManager.enabled) {
                    Log.d(logTag, "identified permission " + i + ": " + result);
                }
                break;
            }
        }
        return result;
    }

    /**
     * does the specified intent resolve to an activity or broadcast receiver.
     *
     * @param ctx is the calling context
     * @param intent is the intent to check
     * @return true if an activity or broadcast receiver matches the specified intent.
     */
    private static boolean canResolve(Context ctx, Intent intent) {
        // Starts true and becomes false only when both the activity query and the receiver query
        // come back null or empty.
        boolean result = true;

        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);

        if (null == activities || activities.size() <= 0) {
            List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
            if (null == receivers || receivers.size() <= 0) {
                result = false;
            }
        }
        return result;
    }
}
