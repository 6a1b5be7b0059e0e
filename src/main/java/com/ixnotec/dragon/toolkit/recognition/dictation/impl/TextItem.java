package com.ixnotec.dragon.toolkit.recognition.dictation.impl;

import com.ixnotec.dragon.toolkit.recognition.dictation.EditorItem;

/**
 * Plain text of an edit buffer: a typed word or a single space, with no times.
 */
final class TextItem implements EditorItem {
    private final String text;
    private final Type type;

    TextItem(String text, Type type) {
        this.text = text;
        this.type = type;
    }

    @Override
    public final Type getType() {
        return type;
    }

    @Override
    public final int length() {
        return text.length();
    }

    @Override
    public final String toString() {
        return text;
    }
}
