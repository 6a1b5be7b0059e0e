/*
 * Routes a launch to the right voice screen and then finishes itself. It counts the discovery mode
 * passed as an extra, lets EulaManager intercept with a relaunch intent for this activity, then
 * checks in order locale support, opt-in, active training, installed custom phrase and discovery
 * mode, the first match picking the next activity. For example, with all checks passing and mode
 * XEAR_CONNECTED, it opens SettingActivity with the mode forwarded.
 */
package com.motorola.audiomonitor.uis;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.discovery.DiscoveryManager;
import com.motorola.audiomonitor.discovery.DiscoveryMode;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.uis.training.TrainingTriggerRecordingActivity;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MotorolaSettingsHelper;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import java.util.Locale;

public class SettingSwitchActivity extends ActivityWithGaTracker {

	private static final String logTag = "AMonitor."
			+ SettingSwitchActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DiscoveryMode discoveryMode = null;

		final Intent callingIntent = getIntent();
		if (callingIntent != null) {
			final String discoveryModeStr = callingIntent
					.getStringExtra("com.motorola.audiomonitor.extra.DISCOVERY_MODE");
			if (discoveryModeStr != null) {
				// The extra must be an exact DiscoveryMode constant name, since valueOf throws
				// IllegalArgumentException otherwise. The count grows even when the EULA check
				// stops the flow.
				discoveryMode = DiscoveryMode.valueOf(discoveryModeStr);
				DiscoveryManager.getInstance(this).incrementCount(discoveryMode);
			}
		}

		if (EulaManager.requireEulaConfirmation(this, new Intent(this,
				SettingSwitchActivity.class))) {
			finish();
		} else {
			Intent nextActivity = null;

			if(!AovUtils.isLocaleSupported(Locale.getDefault())) {
				nextActivity = new Intent(this, AOVLangNotSupportedActivity.class);
			} else if (!MotorolaSettingsHelper
					.isAlwaysOnVoiceEnabled(getApplicationContext())) {
				// No next activity starts on this path, so the flow ends with only this log.
				Log.e(logTag, "AoV not opted-in. Aborting training flow");
				finish();
				return;
			} else if (AppConfig.trainingActive) {
				nextActivity = new Intent(this,
						TrainingTriggerRecordingActivity.class);
			} else if (!AovUtils.isPhraseInstalled(getApplicationContext(),
					"customphrase")) {
				nextActivity = new Intent(this, AOVPreWelcomeActivity.class);
			} else if (discoveryMode != null) {
				if (DiscoveryMode.XEAR_CONNECTED == discoveryMode) {
					if (AovUtils.isPhraseInstalled(getApplicationContext(),
							"customphrase")) {
						nextActivity = new Intent(this, SettingActivity.class);
						nextActivity
								.putExtra(
										"com.motorola.audiomonitor.extra.DISCOVERY_MODE",
										discoveryMode.name());
					} else {
						nextActivity = new Intent(this,
								AOVPreWelcomeActivity.class);
						nextActivity
								.putExtra(
										"com.motorola.audiomonitor.extra.DISCOVERY_MODE",
										discoveryMode.name());
					}
				} else {
					// Any mode other than XEAR_CONNECTED goes to the what's-new screen, with the
					// mode passed by name in the same extra this activity reads.
					nextActivity = new Intent(this, AOVWhatsNewActivity.class);
					nextActivity
							.putExtra(
									"com.motorola.audiomonitor.extra.DISCOVERY_MODE",
									discoveryMode.name());
				}
			} else {
				nextActivity = new Intent(this, SettingActivity.class);
			}
			// Every path reaching here starts the next screen and finishes this one, so this
			// routing activity leaves no screen of its own.
			startActivity(nextActivity);
			finish();
			TransitionAnimator.applyTransition(this, TransitionType.START);
		}
	}
}
