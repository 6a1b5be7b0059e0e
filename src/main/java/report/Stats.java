/*
 * Keeps daily usage counters in long preferences named "stats_" plus the stat name and publishes
 * them together as a DAILY_STATS check-in. incrementBy adds to a counter only when counting is
 * enabled and the name is one of the known keys, and it returns whether it did. report reads each
 * counter, queues it, resets it to zero and then publishes. Both methods synchronize on the class,
 * so an increment cannot fall between a counter's read and its reset.
 */
package report;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;

import java.util.Vector;

public class Stats {
    private static final String tag = "AMonitor." + Stats.class.getSimpleName();
    private static final String[] statKeys = {"num_errors", "dsp_triggers", "bt_triggers", "triggers", "wired_triggers", "moto_triggers", "commands", "num_commands_successful", "num_call", "num_whats_up", "num_whats_that", "num_google", "num_help", "num_voicemail", "num_where_are_you", "num_findintent", "num_navigate", "num_aborts", "num_opt_in", "num_opt_out", "noise_mode0", "noise_mode1", "noise_mode2", "noise_mode3", "noise_mode4", "num_vpin_suc", "num_vpin_cnt", "num_kygd_suc", "num_kygd_cnt"};
    /**
     * This flag gates only incrementing; report still reads, resets and publishes while it is
     * false.
     */
    private static boolean enabled = true;
    
    public static synchronized void setEnabled(boolean state) {
        enabled = state;
    }
    
    public static boolean increment(Context context, String stat) {
        return incrementBy(context, stat, 1);
    }
    
    public static synchronized boolean incrementBy(Context context, String stat, long amount) {
        boolean rc = false;
        if (enabled) {
            String[] keys = statKeys;
            int length = keys.length;
            int i = 0;
            // Linear search through the known keys; an unknown stat leaves rc false and no
            // preference is written.
            while (i < length) {
                if (keys[i].equals(stat)) {
                    rc = true;
                    break;
                } else {
                    i++;
                }
            }
            if (rc) {
                String key = "stats_" + stat;
                // E.g. a stored 4 for "commands" with amount 1 writes 5 to "stats_commands"; a
                // negative amount lowers the count.
                long value = AovUtils.getLongPref(context, key, 0L) + amount;
                AovUtils.putLongPref(context, key, value);
                if (EulaManager.enabled) {
                    Log.d(tag, "Set " + stat + "=" + value);
                }
            }
        }
        return rc;
    }
    
    public static synchronized void report(Context context) {
        if (EulaManager.enabled) {
            Log.d(tag, "Report");
        }
        Vector stats = new Vector();
        String[] keys = statKeys;
        int i = 0;
        int length = keys.length;
        while (i < length) {
            String stat = keys[i];
            String key = "stats_" + stat;
            long value = AovUtils.getLongPref(context, key, 0L);
            stats.add(new KeyValue(stat, Long.toString(value)));
            if (EulaManager.enabled) {
                Log.d(tag, stat + "=" + value);
            }
            // Each counter is zeroed as soon as it is read, before publishing, and stays zero
            // whatever publish returns.
            AovUtils.putLongPref(context, key, 0L);
            i++;
        }
        CheckIn.publish(context, "AOV", "DAILY_STATS", "1.3", stats.iterator());
    }
}
