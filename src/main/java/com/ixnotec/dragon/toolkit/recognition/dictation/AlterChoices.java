package com.ixnotec.dragon.toolkit.recognition.dictation;

/**
 * The choices for a range of an edit buffer; choose() applies one to the buffer.
 */
public interface AlterChoices {
    int size();

    AlterChoice getChoiceAt(int index);

    String[] toStringArray();

    void choose(int index);
}
