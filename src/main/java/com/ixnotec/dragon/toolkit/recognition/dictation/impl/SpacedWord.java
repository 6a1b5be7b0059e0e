/*
 * A word of a dictation result whose text and times can change but whose confidence cannot. Its
 * spacing directives are read from the first and last characters of its text, and SentenceImpl
 * uses shift and copy to move and duplicate words when merging.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.impl;

import com.ixnotec.dragon.toolkit.recognition.dictation.Token;

/**
 * A recognized word. Closing punctuation takes no space before it, opening punctuation no space
 * after it.
 */
public final class SpacedWord implements Token {
    /**
     * Checked against the word's first character only, so "%" or ")." takes no space before it.
     */
    private static final String NO_SPACE_BEFORE = ".,;:!?)]}%";
    /**
     * Checked against the last character only: "(" or "[" takes no space after it.
     */
    private static final String NO_SPACE_AFTER = "([{";

    private String text;
    private long startTime;
    private long endTime;
    private final double confidence;

    public SpacedWord(String text, long startTime, long endTime, double confidence) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
        this.confidence = confidence;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /** Moves the word by offset milliseconds. */
    final void shift(long offset) {
        // Both ends move together, so the duration stays the same; a negative offset moves the
        // word earlier.
        startTime += offset;
        endTime += offset;
    }

    final SpacedWord copy() {
        return new SpacedWord(text, startTime, endTime, confidence);
    }

    @Override
    public final Type getType() {
        return Type.TOKEN;
    }

    @Override
    public final int length() {
        return text.length();
    }

    @Override
    public final long getStartTime() {
        return startTime;
    }

    @Override
    public final long getEndTime() {
        return endTime;
    }

    @Override
    public final double getConfidenceScore() {
        return confidence;
    }

    @Override
    public final boolean hasNoSpaceBeforeDirective() {
        // An empty text has neither directive.
        return text.length() > 0 && NO_SPACE_BEFORE.indexOf(text.charAt(0)) >= 0;
    }

    @Override
    public final boolean hasNoSpaceAfterDirective() {
        return text.length() > 0 && NO_SPACE_AFTER.indexOf(text.charAt(text.length() - 1)) >= 0;
    }

    @Override
    public final String toString() {
        return text;
    }

    @Override
    public final int hashCode() {
        // Confidence is left out of the hash; equals also compares it, so equal words still hash
        // alike.
        return 31 * text.hashCode() + (int) (startTime ^ endTime);
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof SpacedWord)) {
            return false;
        }
        SpacedWord other = (SpacedWord) obj;
        return text.equals(other.text) && startTime == other.startTime && endTime == other.endTime
                && confidence == other.confidence;
    }
}
