/*
 * Pieces of edited dictation text, typed as token, word or whitespace.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation;

public interface EditorItem {
    enum Type {
        TOKEN, WORD, WHITE_SPACE
    }

    Type getType();
    
    int length();
    
    @Override
    String toString();
}
