/*
 * Builds the help tip list off the UI thread and publishes it as
 * MonitorApplication.suggestedCommands. doInBackground gathers static and contextual tip strings
 * from resources, then command phrases from several action classes, each wrapped in bold colored
 * HTML. Each tip longer than one character is format-filled with two color values, collected and
 * shuffled. onPostExecute broadcasts status only when the list is non-empty, using the context
 * taken from the first execute argument and kept in a field.
 */
package com.motorola.audiomonitor.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.voice.actions.FindActionHandler;
import app.voice.actions.HelpActionHandler;
import app.voice.actions.LaunchIntentCommand;
import app.voice.actions.VoicemailCommand;
import app.voice.actions.ZapCommand;

import com.motorola.audiomonitor.MonitorApplication;
import com.motorola.audiomonitor.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IllegalFormatException;
import java.util.List;

public class HelpTipsLoader extends AsyncTask<Context, Void, ArrayList<String>>{

    /**
     * The log tag is built from HelpActionHandler's name, not this class's.
     */
    private static final String logTag = "AMonitor."
            + HelpActionHandler.class.getSimpleName();
    
    /** Context used to load the tips */
    private Context context;

    @Override
    protected ArrayList<String> doInBackground(Context... contexts) {
        return loadHelpTips(contexts);
    }

    @Override
    protected void onPostExecute(ArrayList<String> tips) {
        onTipsLoaded(tips);
    }
    
    protected ArrayList<String> loadHelpTips(Context... contexts) {
        // Only the first context is used; an empty argument array throws here, outside the try.
        this.context = contexts[0];
        if (context == null) {
            Log.e(logTag, "Failed to create help tips");
            return null;
        }

        ArrayList<String> helps = new ArrayList<String>();
        try {
            
            /* Add static tips */
            String[] staticTips = context.getResources().getStringArray(R.array.static_help_tips);
            if (EulaManager.enabled) {
                Log.d(logTag, "static list: " + Arrays.asList(staticTips).toString());
            }
            helps.addAll(Arrays.asList(staticTips));
            
            /* Add contextual tips */
            if (EulaManager.enabled) {
                Log.d(logTag, "contextual list: "
                        + Arrays.asList(context.getResources().getStringArray(
                                R.array.contextual_help_tips)));
            }
            helps.addAll(Arrays.asList(context.getResources().getStringArray(
                            R.array.contextual_help_tips)));

            /* Add dynamic tips */
            if (EulaManager.enabled) {
                Log.d(logTag, "find action handler" + Arrays.asList(FindActionHandler.getCommands(context)));
            }
            // Command phrases are gathered separately so they can be styled before being added to
            // helps.
            ArrayList<String> commandTips = new ArrayList<String>();
            commandTips.addAll(Arrays.asList(FindActionHandler.getCommands(context)));
            
            if (EulaManager.enabled) {
                Log.d(logTag, "check voicemail: "
                        + Arrays.asList(context.getResources().getStringArray(
                                R.array.contextual_help_tips)));
            }
            // Only the first voicemail phrase is kept; takeFirst gives an empty list for a null
            // list.
            commandTips.addAll(takeFirst(1, Arrays.asList(VoicemailCommand.getCommands(context))));

            if (EulaManager.enabled) {
                Log.d(logTag,
                        "launch intent handler: "
                        + Arrays.asList(LaunchIntentCommand.getCommandNames(context)));
            }
            commandTips.addAll(Arrays.asList(LaunchIntentCommand.getCommandNames(context)));

            if (EulaManager.enabled) {
                Log.d(logTag, "what can I say"
                        + takeFirst(1, Arrays.asList(HelpActionHandler.getHelpCommands(context))));
            }
            commandTips.addAll(takeFirst(1, Arrays.asList(HelpActionHandler.getHelpCommands(context))));

            if (EulaManager.enabled) {
                Log.d(logTag, "zap commands"
                        + takeFirst(1, Arrays.asList(ZapCommand.getCommands(context))));
            }
            commandTips.addAll(takeFirst(1, Arrays.asList(ZapCommand.getCommands(context))));

            // Each command phrase is capitalized by AovUtils.capitalize and wrapped in bold HTML
            // colored with body_text_color.
            for (String tip : commandTips) {
                helps.add("<b><font color=\"" + context.getString(R.color.body_text_color)
                        + "\">"
                        + AovUtils.capitalize(tip) + "</font></b>");
            }

            if (helps.size() > 0) {
                // The shared list is replaced only when tips exist.
                MonitorApplication.suggestedCommands = new ArrayList<String>();
                for (String tip : helps) {
                    // Empty and one-character tips are skipped.
                    if (TextUtils.isEmpty(tip) == false && tip.length() > 1) {
                        if (EulaManager.enabled)
                            Log.d(logTag, "tip " + tip);
                        String formatted = tip;
                        // Tips with format specifiers receive the two color strings; a tip without
                        // specifiers comes back unchanged, and a malformed one is kept as is after
                        // a warning.
                        try {
                            formatted = String.format(tip,
                                    context.getString(R.color.body_text_color),
                                    context.getString(R.color.help_secondary_color));
                        } catch (IllegalFormatException e) {
                            Log.w(logTag, "tip not formatted: " + tip);
                        }

                        MonitorApplication.suggestedCommands.add(formatted);
                    }
                }
            }
            // When helps is empty, suggestedCommands is not replaced, so this shuffles whatever
            // list it already held.
            Collections.shuffle(MonitorApplication.suggestedCommands);
        } catch (Exception ex) {
            Log.e(logTag, "could not load master help list");
            // Any failure in resource lookup, command gathering or formatting yields null, so
            // onTipsLoaded skips the broadcast.
            helps = null;
        }
        return helps;
    }
    
    /**
     * Runs on the UI thread after loadHelpTips, whose stored context the broadcast needs.
     */
    protected void onTipsLoaded(ArrayList<String> helpTips) {
        if (helpTips != null && helpTips.size() > 0) {
            AovUtils.broadcastAovStatus(context);
        }

        if (EulaManager.enabled) {
            Log.d(logTag, "help tips result: " + MonitorApplication.suggestedCommands.toString());
        }
    }
    
    /**
     * Copies up to n leading items; n=1 on [a, b] gives [a], and an empty or null list gives [].
     */
    private List takeFirst(int n, List commands) {
        List ret = new ArrayList();
        if (commands != null) {
            for (int i = 0; i < n && i < commands.size(); i++) {
                ret.add(commands.get(i));
            }
        }
        return ret;
    }

}
