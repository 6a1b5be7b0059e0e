/*
 * Shows a what's-new screen that may appear over the lock screen, with a body fragment chosen from
 * a discovery-mode string extra that defaults to DO_MORE_WHILE_LOCKED. Confirm and cancel each
 * store a boolean under the lock_bypass_google_now preference key and close the screen. Confirm
 * also resets the discovery count for that mode, and a plain click only closes.
 */
package com.motorola.audiomonitor.uis;

import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.AudioCallMonitor;
import com.motorola.audiomonitor.discovery.DiscoveryManager;
import com.motorola.audiomonitor.discovery.DiscoveryMode;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.utils.AovUtils;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

public class AOVWhatsNewActivity extends ActivityWithGaTracker {
    private static final String TAG = "AMonitor." + AOVWhatsNewActivity.class.getSimpleName();

    private FragmentManager fragmentManager;
    private ReminderFragment whatsNewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.aov_whats_new);
        setupDiscoveryFragment();
    }

    private void setupDiscoveryFragment() {
        DiscoveryMode mode = DiscoveryMode.DO_MORE_WHILE_LOCKED;
        // A non-null extra must name a DiscoveryMode constant exactly, because valueOf throws
        // IllegalArgumentException for any other string.
        String m = getIntent().getStringExtra("com.motorola.audiomonitor.extra.DISCOVERY_MODE");
         if (m != null) {
             mode = DiscoveryMode.valueOf(m);
         }

        // Only DO_MORE_WHILE_LOCKED adds a fragment; any other mode adds none and leaves
        // fragmentManager null.
        switch (mode) {
            case DO_MORE_WHILE_LOCKED:
                fragmentManager = getFragmentManager();
                whatsNewFragment = new ReminderFragment();
                fragmentManager.beginTransaction().
                    replace(R.id.whats_new_body_layout, whatsNewFragment, TAG).commit();
                break;

            default:
                Log.w(TAG, "Unknown mode, fragment not updated");
                break;
        }
        AudioCallMonitor.detectTalkback(this);
    }

    public void onClick(View v) {
        finish();
    }

    public void onConfirm(View v) {
        AovUtils.putBooleanPref(getApplicationContext(),
                "lock_bypass_google_now", true);
        // The count is reset only on confirm; cancel stores false and leaves the count untouched.
        DiscoveryManager.getInstance(this).resetCount(DiscoveryMode.DO_MORE_WHILE_LOCKED);
        finish();
    }

    public void onCancel(View v) {
        AovUtils.putBooleanPref(getApplicationContext(),
                "lock_bypass_google_now", false);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
    }
}
