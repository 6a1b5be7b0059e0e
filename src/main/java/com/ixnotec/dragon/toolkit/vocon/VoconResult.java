/*
 * Turns the raw JSON of a VoCon result, held by LocalRecognitionResult as _rawResult, into typed
 * fields once, in the constructor. An "NBest" result yields speech and in-grammar flags, the
 * hypothesis array, the top hypothesis's confidence and a user id. A "Table" result yields only
 * the interpretation array, and anything else stays UNKNOWN. Package code may afterwards call
 * matchWakeupPhrase and detectWakeupType to fill the wakeup fields from the top hypothesis's
 * _startRule. Public getters check the result type first, and wakeup timestamps are offsets added
 * to the reference timestamp given at construction.
 */
package com.ixnotec.dragon.toolkit.vocon;

import com.ixnotec.dragon.toolkit.recognition.LocalRecognitionResult;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VoconResult extends LocalRecognitionResult implements JSONCompliant {
    /**
     * Passing this as refTimestamp makes both wakeup timestamp getters return -1 without reading
     * any hypothesis.
     */
    public static final int REF_WAKEUP_TIMESTAMP_UNAVAILABLE = -1;

    private JSONArray choiceList;
    private int confidence;
    private ResultType resultType;
    private long refWakeupTimestamp;
    private String recognizedWakeupPhrase;
    // 0: unknown, 1: regular, 2: seamless
    private int wakeupType;
    private int userID;

    private JSONArray interpretationList;
    private boolean outOfGrammar;
    private boolean speech;

    /**
     * Defaults are set before parsing so that a failed lookup still leaves a usable object. Fields
     * assigned before the failing lookup keep their parsed values, and the rest keep these
     * defaults.
     */
    VoconResult(String rawResult, long refTimestamp) {
        super(rawResult);
        resultType = ResultType.UNKNOWN;
        speech = false;
        outOfGrammar = false;
        choiceList = null;
        interpretationList = null;
        confidence = -1;
        userID = 0;
        refWakeupTimestamp = refTimestamp;
        recognizedWakeupPhrase = null;
        wakeupType = WakeupType.UNKNOWN;
        try {
            // A missing _resultType throws straight to the catch, which leaves resultType UNKNOWN.
            final String result_type = _rawResult.getString("_resultType");
            if (result_type.equals("NBest")) {
                resultType = ResultType.NBEST;
                // Only the exact strings "yes" and "no" count here. Any other value gives both
                // speech and outOfGrammar false.
                speech = _rawResult.getString("_isSpeech").equals("yes");
                outOfGrammar = _rawResult.getString("_isInGrammar").equals("no");
                choiceList = _rawResult.getJSONArray("_hypotheses");
                // With an empty hypothesis array, confidence stays -1 and userID stays 0.
                if (choiceList.length() > 0) {
                    confidence = choiceList.getJSONObject(0).getInt("_conf");
                    final JSONArray entry = choiceList.getJSONObject(0).getJSONArray("_items");
                    int uid = 0;
                    // Only the top hypothesis is scanned. The first positive _userID.lo32 is kept;
                    // later items and tag nodes do not replace it.
                    for (int i = 0; i < entry.length(); ++i) {
                        final JSONObject node = entry.getJSONObject(i);
                        // A node without _type throws and ends the whole parse before userID is
                        // assigned. In that case userID stays 0 although confidence is already
                        // set.
                        if (node.getString("_type").equals("tag")) {
                            final JSONArray items = node.getJSONArray("_items");
                            for (int j = 0; j < items.length(); ++j) {
                                final JSONObject item = items.getJSONObject(j);
                                // A zero or negative value does not end the search and can be
                                // replaced later. Reading 0 then 7 keeps 7, and reading -3 then 5
                                // keeps 5, but if only -3 is ever seen userID ends as -3. The
                                // break leaves only the inner loop; the uid <= 0 test is what
                                // stops the outer loop from overwriting.
                                if (uid <= 0 && item.has("_userID.lo32")) {
                                    uid = item.getInt("_userID.lo32");
                                    if (uid > 0) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    userID = uid;
                }
            }
            else if (result_type.equals("Table")) {
                resultType = ResultType.TABLE;
                interpretationList = _rawResult.getJSONArray("_interpretations");
            }
            else {
                // resultType stays UNKNOWN, so every type-guarded getter fails its check.
                Logger.error(this, "VoCon result type not supported.");
            }
        }
        catch (JSONException err) {
            Logger.error(this, "Unable to parse VoCon results.", err);
        }
    }

    public final ResultType getResultType() {
        return resultType;
    }

    public final boolean isSpeech() {
        Preconditions.checkArgument("ResultType", resultType == ResultType.NBEST);
        return speech;
    }

    public final boolean isOutOfGrammar() {
        Preconditions.checkArgument("ResultType", resultType == ResultType.NBEST);
        return outOfGrammar;
    }

    /**
     * Looks in the given hypothesis for a terminal with orthography "<...>" and a positive _conf.
     * A top-level match returns at once, and a match one level down inside any non-terminal sets
     * the flag and keeps scanning. An index at or past the hypothesis count returns false instead
     * of throwing. If a later node fails to parse, the flag found so far is still returned.
     */
    public final boolean hasGenericSpeech(int choice) {
        Preconditions.checkArgument("ResultType", resultType == ResultType.NBEST);
        if (choice >= choiceList.length()) {
            return false;
        }
        boolean speech = false;
        try {
            final JSONArray entry = choiceList.getJSONObject(choice).getJSONArray("_items");
            for (int i = 0; i < entry.length(); ++i) {
                final JSONObject node = entry.getJSONObject(i);
                if (node.getString("_type").equals("terminal")) {
                    if (node.getString("_orthography").equals("<...>") && node.getInt("_conf") > 0) {
                        return true;
                    }
                }
                else {
                    final JSONArray items = node.getJSONArray("_items");
                    for (int j = 0; j < items.length(); ++j) {
                        final JSONObject item = items.getJSONObject(j);
                        if (item.getString("_type").equals("terminal")) {
                            if (item.getString("_orthography").equals("<...>") && item.getInt("_conf") > 0) {
                                speech = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException err) {
            Logger.error(this, "Unable to detect generic speech data", err);
        }
        return speech;
    }

    public final int getConfidence() {
        Preconditions.checkArgument("ResultType", resultType == ResultType.NBEST);
        return confidence;
    }

    public final int getUserID() {
        Preconditions.checkArgument("ResultType", resultType == ResultType.NBEST);
        return userID;
    }

    /**
     * The text before the first '#' in _startRule is parsed as an int and compared with
     * String.hashCode of each phrase. For example, "99#main" selects the first phrase whose
     * hashCode is 99, so duplicates or hash collisions resolve to the earlier phrase. A '#' at
     * index 0, no '#', or a non-numeric prefix (its NumberFormatException is caught and logged)
     * leaves recognizedWakeupPhrase unchanged.
     */
    final void matchWakeupPhrase(List<String> wakeupList) {
        if (choiceList != null && choiceList.length() > 0) {
            try {
                String startRule = choiceList.getJSONObject(0).optString("_startRule");
                if (startRule != null && startRule.length() > 0) {
                    final int dashPosition = startRule.indexOf("#");
                    if (dashPosition > 0) {
                        final Integer ruleHash = Integer.valueOf(startRule.substring(0, dashPosition));
                        for (String wakeupPhrase : wakeupList) {
                            if (wakeupPhrase.hashCode() == ruleHash) {
                                recognizedWakeupPhrase = wakeupPhrase;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception err) {
                Logger.error(this, "Error setting recognized wake-up phrase", err);
            }
        }
    }

    /**
     * Only the top hypothesis is read. A missing or empty rule leaves wakeupType UNKNOWN, which is
     * also what the getter reports until this is called.
     */
    final void detectWakeupType() {
        if (choiceList != null && choiceList.length() > 0) {
            try {
                String startRule = choiceList.getJSONObject(0).optString("_startRule");
                if (startRule != null && startRule.length() > 0) {
                    // presence of string "seamless" sufficient to flag Seamless wake-up
                    wakeupType = startRule.contains("seamless") ? WakeupType.SEAMLESS : WakeupType.REGULAR;
                }
            } catch (Exception err) {
                Logger.error(this, "Error setting recognized wake-up phrase", err);
            }
        }
    }

    public final String getRecognizedWakeupPhrase() {
        Preconditions.checkArgument("ResultType", resultType == ResultType.NBEST);
        return recognizedWakeupPhrase;
    }

    public final int getWakeupType() {
        Preconditions.checkArgument("ResultType", resultType == ResultType.NBEST);
        return wakeupType;
    }

    /**
     * Adds the top hypothesis's _beginTimeMs to the reference: a reference of 10000 and
     * _beginTimeMs of 250 give 10250. A missing key counts as 0, and a parse failure such as an
     * empty hypothesis array also yields -1.
     */
    public final long getWakeupStartTimestamp() {
        Preconditions.checkArgument("ResultType", resultType == ResultType.NBEST);
        if (refWakeupTimestamp == REF_WAKEUP_TIMESTAMP_UNAVAILABLE) {
            return REF_WAKEUP_TIMESTAMP_UNAVAILABLE;
        }
        try {
            return refWakeupTimestamp + choiceList.getJSONObject(0).optInt("_beginTimeMs");
        }
        catch (JSONException err) {
            Logger.error(this, "Unable to parse wake-up start timestamp.", err);
        }
        return -1;
    }

    /**
     * With no break, the last "wuw_X" item wins: a reference of 10000 with matches ending at 400
     * and 900 gives 10900. No match gives -1. Every item must carry _orthography, and a parse
     * failure keeps whatever was found before it.
     */
    public final long getWakeupEndTimestamp() {
        Preconditions.checkArgument("ResultType", resultType == ResultType.NBEST);
        long timestamp = -1;
        if (refWakeupTimestamp == REF_WAKEUP_TIMESTAMP_UNAVAILABLE) {
            return timestamp;
        }
        try {
            final JSONArray entry = choiceList.getJSONObject(0).getJSONArray("_items");
            for (int i = 0; i < entry.length(); ++i) {
                final JSONObject node = entry.getJSONObject(i);
                if (node.getString("_orthography").equals("wuw_X")) {
                    timestamp = refWakeupTimestamp + node.getInt("_endTimeMs");
                }
            }
        }
        catch (JSONException err) {
            Logger.error(this, "Unable to parse wake-up end timestamp.", err);
        }
        return timestamp;
    }

    public final JSONArray getChoiceList() {
        Preconditions.checkArgument("ResultType", resultType == ResultType.NBEST);
        return choiceList;
    }

    public final int getChoiceCount() {
        Preconditions.checkArgument("ResultType", resultType == ResultType.NBEST);
        return choiceList.length();
    }

    public final JSONArray getInterpretationList() {
        Preconditions.checkArgument("ResultType", resultType == ResultType.TABLE);
        return interpretationList;
    }

    public final int getInterpretationCount() {
        Preconditions.checkArgument("ResultType", resultType == ResultType.TABLE);
        return interpretationList.length();
    }

    /**
     * Mixes exactly the fields equals compares, leaving out the raw JSON. Both methods must change
     * together so that equal results keep equal hashes.
     */
    @Override
    public final int hashCode() {
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + confidence;
        result = PRIME * result + ((interpretationList == null) ? 0 : interpretationList.hashCode());
        result = PRIME * result + (outOfGrammar ? 1231 : 1237);
        result = PRIME * result + (speech ? 1231 : 1237);
        result = PRIME * result + ((choiceList == null) ? 0 : choiceList.hashCode());
        result = PRIME * result + (int) (refWakeupTimestamp ^ (refWakeupTimestamp >>> 32));
        result = PRIME * result + ((resultType == null) ? 0 : resultType.hashCode());
        result = PRIME * result + userID;
        result = PRIME * result + (recognizedWakeupPhrase != null ? recognizedWakeupPhrase.hashCode() : 0);
        result = PRIME * result + wakeupType;
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VoconResult other = (VoconResult) obj;
        if (confidence != other.confidence)
            return false;
        if (interpretationList == null) {
            if (other.interpretationList != null)
                return false;
        }
        else if (!interpretationList.equals(other.interpretationList))
            return false;
        if (outOfGrammar != other.outOfGrammar)
            return false;
        if (speech != other.speech)
            return false;
        if (choiceList == null) {
            if (other.choiceList != null)
                return false;
        }
        else if (!choiceList.equals(other.choiceList))
            return false;
        if (refWakeupTimestamp != other.refWakeupTimestamp)
            return false;
        if (resultType != other.resultType)
            return false;
        if (userID != other.userID)
            return false;
        if (recognizedWakeupPhrase == null) {
            if (other.recognizedWakeupPhrase != null)
                return false;
        }
        else if (!recognizedWakeupPhrase.equals(other.recognizedWakeupPhrase))
            return false;
        if (wakeupType != other.wakeupType) {
            return false;
        }
        return true;
    }

    @Override
    public final JSONObject toJSON() {
        final JsonObjectBuilder obj = new JsonObjectBuilder();
        obj.safePut("rawres", _rawResult);
        return obj;
    }

    @Override
    public final String toString() {
        Preconditions.checkArgument("ResultType", resultType == ResultType.NBEST);
        String text = "";
        try {
            final JSONArray entry = choiceList.getJSONObject(0).getJSONArray("_items");
            for (int i = 0; i < entry.length(); ++i) {
                final JSONObject node = entry.getJSONObject(i);
                if (node.getString("_type").equals("terminal")) {
                    text += node.getString("_orthography") + " ";
                }
                else {
                    final JSONArray items = node.getJSONArray("_items");
                    for (int j = 0; j < items.length(); ++j) {
                        text += items.getJSONObject(j).getString("_orthography") + " ";
                    }
                }
            }
        }
        catch (JSONException err) {
            Logger.error(this, "Failed to parse top-entry.", err);
        }
        return text;
    }

    /**
     * Wakeup kinds are plain int constants, which is why getWakeupType returns an int.
     */
    public static class WakeupType {
        public static final int UNKNOWN = 0;
        public static final int REGULAR = 1;
        public static final int SEAMLESS = 2;
        final VoconResult result;
        public WakeupType (VoconResult result) {this.result = result;}
    }

    /**
     * UNKNOWN covers both unsupported _resultType values and results whose _resultType could not
     * be read.
     */
    public enum ResultType {
        NBEST,
        TABLE,
        UNKNOWN,
    }
}
