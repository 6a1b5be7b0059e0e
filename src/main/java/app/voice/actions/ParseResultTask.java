/*
 * Turns the recognition thread's parse outcome into the final parse result and contact list for
 * one voice command. resolve reads the owner's state and parse result. For a call command it looks
 * contacts up by a spoken number, or else by name keys, trying VIP contacts first when the context
 * engine is on and local contacts after that. A call that finds no contact, or a missing parse, is
 * replaced by a "google" CommandRecord. Contacts that were found are deduplicated with one
 * comparator and ordered with another before a metric is recorded.
 */
package app.voice.actions;

import android.text.TextUtils;
import android.util.Log;

import com.motorola.audiomonitor.actions.utils.ContactResolver;
import com.motorola.audiomonitor.actions.utils.NumberedContact;
import com.motorola.audiomonitor.actions.utils.VipContactLoader;
import com.motorola.audiomonitor.AppConfig;
import com.motorola.audiomonitor.utils.EulaManager;
import com.motorola.audiomonitor.utils.MetricsUploader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.speech.EngineType;
import parse.CommandContext;
import parse.CommandRecord;

/**
 * state processor that handles the speech recognition results.
 */
final class ParseResultTask extends RecognitionSource {
    final RecognitionThread owner;
    /**
     * Defines identity in dedupeAndSort: contacts it compares as equal collapse into a single
     * TreeSet entry.
     */
    private final Comparator identityComparator = new NumberComparator(this);
    /**
     * Orders the deduplicated contacts after identity has been settled.
     */
    private final Comparator rankComparator = new ScoreComparator(this);

    ParseResultTask(RecognitionThread parent) {
        super(parent);
        owner = parent;
    }

    @Override
    protected void resolve() {
        CommandContext parsed = null;
        // Only the PARSED state uses the owner's result and sets the resolver names; NOT_PARSED
        // leaves parsed null, which leads to the fallback record.
        if (owner.state == ParseState.PARSED ) {
            parsed = owner.parseResult;
            commandResolver = EngineType.NUANCE.name();
            contactResolver = EngineType.NUANCE.name();
        }

        if (null != parsed) {
            Log.d(RecognitionThread.logTag, "Parse Result: " + parsed.toString());
        } else {
            Log.d(RecognitionThread.logTag, "Parse Result: no audio match");
        }
        // isCallCommand is false for null, so the contact lookup runs only on an actual call
        // parse.
        if (owner.isCallCommand(parsed)) {
            contacts = findContacts(parsed);
            // A call with nobody to dial is dropped, so the "google" record is used instead.
            if (null == contacts || contacts.size() == 0) {
                parsed = null;
            }
        }
        parseResult = (null == parsed) ? new CommandRecord("google") : parsed;
    }

    /**
     * lookup contacts based on supplied parse result keywords.
     *
     * @param command is the parse result
     * @return list of the discovered contacts
     */
    private List findContacts(CommandContext command) {
        List result = new ArrayList();
        String strategy = null;
        // A spoken number takes priority over name matching and yields at most one contact, with
        // strategy "digital"; if no contact has that number, the result stays empty.
        if (!TextUtils.isEmpty(command.lookup("telephoneNumber"))) {
            String number = command.lookup("telephoneNumber");
            NumberedContact contact = ContactResolver.lookupContactByNumber(owner.context, number);
            if (null != contact) {
                result.add(contact);
                strategy = "digital";
            }
        } else {
            List contacts = owner.contactFinder.match(command);
            // VIP lookup runs only when the context engine is enabled; otherwise the empty result falls
            // through to the local lookup.
            if (AppConfig.contextEngineEnabled) {
                result = VipContactLoader.getVipContacts(owner.context, contacts);
            } else if (EulaManager.enabled) {
                Log.d(RecognitionThread.logTag, "Context Engine disabled");
            }

            // strategy stays null when no lookup step found anything.
            if (result.size() == 0) {
                result = ContactResolver.findContactsByKeys(owner.context, contacts);
                if (result.size() > 0) {
                    strategy = "local";
                }
            } else {
                strategy = "vip";
            }
        }
        if (result.size() > 0) {
            // Deduplication and the metrics record run only for a non-empty result.
            result = dedupeAndSort(result);
            MetricsUploader.getInstance().recordContactsFiltered(strategy, result);
        }
        if (EulaManager.enabled) {
            Log.d(RecognitionThread.logTag, "findContacts=" + result +
                    (null != strategy ? " by " + strategy : ""));
        }
        return result;
    }

    /**
     * remove duplicate contacts from the list and sort the rest.
     *
     * @param unsorted is the contacts list from the lookup methods
     * @return the deduplicated list sorted by rank
     */
    public List dedupeAndSort(List unsorted) {
        // TreeSet.addAll keeps the first of any contacts that compare equal; the survivors are
        // copied to a list and re-sorted, because the set's order follows identity, not rank.
        Set dedupedList = new TreeSet(identityComparator);
        List result = new ArrayList();
        dedupedList.addAll(unsorted);
        result.addAll(dedupedList);
        Collections.sort(result, rankComparator);
        if (EulaManager.enabled && unsorted.size() != result.size()) {
            Log.d(RecognitionThread.logTag, "removed duplicate from " + unsorted + " to " + result);
        }
        return result;
    }

    @Override
    public String getStrategy() {
        // The class's simple name is what the test harness receives as "strategy".
        return getClass().getSimpleName();
    }

}
