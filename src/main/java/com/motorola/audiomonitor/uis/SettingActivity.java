/*
 * Hosts the voice settings screen and keeps the monitor service and shared config in step with
 * preference edits. onCreate builds a MonitorClient and places or reattaches the settings
 * fragment. onResume registers this activity on the default preferences and connects the client,
 * and onPause undoes both, so preference callbacks arrive only while resumed. Each changed key may
 * start or stop the monitor, copy a flag into AppConfig or update system config, and every change
 * then refreshes the fragment's preference states.
 */
package com.motorola.audiomonitor.uis;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.MonitorClient;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.discovery.DiscoveryManager;
import com.motorola.audiomonitor.discovery.DiscoveryMode;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MotorolaSettingsHelper;
import com.motorola.audiomonitor.utils.SystemConfigUpdater;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

public class SettingActivity extends ActivityWithGaTracker implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Also used as the fragment tag, so onCreate can find the fragment it added before a
     * recreation.
     */
    private static final String logTag = "AMonitor." + SettingActivity.class.getSimpleName();
    MonitorClient monitorController;
	final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.monitorController = new MonitorClient(this, new SettingsCallback(this));
		// After a recreation the fragment manager may already hold the fragment, so a new one
		// replaces android.R.id.content only when none is found by tag.
		Fragment voiceFragment = getFragmentManager().findFragmentByTag(
				logTag);
		if (voiceFragment == null) {
			getFragmentManager()
			.beginTransaction()
			.replace(android.R.id.content,
					new VoiceUnlockSettingsFragment(), logTag)
					.commit();
		} else if (voiceFragment.isDetached()) {
			getFragmentManager().beginTransaction().attach(voiceFragment)
			.commit();
		}

		ActionBar ab = getActionBar();
		ab.setIcon(AovUtils.getSettingsIconRes());
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setTitle(R.string.settings_title);
	}

	@Override
	public boolean onNavigateUp() {
		// Up closes this screen rather than opening a parent, and the overridden finish adds the
		// close transition.
		finish();
		return true;
	}

    @Override
    protected void onResume() {
        super.onResume();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // The client stays connected only between resume and pause, since onPause disconnects it.
        this.monitorController.connect();
        // Preferences can change while paused with no listener attached, so the fragment is
        // refreshed on each resume.
        refreshFragment();
    }

    @Override
    protected void onPause() {
		super.onPause();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        if (this.monitorController != null) {
			this.monitorController.disconnect();
		}
    }

    @Override
    public void finish() {
    	super.finish();
    	TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
    }

	@Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(EulaManager.enabled)
            Log.d(logTag, "pref_change=" + key);
        if (TextUtils.equals("monitor_status", key)) {
			// The service starts only when the preference is on, isAlwaysOnVoiceEnabled returns
			// true and AppConfig reports the monitor not running; otherwise nothing happens.
			if (sharedPreferences.getBoolean(key, false)) {
				if (MotorolaSettingsHelper.isAlwaysOnVoiceEnabled(this
						.getApplicationContext())) {
					if (!AppConfig.monitorRunning) {
						this.monitorController.startService();
					}
				}
			} else {
				// Stop the monitor if the preference is off and it is running
				if (AppConfig.monitorRunning) {
					this.monitorController.stopMonitor();
				}
			}
        }

        if (TextUtils.equals("lock_voice_pin", key)) {
            // The current AppConfig value is the default, so if the key is absent the cached flag
            // keeps its value.
            AppConfig.voicePinEnabled = sharedPreferences.getBoolean(key, AppConfig.voicePinEnabled);
        }

        if (TextUtils.equals("lock_bypass", key)) {

            AppConfig.lockBypassEnabled = sharedPreferences.getBoolean(key, AppConfig.lockBypassEnabled);
        }

        if(TextUtils.equals("lock_bypass_google_now", key)){
            // Only turning the option on resets the counter, while the system config update below
            // runs for both on and off.
            if(sharedPreferences.getBoolean(key, false)){
                // Reset the Do More while Locked discovery counter
                DiscoveryManager.getInstance(this).resetCount(DiscoveryMode.DO_MORE_WHILE_LOCKED);

            }

            SystemConfigUpdater.updateSystemConfig(this);

        }

		if (TextUtils.equals("read_notification", key)) {
            // With the key absent, the default comes from the R.bool.readnotification resource,
            // not the prior AppConfig value.
            AppConfig.readNotificationEnabled = sharedPreferences.getBoolean(key, getResources().getBoolean(R.bool.readnotification));
        }
        // Runs for every changed key, including keys not handled above.
        refreshFragment();
    }

    final void refreshFragment(){
        // Looked up by container id rather than tag, and the instanceof test skips any other
        // fragment placed there.
        final Fragment f = getFragmentManager().findFragmentById(android.R.id.content);
        if(f != null && f instanceof VoiceUnlockSettingsFragment){
            ((VoiceUnlockSettingsFragment)f).updatePreferenceStates();
        }
    }

    @Override
    public void onBackPressed() {
  	  super.onBackPressed();
  	  TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
  	 }

}
