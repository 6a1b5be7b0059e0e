/*
 * Lists voice command tips taken from the application's suggested commands. loadTips copies
 * MonitorApplication.suggestedCommands into tipTexts before a VoiceTipsAdapter is built with this
 * activity, and launch opens the screen from any context with a cross-fade.
 */
package com.motorola.audiomonitor.uis;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.motorola.audiomonitor.MonitorApplication;
import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.utils.TransitionAnimator;
import com.motorola.audiomonitor.utils.TransitionType;

public class VoiceTips extends Activity {

    private ListView listView;

    String[] tipTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_tips);
        loadTips();
        listView = (ListView) findViewById(R.id.list);
        VoiceTipsAdapter adapter = new VoiceTipsAdapter(this);
        listView.setAdapter(adapter);
    }

    private void loadTips() {
        // tipTexts is filled only when the list exists and is non-empty; otherwise it stays null.
        if (null != MonitorApplication.suggestedCommands
                && MonitorApplication.suggestedCommands.size() > 0) {
            tipTexts = new String[MonitorApplication.suggestedCommands.size()];
            MonitorApplication.suggestedCommands.toArray(tipTexts);
        }
    }

    public void onClickDone(View view) {
        // finish runs first, and then the cross-fade transition is applied to this activity.
        finish();
        TransitionAnimator.applyTransition(this, TransitionType.CROSS_FADE);
    }

    public static void launch(Context context) {
        Intent i = new Intent(context, VoiceTips.class);
        // NEW_TASK lets a non-activity context start this screen; CLEAR_TOP brings back an
        // existing instance and removes the activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(i);
        TransitionAnimator.applyTransition(context, TransitionType.CROSS_FADE);
    }
}
