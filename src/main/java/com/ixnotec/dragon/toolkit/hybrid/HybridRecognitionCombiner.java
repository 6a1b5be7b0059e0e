/*
 * Merges a local and a remote interpreted recognition into one. When either side is null or has no
 * choices, the other is returned unchanged, and an exception is thrown only if both are empty.
 * Otherwise each local choice has its unrecognized phrases resolved against the remote result.
 */
package com.ixnotec.dragon.toolkit.hybrid;

import com.ixnotec.dragon.toolkit.recognition.InterpretException;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognition;
import com.ixnotec.dragon.toolkit.recognition.InterpretedRecognitionCombiner;

public class HybridRecognitionCombiner implements InterpretedRecognitionCombiner {
    @Override
	public InterpretedRecognition combine(InterpretedRecognition local,
            InterpretedRecognition remote) throws InterpretException {
        InterpretedRecognition combinedResult;
        if ((local == null || local.getChoiceCount() == 0)
                && (remote == null || remote.getChoiceCount() == 0)) {
            throw new InterpretException("No results to combine");
        }
        if (local == null || local.getChoiceCount() == 0) {
            combinedResult = remote;
            return combinedResult;
        }
        if (remote == null || remote.getChoiceCount() == 0) {
            combinedResult = local;
            return combinedResult;
        }

        final InterpretedRecognition newResults = new InterpretedRecognition();
        // Stops after 10 merged choices even if more local choices remain, so 15 local choices
        // that all resolve yield 10. Choices for which resolveUnrecognizedPhrases returns null are
        // dropped and do not count toward the limit.
        for (int localReturn = 0; localReturn < local.getChoiceCount()
                && newResults.getChoiceCount() < 10; localReturn++) {
            final InterpretedRecognition.Choice c = local.getChoice(localReturn);
            final InterpretedRecognition.Choice newChoice = c.resolveUnrecognizedPhrases(remote, true);

            if (newChoice != null) {
                newResults.addChoice(newChoice.toString(), newChoice.getRecognitionType(),
                        newChoice.getScore(), newChoice.getPhrases(), newChoice.getExtra());
            }
        }

        // If no local choice could be resolved, the local result is returned as it is.
        if (newResults.getChoiceCount() != 0) {
            return newResults;
        }
        combinedResult = local;
        return combinedResult;
    }
}
