/*
 * Holds one hypothesis of a dictation result as a list of SpacedWord objects and keeps the cached
 * start and end times in step by calling refresh() after every change to the list. shift and
 * mergeSentence move words in time and splice another sentence into a range, and both assume the
 * words stay in time order. toString joins the words by their spacing directives, while toJSON and
 * fromJSON carry each word's text, times and confidence plus the sentence's confidence.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.impl;

import com.ixnotec.dragon.toolkit.recognition.dictation.Sentence;
import com.ixnotec.dragon.toolkit.recognition.dictation.Token;
import com.ixnotec.dragon.toolkit.util.json.JsonArrayBuilder;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sentence of a dictation result: its words in time order and its confidence. Start and end
 * times are those of its first and last words, cached by refresh().
 */
public class SentenceImpl implements Sentence {
    /**
     * Holds SpacedWord objects only; every cast in this class depends on it.
     */
    private final ArrayList words;
    private double confidence;
    private long startTime;
    private long endTime;

    public SentenceImpl() {
        words = new ArrayList();
    }

    public final void addWord(SpacedWord word) {
        words.add(word);
        // Each add rescans every word to refresh the times.
        refresh();
    }

    public final void setConfidence(double confidence) {
        this.confidence = confidence;
    }

    /** Recomputes the start and end times from the words. */
    final void refresh() {
        // The start is the first word's start, not the smallest one, so it is right only while the
        // words are in time order; an empty sentence gives 0.
        startTime = words.isEmpty() ? 0L : ((SpacedWord) words.get(0)).getStartTime();
        // The maximum begins at 0, so end times below 0 are reported as 0.
        endTime = 0L;
        for (int i = 0; i < words.size(); i++) {
            endTime = Math.max(endTime, ((SpacedWord) words.get(i)).getEndTime());
        }
    }

    @Override
    public final int size() {
        return words.size();
    }

    @Override
    public final Token tokenAt(int index) {
        return (SpacedWord) words.get(index);
    }

    @Override
    public double getConfidenceScore() {
        return confidence;
    }

    @Override
    public final long getStartTime() {
        return startTime;
    }

    @Override
    public final long getEndTime() {
        return endTime;
    }

    /** The words, in order, as a new list. */
    final ArrayList spacedWords() {
        // A new list of the same word objects: changing a word through it changes this sentence
        // too.
        return new ArrayList(words);
    }

    /** The words that lie wholly within [start, end]. */
    final ArrayList wordsBetween(long start, long end) {
        ArrayList between = new ArrayList();
        for (int i = 0; i < words.size(); i++) {
            SpacedWord word = (SpacedWord) words.get(i);
            // Both ends are inclusive and a word must lie wholly inside: with words at 0-400 and
            // 400-900, the range [0, 500] returns only the first.
            if (word.getStartTime() >= start && word.getEndTime() <= end) {
                between.add(word);
            }
        }
        return between;
    }

    /** Moves the words from index fromIndex on by offset milliseconds. */
    final void shift(long offset, int fromIndex) {
        for (int i = fromIndex; i < words.size(); i++) {
            ((SpacedWord) words.get(i)).shift(offset);
        }
        refresh();
    }

    /**
     * Replaces the words within [start, end] by the words of other, moved to start, and moves the
     * later words by the length change: other spans otherEnd milliseconds where end - start were.
     * A null other only removes the range.
     */
    final void mergeSentence(SentenceImpl other, long start, long end, long otherEnd) {
        ArrayList merged = new ArrayList();
        ArrayList later = new ArrayList();
        for (int i = 0; i < words.size(); i++) {
            SpacedWord word = (SpacedWord) words.get(i);
            if (word.getStartTime() < start) {
                merged.add(word);
            } else if (word.getEndTime() > end) {
                // Reached by words that start at or after start: those ending after end are kept
                // and moved with the later words, even if they began inside the range, and the
                // rest are dropped.
                later.add(word);
            }
        }
        if (other != null) {
            for (int i = 0; i < other.words.size(); i++) {
                // Copied so the other sentence's words are neither moved nor shared.
                SpacedWord word = ((SpacedWord) other.words.get(i)).copy();
                word.shift(start);
                merged.add(word);
            }
        }
        // Example: words at 0-300, 300-600 and 600-900 merged with start 300, end 600 and otherEnd
        // 500 keep the first and drop the second. The other's words move by 300, and the third
        // word moves by 500 - 300 = 200, to 800-1100. With a null other the offset is -(end -
        // start), which closes the gap.
        long offset = (other != null ? otherEnd : 0L) - (end - start);
        for (int i = 0; i < later.size(); i++) {
            ((SpacedWord) later.get(i)).shift(offset);
        }
        merged.addAll(later);
        words.clear();
        words.addAll(merged);
        refresh();
    }

    final Sentence copy() {
        SentenceImpl copy = new SentenceImpl();
        for (int i = 0; i < words.size(); i++) {
            // Each word is copied, so shifting the copy leaves this sentence unchanged.
            copy.words.add(((SpacedWord) words.get(i)).copy());
        }
        copy.confidence = confidence;
        copy.refresh();
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        boolean noSpace = true;
        for (int i = 0; i < words.size(); i++) {
            SpacedWord word = (SpacedWord) words.get(i);
            // A space goes in only when the previous word doesn't forbid one after it and this
            // word doesn't forbid one before it: "(" "hi" ")" "." gives "(hi).".
            if (!noSpace && !word.hasNoSpaceBeforeDirective()) {
                sb.append(' ');
            }
            sb.append(word.toString());
            noSpace = word.hasNoSpaceAfterDirective();
        }
        return sb.toString();
    }

    public final JSONObject toJSON() {
        JsonObjectBuilder json = new JsonObjectBuilder();
        JsonArrayBuilder array = new JsonArrayBuilder();
        for (int i = 0; i < words.size(); i++) {
            SpacedWord word = (SpacedWord) words.get(i);
            JsonObjectBuilder wordJson = new JsonObjectBuilder();
            wordJson.putValue("text", word.toString());
            wordJson.putValue("start", word.getStartTime());
            wordJson.putValue("end", word.getEndTime());
            wordJson.putValue("confidence", word.getConfidenceScore());
            array.add(wordJson);
        }
        json.putValue("words", array);
        json.putValue("confidence", confidence);
        return json;
    }

    public static SentenceImpl fromJSON(JSONObject json) throws JSONException {
        SentenceImpl sentence = new SentenceImpl();
        JSONArray array = json.getJSONArray("words");
        for (int i = 0; i < array.length(); i++) {
            JSONObject word = array.getJSONObject(i);
            // Missing keys make the org.json getters throw JSONException; refresh runs once, after
            // all the words are added.
            sentence.words.add(new SpacedWord(word.getString("text"), word.getLong("start"), word.getLong("end"),
                    word.getDouble("confidence")));
        }
        sentence.confidence = json.getDouble("confidence");
        sentence.refresh();
        return sentence;
    }

    @Override
    public int hashCode() {
        return words.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        SentenceImpl other = (SentenceImpl) obj;
        return words.equals(other.words) && confidence == other.confidence;
    }
}
