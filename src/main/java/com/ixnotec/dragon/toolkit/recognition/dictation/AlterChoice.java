package com.ixnotec.dragon.toolkit.recognition.dictation;

/**
 * One way to rewrite a range of an edit buffer.
 */
public interface AlterChoice {
    int size();

    EditorItem editorItemAt(int index);

    @Override
    String toString();
}
