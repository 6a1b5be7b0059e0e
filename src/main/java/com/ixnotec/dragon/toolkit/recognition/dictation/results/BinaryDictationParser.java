/*
 * parse() reads the buffer front to back once, building SpacedWords into sentences and collecting
 * the extra key/value texts. It creates the DictationResultImpl only after every field has been
 * read. Any failure is thrown as an IOException whose message is also kept for getError(), and
 * until a parse succeeds getResult() returns null.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.results;

import com.ixnotec.dragon.toolkit.recognition.dictation.impl.BufferStrings;
import com.ixnotec.dragon.toolkit.recognition.dictation.impl.DictationResultImpl;
import com.ixnotec.dragon.toolkit.recognition.dictation.impl.SpacedWord;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses a binary dictation result. All numbers are big-endian 32-bit integers, texts are a byte
 * count followed by UTF-8 bytes:
 * <pre>
 * sentence count
 *   per sentence: confidence (per mille), word count,
 *     per word: start ms, end ms, confidence (per mille), text
 * extra information count
 *   per entry: key text, value text
 * </pre>
 */
public final class BinaryDictationParser implements Parser {
    /**
     * ByteBuffer.wrap starts big-endian at position 0, which matches the layout; each read moves
     * the position on.
     */
    private final ByteBuffer buffer;
    private DictationResultImpl result;
    private String error = "";

    public BinaryDictationParser(byte[] buffer) {
        if (buffer == null)
            throw new IllegalArgumentException("Buffer cannot be null");
        this.buffer = ByteBuffer.wrap(buffer);
    }

    @Override
    public final void parse() throws IOException {
        try {
            IndexState indexes = new IndexState(this, (byte) 0);
            int sentenceCount = buffer.getInt();
            // A negative count only sizes the list at 0, and the loop below then runs zero times.
            ArrayList sentences = new ArrayList(Math.max(0, sentenceCount));
            for (indexes.sentenceIndex = 0; indexes.sentenceIndex < sentenceCount; indexes.sentenceIndex++) {
                SentenceState sentence = new SentenceState(this, (byte) 0);
                // Per mille to a fraction: 875 gives 0.875.
                sentence.sentence.setConfidence(buffer.getInt() / 1000.0);
                sentence.count = buffer.getInt();
                for (sentence.index = 0; sentence.index < sentence.count; sentence.index++) {
                    WordState word = new WordState(this, (byte) 0);
                    word.start = buffer.getInt();
                    word.end = buffer.getInt();
                    double confidence = buffer.getInt() / 1000.0;
                    word.word = new SpacedWord(readText(), word.start, word.end, confidence);
                    sentence.sentence.addWord(word.word);
                }
                sentences.add(sentence.sentence);
            }
            Map extraInfo = new HashMap();
            int extraCount = buffer.getInt();
            for (indexes.itemIndex = 0; indexes.itemIndex < extraCount; indexes.itemIndex++) {
                // The key is read before the value because arguments are evaluated left to right;
                // a repeated key keeps its last value.
                extraInfo.put(readText(), readText());
            }
            result = new DictationResultImpl(sentences, extraInfo);
        } catch (BufferUnderflowException e) {
            // getInt() past the end throws BufferUnderflowException, so any cut-off field ends up
            // here as an IOException.
            error = "Truncated dictation result";
            throw new IOException(error);
        }
    }

    private String readText() throws IOException {
        int length = buffer.getInt();
        // A length of 10 with 6 bytes left fails here instead of reading past the end.
        if (length < 0 || length > buffer.remaining()) {
            error = "Invalid text length " + length;
            throw new IOException(error);
        }
        // Reading from the backing array at position() works because the buffer wraps the whole
        // array; decode doesn't move the position, so the next line skips the text.
        String text = BufferStrings.decode(buffer.array(), buffer.position(), length, "UTF-8");
        buffer.position(buffer.position() + length);
        return text;
    }

    @Override
    public final DictationResultImpl getResult() {
        return result;
    }

    @Override
    public final String getError() {
        return error;
    }

    @Override
    public final boolean hasResult() {
        // A result whose size() is 0 counts as no result.
        return result != null && result.size() > 0;
    }
}
