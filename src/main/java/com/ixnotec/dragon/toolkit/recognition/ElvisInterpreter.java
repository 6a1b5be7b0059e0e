/*
 * Converts a local ElvisResult n-best list into InterpretedRecognition choices, one per entry.
 * Within each entry, consecutive words are grouped into phrases by slot. A word whose slot
 * contains '~' counts as generic speech, and its slot name is the part before the '~'.
 * processForCloud returns whether the first n-best entry contains generic speech.
 */
package com.ixnotec.dragon.toolkit.recognition;

import com.ixnotec.dragon.toolkit.elvis.ElvisNbestList;
import com.ixnotec.dragon.toolkit.elvis.ElvisResult;
import com.ixnotec.dragon.toolkit.util.internal.ListJoiner;
import com.ixnotec.dragon.toolkit.util.internal.ObjectUtils;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class ElvisInterpreter implements RecognitionInterpreter<LocalRecognitionResult> {
    public InterpretedRecognition getInterpretedResult(LocalRecognitionResult localResult) throws InterpretException {
        Preconditions.checkArgument("elvisResult", "instanceof ElvisResult", localResult instanceof ElvisResult);
        ElvisResult elvisResult = (ElvisResult)localResult;
        InterpretedRecognition results = new InterpretedRecognition(elvisResult.getGateConfidence());

        // An empty word list for any entry throws InterpretException, so a choice always has
        // words.
        for (ElvisNbestList.Entry choice : (List<ElvisNbestList.Entry>) elvisResult.getChoiceList()) {
            List phases = new ArrayList();
            List words = choice.getWords();
            List chunk = new ArrayList(words.size());

            if (words.isEmpty()) {
                throw new InterpretException("Elvis Nbest list can't be empty");
            }

            ElvisNbestList.Entry.Word endWord = null;
            String currentSlot = null;
            String fullPhrase = null;
            String spokenForm = null;
            boolean startPhrase = true;
            int nWords = words.size();

            // Look one word ahead so a phrase is closed when the slot changes
            for (int wi = -1; wi < nWords; wi++) {
                ElvisNbestList.Entry.Word startWord;

                if (wi + 1 < nWords)
                    startWord = (ElvisNbestList.Entry.Word)words.get(wi + 1);
                else {
                    startWord = null;
                }
                boolean isGenericSpeech;
                String wordSlot;

                if (startWord != null) {
                    // For example, a slot "city~x" gives slot name "city" and marks the word as
                    // generic speech; a slot without '~' is used as it is.
                    int pos = startWord.wordSlot == null ? -1 : startWord.wordSlot.indexOf('~');

                    isGenericSpeech = pos >= 0;
                    wordSlot = isGenericSpeech ? startWord.wordSlot.substring(0, pos) : startWord.wordSlot;
                }
                else {
                    wordSlot = currentSlot;
                    // Past the end the current slot is kept, and the flag carries the last word's
                    // state forward.
                    isGenericSpeech = startPhrase;
                }
                if (endWord != null) {
                    // A phrase closes at the end of the list, next to a word flagged as generic
                    // speech on either side, or when the slot name changes.
                    boolean slotChanged = (startWord == null) || (endWord.isGenericSpeech) || (startWord.isGenericSpeech) || (!ObjectUtils.areEqual(currentSlot, wordSlot));

                    fullPhrase = ListJoiner.concat(fullPhrase, endWord.fullPhrase);
                    spokenForm = ListJoiner.concat(spokenForm, endWord.spokenForm);
                    // Words in a '~' slot are merged into one Word until their phrase closes;
                    // every other word becomes its own Word.
                    if ((!startPhrase) || (slotChanged)) {
                        chunk.add(new InterpretedRecognition.Word(fullPhrase, null, spokenForm, 0L, 0L));
                        spokenForm = null;
                        fullPhrase = null;
                    }

                    if (slotChanged) {
                        // The phrase text is its words joined with spaces, and its last flag is
                        // false when the closing word is generic speech.
                        InterpretedRecognition.Phrase ph = new InterpretedRecognition.Phrase(currentSlot, ListJoiner.join(chunk, " "), chunk, null, !endWord.isGenericSpeech);

                        phases.add(ph);
                        chunk.clear();
                    }
                }
                endWord = startWord;
                currentSlot = wordSlot;
                startPhrase = isGenericSpeech;
            }
            results.addChoice(choice.toString(), choice.getConstraint(), choice.getScore(), phases, null);
        }

        return results;
    }

    public boolean processForCloud(LocalRecognitionResult localResult, List<InterpretedRecognition> cloudResults) {
        Preconditions.checkArgument("elvisResult", "instanceof ElvisResult", localResult instanceof ElvisResult);
        ElvisResult elvisResult = (ElvisResult)localResult;
        List choices = elvisResult.getChoiceList();

        // Only the first n-best entry is checked.
        return ((ElvisNbestList.Entry)choices.get(0)).hasGenericSpeech();
    }

    public List getUpdateRequiredList(LocalRecognitionResult localResult) {
        return new ArrayList(0);
    }
}
