/*
 * Runs a two-step welcome screen that either offers a sample playback or goes straight to phrase
 * selection. Which one depends on whether the default locale is in a fixed list and whether the
 * screen was opened from settings help. The integer mode field holds the current step (0 or 1). It
 * decides what the right and left click handlers, back and returning results do. Results from the
 * sample or phrase screens carry a next-mode extra that drives showStep. showStep rebuilds button
 * text and visibility, then sends an accessibility event when AudioCallMonitor.isTalkbackActive
 * reports true.
 */
package com.motorola.audiomonitor.uis;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.uis.training.ChoosePhraseActivity;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MotorolaSettingsHelper;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import java.util.Locale;

public class AOVWelcomeActivity extends ActivityWithGaTracker {
    private static final String TAG = "AMonitor." + AOVWelcomeActivity.class.getSimpleName();
    /**
     * Compared by exact string equality with Locale.getDefault().toString(), so en_US matches but
     * a bare en or en_US with a variant suffix does not.
     */
    private static final String[] SUPPORTED_LOCALES = new String[] {"en_CA", "en_US", "es_US",
            "fr_CA", "pt_BR", "de_DE", "en_GB", "es_ES", "fr_FR", "it_IT", "en_AU", "en_IN",
            "fr_BE"};

    private FragmentManager fragmentManager;
    private WelcomeMessageFragment bodyFragment;

    private TextView playSampleButton;
    private TextView confirmButton;
    private TextView cancelButton;

    private int mode;
    private boolean fromSettingsHelp = false;

    /**
     * Returns true whenever the screen came from settings help. Otherwise it returns true only
     * when the default locale is absent from SUPPORTED_LOCALES: de_DE gives false, so the sample
     * button is shown, while ja_JP gives true and hides it.
     */
    private boolean isTrainingRequired() {
        if (!fromSettingsHelp) {
            String locale = Locale.getDefault().toString();
            for (String supported : SUPPORTED_LOCALES) {
                if (locale.equals(supported)) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // A missing extras bundle and a missing key both leave fromSettingsHelp false. It has to
        // be settled here, before isTrainingRequired is first called below.
        if (bundle != null && bundle.containsKey("SETTINGS_HELP")) {
            fromSettingsHelp = bundle.getBoolean("SETTINGS_HELP");
        } else {
            fromSettingsHelp = false;
        }

        setContentView(R.layout.aov_welcome);

        playSampleButton = (TextView)findViewById(R.id.play_sample);
        confirmButton = (TextView)findViewById(R.id.confirm);
        cancelButton = (TextView)findViewById(R.id.cancel);

        // At start the cancel view is relabelled Next and shown only when training is required,
        // while the sample button is shown only when it is not, so exactly one of the two is
        // offered.
        cancelButton.setText(R.string.next);

        playSampleButton.setVisibility(isTrainingRequired() ?
                View.GONE : View.VISIBLE);
        cancelButton.setVisibility(isTrainingRequired() ?
                View.VISIBLE : View.GONE);
        confirmButton.setVisibility(View.GONE);

        fragmentManager = getFragmentManager();
        bodyFragment = new WelcomeMessageFragment();
        fragmentManager.beginTransaction().
                replace(R.id.welcome_body_layout, bodyFragment, null).commit();

        // Step 0 is the welcome page; mode 1 is reached only through showStep(1).
        mode = 0;
        AudioCallMonitor.detectTalkback(this);
    }

    /**
     * In step 0 this opens the sample screen with sample id 0; in step 1 it opens phrase
     * selection. Any other mode value does nothing.
     */
    public void onRightClick(View view) {
        if (mode == 0) {
            startSampleActivity(mode);
        } else if (mode == 1) {
            startChoosePhrase();
        }
    }

    public void onLeftClick(View view) {
       if (mode == 1) {
            finish();
        } else if (mode == 0) {
            // From step 0, moving on to phrase selection needs the always-on voice setting
            // enabled; otherwise the activity just closes.
            if (MotorolaSettingsHelper.isAlwaysOnVoiceEnabled(getApplicationContext())) {
                startChoosePhrase();
            } else {
                // Abort training flow.
                Log.e(TAG, "AoV not opted-in. Aborting training flow");
                finish();
            }
        }
    }

    private void startChoosePhrase() {
        Intent i = new Intent(this, ChoosePhraseActivity.class);
        // Request code 0 marks the phrase-selection launch. Any result that carries a next-mode
        // extra is handled in onActivityResult exactly like a sample result.
        i.putExtra(AovSampleFragment.EXTRA_NEXT_MODE, 0);
        startActivityForResult(i, 0);
        TransitionAnimator.applyTransition(this, TransitionType.START);
    }

    /**
     * Applies a shared reset to both buttons, then handles the step. Step 0 sets mode to 0 and
     * asks the fragment for welcome page 0. Step 1 sets mode to 1, shows the confirm button with
     * the opt-in label and turns the cancel view into a training-cancel button. Any other step
     * value gets only the shared reset and leaves mode unchanged.
     */
    public void showStep(int step) {
        playSampleButton.setVisibility(View.GONE);
        confirmButton.setText(R.string.sample_play_button);

        if (isTrainingRequired()) {
            confirmButton.setVisibility(View.GONE);
            cancelButton.setText(R.string.next);
        } else {
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setText(R.string.next);
        }

        if (step == 0) {
            cancelButton.setVisibility(View.VISIBLE);
            mode = 0;
            bodyFragment.showWelcome(0);
        } else if (step == 1) {
            mode = 1;
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.iamin);

            cancelButton.setText(getResources().getString(R.string.training_cancel));
            cancelButton.setVisibility(View.VISIBLE);
        }
        announceAccessibilityChange();
    }

    private void announceAccessibilityChange() {
        // Promote full screen accessibility changes
        if (AudioCallMonitor.isTalkbackActive()) {
            // A window-state-changed event, populated from this activity, is both dispatched
            // locally and sent through the system accessibility service so the changed step is
            // announced.
            AccessibilityEvent accEvent = AccessibilityEvent.obtain();
            accEvent.setEventType(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            dispatchPopulateAccessibilityEvent(accEvent);
            AccessibilityManager accessibilityManager =
                (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
            accessibilityManager.sendAccessibilityEvent(accEvent);
        }
    }

    @Override
    public void onBackPressed() {
        // From step 1, back re-attaches the welcome fragment and executes the transaction at once,
        // so the replacement is in place before showStep(0) calls into the fragment. From step 0
        // the activity closes normally.
        if (mode == 1) {
            fragmentManager.beginTransaction().
                replace(R.id.welcome_body_layout, bodyFragment, null).commit();

            fragmentManager.executePendingTransactions();
            showStep(0);
        } else {
            super.onBackPressed();
            TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
        }
    }

    private void startSampleActivity(int sampleId) {
        Intent i = new Intent(this, AOVSampleActivity.class);
        i.putExtra(AovSampleFragment.EXTRA_SAMPLE_ID, sampleId);
        // The same value goes into both the sample-id and next-mode extras. It is always 0 here,
        // because onRightClick calls this only in mode 0.
        i.putExtra(AovSampleFragment.EXTRA_NEXT_MODE, sampleId);
        startActivityForResult(i, 1);
        TransitionAnimator.applyTransition(this, TransitionType.NO_ANIM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results whose extras hold a next-mode value are handled; request and result codes
        // are ignored. Next 1 requires the always-on voice setting, and without it the activity
        // closes and returns early. Next 2 shows step 0 and opens phrase selection. Any other
        // value, including 1 after phrase selection has been started, re-attaches the welcome
        // fragment, shows that step and tells the fragment to show that welcome page.
        if (data != null && data.getExtras().containsKey(AovSampleFragment.EXTRA_NEXT_MODE)) {
            int next = data.getIntExtra(AovSampleFragment.EXTRA_NEXT_MODE, 0);
            if (EulaManager.enabled) Log.d(TAG, "onActivityResult nextMode: " + next);
            if (next == 1) {
                if (MotorolaSettingsHelper.isAlwaysOnVoiceEnabled(getApplicationContext())) {
                    startChoosePhrase();
                } else {
                    // Abort training flow.
                    Log.e(TAG, "AoV not opted-in. Aborting training flow");
                    finish();
                    return;
                }
            }

            if (next == 2) {
                showStep(0);
                startChoosePhrase();
            } else {
                fragmentManager.beginTransaction().replace(R.id.welcome_body_layout, bodyFragment, null).commit();
                showStep(next);
                bodyFragment.showWelcome(next);
            }
        }
    }
}
