/*
 * A named piece of a hypothesis, holding either plain text with a given confidence or a dictation
 * result from which text and confidence are derived.
 */
package com.ixnotec.dragon.toolkit.recognition.interpretation;

import com.ixnotec.dragon.toolkit.recognition.dictation.DictationResult;

public final class Segment
{
    public final String name;
    public final double confidence;
    public final String text;
    public final DictationResult result;

    public Segment(String name, String text, double confidence)
    {
        // result stays null here, which NvcAsrCloudInterpreter uses to build a plain text phrase.
        this(name, text, null, confidence);
    }

    public Segment(String name, DictationResult result)
    {
        // Requires a non-null result with at least one sentence; confidence is the first
        // sentence's score.
        this(name, result.toString(), result, result.sentenceAt(0).getConfidenceScore());
    }

    private Segment(String name, String text, DictationResult result, double confidence)
    {
        this.name = name;
        this.text = text;
        this.result = result;
        this.confidence = confidence;
    }
}
