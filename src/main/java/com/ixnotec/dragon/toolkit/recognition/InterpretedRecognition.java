package com.ixnotec.dragon.toolkit.recognition;

import com.ixnotec.dragon.toolkit.data.Data$Dictionary;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonArrayBuilder;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recognition result holding ranked choices; score, phrases, toString and the phrase lookups all
 * read only the first choice.
 */
public final class InterpretedRecognition implements JSONCompliant {
    public static final int GATE_CONFIDENCE_UNAVAILABLE = -1;
    /**
     * Package-visible so that InterpretedRecognition$Choice can scan prior choices when resolving
     * unrecognized phrases.
     */
    final List choices;
    private final String prompt;
    private final int gateConfidence;

    public InterpretedRecognition() {
        // A null literal cannot bind to the int overload, so this calls the String constructor:
        // prompt is null and gate confidence is GATE_CONFIDENCE_UNAVAILABLE.
        this(null);
    }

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
     * Copies the given list so later changes to the caller's list do not reach this result.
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
     * An empty result scores 0 rather than throwing.
     */
    public final int getScore() {
        if (this.choices.isEmpty()) {
            return 0;
        }
        return ((InterpretedRecognition$Choice) this.choices.get(0)).getScore();
    }

    public final int getGateConfidence() {
        return this.gateConfidence;
    }

    public final List getPhrases() {
        // Returns the first choice's own phrase list, not a copy; with no choices a new empty list
        // is returned.
        return !this.choices.isEmpty() ? ((InterpretedRecognition$Choice) this.choices.get(0)).getPhrases() : new ArrayList(0);
    }

    public final InterpretedRecognition$Phrase getPhrase(String key) {
        return !this.choices.isEmpty() ? ((InterpretedRecognition$Choice) this.choices.get(0)).getPhrase(key) : null;
    }

    public final void addChoice(String transcription, String recognitionType, int score, List phrases, Data$Dictionary extra) {
        // The trailing byte selects the package-visible Choice constructor; the phrase list is
        // copied there.
        this.choices.add(new InterpretedRecognition$Choice(transcription, recognitionType, score, phrases, extra, (byte) 0));
    }

    public final int getChoiceCount() {
        return this.choices.size();
    }

    /**
     * Throws IndexOutOfBoundsException when there are no choices, unlike getScore and getPhrases.
     */
    public final InterpretedRecognition$Choice getFirstChoice() {
        return (InterpretedRecognition$Choice) this.choices.get(0);
    }

    public final InterpretedRecognition$Choice getChoice(int i) {
        return (InterpretedRecognition$Choice) this.choices.get(i);
    }

    @Override
    public final String toString() {
        if (!this.choices.isEmpty()) {
            return ((InterpretedRecognition$Choice) this.choices.get(0)).toString();
        }
        return "[no choices]";
    }

    @Override
    public final int hashCode() {
        int i = 0;
        // Uses the same three fields that equals compares, so equal results hash alike.
        int hashCode = ((((this.choices == null ? 0 : this.choices.hashCode()) + 31) * 31) + this.gateConfidence) * 31;
        if (this.prompt != null) {
            i = this.prompt.hashCode();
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
                InterpretedRecognition other = (InterpretedRecognition) obj;
                if (this.choices == null) {
                    if (other.choices != null) {
                        return false;
                    }
                } else if (!this.choices.equals(other.choices)) {
                    return false;
                }
                if (this.gateConfidence != other.gateConfidence) {
                    z = false;
                } else if (this.prompt == null) {
                    if (other.prompt != null) {
                        z = false;
                    }
                } else if (!this.prompt.equals(other.prompt)) {
                    z = false;
                }
            }
        }
        return z;
    }

    @Override
    public final JSONObject toJSON() {
        JsonObjectBuilder json = new JsonObjectBuilder();
        JsonArrayBuilder choicesJSON = new JsonArrayBuilder();
        for (InterpretedRecognition$Choice choice : (List<InterpretedRecognition$Choice>) this.choices) {
            choicesJSON.add(choice.toJSON());
        }
        json.put("choices", choicesJSON);
        json.put("prompt", this.prompt);
        json.put("gate_confidence", Integer.valueOf(this.gateConfidence));
        return json;
    }

    public static InterpretedRecognition createFromJSON(JSONObject json) throws JSONException {
        // A missing "choices" array throws JSONException. A missing prompt becomes null, and a
        // missing gate confidence becomes GATE_CONFIDENCE_UNAVAILABLE.
        JSONArray choicesJSON = json.getJSONArray("choices");
        List choices = new ArrayList(choicesJSON.length());
        for (int i = 0; i < choicesJSON.length(); i++) {
            choices.add(InterpretedRecognition$Choice.createFromJSON(choicesJSON.getJSONObject(i)));
        }
        return new InterpretedRecognition(choices, json.optString("prompt", null), json.optInt("gate_confidence", GATE_CONFIDENCE_UNAVAILABLE));
    }
}
