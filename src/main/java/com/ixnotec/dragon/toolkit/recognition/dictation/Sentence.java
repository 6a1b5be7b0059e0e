package com.ixnotec.dragon.toolkit.recognition.dictation;

/**
 * One hypothesis of a dictation result: its tokens in time order.
 */
public interface Sentence {
    int size();

    Token tokenAt(int index);

    double getConfidenceScore();

    long getStartTime();

    long getEndTime();

    @Override
    String toString();
}
