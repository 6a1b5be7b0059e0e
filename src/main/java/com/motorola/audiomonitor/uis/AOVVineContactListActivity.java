/*
 * A variant of the exchange activity that uses the contact list layout, with its contact, list and
 * prompt views hidden at creation. On final results it first runs the parent's handling. It then
 * dispatches the first hypothesis, or an empty string when there is none, to AskManager as an
 * Utterance, sends the task to the back and finishes.
 */
package com.motorola.audiomonitor.uis;

import android.os.Bundle;
import android.view.View;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.actions.utils.ProgressCallback;

import java.util.ArrayList;

import app.monitor.AskManager;
import app.monitor.Utterance;

public class AOVVineContactListActivity extends AOVVineActivity implements ProgressCallback {

    protected static final String logTag2 = ("AMonitor." + AOVVineContactListActivity.class.getSimpleName());
    private static ArrayList contactList = new ArrayList();

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the layout set by the parent's onCreate, so later view lookups such as those in
        // loadConfig search this layout.
        setContentView(R.layout.aov_vine_contact_list_view);
        logDebug("entered onCreate");

        findViewById(R.id.rl_contact_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.call_contacts_list).setVisibility(View.INVISIBLE);
        findViewById(R.id.mic_progress_prompts).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResults(ArrayList resultsBuffer) {
        super.onResults(resultsBuffer);
        String bestMatch = null;
        if (resultsBuffer != null && !resultsBuffer.isEmpty()) {
            bestMatch = (String) resultsBuffer.get(0);
        } else {
            // For an empty buffer the parent has already raised error 3 and restarted listening
            // before this empty utterance is dispatched and the activity closes.
            bestMatch = "";
        }

        AskManager.getInstance().dispatch(new Utterance(bestMatch));

        moveTaskToBack(true);
        AOVVineContactListActivity.this.finish();
    }

}
