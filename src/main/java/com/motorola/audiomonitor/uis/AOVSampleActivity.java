/*
 * Hosts a sample screen. It reads a sample index from the launch extras (0 by default), gives it
 * to a new AovSampleFragment placed in the body layout, and adds an accessibility delegate to the
 * confirm text. onLeftClick returns RESULT_OK with next mode 2. Pausing always finishes the
 * activity without animation.
 */
package com.motorola.audiomonitor.uis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

public class AOVSampleActivity extends ActivityWithGaTracker {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int sampleId = 0;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt also returns 0 when the key is absent, which matches the default above.
			sampleId = bundle.getInt(AovSampleFragment.EXTRA_SAMPLE_ID);
		}

		AovSampleFragment fragment = new AovSampleFragment();
		fragment.setSampleIndex(sampleId);

		setContentView(R.layout.aov_sample);
		getFragmentManager()
				.beginTransaction()
				.replace(R.id.sample_body_layout, fragment, null).commit();
		SampleAccessibilityDelegate sampleAccessibilityDelegate = new SampleAccessibilityDelegate(
				this);
		((TextView) findViewById(R.id.confirm))
				.setAccessibilityDelegate(sampleAccessibilityDelegate);
	}

	public void onLeftClick(View view) {
		Intent intent = new Intent();
		// The caller receives next mode 2 together with RESULT_OK, then this screen closes.
		intent.putExtra(AovSampleFragment.EXTRA_NEXT_MODE, 2);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Finishing on pause means that leaving the screen by any route, including a home press,
		// closes it for good.
		finish();

		TransitionAnimator.applyTransition(this, TransitionType.NO_ANIM);
	}
}
