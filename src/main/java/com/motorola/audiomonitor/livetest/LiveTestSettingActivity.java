/*
 * Hosts LiveTestFragment and copies live-test preference changes into the static LiveTestState and
 * VipContactList fields that other code reads. The change listener is registered only between
 * onResume and onPause, so edits reach those fields only while this screen is in the foreground.
 * When EulaManager.enabled is set, toggling live test mode or the first VIP count change
 * broadcasts a context-change intent. After every change the fragment's summaries are refreshed.
 */
package com.motorola.audiomonitor.livetest;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.UpdateState;
import com.motorola.audiomonitor.actions.utils.VipContactList;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

public class LiveTestSettingActivity extends ActivityWithGaTracker implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String TAG = "AMonitor." + LiveTestSettingActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is tagged so a recreated activity finds the one the FragmentManager already
        // restored, instead of stacking a second copy over android.R.id.content.
        final String fragTag = TAG;
        Fragment frag = getFragmentManager().findFragmentByTag(fragTag);
        if (frag == null) {
            logDebug("created Live Test Fragment");
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new LiveTestFragment(), fragTag).commit();
        } else if (frag.isDetached()) {
            logDebug("Live Test Fragment detached, attaching again");
            getFragmentManager().beginTransaction().attach(frag).commit();
        }
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(R.string.test_notes_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause ties the listener to the visible lifetime;
        // the immediate refresh picks up values changed while paused.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        refreshLiveTestFragment();
    }

    @Override
    protected void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences shared, String changedKey) {
        logDebug("shared prefs changed: " + changedKey);

        // Nothing is copied into LiveTestState unless EulaManager.enabled is set, yet the
        // summaries below are refreshed in either case.
        if (EulaManager.enabled) {
            if (TextUtils.equals("livetestmode", changedKey)) {
                // Each mode change is broadcast as a context-change intent typed for the VIP
                // publisher; the other keys below only update memory, apart from the first VIP
                // count change.
                LiveTestState.liveTestMode = shared.getBoolean(changedKey, false);
                Intent intent = new Intent("com.motorola.context.CONTEXT_CHANGE");
                intent.setType("context/com.motorola.context.publisher.vip");
                logDebug("Context Intent being broadcasted " + intent.toUri(0));
                sendBroadcast(intent);
            }
            if (TextUtils.equals("livetestcommand", changedKey)) {
                // List preferences store their values as strings, so they are parsed here; a
                // non-numeric value would throw NumberFormatException out of this callback.
                LiveTestState.command = Integer.valueOf(shared.getString(changedKey, "0"));
            }
            if (TextUtils.equals("livetestgender", changedKey)) {
                LiveTestState.gender = Integer.valueOf(shared.getString(changedKey, "0"));
            }
            if (TextUtils.equals("livetestenv", changedKey)) {
                LiveTestState.environment = Integer.valueOf(shared.getString(changedKey, "0"));
            }
            if (TextUtils.equals("livetestnative", changedKey)) {
                LiveTestState.nativeMode = Integer.valueOf(shared.getString(changedKey, "0"));
            }
            if (TextUtils.equals("livetestinitials", changedKey)) {
                // Initials are stored as typed; LiveTestUtil.sanitizeInitials cleans them when
                // getParamValue reads them.
                LiveTestState.initials = shared.getString(changedKey, "z");
            }
            if (TextUtils.equals("livetestcolormode", changedKey)) {
                LiveTestState.colorMode = shared.getBoolean(changedKey, false);
            }
            if (TextUtils.equals("livetestvipcount", changedKey)) {
                // The count goes into VipContactList.maxResults as a string;
                // LiveTestState.vipCount is not touched here.
                VipContactList.maxResults = shared.getString(changedKey,
                        LiveTestConstants.DEFAULT_CONTACT_NUMBER);
                // The contact count can be applied only once. The first change moves vipUpdateState
                // from NONE to GOT_VIP_UPDATE and broadcasts. Any later change throws an Error,
                // which nothing here catches.
                if (AppConfig.vipUpdateState == UpdateState.NONE) {
                    AppConfig.vipUpdateState = UpdateState.GOT_VIP_UPDATE;
                    Intent intent = new Intent("com.motorola.context.CONTEXT_CHANGE");
                    intent.setType("context/com.motorola.context.publisher.vip");
                    logDebug("Context Intent being broadcasted " + intent.toUri(0));
                    sendBroadcast(intent);
                } else {
                    throw new Error(
                            "updates in bad state, can only update contact "
                                    + "number once. need to reinstall app");
                }
            }

        }
        // Runs for every key, including ones not handled above, so the summaries track whatever
        // changed.
        refreshLiveTestFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The close animation is applied after super.onBackPressed has begun finishing the
        // activity.
        TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
    }

    /**
     * Refreshes only when the fragment in the content container is a LiveTestFragment; a missing
     * fragment is just logged.
     */
    private void refreshLiveTestFragment() {
        Fragment frag = getFragmentManager().findFragmentById(android.R.id.content);
        if (frag == null) {
            logDebug("Live Test frag null");
        } else if (frag instanceof LiveTestFragment) {
            logDebug("updating live test data");
            ((LiveTestFragment) frag).refreshSummaries();
        }
    }

    /**
     * Debug output is suppressed unless EulaManager.enabled is set.
     */
    private void logDebug(String message) {
        if (EulaManager.enabled) {
            Log.d(TAG, message);
        }
    }
}
