/*
 * Supplies static helpers around the live-test settings and doubles as a broadcast receiver that
 * switches live test mode off. Preferences are the persistent copy and LiveTestState the in-memory
 * one: loadLiveTestMode reads one into the other, while onReceive and resetLiveTestSettings write
 * both. getParamValue turns stored numeric selections into display labels by finding the value's
 * index in a resource values array and reading the label at that index from a parallel entries
 * array.
 */
package com.motorola.audiomonitor.livetest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.motorola.audiomonitor.LevelCallback;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.EulaManager;

public class LiveTestUtil extends BroadcastReceiver {
    private static final String TAG = "AMonitor." + LiveTestUtil.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Holding the class lock keeps this write from interleaving with loadLiveTestMode's read.
        synchronized (LiveTestUtil.class) {
            LiveTestState.liveTestMode = false;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("livetestmode", false);
            // commit writes synchronously, so the preference is persisted before onReceive
            // returns.
            edit.commit();
        }
    }

    public static void loadLiveTestMode(Context context) {
        synchronized (LiveTestUtil.class) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            LiveTestState.liveTestMode = prefs.getBoolean("livetestmode", false);
        }
    }

    /**
     * Requires LiveTestState.initials to be non-null. Strips everything but ASCII letters and
     * digits, e.g. "J.D-" becomes "JD", and an empty result, such as from "--", becomes "z".
     */
    public static void sanitizeInitials() {
        String desired = LiveTestState.initials;
        desired = stripNonAlphanumeric(LiveTestState.initials);
        if (desired.isEmpty()) {
            // in case the field is blank or junk, replace with z
            desired = "z";
        }
        LiveTestState.initials = desired;
    }

    public static String stripNonAlphanumeric(String unstrippedDirty) {
        return unstrippedDirty.replaceAll("[^A-Za-z0-9]", "");
    }

    public static void resetLiveTestSettings(Context context) {
        // Spinner values are kept as strings in preferences, so the same zero is written as "0"
        // below while the in-memory fields take the int.
        final int defaultVal = Integer.valueOf("0"); // all spinners in live
        // test mode reset to 0
        final String defaultQuoteWrapped = "0";
        // Resets the in-memory fields first; colorMode is not reset here, and neither is its
        // preference below.
        LiveTestState.liveTestMode = false;
        LiveTestState.environment = defaultVal;
        LiveTestState.gender = defaultVal;
        LiveTestState.nativeMode = defaultVal;
        LiveTestState.command = defaultVal;
        LiveTestState.initials = "z";
        // Parsed from the default count string, so a non-numeric default throws
        // NumberFormatException before any preference is written.
        LiveTestState.vipCount = Integer.valueOf(LiveTestConstants.DEFAULT_CONTACT_NUMBER);

        // update preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("livetestmode", false);
        edit.putString("livetestenv", defaultQuoteWrapped);
        edit.putString("livetestgender", defaultQuoteWrapped);
        edit.putString("livetestnative", defaultQuoteWrapped);
        edit.putString("livetestcommand", defaultQuoteWrapped);
        edit.putString("livetestinitials", "z");
        edit.putString("livetestvipcount", LiveTestConstants.DEFAULT_CONTACT_NUMBER);
        // commit persists all entries in one synchronous write.
        edit.commit();
    }

    /**
     * Returns the display label for a live-test key. Unknown keys yield "errorGettingParam", and
     * the initials key also sanitizes LiveTestState.initials in place as a side effect.
     */
    public static String getParamValue(String key, Context context) {
        Resources r = context.getResources();
        String val;
        if (key.equals("livetestcommand")) {
            val = lookupArrayEntry(LiveTestState.command, R.array.command_entry_values,
                    R.array.command_entries, r);
        } else if (key.equals("livetestenv")) {
            val = lookupArrayEntry(LiveTestState.environment, R.array.environment_entry_values,
                    R.array.environment_entries, r);
        } else if (key.equals("livetestgender")) {
            val = lookupArrayEntry(LiveTestState.gender, R.array.gender_entry_values,
                    R.array.gender_entries, r);
        } else if (key.equals("livetestinitials")) {
            sanitizeInitials();
            val = LiveTestState.initials;
        } else if (key.equals("livetestnative")) {
            val = lookupArrayEntry(LiveTestState.nativeMode, R.array.native_entry_values,
                    R.array.native_entries, r);
        } else {
            val = "errorGettingParam";
        }
        return val;

    }

    /**
     * @param detectionStage the current speech detection stage
     * @param listener the callback that receives the stage color
     */
    public static void applyDetectionColor(LevelCallback listener, DetectionStage detectionStage) {
        // Does nothing unless both colorMode and EulaManager.enabled are set.
        if (com.motorola.audiomonitor.livetest.LiveTestState.colorMode) {
            if (EulaManager.enabled) {
                // -1 marks that no stage matched; none of the three constants equals it, so only a
                // matched stage reaches the listener.
                int theFuture = -1;
                switch (detectionStage) {
                    case PRE_BOS:
                        theFuture = 0xFF00FF00;
                        break;
                    case POST_BOS:
                        theFuture = 0xFFFFFF00;
                        break;
                    case POST_EOS:
                        theFuture = 0xFFFF00FF;
                        break;
                    default:
                        Log.d(TAG, "unexpected DetectionStage");
                        break;
                }
                if (theFuture != -1) {
                    listener.onThresholdChanged(theFuture);
                }
            }
        }
    }

    /**
     * Example: with a values array of "0","5","7" and desiredVal 5, the index is 1 and the label
     * at index 1 of staticArray is returned, so the two arrays must list entries in the same
     * order.
     */
    private static String lookupArrayEntry(int desiredVal, int replacementArray, int staticArray,
            Resources r) {
        int idx = indexOfValue(desiredVal, r.getStringArray(replacementArray));
        String result = "errorGettingParam";
        if (idx != -1) {
            result = r.getStringArray(staticArray)[idx];
        }

        return result;
    }

    /**
     * Returns the index of the first candidate whose parsed int equals expected, or -1; a
     * non-numeric candidate throws NumberFormatException.
     */
    private static int indexOfValue(int expected, String[] candidates) {
        int idx = 0;
        for (String candidate : candidates) {
            int value = Integer.valueOf(candidate);
            if (value == expected) {
                // found it
                return idx;
            }
            idx = idx + 1;
        }
        return -1;
    }
}
