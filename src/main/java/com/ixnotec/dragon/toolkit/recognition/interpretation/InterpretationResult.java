/*
 * Holds the parsed hypotheses as a list for getInterpretations, and also bundles each hypothesis's
 * sentence with the out-of-band map into one DictationResultImpl.
 */
package com.ixnotec.dragon.toolkit.recognition.interpretation;

import com.ixnotec.dragon.toolkit.recognition.dictation.impl.DictationResultImpl;
import com.ixnotec.dragon.toolkit.util.internal.ItemList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class InterpretationResult
{
    private final List interpretations;
    private final DictationResultImpl interpretationSet;

    public InterpretationResult(List hypotheses, Map outOfBands)
    {
        ArrayList interpretationsList = new ArrayList();

        // Each element must be a MutableHypothesis or the cast fails; a hypothesis with no
        // sentence set contributes null.
        for (MutableHypothesis hyp : (List<MutableHypothesis>) hypotheses)
        {
            interpretationsList.add(hyp.getDictationResult());
        }

        this.interpretationSet = new DictationResultImpl(interpretationsList, outOfBands);
        // NvcAsrCloudInterpreter iterates this list as Hypothesis objects.
        this.interpretations = new ItemList(hypotheses);
    }

    public final List getInterpretations()
    {
        return this.interpretations;
    }
}
