/*
 * Builds one hypothesis step by step: the confidence is fixed at construction, while the name,
 * sentence, items and segments are set or appended afterwards. It extends SentenceImpl but
 * overrides its confidence with the stored value and its text with the stored sentence's text, or
 * an empty string when none is set. Segments are kept both in insertion order and in a map.
 */
package com.ixnotec.dragon.toolkit.recognition.interpretation;

import com.ixnotec.dragon.toolkit.recognition.dictation.DictationResult;
import com.ixnotec.dragon.toolkit.recognition.dictation.impl.SentenceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MutableHypothesis extends SentenceImpl implements Hypothesis
{
    private final double confidence;
    private final List items;
    private final List segments;
    /**
     * Keyed by segment name, not text; a repeated name replaces the map entry while both segments
     * stay in the list.
     */
    private final Map segmentsByText;
    private SentenceImpl dictationResult;
    private String name;

    public MutableHypothesis(double confidence)
    {
        this.items = new ArrayList();
        this.segments = new ArrayList();
        this.segmentsByText = new HashMap();
        this.confidence = confidence;
    }

    public final SentenceImpl getDictationResult()
    {
        return this.dictationResult;
    }

    public final void setDictationResult(SentenceImpl sentence)
    {
        this.dictationResult = sentence;
    }

    public final void addItem(Item item)
    {
        this.items.add(item);
    }

    public final void addSegment(String name, String text, double confidence)
    {
        Segment segment = new Segment(name, text, confidence);
        this.segments.add(segment);
        this.segmentsByText.put(name, segment);
    }

    public final void addSegment(String name, DictationResult dictationResult)
    {
        Segment segment = new Segment(name, dictationResult);
        this.segments.add(segment);
        this.segmentsByText.put(name, segment);
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    @Override
    public final List getSegments()
    {
        // Returns the live list, so later addSegment calls show through to callers already holding
        // it.
        return this.segments;
    }

    @Override
    public final String getName()
    {
        // Null until setName is called.
        return this.name;
    }

    @Override
    public final double getConfidenceScore()
    {
        return this.confidence;
    }

    @Override
    public final String toString()
    {
        return this.dictationResult != null ? this.dictationResult.toString() : "";
    }
}
