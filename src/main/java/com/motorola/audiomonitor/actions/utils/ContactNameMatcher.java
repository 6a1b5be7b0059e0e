/*
 * Builds a lookup from lowercase contact-name fragments to contacts and matches parsed command
 * tokens against it. Each non-empty contact update builds a fresh map outside the lock, swaps it
 * in under the lock, then gives every listener the new key set. match() reads the current map
 * under the same lock. release() nulls the map, after which match() returns null.
 */
package com.motorola.audiomonitor.actions.utils;

import android.content.Context;
import android.util.Log;

import com.motorola.audiomonitor.utils.EulaManager;

import parse.CommandContext;
import parse.Token;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContactNameMatcher implements DataUpdateListener {

    private static final String TAG = "AMonitor."
            + ContactNameMatcher.class.getSimpleName();

    private final Object lock = new Object();

    /**
     * Iteration in onDataUpdated runs over a snapshot, so clearing the list in release does not
     * disturb a notification already in progress.
     */
    private final List listeners = new CopyOnWriteArrayList();

    private final VipContactList contactsLoader;

    private Map nameIndex = new HashMap();

    public ContactNameMatcher(Context appContext, ContactNamesListener listener) {
        listeners.add(listener);
        List monitors = new ArrayList();
        monitors.add(this);
        // Registers this matcher as the only DataUpdateListener of the contact loader.
        contactsLoader = new VipContactList(appContext, monitors);
    }

    public void release() {
        synchronized (lock) {
            nameIndex.clear();
            nameIndex = null;
        }
        contactsLoader.clear();
        listeners.clear();
    }

    /**
     * Returns null after release. Otherwise returns a list, possibly empty, with one entry per
     * indexed contact per matching token, carrying that token's type and confidence.
     */
    public List match(CommandContext ctx) {
        synchronized (lock) {
            if (nameIndex == null) {
                return null;
            }
            List rv = new ArrayList();
            // Lookup is exact on token text, and every key is lowercase, so only lowercase token
            // text can hit.
            for (Token item : (List<Token>) ctx.getEntries()) {
                List result = (List) nameIndex.get(item.getText());
                if (result != null) {
                    for (InternalContact r : (List<InternalContact>) result) {
                        // Each copy takes the contact's key and label but the token's type and
                        // confidence; a contact indexed under both 'john' and 'john smith' yields
                        // two entries when both tokens appear.
                        rv.add(new InternalContact(r.getKey(), r.getLabel(),
                                item.getType(), item.getConfidence()));
                    }
                }
            }
            return rv;
        }
    }

    @Override
    public void onDataUpdated(List contacts) {
        // An empty update keeps the previous index and notifies no one.
        if (contacts.size() == 0) {
            return;
        }
        Map tempIndex = new HashMap();
        for (InternalContact contact : (List<InternalContact>) contacts) {
            String root = contact.getLabel().toLowerCase(Locale.getDefault());
            // For 'smith, john' both 'smith' and ' john' are indexed, then the label becomes
            // 'smith  john', whose double space the whitespace split collapses.
            if (root.contains(",")) { // Last, First
                String[] words = root.split(",");
                for (String word : words) {
                    indexName(tempIndex, word, contact);
                }
                root = root.replace(",", " ");
            }
            indexName(tempIndex, root, contact);
        }
        // Replace temp with master and notify listeners.
        List names = new ArrayList();
        Map oldIndex;
        // Only the swap and key copy hold the lock, so the rebuild never blocks match() and
        // listeners run without the lock.
        synchronized (lock) {
            oldIndex = nameIndex;
            nameIndex = tempIndex;
            names.addAll(nameIndex.keySet());
        }
        if (EulaManager.enabled) Log
                .d(TAG, "onUpdate: contacts = " + contacts.size() + " names =" + names.size());
        for (ContactNamesListener listener : (List<ContactNamesListener>) listeners) {
            listener.onNames(names);
        }
        // The old map can be emptied after the swap because match() hands out new entries, not its
        // stored lists.
        if (oldIndex != null) {
            oldIndex.clear();
        }
    }

    private void indexName(Map index, String root, InternalContact item) {
        String[] words = root.split("\\s+");
        int count = words.length;
        // Index every run of adjacent words.
        for (int wlen = 0; wlen < count; wlen++) {
            for (int seg = 0; seg < count - wlen; seg++) {
                String key = joinWords(words, seg, seg + wlen + 1);
                addKey(index, key, item);
            }
        }
        // Generate First Last if middle name exists.
        if (words.length > 2) {
            String firstAndLast = words[0] + " " + words[words.length - 1];
            addKey(index, firstAndLast, item);
        }
    }

    private String joinWords(String[] words, int start, int end) {
        String delimiter = "";
        StringBuilder sb = new StringBuilder();
        int count = end;
        for (int i = start; i < count; i++) {
            sb.append(delimiter).append(words[i]);
            delimiter = " ";
        }
        return sb.toString();
    }

    private void addKey(Map index, String key, InternalContact item) {
        // Trimming and collapsing spaces makes ' john' and 'john' one key, and turns the empty
        // first word from leading whitespace into a key that isValidKey rejects.
        key = key.trim().replaceAll(" +", " ");
        if (!isValidKey(key)) {
            return;
        }
        List labels = (List) index.get(key);
        if (labels == null) {
            labels = new ArrayList();
            index.put(key, labels);
        }
        // A contact reached twice for one key, such as through a comma half and the full label, is
        // stored once, as judged by equals.
        if (!labels.contains(item)) {
            labels.add(item);
        }
    }

    // Rejects keys that are too long, or too short once periods are removed.
    private boolean isValidKey(String key) {
        if (key.length() > 50) {
            if (EulaManager.enabled) Log.w(TAG, "skipping long name: " + key);
            return false;
        }
        // Periods are dropped only for this check: 'j.' becomes 'j' and is rejected, while stored
        // keys keep their periods.
        key = key.replace(".", "");
        if (key.length() <= 1) {
            if (EulaManager.enabled) Log
                    .w(TAG, "skipping short name: " + key);
            return false;
        }
        return true;
    }
}
