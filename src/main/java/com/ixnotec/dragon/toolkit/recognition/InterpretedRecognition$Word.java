package com.ixnotec.dragon.toolkit.recognition;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recognized word with optional full text, pronunciation and timing.
 */
public final class InterpretedRecognition$Word implements JSONCompliant {
    /**
     * Timing counts as unsupported only when start and end are both this value.
     */
    public static final int TIMING_NOT_SUPPORTED = 0;
    private final String fullText;
    final long endTime;
    private final String pronunciation;
    final long startTime;
    private final String text;

    public InterpretedRecognition$Word(String displayText, String fullText, String pronunciation, long startTime, long endTime) {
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
        // Falls back to the display text when no full text was given. equals, hashCode and toJSON
        // use the raw field, which may be null.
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

    public final boolean isTimingSupported() {
        // A word with start 0 and end 5 reports timing as supported; only 0 and 0 reports it as
        // unsupported.
        return (this.startTime == 0 && this.endTime == 0) ? false : true;
    }

    @Override
    public final JSONObject toJSON() {
        JsonObjectBuilder json = new JsonObjectBuilder();
        json.put("text", this.text);
        json.put("fulltext", this.fullText);
        json.put("pron", this.pronunciation);
        json.put("start", Long.valueOf(this.startTime));
        json.put("end", Long.valueOf(this.endTime));
        return json;
    }

    public static InterpretedRecognition$Word createFromJSON(JSONObject json) throws JSONException {
        // "text", "start" and "end" are required. Times are read with getInt and then widened to
        // long. Missing fulltext and pron become null, matching what toJSON wrote for null fields.
        return new InterpretedRecognition$Word(json.getString("text"), json.optString("fulltext", null), json.optString("pron", null), (long) json.getInt("start"), (long) json.getInt("end"));
    }

    @Override
    public final String toString() {
        return this.text;
    }

    @Override
    public final int hashCode() {
        // Each long time is folded to an int by XOR-ing its high and low halves, the same way
        // Long.hashCode does.
        return ((((((((((int) (this.endTime ^ (this.endTime >>> 32))) + 31) * 31) + (this.fullText == null ? 0 : this.fullText.hashCode())) * 31) + (this.pronunciation == null ? 0 : this.pronunciation.hashCode())) * 31) + ((int) (this.startTime ^ (this.startTime >>> 32)))) * 31) + (this.text == null ? 0 : this.text.hashCode());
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
                InterpretedRecognition$Word other = (InterpretedRecognition$Word) obj;
                if (this.endTime != other.endTime) {
                    z = false;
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
                    z = false;
                } else if (this.text == null) {
                    if (other.text != null) {
                        z = false;
                    }
                } else if (!this.text.equals(other.text)) {
                    z = false;
                }
            }
        }
        return z;
    }
}
