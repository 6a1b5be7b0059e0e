package com.ixnotec.dragon.toolkit.recognition.dictation;

/**
 * Editable text of a dictation result. Positions are character offsets, ranges are [start, end).
 */
public interface DictationEditBuffer {
    long length();

    AlterChoices getChoices(long start, long end);

    void insert(long position, char c);

    void insert(long position, String text);

    void delete(long position);

    void delete(long start, long end);

    void replace(long start, long end, String text);

    void update(String text);

    EditorItem[] getItems();

    /** Replaces [start, end) with the words of the result encoded in buffer. */
    void merge(byte[] buffer, long start, long end);

    /** Appends the words of the result encoded in buffer. */
    void append(byte[] buffer);

    @Override
    String toString();
}
