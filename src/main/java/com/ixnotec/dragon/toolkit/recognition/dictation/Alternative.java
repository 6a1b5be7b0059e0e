package com.ixnotec.dragon.toolkit.recognition.dictation;

/**
 * The words one sentence of a result has in a time range.
 */
public interface Alternative {
    int size();

    Token tokenAt(int index);

    @Override
    String toString();
}
