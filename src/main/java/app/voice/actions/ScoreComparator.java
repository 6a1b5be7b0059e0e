/*
 * Orders numbered contacts for sorting, using the phone type ranker fetched from the context of
 * the owning utterance task. Entries that share a lookup key are ranked by phone type priority,
 * and entries with different lookup keys by score.
 */
package app.voice.actions;

import com.motorola.audiomonitor.actions.utils.ContactResolver;
import com.motorola.audiomonitor.actions.utils.PhoneTypeMap;

import java.util.Comparator;

class ScoreComparator implements Comparator {

    final ParseResultTask utterance;

    ScoreComparator(ParseResultTask utterance) {
        this.utterance = utterance;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareScores((com.motorola.audiomonitor.actions.utils.NumberedContact) a, (com.motorola.audiomonitor.actions.utils.NumberedContact) b);
    }

    /**
     * Contacts with the same lookup key are ordered by the ranker's value for their phone type,
     * higher first; otherwise by score, higher first.
     */
    public int compareScores(com.motorola.audiomonitor.actions.utils.NumberedContact a, com.motorola.audiomonitor.actions.utils.NumberedContact b) {
        // The ranker is looked up again on every comparison instead of being stored at
        // construction.
        PhoneTypeMap ranker = ContactResolver.getRanker(utterance.owner.context);
        if (a == null || b == null) {
            return -1;
        } else if (a.getLookupKey().equals(b.getLookupKey())) {
            // Subtracting a's priority from b's puts the higher priority first; e.g. a at 1 and b
            // at 3 gives 2, so b sorts ahead of a.
            return ranker.getPriority(b.getType()) - ranker.getPriority(a.getType());
        } else {
            // Each score is cast to int before subtracting, so scores that truncate to the same
            // int compare as equal.
            return (int) b.getScore() - (int) a.getScore();
        }
    }
}
