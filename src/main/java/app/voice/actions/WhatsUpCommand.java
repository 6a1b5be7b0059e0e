/*
 * Reads pending notifications aloud: a greeting plus the time, then each notification's name
 * strings. It reads at most four notifications and then adds a "plus" prompt. indexMap ties the
 * position of a response line to a notification index, so that WhatsUpListener can update
 * selectedIndex and push the current notification to the PromptDialog while speech progresses.
 * Afterwards, a positive response with selectedIndex at -1 broadcasts a clear request. A positive,
 * user-given response on a notification that has a content intent unlocks the keyguard and fires
 * that intent. With no notifications, one no-notification prompt is spoken. Both paths count a
 * stat and return CONSUMED.
 */
package app.voice.actions;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.util.SparseIntArray;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.GreetingProvider;
import com.motorola.audiomonitor.actions.utils.KeyguardUnlocker;
import com.motorola.audiomonitor.actions.utils.NotificationItem;
import com.motorola.audiomonitor.actions.utils.NotificationItemProvider;
import com.motorola.audiomonitor.actions.utils.PromptType;
import com.motorola.audiomonitor.actions.utils.ProgressCallback;
import com.motorola.audiomonitor.actions.utils.ResponseType;
import com.motorola.audiomonitor.actions.utils.SystemUiUtils;
import com.motorola.audiomonitor.actions.utils.UnlockResult;
import com.motorola.audiomonitor.actions.utils.notification.NotificationManager2;
import com.motorola.audiomonitor.uis.PromptDialog;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import parse.CommandContext;
import report.Stats;

/**
 * implementation of the notification/whats-up speech-action handler.
 */
public class WhatsUpCommand extends BaseCommand {
    private static final String logTag = "AMonitor." + NotificationManager2.class.getSimpleName();
    /**
     * Outcome of the most recent read-out dialog.
     */
    ResponseType response;
    /**
     * Dialog of the current read-out; WhatsUpListener posts selection updates to its handler.
     */
    PromptDialog session;
    List notifications;
    /**
     * Written by WhatsUpListener during the dialog; -1 means progress moved past the notification
     * at index 0.
     */
    int selectedIndex = 0;
    /**
     * Key is the number of response lines before a notification's lines; value is that
     * notification's index.
     */
    final SparseIntArray indexMap = new SparseIntArray();
    private HashMap notificationMap;
    private long startTime;
    private final ProgressCallback listener = new WhatsUpListener(this);
    private final NotificationItemProvider notificationSource;

    public WhatsUpCommand(Context context) {
        super(context);
        notificationSource = new NotificationItemProvider(context);
    }

    @Override
    public ActionResult handle(CommandContext command, VoiceCommand cmd) {

        List response = new ArrayList();
        // Without a manager instance the command is left for another handler.
        if (null == NotificationManager2.getInstance()) {
            return ActionResult.NOT_CONSUMED;
        }
        // Kept together with startTime so that broadcastClear can report them.
        notificationMap = NotificationManager2.getInstance().groupNotificationIdsByPackage(10);
        startTime = System.currentTimeMillis();
        notifications = notificationSource.findNotifications(getContext(), 10);
        int notificationCount = notifications.size();
        Resources resource = getContext().getResources();
        String userName = GreetingProvider.getInstance().getUserName();
        // Lets the no-notification prompt be built with an empty name instead of null.
        if (userName == null) {
            userName = "";
        }
        if (notificationCount > 0) {
            String szSummary = GreetingProvider.getInstance().getGreeting(true) + " " + AovUtils.getTimePrompt(getContext()) + " ";
            String speakSummary = AovUtils.normalizeTtsText(resource, szSummary);
            if (EulaManager.enabled) {
                Log.d(logTag, "speakSummary, " + speakSummary);
            }
            response.add(0, speakSummary);
            indexMap.clear();
            selectedIndex = 0;
            // Key 1, the line right after the summary, maps to notificationCount-1, the first
            // notification read.
            indexMap.put(response.size(), notificationCount - 1);
            int count = 0;
            // Walks from the highest index down, one pass per notification, until four have been
            // read.
            for (int i = notificationCount - 1; i >= 0; i--) {
                for (int j = 0; j < ((NotificationItem) notifications.get(i)).names.size(); j++) {
                    String notificationString = AovUtils.normalizeTtsText(resource, (String) ((NotificationItem) notifications.get(i)).names.get(j));
                    if (EulaManager.enabled) {
                        Log.d(logTag, "notificationString, " + notificationString);
                    }
                    response.add(notificationString);
                }
                count++;
                // After the fourth notification no further key is appended, so -1 can be reached
                // only when every notification was read.
                if (count == 4) {
                    response.add(resource.getString(R.string.prompt_plus_notification));
                    break;
                } else {
                    // Example with two notifications of one name each: lines [summary, n1, n0]
                    // give indexMap {1:1, 2:0, 3:-1}; the keys only grow, which append needs.
                    indexMap.append(response.size(), i - 1);
                }
            }
            session = new PromptDialog(getContext(), cmd, 0L);
            // The listener is called during this dispatch, so selectedIndex reflects the last
            // reported position once it returns.
            this.response = cmd.dispatch(PromptType.DISMISS_BY_EOS, 0L, session, response, listener);
            if ((this.response == ResponseType.RESPONSE_POSITIVE) && (selectedIndex == -1)) {
                broadcastClear();
            }

            PendingIntent intent = null;
            // Bounds-checked because selectedIndex may be -1.
            if (selectedIndex >= 0 && selectedIndex < notificationCount) {
                intent = ((NotificationItem) notifications.get(selectedIndex)).contentIntent;
            }

            if ((this.response == ResponseType.RESPONSE_POSITIVE)
                && session.isUserResponded()
                && (intent != null)) {
                // The intent is sent only if the keyguard actually unlocks.
                if (UnlockResult.UNLOCKED == KeyguardUnlocker.getInstance().unlockForAction(false, cmd)) {
                    SystemUiUtils.sendIntent(intent);
                }
            }

        } else {
            String speakString = AovUtils.normalizeTtsText(resource, "" + AovUtils.getNoNotificationPrompt(getContext(), userName));
            if (EulaManager.enabled) {
                Log.d(logTag, "speakString, " + speakString);
            }
            PromptDialog dialog = new PromptDialog(getContext(), cmd, 0L);
            cmd.dispatch(PromptType.DISMISS_BY_EOS, 0L, dialog, Arrays.asList(speakString));
        }

        Stats.increment(getContext(), "num_whats_up");
        return ActionResult.CONSUMED;
    }

    final void broadcastClear() {
        // Carries the grouped notification IDs and the read-out start time captured in handle.
        Intent intent = new Intent("com.motorola.audiomonitor.clearnotifications");
        intent.putExtra("com.motorola.audiomonitor.notificationmap", notificationMap);
        intent.putExtra("com.motorola.audiomonitor.starttime", startTime);
        // Only receivers holding this permission get the clear request.
        getContext().sendBroadcast(intent, "com.motorola.permission.REGISTER_SMART_NOTIFICATIONS");

        if (EulaManager.enabled) {
            Log.d(logTag, "Broadcasted " + intent.toUri(0));
        }
    }
}
