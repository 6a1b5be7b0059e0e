/*
 * Holds a recognized dictation as an ordered list of sentences plus a string-to-string map of
 * extra information, and folds later results into it. The constructor refreshes each sentence.
 * merge and append pair same-index sentences, copy any surplus incoming sentences with a time
 * shift, and finish by folding the incoming extra map in. getAlternatives reads words by time
 * range across all sentences. toJSON and fromJSON convert to and from a JSON object holding a
 * sentences array and an optional extra object.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.impl;

import com.ixnotec.dragon.toolkit.recognition.dictation.Alternatives;
import com.ixnotec.dragon.toolkit.recognition.dictation.DictationResult;
import com.ixnotec.dragon.toolkit.recognition.dictation.Sentence;
import com.ixnotec.dragon.toolkit.util.json.JsonArrayBuilder;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DictationResultImpl extends DictationResult
{
    /**
     * Sentences in recognition order. Every element is cast to SentenceImpl when read, and
     * sentence 0 alone supplies toString.
     */
    private ArrayList sentences;
    /**
     * Values are handled as strings, since mergeExtraInfo and fromJSON both read and write
     * strings; stays null until a non-null map arrives, either here or in mergeExtraInfo.
     */
    private Map extraInfo;
    
    /**
     * The list is stored by reference, so later merges add to the caller's list; a null list
     * throws NullPointerException at sentences.size().
     */
    public DictationResultImpl(final ArrayList sentences, final Map extraInfo) {
        new StringBuilder("Received ").append(sentences.size()).append(" sentences constituting the dictation result.");
        this.sentences = sentences;
        this.extraInfo = extraInfo;
        // Each sentence is refreshed once at construction, before any query, which also covers
        // results built by fromJSON.
        for (int i = 0; i < this.sentences.size(); ++i) {
            ((SentenceImpl) sentences.get(i)).refresh();
        }
    }
    
    @Override
    public final Sentence sentenceAt(final int n) {
        return this.getSentence(n);
    }
    
    /**
     * Unlike a list get, an index outside 0..size()-1 returns null instead of throwing, and
     * sentenceAt passes that null on to callers.
     */
    final SentenceImpl getSentence(final int n) {
        if (n < 0 || n >= this.sentences.size()) {
            return null;
        }
        return (SentenceImpl) this.sentences.get(n);
    }
    
    @Override
    public final int size() {
        return this.sentences.size();
    }
    
    @Override
    public final Map getExtraInformation() {
        return this.extraInfo;
    }
    
    @Override
    public final String toString() {
        // An empty result renders as the empty string.
        if (this.sentences.size() > 0) {
            return this.sentences.get(0).toString();
        }
        return "";
    }
    
    /**
     * The two counters are summed as decimal strings only when both maps hold them, so a counter
     * missing on either side keeps the current value; InputAudioLength is overwritten by the
     * incoming value. Example: utterance-length "120" plus "80" stores "200". A non-numeric value
     * throws NumberFormatException. If this map was null it starts empty, so that first merge
     * copies only InputAudioLength.
     */
    private void mergeExtraInfo(final Map map) {
        if (map == null) {
            return;
        }
        if (this.extraInfo == null) {
            this.extraInfo = new HashMap();
        }
        final String currentLength = (String) this.extraInfo.get("utterance-length");
        final String incomingLength = (String) map.get("utterance-length");
        if (currentLength != null & incomingLength != null) {
            this.extraInfo.put("utterance-length", (Object)Integer.valueOf(Integer.parseInt(currentLength) + Integer.parseInt(incomingLength)).toString());
        }
        final String currentFrames = (String) this.extraInfo.get("processed-audio-frame-count");
        final String incomingFrames = (String) map.get("processed-audio-frame-count");
        if (currentFrames != null & incomingFrames != null) {
            this.extraInfo.put("processed-audio-frame-count", (Object)Integer.valueOf(Integer.parseInt(currentFrames) + Integer.parseInt(incomingFrames)).toString());
        }
        final String inputAudioLength = (String) map.get("InputAudioLength");
        if (inputAudioLength != null) {
            this.extraInfo.put("InputAudioLength", (Object)inputAudioLength);
        }
    }
    
    /**
     * Requires 0 <= timingBegin <= timingEnd <= the latest sentence end. Each sentence merges with
     * the same-index incoming sentence, or with null when the incoming result has fewer. The
     * incoming result must be a DictationResultImpl.
     */
    @Override
    public final void merge(final DictationResult dictationResult, final long timingBegin, final long timingEnd) {
        if (timingBegin < 0L) {
            throw new IllegalArgumentException("Timings cannot be negative");
        }
        if (timingBegin > timingEnd) {
            throw new IllegalArgumentException("The timings are corrupted, the timingBegin is greater than the timingEnd");
        }
        // With no sentences the latest end stays 0, so only timingEnd == 0 passes the check below.
        long max = 0L;
        for (int i = 0; i < this.size(); ++i) {
            max = Math.max(max, this.getSentence(i).getEndTime());
        }
        if (timingEnd > max) {
            throw new IllegalArgumentException("timingEnd is greater than maximum time");
        }
        // Latest end time of the incoming result, passed to every pairwise sentence merge.
        long incomingEnd = 0L;
        for (int j = 0; j < dictationResult.size(); ++j) {
            incomingEnd = Math.max(incomingEnd, ((SentenceImpl)dictationResult.sentenceAt(j)).getEndTime());
        }
        for (int k = 0; k < this.size(); ++k) {
            SentenceImpl sentence;
            if (k < dictationResult.size()) {
                sentence = ((DictationResultImpl)dictationResult).getSentence(k);
            }
            else {
                sentence = null;
            }
            this.getSentence(k).mergeSentence(sentence, timingBegin, timingEnd, incomingEnd);
        }
        for (int l = this.size(); l < dictationResult.size(); ++l) {
            // Incoming sentences beyond this result's count are copied and shifted to start at
            // timingBegin.
            final SentenceImpl sentenceImpl = (SentenceImpl)((SentenceImpl)dictationResult.sentenceAt(l)).copy();
            sentenceImpl.shift(timingBegin, 0);
            this.sentences.add(sentenceImpl);
        }
        this.mergeExtraInfo(dictationResult.getExtraInformation());
    }
    
    @Override
    public final void append(final DictationResult dictationResult) {
        if (dictationResult == null) {
            throw new IllegalArgumentException("newDR cannot be null!");
        }
        // Appending treats the incoming result as starting at this result's latest end. Each
        // pairwise merge gets that end as both begin and end, with 0 as the incoming end, and
        // surplus sentences are shifted by it. Example: if the latest end is 5000, an extra
        // incoming sentence is shifted by 5000.
        long max = 0L;
        for (int i = 0; i < this.size(); ++i) {
            max = Math.max(max, this.getSentence(i).getEndTime());
        }
        for (int j = 0; j < this.size(); ++j) {
            SentenceImpl sentence;
            if (j < dictationResult.size()) {
                sentence = (SentenceImpl)dictationResult.sentenceAt(j);
            }
            else {
                sentence = null;
            }
            this.getSentence(j).mergeSentence(sentence, max, max, 0L);
        }
        for (int k = this.size(); k < dictationResult.size(); ++k) {
            final SentenceImpl sentenceImpl = (SentenceImpl)((SentenceImpl)dictationResult.sentenceAt(k)).copy();
            sentenceImpl.shift(max, 0);
            this.sentences.add(sentenceImpl);
        }
        this.mergeExtraInfo(dictationResult.getExtraInformation());
    }
    
    /**
     * Returns null, not an empty set, when timingEnd is negative or below timingBegin, when
     * timingBegin is at or past the latest end, or when no sentence has words in the range.
     */
    @Override
    public final Alternatives getAlternatives(final long timingBegin, final long timingEnd) {
        long max = 0L;
        new StringBuilder("Getting alternatives of at times [").append(timingBegin).append(", ").append(timingEnd).append("]");
        if (timingEnd < 0L || timingEnd < timingBegin) {
            return null;
        }
        for (int i = 0; i < this.size(); ++i) {
            max = Math.max(max, this.getSentence(i).getEndTime());
        }
        if (timingBegin >= max) {
            return null;
        }
        // Duplicates are detected by rendered text, and the first sentence to yield a text wins,
        // so alternatives follow sentence order. Example: sentences giving "to", "two", "to"
        // produce two alternatives.
        final ArrayList<AlternativeImpl> alternatives = new ArrayList<AlternativeImpl>();
        final ArrayList<String> texts = new ArrayList<String>();
        for (int j = 0; j < this.sentences.size(); ++j) {
            final AlternativeImpl alternativeImpl = new AlternativeImpl(((SentenceImpl) this.sentences.get(j)).wordsBetween(timingBegin, timingEnd));
            new StringBuilder("Got alternative [").append(alternativeImpl).append("] for sentence at index ").append(j);
            if (alternativeImpl.size() == 0) {
                new StringBuilder("Got no alternative for sentence at index ").append(j);
            }
            else {
                final String text = alternativeImpl.toString();
                if (!texts.contains(text)) {
                    alternatives.add(alternativeImpl);
                    texts.add(text);
                }
            }
        }
        if (alternatives.size() == 0) {
            return null;
        }
        return new AlternativesImpl(alternatives);
    }
    
    @Override
    public final JSONObject toJSON() {
        final JsonObjectBuilder jsonObject = new JsonObjectBuilder();
        final JsonArrayBuilder jsonArray = new JsonArrayBuilder();
        for (final SentenceImpl sentenceImpl : (ArrayList<SentenceImpl>) this.sentences) {
            jsonArray.add(sentenceImpl.toJSON());
        }
        jsonObject.putValue("sentences", jsonArray);
        // The extra key is written only when the map exists, so fromJSON restores a missing extra
        // as null rather than as an empty map.
        if (this.extraInfo != null) {
            final JsonObjectBuilder extraObject = new JsonObjectBuilder();
            for (final Map.Entry entry : (Set<Map.Entry>) this.extraInfo.entrySet()) {
                extraObject.putValue((String)entry.getKey(), entry.getValue());
            }
            jsonObject.putValue("extra", extraObject);
        }
        return jsonObject;
    }
    
    /**
     * Each extra value is read with getString, so it comes back as a string. A missing sentences
     * array throws JSONException, and the constructor then refreshes the parsed sentences.
     */
    public static DictationResultImpl fromJSON(final JSONObject jsonObject) throws JSONException {
        final JSONArray jsonArray = jsonObject.getJSONArray("sentences");
        final ArrayList list = new ArrayList(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); ++i) {
            list.add(SentenceImpl.fromJSON(jsonArray.getJSONObject(i)));
        }
        final JSONObject optJSONObject = jsonObject.optJSONObject("extra");
        HashMap hashMap;
        if (optJSONObject != null) {
            hashMap = new HashMap();
            final JSONArray names = optJSONObject.names();
            for (int j = 0; names != null && j < names.length(); ++j) {
                final String string = names.getString(j);
                hashMap.put(string, optJSONObject.getString(string));
            }
        }
        else {
            hashMap = null;
        }
        return new DictationResultImpl(list, hashMap);
    }
    
    @Override
    public final int hashCode() {
        // Uses only the two fields that equals compares, so equal results hash alike. Example:
        // with both fields null the hash is (0 + 31) * 31 + 0 = 961.
        final int n = ((this.extraInfo == null) ? 0 : this.extraInfo.hashCode()) + 31;
        final int n2 = 31 * n + ((this.sentences == null) ? 0 : this.sentences.hashCode());
        return n2;
    }
    
    @Override
    public final boolean equals(final Object o) {
        boolean b = true;
        if (this == o) {
            return b;
        }
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        final DictationResultImpl dictationResultImpl = (DictationResultImpl)o;
        if (this.extraInfo == null) {
            if (dictationResultImpl.extraInfo != null) {
                return false;
            }
        }
        else if (!this.extraInfo.equals(dictationResultImpl.extraInfo)) {
            return false;
        }
        // Sentence lists compare element by element in order, so the same sentences in another
        // order are not equal.
        if (this.sentences == null) {
            if (dictationResultImpl.sentences != null) {
                return false;
            }
        }
        else if (!this.sentences.equals(dictationResultImpl.sentences)) {
            return false;
        }
        return b;
    }
}
