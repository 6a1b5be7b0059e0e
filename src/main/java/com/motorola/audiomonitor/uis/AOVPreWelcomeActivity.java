/*
 * Shows an introduction screen whose confirm and cancel buttons get listeners that hold this
 * activity. startWelcome opens the welcome activity with every extra of the intent that launched
 * this screen, then plays the start transition. Back plays the close transition.
 */
package com.motorola.audiomonitor.uis;

import android.content.Intent;
import android.os.Bundle;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

public class AOVPreWelcomeActivity extends ActivityWithGaTracker {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome_introduce);
		findViewById(R.id.confirm).setOnClickListener(new PreWelcomeNextListener(this));
		findViewById(R.id.cancel).setOnClickListener(new PreWelcomeCloseListener(this));
	}

	final void startWelcome() {
		Intent intent = new Intent(this, AOVWelcomeActivity.class);
		Intent previousIntent = getIntent();
		// Covers a missing intent and an intent with no extras; in both cases the welcome activity
		// starts without extras.
		if (previousIntent != null && previousIntent.getExtras() != null) {
			intent.putExtras(previousIntent.getExtras());
		}
		startActivity(intent);
		TransitionAnimator.applyTransition(this, TransitionType.START);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling finishes the activity, so the close animation
		// applies to that exit.
		TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
	}
}
