/*
 * Singleton that maps an utterance's "<appName>-<command>" key to the name of its conversation
 * config file and creates a ConversationFlow for it. The table is filled once when the instance is
 * built. setContext should be called before createSession so each flow's parser receives a
 * context.
 */
package app.monitor;

import android.content.Context;

import app.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class ConfigRegistry {
    
    private static String tag = "AMonitor." + ConfigRegistry.class.getSimpleName();
    
    private static ConfigRegistry instance = null;
    
    private Context context = null;
    private Map configFiles = null;

    private ConfigRegistry() {
        super();
        configFiles = new HashMap();
        loadConfigFiles();
    }

    static public synchronized ConfigRegistry getInstance() {
        if (instance == null) {
            instance = new ConfigRegistry();
        }
        return instance;
    }
    
    public void setContext(Context context) {
        this.context = context;
    }
    
    private void loadConfigFiles() {
        synchronized (configFiles) {
            configFiles.put("youtube-yt_play", "yt-p.xml");
            configFiles.put("whatsapp-wa_app_send", "wa-p.xml");
            configFiles.put("facebook-fb_status", "fb-p.xml");
        }
    }
    
    /**
     * Returns null only for a null utterance. Example: app "x" with command "y" looks up key
     * "x-y". An unknown pair is logged, and a session is still created with a null config file.
     */
    public ConversationFlow createSession(Utterance utterance) {
        
        ConversationFlow session = null;
        if (utterance == null) {
            LogUtil.error(tag, "No utterance!");
        }
        else {
            String name  = utterance.getAppName() + "-" + utterance.getCommand();
            LogUtil.verbose(tag, "configFile name = " + name);
            String configFile = null;
            synchronized (configFiles) {
                configFile = (String) configFiles.get(utterance.getAppName()
                        + "-" + utterance.getCommand());
            }
            if (configFile == null) {
                LogUtil.error(tag, "Unknown config for " + utterance.getAppName()
                        + "-" + utterance.getCommand());
            }
            session = new ConversationFlow(configFile, utterance, context);
        }
        return session;
    }
}
