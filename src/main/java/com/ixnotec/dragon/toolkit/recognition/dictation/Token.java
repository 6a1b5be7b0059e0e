package com.ixnotec.dragon.toolkit.recognition.dictation;

/**
 * A recognized word with its times (in milliseconds from the start of the audio), its confidence
 * and its spacing directives.
 */
public interface Token extends EditorItem {
    long getStartTime();

    long getEndTime();

    double getConfidenceScore();

    /** True when no space goes between the previous word and this one. */
    boolean hasNoSpaceBeforeDirective();

    /** True when no space goes between this word and the next one. */
    boolean hasNoSpaceAfterDirective();
}
