/*
 * Singleton linking the shared MonitorThread with the UI. register gives the thread a context and
 * this object as its BundleCallback, and dispatch and onParseResult push utterances to that
 * thread. When the thread delivers an ask Bundle, onResult starts a contact-list activity for type
 * 4 or a conversation activity for any other type, passing the bundle wrapped in AskConfigParams.
 * register must come before onResult, which uses the stored context; unregister clears it.
 */
package app.monitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.motorola.audiomonitor.R;
import com.motorola.audiomonitor.uis.AOVVineContactListActivity;
import com.motorola.audiomonitor.uis.AOVVineConversActivity;

import app.speech.AskConfigParams;
import app.util.LogUtil;
import parse.CommandContext;

import java.util.ArrayList;

public class AskManager implements BundleCallback {
    
    private final String tag = "AMonitor." + AskManager.class.getSimpleName();
    
    private static AskManager instance = null;
    
    private Context context = null;
    private boolean listening = false;
    
    private MonitorThread dispatcher = null;
    
    private AskManager() {
        super();
        dispatcher = MonitorThread.getInstance();
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    static public synchronized AskManager getInstance() {
        if (instance == null) {
            instance = new AskManager();
        }
        return instance;
    }
    
    public void register(Context context) {
        this.context = context;
        dispatcher.initialize(context, this);
    }

    @Override
    public void onResult(Bundle results) {
        
        if (results == null) {
            LogUtil.error(tag, "Null ask bundle");
        } else {
            LogUtil.verbose(tag, "Got bundle - " + results.toString());
            Intent intent;
            int type = results.getInt("ASK_TYPE", 0);
            // Type 4 is the "messaging-multiple" mode. The match names are appended to the ask
            // string with a resource delimiter between them. Example: ask "Which one?", matches
            // ["Ann","Bob"] and delimiter ", " give " Ann, Bob", and then "Which one? Ann, Bob"
            // after trim.
            if (type == 4) {
                String matches = " "; 
                ArrayList matchList = results.getStringArrayList("ASK_MULTIPLE_MATCHES_DATA");
                String ask =  results.getString("ASK_STRING");
                    // An empty list leaves ASK_STRING unchanged, but the list activity is still
                    // opened.
                    if (!matchList.isEmpty()) {
                        int length = matchList.size();
                        for (int i = 0; i < length; i++) {
                            String match = (String) matchList.get(i);
                            matches = matches + match;
                            if (i < length - 1) {
                                matches = matches + context.getResources().getString(R.string.multiple_matches_delimiter);
                            }
                        }

                        LogUtil.debug(tag, "The updated ASK string = " + (ask + matches).trim());
                        results.putString("ASK_STRING", (ask + matches).trim());
                }
                LogUtil.debug(tag, "launching Multiple matches activity");
                intent = new Intent (context, AOVVineContactListActivity.class);
                
            } else {
                LogUtil.debug(tag, "launching messaging activity");
                intent = new Intent(context, AOVVineConversActivity.class);
            }
            // Starting an activity from a context that may not be an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("aov_vine_config_params", new AskConfigParams(results));
            context.startActivity(intent);
        }
    }
    
    public void dispatch(Utterance command) {
        
        dispatcher.sendUtterance(command);
    }
    
    /**
     * Wraps the parsed command as an Utterance and sends it on the same path as dispatch.
     */
    public void onParseResult(CommandContext cmdCtx) {

         LogUtil.debug(tag, "parseResult = " + cmdCtx.toString() +  "get entries = " + cmdCtx.getEntries());
        Utterance utterance = new Utterance(cmdCtx);
        dispatcher.sendUtterance(utterance);
    }
    
    /**
     * After this call onResult has no context until register runs again.
     */
    public void unregister() {
        context = null;
    }
}
