package com.ixnotec.dragon.toolkit.cloudservices;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the toolkit's cloud services client (its whole package is missing): a session with
 * the speech servers for one application. The servers' side is this process: the word lists an
 * application uploads are kept per application id, recognition transcribes the words said
 * (stubs.SaidWords) spelt as in those lists, and speech is synthesized from the text asked for.
 */
public class CloudServices {
    private static final Map<String, Map<String, List<String>>> uploadedLists =
            new HashMap<String, Map<String, List<String>>>();

    private final CloudConfig config;
    private final String sessionId;
    private boolean released;

    CloudServices(CloudConfig config) {
        this.config = config;
        this.sessionId = UUID.randomUUID().toString();
    }

    public static CloudServices createCloudServices(Context context, CloudConfig config) {
        return new CloudServices(config);
    }

    public String getSessionID() {
        return released ? null : sessionId;
    }

    public void release() {
        released = true;
    }

    public CloudConfig getConfig() {
        return config;
    }

    /** Stores the surface forms of a word list for this application, replacing or adding. */
    public void storeWordList(String name, List<String> words, boolean overwrite) {
        synchronized (uploadedLists) {
            Map<String, List<String>> lists = appLists();
            List<String> list = lists.get(name);
            if (list == null || overwrite) {
                list = new ArrayList<String>();
                lists.put(name, list);
            }
            for (String word : words) {
                if (!list.contains(word)) {
                    list.add(word);
                }
            }
        }
    }

    /** Drops every word list of this application. */
    public void deleteWordLists() {
        synchronized (uploadedLists) {
            appLists().clear();
        }
    }

    /**
     * The words said, split into pieces: a run of words that spells an uploaded entry becomes one
     * piece written as uploaded, the longest entry first; other words stay as said.
     */
    public List<String> transcribe(String said) {
        List<String> pieces = new ArrayList<String>();
        String[] words = said.trim().split("\\s+");
        List<String> entries = new ArrayList<String>();
        synchronized (uploadedLists) {
            for (List<String> list : appLists().values()) {
                entries.addAll(list);
            }
        }
        int i = 0;
        while (i < words.length) {
            String best = null;
            int bestLength = 0;
            for (String entry : entries) {
                String[] entryWords = entry.toLowerCase(Locale.US).trim().split("\\s+");
                if (entryWords.length > bestLength && matches(words, i, entryWords)) {
                    best = entry;
                    bestLength = entryWords.length;
                }
            }
            if (best != null) {
                pieces.add(best);
                i += bestLength;
            } else {
                pieces.add(words[i]);
                i++;
            }
        }
        return pieces;
    }

    private static boolean matches(String[] words, int start, String[] entryWords) {
        if (start + entryWords.length > words.length) {
            return false;
        }
        for (int k = 0; k < entryWords.length; k++) {
            if (!words[start + k].equalsIgnoreCase(entryWords[k])) {
                return false;
            }
        }
        return true;
    }

    private Map<String, List<String>> appLists() {
        Map<String, List<String>> lists = uploadedLists.get(config.appId);
        if (lists == null) {
            lists = new HashMap<String, List<String>>();
            uploadedLists.put(config.appId, lists);
        }
        return lists;
    }
}
