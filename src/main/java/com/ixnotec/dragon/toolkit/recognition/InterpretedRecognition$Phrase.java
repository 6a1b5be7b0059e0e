package com.ixnotec.dragon.toolkit.recognition;

import com.ixnotec.dragon.toolkit.data.Data$Dictionary;
import com.ixnotec.dragon.toolkit.recognition.dictation.DictationResult;
import com.ixnotec.dragon.toolkit.recognition.dictation.impl.DictationResultImpl;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.util.internal.WordList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A keyed span of a recognition. It is built either from a word list or from a dictation result.
 */
public final class InterpretedRecognition$Phrase implements JSONCompliant {
    private final String key;
    private final String transcript;
    private final WordList words;
    private final Data$Dictionary extra;
    /**
     * Package-visible; InterpretedRecognition$Choice reads recognition state through isRecognized.
     */
    final boolean recognized;
    private final DictationResult dictationResult;

    public InterpretedRecognition$Phrase(String key, String transcript, List words, Data$Dictionary extra, boolean recognized) {
        this(key, transcript, words, null, extra, recognized);
    }

    /**
     * dictationResult must be non-null because its toString becomes the transcript. The phrase is
     * always marked recognized and has no words, so its start and end times are 0.
     */
    public InterpretedRecognition$Phrase(String key, DictationResult dictationResult, Data$Dictionary extra) {
        this(key, dictationResult.toString(), null, dictationResult, extra, true);
    }

    private InterpretedRecognition$Phrase(String key, String transcript, List words, DictationResult dictationResult, Data$Dictionary extra, boolean recognized) {
        this.key = key;
        this.transcript = transcript;
        // A null word list becomes an empty WordList, so the time getters and toJSON never see
        // null. A non-null list is wrapped in a new WordList.
        this.words = words == null ? new WordList() : new WordList(words);
        this.extra = extra;
        this.dictationResult = dictationResult;
        this.recognized = recognized;
    }

    public final String getKey() {
        return this.key;
    }

    public final boolean isRecognized() {
        return this.recognized;
    }

    public final List getWords() {
        return this.words;
    }

    /**
     * Times come from the first and last words and are 0 for a phrase without words.
     */
    public final long getStartTime() {
        return !this.words.isEmpty() ? ((InterpretedRecognition$Word) this.words.get(0)).getStartTime() : 0;
    }

    public final long getEndTime() {
        return !this.words.isEmpty() ? ((InterpretedRecognition$Word) this.words.get(this.words.size() - 1)).getEndTime() : 0;
    }

    public final Data$Dictionary getExtra() {
        return this.extra;
    }

    public final DictationResult getDictationResult() {
        return this.dictationResult;
    }

    @Override
    public final String toString() {
        return this.transcript;
    }

    @Override
    public final int hashCode() {
        int i = 0;
        // Hashes the same six fields that equals compares, in the same order.
        int hashCode = ((((((((((this.dictationResult == null ? 0 : this.dictationResult.hashCode()) + 31) * 31) + (this.extra == null ? 0 : this.extra.hashCode())) * 31) + (this.recognized ? 1231 : 1237)) * 31) + (this.key == null ? 0 : this.key.hashCode())) * 31) + (this.transcript == null ? 0 : this.transcript.hashCode())) * 31;
        if (this.words != null) {
            i = this.words.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = true;
        if (this != obj) {
            if (obj == null) {
                z = false;
            } else if (getClass() != obj.getClass()) {
                z = false;
            } else {
                InterpretedRecognition$Phrase other = (InterpretedRecognition$Phrase) obj;
                if (this.dictationResult == null) {
                    if (other.dictationResult != null) {
                        return false;
                    }
                } else if (!this.dictationResult.equals(other.dictationResult)) {
                    return false;
                }
                if (this.extra == null) {
                    if (other.extra != null) {
                        return false;
                    }
                } else if (!this.extra.equals(other.extra)) {
                    return false;
                }
                if (this.recognized != other.recognized) {
                    return false;
                }
                if (this.key == null) {
                    if (other.key != null) {
                        return false;
                    }
                } else if (!this.key.equals(other.key)) {
                    return false;
                }
                if (this.transcript == null) {
                    if (other.transcript != null) {
                        return false;
                    }
                } else if (!this.transcript.equals(other.transcript)) {
                    return false;
                }
                return this.words == null ? other.words == null : this.words.equals(other.words);
            }
        }
        return z;
    }

    @Override
    public final JSONObject toJSON() {
        JsonObjectBuilder json = new JsonObjectBuilder();
        json.put("key", this.key);
        json.put("trans", this.transcript);
        if (this.extra != null) {
            json.put("extra", this.extra.toJSON());
        }
        // The WordList is stored as is; only extra and dictationResult are converted with toJSON
        // here.
        json.put("words", this.words);
        json.put("isrecognized", Boolean.valueOf(this.recognized));
        if (this.dictationResult != null) {
            json.put("dictresult", this.dictationResult.toJSON());
        }
        return json;
    }

    public static InterpretedRecognition$Phrase createFromJSON(JSONObject json) throws JSONException {
        DictationResultImpl dictationResult = null;
        // org.json's optString without a default returns "" for a missing key. A phrase read back
        // without a key therefore has an empty key rather than null, and will still be looked up
        // during resolution.
        String key = json.optString("key");
        String transcript = json.getString("trans");
        // "trans", "isrecognized" and "words" are required; a missing one throws JSONException.
        boolean isRecognized = json.getBoolean("isrecognized");
        JSONArray wordsJSON = json.getJSONArray("words");
        List words = new ArrayList(wordsJSON.length());
        for (int i = 0; i < wordsJSON.length(); i++) {
            words.add(InterpretedRecognition$Word.createFromJSON(wordsJSON.getJSONObject(i)));
        }
        JSONObject extraJSON = json.optJSONObject("extra");
        Data$Dictionary extra = extraJSON != null ? Data$Dictionary.createFromJSON(extraJSON) : null;
        JSONObject dictResultJSON = json.optJSONObject("dictresult");
        if (dictResultJSON != null) {
            dictationResult = DictationResultImpl.fromJSON(dictResultJSON);
        }
        return new InterpretedRecognition$Phrase(key, transcript, words, dictationResult, extra, isRecognized);
    }
}
