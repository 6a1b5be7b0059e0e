package com.ixnotec.dragon.toolkit.recognition;

import com.ixnotec.dragon.toolkit.data.Data$Dictionary;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.json.JsonArrayBuilder;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.util.internal.ObjectUtils;
import com.ixnotec.dragon.toolkit.util.internal.ListJoiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One candidate interpretation, made of keyed phrases. The phrase list keeps its order and the map
 * gives lookup by key.
 */
public final class InterpretedRecognition$Choice implements JSONCompliant {
    private final Map phraseMap;
    private final List phrases;
    private final String transcript;
    private final String recognitionType;
    private final int score;
    private final Data$Dictionary extra;
    private final boolean allRecognized;

    // Package-visible route to the private constructor; the trailing byte is ignored.
    InterpretedRecognition$Choice(String transcript, String recognitionType, int score, List phrases, Data$Dictionary extra, byte unused) {
        this(transcript, recognitionType, score, phrases, extra);
    }

    /**
     * An empty phrase list leaves allRecognized true. When two phrases share a key, the map keeps
     * the later one, while the list keeps both.
     */
    private InterpretedRecognition$Choice(String transcript, String recognitionType, int score, List phrases, Data$Dictionary extra) {
        this.recognitionType = recognitionType;
        this.phraseMap = new HashMap();
        this.phrases = new ArrayList(phrases.size());
        this.transcript = transcript;
        this.score = score;
        this.extra = extra;
        boolean allThisTime = true;
        this.phrases.addAll(phrases);
        // Iterates the caller's list. The copy made above only keeps later changes to that list
        // away from this choice.
        for (InterpretedRecognition$Phrase phrase : (List<InterpretedRecognition$Phrase>) phrases) {
            this.phraseMap.put(phrase.getKey(), phrase);
            allThisTime = !phrase.isRecognized() ? false : allThisTime;
        }
        this.allRecognized = allThisTime;
    }

    public final String getRecognitionType() {
        return this.recognitionType;
    }

    public final boolean isAllRecognized() {
        return this.allRecognized;
    }

    /**
     * Two choices match when they have the same recognition type and the same phrase keys in the
     * same order. Transcripts, scores and recognition flags are not compared.
     */
    public final boolean matches(InterpretedRecognition$Choice other) {
        if (!ObjectUtils.areEqual(other.recognitionType, this.recognitionType)) {
            return false;
        }
        int phrasesSize = this.phrases.size();
        List otherPhrases = other.phrases;
        if (otherPhrases.size() != phrasesSize) {
            return false;
        }
        for (int i = 0; i < phrasesSize; i++) {
            InterpretedRecognition$Phrase thisPhrase = (InterpretedRecognition$Phrase) this.phrases.get(i);
            InterpretedRecognition$Phrase otherPhrase = (InterpretedRecognition$Phrase) otherPhrases.get(i);
            if (!ObjectUtils.areEqual(thisPhrase.getKey(), otherPhrase.getKey())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a new choice in which each unrecognized phrase is replaced by a recognized phrase
     * with the same key, taken from a matching choice in priorResults. Returns this when nothing
     * needs resolving. Returns null if a phrase cannot be resolved and fallbackToFirst is false;
     * otherwise that phrase is kept unchanged.
     */
    public final InterpretedRecognition$Choice resolveUnrecognizedPhrases(InterpretedRecognition priorResults, boolean fallbackToFirst) {
        if (isAllRecognized()) {
            return this;
        }
        List newPhrases = new ArrayList(this.phrases.size());
        // The result's extra comes only from the prior choices that were used; this choice's own
        // extra is not carried over.
        Data$Dictionary newExtra = null;
        for (InterpretedRecognition$Phrase phrase : (List<InterpretedRecognition$Phrase>) this.phrases) {
            InterpretedRecognition$Phrase newPhrase;
            if (phrase.isRecognized()) {
                newPhrase = phrase;
            } else {
                newPhrase = null;
                String key = phrase.getKey();
                // A phrase with a null key can never be resolved from prior results.
                if (key != null) {
                    // Take the first recognized phrase with this key from a matching prior choice.
                    for (InterpretedRecognition$Choice priorChoice : (List<InterpretedRecognition$Choice>) priorResults.choices) {
                        if (matches(priorChoice)) {
                            InterpretedRecognition$Phrase candidate = priorChoice.getPhrase(key);
                            if (candidate != null && candidate.isRecognized()) {
                                newPhrase = candidate;
                                // The first prior extra used is taken by reference. Extras used
                                // later are passed to putAll on that same object, so the prior
                                // choice's dictionary changes as well.
                                if (newExtra == null) {
                                    newExtra = priorChoice.extra;
                                } else if (priorChoice.extra != null) {
                                    newExtra.putAll(priorChoice.extra);
                                }
                                break;
                            }
                        }
                    }
                }
                if (newPhrase == null) {
                    if (!fallbackToFirst) {
                        Logger.warn(this, "Unable to resolve unrecognized phrases in " + this.transcript);
                        return null;
                    }
                    newPhrase = phrase;
                }
            }
            newPhrases.add(newPhrase);
        }
        // The new transcript is the resolved phrases joined with single spaces. Score and type are
        // kept from this choice.
        return new InterpretedRecognition$Choice(ListJoiner.join(newPhrases, " "), this.recognitionType, this.score, newPhrases, newExtra);
    }

    public final int getScore() {
        return this.score;
    }

    public final List getPhrases() {
        return this.phrases;
    }

    public final InterpretedRecognition$Phrase getPhrase(String key) {
        return (InterpretedRecognition$Phrase) this.phraseMap.get(key);
    }

    public final Data$Dictionary getExtra() {
        return this.extra;
    }

    @Override
    public final String toString() {
        return this.transcript;
    }

    @Override
    public final int hashCode() {
        int i;
        int i2;
        int i4 = 0;
        // Combines every field that equals compares; 1231 and 1237 are the values Boolean.hashCode
        // uses for true and false.
        int hashCode = (((this.extra == null ? 0 : this.extra.hashCode()) + 31) * 31) + (this.allRecognized ? 1231 : 1237);
        if (this.phraseMap == null) {
            i = 0;
        } else {
            i = this.phraseMap.hashCode();
        }
        hashCode = (hashCode * 31) + i;
        if (this.phrases == null) {
            i2 = 0;
        } else {
            i2 = this.phrases.hashCode();
        }
        hashCode = (hashCode * 31) + i2;
        if (this.recognitionType == null) {
            i = 0;
        } else {
            i = this.recognitionType.hashCode();
        }
        hashCode = ((hashCode * 31) + i) * 31;
        i2 = getScore();
        if (this.transcript != null) {
            i4 = this.transcript.hashCode();
        }
        return ((hashCode + i2) * 31) + i4;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            InterpretedRecognition$Choice other = (InterpretedRecognition$Choice) obj;
            if (this.extra == null) {
                if (other.extra != null) {
                    return false;
                }
            } else if (!this.extra.equals(other.extra)) {
                return false;
            }
            if (this.allRecognized != other.allRecognized) {
                return false;
            }
            if (this.phraseMap == null) {
                if (other.phraseMap != null) {
                    return false;
                }
            } else if (!this.phraseMap.equals(other.phraseMap)) {
                return false;
            }
            if (this.phrases == null) {
                if (other.phrases != null) {
                    return false;
                }
            } else if (!this.phrases.equals(other.phrases)) {
                return false;
            }
            if (this.recognitionType == null) {
                if (other.recognitionType != null) {
                    return false;
                }
            } else if (!this.recognitionType.equals(other.recognitionType)) {
                return false;
            }
            if (this.score != other.score) {
                return false;
            }
            return this.transcript == null ? other.transcript == null : this.transcript.equals(other.transcript);
        } else {
            return true;
        }
    }

    @Override
    public final JSONObject toJSON() {
        JsonObjectBuilder json = new JsonObjectBuilder();
        json.put("trans", this.transcript);
        json.put("type", this.recognitionType);
        json.put("score", Integer.valueOf(this.score));
        if (this.extra != null) {
            json.put("extra", this.extra);
        }
        JsonArrayBuilder phrasesJSON = new JsonArrayBuilder();
        for (InterpretedRecognition$Phrase phrase : (List<InterpretedRecognition$Phrase>) this.phrases) {
            phrasesJSON.add(phrase.toJSON());
        }
        json.put("phrases", phrasesJSON);
        return json;
    }

    /**
     * All fields except "extra" are required and throw JSONException when absent. The package
     * constructor is bypassed because no byte tag is needed here.
     */
    public static InterpretedRecognition$Choice createFromJSON(JSONObject json) throws JSONException {
        String transcript = json.getString("trans");
        String recognitionType = json.getString("type");
        int score = json.getInt("score");
        JSONArray phrasesJSON = json.getJSONArray("phrases");
        List phrases = new ArrayList(phrasesJSON.length());
        for (int i = 0; i < phrasesJSON.length(); i++) {
            phrases.add(InterpretedRecognition$Phrase.createFromJSON(phrasesJSON.getJSONObject(i)));
        }
        JSONObject extraJSON = json.optJSONObject("extra");
        Data$Dictionary extra = extraJSON != null ? Data$Dictionary.createFromJSON(extraJSON) : null;
        return new InterpretedRecognition$Choice(transcript, recognitionType, score, phrases, extra);
    }
}
