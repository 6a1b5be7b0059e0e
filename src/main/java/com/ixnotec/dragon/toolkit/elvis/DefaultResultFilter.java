package com.ixnotec.dragon.toolkit.elvis;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of the Elvis Result Filter
 *
 */
public class DefaultResultFilter implements ElvisResultFilter {

    /*
     * (non-Javadoc)
     * @see com.ixnotec.dragon.toolkit.elvis.ElvisResultFilter#applyFilter(com.ixnotec.dragon.toolkit.elvis.ElvisResult)
     */
    @Override
    public ElvisResult applyFilter(ElvisResult result) {

        // Returns null when there are no choices. Otherwise keeps the first entry and each later
        // entry that duplicates none already kept, in rank order. Example: [A, B, A2, C] with A2
        // duplicating A gives [A, B, C]. Each candidate is checked against every kept entry.
        ElvisResult filteredResult = null;
        if (result.getChoiceCount() > 0) {
            ElvisNbestList nbest = result.getChoiceList();
            ArrayList filteredResults = new ArrayList(nbest.size());
            filteredResults.add(nbest.get(0));
            for (int nbestIndex = 1; nbestIndex < nbest.size(); nbestIndex++) {
                ElvisNbestList.Entry candidate = nbest.get(nbestIndex);
                for (int wordListIndex = 0; wordListIndex < filteredResults.size(); wordListIndex++) {
                    ElvisNbestList.Entry n = (ElvisNbestList.Entry) filteredResults.get(wordListIndex);
                    if (isDuplicate(n, candidate)) {
                        candidate = null;
                        break;
                    }
                }
                if (candidate == null) {
                    continue;
                } else {
                    // list does not contain candidate
                    filteredResults.add(candidate);
                }
            }
            ElvisNbestList filteredNbestList = new ElvisNbestList(filteredResults);
            if (filteredNbestList.size() > 0) {
                // Only the choice list changes; confidence, wakeup timestamps, wakeup type and
                // logging data are carried over.
                filteredResult = new ElvisResult(filteredNbestList, result.getGateConfidence(),
                        result.getWakeupStartTimestamp(), result.getWakeupEndTimestamp(), result.getWakeupType(),
                        result.getMiscLogging());
            }
        }
        return filteredResult;
    }

    /**
     * Test for duplication between 2 entries.
     * <p>
     * Two entries are considered to be duplicates if they share the same constraint and
     * contain equal words in the same order. Two phrases with different pronunciations but the
     * same surface forms will not be considered duplicates.
     * 
     * @param entryA
     * 		an entry to test
     * @param entryB
     * 		another entry to test
     * @return true if both entries have the same constraint and equal words in the same order. 
     */
    private static boolean isDuplicate(ElvisNbestList.Entry entryA, ElvisNbestList.Entry entryB) {
        // Words are compared with Word.equals, so two generic-speech words in the same slot match
        // whatever their text.
        boolean result = false;
        String constraintA = entryA.getConstraint();
        String constraintB = entryB.getConstraint();
        if ((constraintA == null && constraintB == null)
                || (constraintA != null && constraintB != null && constraintB.equals(constraintA))) {
            List a = entryA.getWords();
            List b = entryB.getWords();
            final int len = a.size();
            if (len == b.size()) {
                boolean same = true;
                for (int i = 0; i < len; i++) {
                    if (!((ElvisNbestList.Entry.Word) a.get(i)).equals(((ElvisNbestList.Entry.Word) b.get(i)))) {
                        same = false;
                        break;
                    }
                }
                result = same;
            }
        }
        return result;
    }
}
