/*
 * Models a recognition result as ranked choices, each made of keyed phrases, each phrase holding
 * timed words or a dictation result. The outer getters for score, phrases and phrase lookup all
 * use the first choice in the list, and they return 0, an empty list or null when there are no
 * choices. Each level can write itself with toJSON and be rebuilt by its createFromJSON, using the
 * same keys. Choice.resolveUnrecognizedPhrases fills phrases the engine did not recognize from a
 * prior InterpretedRecognition. It takes a phrase only from a prior choice whose type and ordered
 * phrase keys match this one.
 */
package com.ixnotec.dragon.toolkit.recognition;

import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.recognition.dictation.DictationResult;
import com.ixnotec.dragon.toolkit.recognition.dictation.impl.DictationResultImpl;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.ItemList;
import com.ixnotec.dragon.toolkit.util.internal.ListJoiner;
import com.ixnotec.dragon.toolkit.util.internal.ObjectUtils;
import com.ixnotec.dragon.toolkit.util.json.JsonArrayBuilder;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InterpretedRecognition implements JSONCompliant {
    /**
     * Marks a result with no gate confidence; the String constructors and createFromJSON fall back
     * to it.
     */
    public static final int GATE_CONFIDENCE_UNAVAILABLE = -1;
    /**
     * Package-visible so that InterpretedRecognition.Choice can scan prior choices when resolving
     * unrecognized phrases.
     */
    final List choices;
    private final String prompt;
    private final int gateConfidence;

    /**
     * Passes null, which cannot be an int, so the String constructor is chosen: the prompt is null
     * and the gate confidence is GATE_CONFIDENCE_UNAVAILABLE.
     */
    public InterpretedRecognition() {
        this(null);
    }

    /**
     * Results built this way have no prompt.
     */
    public InterpretedRecognition(int gateConfidence) {
        this.choices = new ArrayList();
        this.prompt = null;
        this.gateConfidence = gateConfidence;
    }

    public InterpretedRecognition(String prompt) {
        this.choices = new ArrayList();
        this.prompt = prompt;
        this.gateConfidence = GATE_CONFIDENCE_UNAVAILABLE;
    }

    /**
     * Copies the given list into a new one, so later changes to the caller's list do not reach
     * this object; only createFromJSON uses this constructor.
     */
    private InterpretedRecognition(List choices, String prompt, int gateConfidence) {
        this.choices = new ArrayList(choices.size());
        this.choices.addAll(choices);
        this.prompt = prompt;
        this.gateConfidence = gateConfidence;
    }

    public final String getPrompt() {
        return this.prompt;
    }

    /**
     * The first choice added counts as the best one: its score is the result's score, and 0 is
     * returned when there are no choices.
     */
    public final int getScore() {
        if (this.choices.isEmpty()) {
            return 0;
        }
        return ((InterpretedRecognition.Choice) this.choices.get(0)).getScore();
    }

    public final int getGateConfidence() {
        return this.gateConfidence;
    }

    /**
     * Returns the first choice's own phrase list rather than a copy; with no choices a new empty
     * list is returned each time.
     */
    public final List getPhrases() {
        return !this.choices.isEmpty() ? ((InterpretedRecognition.Choice) this.choices.get(0)).getPhrases() : new ArrayList(0);
    }

    /**
     * Null both when there are no choices and when the first choice has no phrase with this key.
     */
    public final InterpretedRecognition.Phrase getPhrase(String key) {
        return !this.choices.isEmpty() ? ((InterpretedRecognition.Choice) this.choices.get(0)).getPhrase(key) : null;
    }

    /**
     * The byte argument only selects the package-visible Choice constructor. Choices are appended,
     * so the first call decides what getScore, getPhrases and getPhrase report.
     */
    public final void addChoice(String transcription, String recognitionType, int score, List phrases, Data.Dictionary extra) {
        this.choices.add(new InterpretedRecognition.Choice(transcription, recognitionType, score, phrases, extra, (byte) 0));
    }

    public final int getChoiceCount() {
        return this.choices.size();
    }

    /**
     * Unlike getScore and getPhrases, this has no empty case: ArrayList.get throws
     * IndexOutOfBoundsException when no choice was added.
     */
    public final InterpretedRecognition.Choice getFirstChoice() {
        return (InterpretedRecognition.Choice) this.choices.get(0);
    }

    /**
     * Valid indices run from 0 to getChoiceCount() - 1; any other index throws
     * IndexOutOfBoundsException.
     */
    public final InterpretedRecognition.Choice getChoice(int i) {
        return (InterpretedRecognition.Choice) this.choices.get(i);
    }

    @Override
    public final String toString() {
        // The text form of the result is the first choice's transcript.
        if (!this.choices.isEmpty()) {
            return ((InterpretedRecognition.Choice) this.choices.get(0)).toString();
        }
        return "[no choices]";
    }

    @Override
    public final int hashCode() {
        int i = 0;
        // Combines choices, gate confidence and prompt with the usual 31 multiplier; these are the
        // fields equals compares, so equal results hash equally.
        int hashCode = ((((this.choices == null ? 0 : this.choices.hashCode()) + 31) * 31) + this.gateConfidence) * 31;
        if (this.prompt != null) {
            i = this.prompt.hashCode();
        }
        return hashCode + i;
    }

    @Override
    public final boolean equals(Object obj) {
        // Two results are equal when they are the same class and their choice lists (in order),
        // gate confidences and prompts all match.
        boolean equal = true;
        if (this != obj) {
            if (obj == null) {
                equal = false;
            } else if (getClass() != obj.getClass()) {
                equal = false;
            } else {
                InterpretedRecognition other = (InterpretedRecognition) obj;
                if (this.choices == null) {
                    if (other.choices != null) {
                        return false;
                    }
                } else if (!this.choices.equals(other.choices)) {
                    return false;
                }
                if (this.gateConfidence != other.gateConfidence) {
                    equal = false;
                } else if (this.prompt == null) {
                    if (other.prompt != null) {
                        equal = false;
                    }
                } else if (!this.prompt.equals(other.prompt)) {
                    equal = false;
                }
            }
        }
        return equal;
    }

    @Override
    public final JSONObject toJSON() {
        JsonObjectBuilder json = new JsonObjectBuilder();
        JsonArrayBuilder choicesJSON = new JsonArrayBuilder();
        for (InterpretedRecognition.Choice choice : (List<InterpretedRecognition.Choice>) this.choices) {
            choicesJSON.add(choice.toJSON());
        }
        json.put("choices", choicesJSON);
        json.put("prompt", this.prompt);
        json.put("gate_confidence", Integer.valueOf(this.gateConfidence));
        return json;
    }

    /**
     * "choices" is required and a missing array throws JSONException; "prompt" and
     * "gate_confidence" are optional.
     */
    public static InterpretedRecognition createFromJSON(JSONObject json) throws JSONException {
        JSONArray choicesJSON = json.getJSONArray("choices");
        List choices = new ArrayList(choicesJSON.length());
        for (int i = 0; i < choicesJSON.length(); i++) {
            choices.add(InterpretedRecognition.Choice.createFromJSON(choicesJSON.getJSONObject(i)));
        }
        // A missing gate confidence becomes GATE_CONFIDENCE_UNAVAILABLE and a missing prompt
        // becomes null.
        return new InterpretedRecognition(choices, json.optString("prompt", null), json.optInt("gate_confidence", GATE_CONFIDENCE_UNAVAILABLE));
    }

    /**
     * One candidate interpretation: a transcript, a recognition type, a score, optional extras and
     * its phrases both in order and indexed by key.
     */
    public static final class Choice implements JSONCompliant {
        /**
         * Maps each phrase key to its phrase so getPhrase does not scan the list; it is filled
         * once, in the constructor.
         */
        private final Map phraseMap;
        private final List phrases;
        private final String transcript;
        private final String recognitionType;
        private final int score;
        private final Data.Dictionary extra;
        /**
         * Fixed at construction; true only when every phrase passed in was recognized.
         */
        private final boolean allRecognized;

        // Package-visible route to the private constructor; the trailing byte is ignored.
        Choice(String transcript, String recognitionType, int score, List phrases, Data.Dictionary extra, byte unused) {
            this(transcript, recognitionType, score, phrases, extra);
        }

        /**
         * Example: phrases [recognized "action", unrecognized "target"] give allRecognized false,
         * and an empty list gives true. If two phrases share a key, both stay in the list but the
         * later one replaces the earlier in phraseMap. A null phrase list throws
         * NullPointerException.
         */
        private Choice(String transcript, String recognitionType, int score, List phrases, Data.Dictionary extra) {
            this.recognitionType = recognitionType;
            this.phraseMap = new HashMap();
            this.phrases = new ArrayList(phrases.size());
            this.transcript = transcript;
            this.score = score;
            this.extra = extra;
            boolean allThisTime = true;
            this.phrases.addAll(phrases);
            for (InterpretedRecognition.Phrase phrase : (List<InterpretedRecognition.Phrase>) phrases) {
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
         * Compares shape only: the same recognition type (nulls allowed), the same number of
         * phrases and the same key at each position. Transcripts, scores and recognition state are
         * ignored. Example: a "cmd" choice keyed [action, target] matches another "cmd" choice
         * keyed [action, target], but not one keyed [target, action].
         */
        public final boolean matches(Choice other) {
            if (!ObjectUtils.areEqual(other.recognitionType, this.recognitionType)) {
                return false;
            }
            int phrasesSize = this.phrases.size();
            List otherPhrases = other.phrases;
            if (otherPhrases.size() != phrasesSize) {
                return false;
            }
            for (int i = 0; i < phrasesSize; i++) {
                InterpretedRecognition.Phrase thisPhrase = (InterpretedRecognition.Phrase) this.phrases.get(i);
                InterpretedRecognition.Phrase otherPhrase = (InterpretedRecognition.Phrase) otherPhrases.get(i);
                if (!ObjectUtils.areEqual(thisPhrase.getKey(), otherPhrase.getKey())) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Returns this choice unchanged when all phrases are recognized. Otherwise it builds a new
         * choice in which each unrecognized phrase is replaced by a recognized phrase with the
         * same key from the first matching choice in priorResults. It returns null when a phrase
         * cannot be resolved and fallbackToFirst is false.
         */
        public final Choice resolveUnrecognizedPhrases(InterpretedRecognition priorResults, boolean fallbackToFirst) {
            if (isAllRecognized()) {
                return this;
            }
            // The new list keeps the phrases in their original order, so the rebuilt choice still
            // matches the same prior choices.
            List newPhrases = new ArrayList(this.phrases.size());
            // The result's extras come only from the prior choices that supplied phrases; this
            // choice's own extra is not carried over, and the value stays null when none of them
            // had extras.
            Data.Dictionary newExtra = null;
            for (InterpretedRecognition.Phrase phrase : (List<InterpretedRecognition.Phrase>) this.phrases) {
                InterpretedRecognition.Phrase newPhrase;
                if (phrase.isRecognized()) {
                    newPhrase = phrase;
                } else {
                    newPhrase = null;
                    String key = phrase.getKey();
                    // A phrase with a null key is never looked up, so it can be resolved only
                    // through the fallback.
                    if (key != null) {
                        // Take the first recognized phrase with this key from a matching prior choice.
                        for (Choice priorChoice : (List<Choice>) priorResults.choices) {
                            if (matches(priorChoice)) {
                                InterpretedRecognition.Phrase candidate = priorChoice.getPhrase(key);
                                if (candidate != null && candidate.isRecognized()) {
                                    newPhrase = candidate;
                                    // The extras used are copied into a new dictionary, so no prior
                                    // choice's dictionary changes.
                                    if (priorChoice.extra != null) {
                                        if (newExtra == null) {
                                            newExtra = new Data.Dictionary();
                                        }
                                        // When several phrases are filled, the extras of each
                                        // contributing prior choice go into the same new
                                        // dictionary, in phrase order.
                                        newExtra.putAll(priorChoice.extra);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    if (newPhrase == null) {
                        // Without the fallback, one unresolved phrase makes the whole call return
                        // null after a warning, even if other phrases were already resolved.
                        if (!fallbackToFirst) {
                            Logger.warn(this, "Unable to resolve unrecognized phrases in " + this.transcript);
                            return null;
                        }
                        // With the fallback, the unrecognized phrase is kept as it is, so the
                        // returned choice still reports isAllRecognized false.
                        newPhrase = phrase;
                    }
                }
                newPhrases.add(newPhrase);
            }
            // The transcript is rebuilt by joining the new phrases with single spaces through
            // ListJoiner; the type and score are kept from this choice.
            return new Choice(ListJoiner.join(newPhrases, " "), this.recognitionType, this.score, newPhrases, newExtra);
        }

        public final int getScore() {
            return this.score;
        }

        /**
         * Returns the internal list; phraseMap and allRecognized were fixed at construction and do
         * not follow changes made through this reference.
         */
        public final List getPhrases() {
            return this.phrases;
        }

        /**
         * Null when no phrase has this key; when keys repeat, this returns the last phrase with
         * that key.
         */
        public final InterpretedRecognition.Phrase getPhrase(String key) {
            return (InterpretedRecognition.Phrase) this.phraseMap.get(key);
        }

        public final Data.Dictionary getExtra() {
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
            // Folds every field into the hash with a 31 multiplier; booleans use 1231 and 1237,
            // the same values Boolean.hashCode uses.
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
                Choice other = (Choice) obj;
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
            for (InterpretedRecognition.Phrase phrase : (List<InterpretedRecognition.Phrase>) this.phrases) {
                phrasesJSON.add(phrase.toJSON());
            }
            json.put("phrases", phrasesJSON);
            return json;
        }

        /**
         * "trans", "type", "score" and "phrases" are required and throw JSONException when
         * missing; "extra" is optional and becomes null.
         */
        public static Choice createFromJSON(JSONObject json) throws JSONException {
            String transcript = json.getString("trans");
            String recognitionType = json.getString("type");
            int score = json.getInt("score");
            JSONArray phrasesJSON = json.getJSONArray("phrases");
            List phrases = new ArrayList(phrasesJSON.length());
            for (int i = 0; i < phrasesJSON.length(); i++) {
                phrases.add(InterpretedRecognition.Phrase.createFromJSON(phrasesJSON.getJSONObject(i)));
            }
            JSONObject extraJSON = json.optJSONObject("extra");
            Data.Dictionary extra = extraJSON != null ? Data.Dictionary.createFromJSON(extraJSON) : null;
            return new Choice(transcript, recognitionType, score, phrases, extra);
        }
    }

    /**
     * One keyed segment of a choice, holding its transcript, whether it was recognized, optional
     * extras and either word timings or a dictation result.
     */
    public static final class Phrase implements JSONCompliant {
        private final String key;
        private final String transcript;
        private final ItemList words;
        private final Data.Dictionary extra;
        /**
         * Package-visible; InterpretedRecognition.Choice reads recognition state through isRecognized.
         */
        final boolean recognized;
        private final DictationResult dictationResult;

        /**
         * A phrase built from words carries no dictation result.
         */
        public Phrase(String key, String transcript, List words, Data.Dictionary extra, boolean recognized) {
            this(key, transcript, words, null, extra, recognized);
        }

        /**
         * The transcript is taken from dictationResult.toString() and the phrase is always
         * recognized; it has no words, so both time getters return 0. A null dictationResult
         * throws NullPointerException.
         */
        public Phrase(String key, DictationResult dictationResult, Data.Dictionary extra) {
            this(key, dictationResult.toString(), null, dictationResult, extra, true);
        }

        private Phrase(String key, String transcript, List words, DictationResult dictationResult, Data.Dictionary extra, boolean recognized) {
            this.key = key;
            this.transcript = transcript;
            // A null word list becomes an empty ItemList, so the time getters and toJSON never see
            // null. A non-null list is wrapped in a new ItemList.
            this.words = words == null ? new ItemList() : new ItemList(words);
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
         * Example: words timed 100–250 and 300–480 give a start of 100 and an end of 480. A phrase
         * with no words reports 0 for both.
         */
        public final long getStartTime() {
            return !this.words.isEmpty() ? ((InterpretedRecognition.Word) this.words.get(0)).getStartTime() : 0;
        }

        public final long getEndTime() {
            return !this.words.isEmpty() ? ((InterpretedRecognition.Word) this.words.get(this.words.size() - 1)).getEndTime() : 0;
        }

        public final Data.Dictionary getExtra() {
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
            // Combines the dictation result, extras, recognized flag, key, transcript and words
            // with a 31 multiplier, matching the fields equals compares.
            int hashCode = ((((((((((this.dictationResult == null ? 0 : this.dictationResult.hashCode()) + 31) * 31) + (this.extra == null ? 0 : this.extra.hashCode())) * 31) + (this.recognized ? 1231 : 1237)) * 31) + (this.key == null ? 0 : this.key.hashCode())) * 31) + (this.transcript == null ? 0 : this.transcript.hashCode())) * 31;
            if (this.words != null) {
                i = this.words.hashCode();
            }
            return hashCode + i;
        }

        @Override
        public final boolean equals(Object obj) {
            boolean equal = true;
            if (this != obj) {
                if (obj == null) {
                    equal = false;
                } else if (getClass() != obj.getClass()) {
                    equal = false;
                } else {
                    Phrase other = (Phrase) obj;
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
            return equal;
        }

        @Override
        public final JSONObject toJSON() {
            JsonObjectBuilder json = new JsonObjectBuilder();
            json.put("key", this.key);
            json.put("trans", this.transcript);
            if (this.extra != null) {
                json.put("extra", this.extra.toJSON());
            }
            // The ItemList is stored as is; only extra and dictationResult are converted with toJSON
            // here.
            json.put("words", this.words);
            json.put("isrecognized", Boolean.valueOf(this.recognized));
            if (this.dictationResult != null) {
                json.put("dictresult", this.dictationResult.toJSON());
            }
            return json;
        }

        /**
         * "trans", "isrecognized" and "words" are required; "extra" and "dictresult" are optional
         * and become null when absent.
         */
        public static Phrase createFromJSON(JSONObject json) throws JSONException {
            DictationResultImpl dictationResult = null;
            // A missing key is read back as null, matching what toJSON wrote for a null key, so the
            // phrase is not looked up during resolution.
            String key = json.optString("key", null);
            String transcript = json.getString("trans");
            boolean isRecognized = json.getBoolean("isrecognized");
            JSONArray wordsJSON = json.getJSONArray("words");
            List words = new ArrayList(wordsJSON.length());
            for (int i = 0; i < wordsJSON.length(); i++) {
                words.add(InterpretedRecognition.Word.createFromJSON(wordsJSON.getJSONObject(i)));
            }
            JSONObject extraJSON = json.optJSONObject("extra");
            Data.Dictionary extra = extraJSON != null ? Data.Dictionary.createFromJSON(extraJSON) : null;
            JSONObject dictResultJSON = json.optJSONObject("dictresult");
            if (dictResultJSON != null) {
                dictationResult = DictationResultImpl.fromJSON(dictResultJSON);
            }
            // A phrase read back with a dictation result keeps the transcript stored in JSON
            // rather than deriving it from dictationResult.toString().
            return new Phrase(key, transcript, words, dictationResult, extra, isRecognized);
        }
    }

    /**
     * One recognized word: display text, optional full text and pronunciation, and start and end
     * times.
     */
    public static final class Word implements JSONCompliant {
        /**
         * A time of 0 means the engine gave no timing; see isTimingSupported.
         */
        public static final int TIMING_NOT_SUPPORTED = 0;
        private final String fullText;
        /**
         * Package-visible like startTime; the public getters return the same values.
         */
        final long endTime;
        private final String pronunciation;
        final long startTime;
        private final String text;

        public Word(String displayText, String fullText, String pronunciation, long startTime, long endTime) {
            this.text = displayText;
            this.fullText = fullText;
            this.pronunciation = pronunciation;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public final String getText() {
            return this.text;
        }

        public final String getFullText() {
            // Falls back to the display text when no full text was given, so this is non-null
            // whenever text is non-null.
            return this.fullText == null ? this.text : this.fullText;
        }

        public final String getPronunciation() {
            return this.pronunciation;
        }

        public final long getStartTime() {
            return this.startTime;
        }

        public final long getEndTime() {
            return this.endTime;
        }

        /**
         * Timing counts as missing only when both times are 0; for example, start 0 and end 120
         * counts as supported.
         */
        public final boolean isTimingSupported() {
            return (this.startTime == 0 && this.endTime == 0) ? false : true;
        }

        @Override
        public final JSONObject toJSON() {
            // Uses the same keys that createFromJSON reads: "text", "fulltext", "pron", "start"
            // and "end".
            JsonObjectBuilder json = new JsonObjectBuilder();
            json.put("text", this.text);
            json.put("fulltext", this.fullText);
            json.put("pron", this.pronunciation);
            json.put("start", Long.valueOf(this.startTime));
            json.put("end", Long.valueOf(this.endTime));
            return json;
        }

        public static Word createFromJSON(JSONObject json) throws JSONException {
            // "text", "start" and "end" are required, while "fulltext" and "pron" default to null.
            // The times are read as ints and then widened to long.
            return new Word(json.getString("text"), json.optString("fulltext", null), json.optString("pron", null), (long) json.getInt("start"), (long) json.getInt("end"));
        }

        @Override
        public final String toString() {
            return this.text;
        }

        @Override
        public final int hashCode() {
            // Hashes all five fields; each long is folded into an int as Long.hashCode does.
            return ((((((((((int) (this.endTime ^ (this.endTime >>> 32))) + 31) * 31) + (this.fullText == null ? 0 : this.fullText.hashCode())) * 31) + (this.pronunciation == null ? 0 : this.pronunciation.hashCode())) * 31) + ((int) (this.startTime ^ (this.startTime >>> 32)))) * 31) + (this.text == null ? 0 : this.text.hashCode());
        }

        @Override
        public final boolean equals(Object obj) {
            boolean equal = true;
            if (this != obj) {
                if (obj == null) {
                    equal = false;
                } else if (getClass() != obj.getClass()) {
                    equal = false;
                } else {
                    Word other = (Word) obj;
                    if (this.endTime != other.endTime) {
                        equal = false;
                    } else if (this.fullText == null) {
                        if (other.fullText != null) {
                            return false;
                        }
                    } else if (!this.fullText.equals(other.fullText)) {
                        return false;
                    }
                    if (this.pronunciation == null) {
                        if (other.pronunciation != null) {
                            return false;
                        }
                    } else if (!this.pronunciation.equals(other.pronunciation)) {
                        return false;
                    }
                    if (this.startTime != other.startTime) {
                        equal = false;
                    } else if (this.text == null) {
                        if (other.text != null) {
                            equal = false;
                        }
                    } else if (!this.text.equals(other.text)) {
                        equal = false;
                    }
                }
            }
            return equal;
        }
    }
}
