/*
 * Shows a full list of contact matches, also over the lock screen, taken from the static
 * pendingContactList field, which must be set before launch. The list is handed to the fragment
 * once and the field is then cleared. The activity closes when onComplete is called through its
 * registration with SpeakNowAdapter.
 */
package com.motorola.audiomonitor.uis;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.googleanalytics.ActivityWithGaTracker;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

import app.voice.actions.CommandResult;

public class DetailContactListActivity extends ActivityWithGaTracker
    implements CompletionCallback {

    /**
     * Static hand-off slot, consumed and set to null in the first onResume, so a launch without
     * setting it again finishes in onCreate.
     */
    public static CommandResult pendingContactList;

    private FragmentManager fragmentManager;
    private ContactMatchesFragment contactListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.contact_list_view);
        fragmentManager = getFragmentManager();

        // Finishes when registering as a SpeakNowAdapter listener fails or when no list is
        // pending.
        if (!SpeakNowAdapter.addListener(this) || pendingContactList == null) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getResources().getString(R.string.more_matches, ContactMatchesFragment.initialPosition));
        // Static fragment state is reset on every resume: no row is selected and the list is
        // collapsed.
        ContactMatchesFragment.selectedPosition = -1;
        ContactMatchesFragment.collapsed = true;

        // The fragment is built only once per activity instance, so later resumes reattach it with
        // the matches it already holds.
        if (contactListFragment == null) {
            contactListFragment = new ContactMatchesFragment();
            contactListFragment.setMatches(pendingContactList);
            pendingContactList = null;
        }
        fragmentManager.beginTransaction().replace(
                R.id.aov_full_contact_list_framelayout, contactListFragment, null).commit();
    }

    @Override
    public void onComplete() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TransitionAnimator.applyTransition(this, TransitionType.CLOSE);
    }
}
