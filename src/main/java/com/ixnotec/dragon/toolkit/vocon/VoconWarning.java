/*
 * Wraps a warning reason code and looks up its text in Reason.reasonTexts, where each Reason
 * constant is the index of its text. Only the code is serialized, and createFromJSON rebuilds the
 * warning after rejecting codes outside the table.
 */
package com.ixnotec.dragon.toolkit.vocon;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class VoconWarning implements JSONCompliant {

    private final int reasonCode;
    private final String reason;
    /**
     * The code must lie within reasonTexts. This constructor indexes the array directly, so an
     * out-of-range code throws ArrayIndexOutOfBoundsException.
     */
    VoconWarning(int reasonCode) {
        this.reasonCode = reasonCode;
        reason = Reason.reasonTexts[reasonCode];
    }

    public int getReasonCode() {
        return this.reasonCode;
    }

    public String getReason() {
        return this.reason;
    }

    @Override
    public final String toString() {
        return reason;
    }

    @Override
    public JSONObject toJSON() {
        final JsonObjectBuilder object = new JsonObjectBuilder();
        object.safePut("code", reasonCode);
        return object;
    }

    public static VoconWarning createFromJSON(JSONObject object) throws JSONException {
        final int rc = object.getInt("code");
        // With seven texts, codes 0 to 6 pass, while 7 or -1 raise a JSONException.
        if (rc < 0 || rc >= Reason.reasonTexts.length) {
            throw new JSONException("Invalid code");
        }
        return new VoconWarning(rc);
    }

    public static class Reason {
        public static final int NONE = 0;
        public static final int BAD_SNR = 1;
        public static final int OVERLOAD = 2;
        public static final int TOO_QUIET = 3;
        public static final int NO_SIGNAL = 4;
        public static final int POOR_MIC = 5;
        public static final int NO_LEADING_SILENCE = 6;
        /**
         * The order must match the constants above. A new reason needs its text placed at the
         * index of its constant.
         */
        static final String[] reasonTexts = {
                "None",
                "The signal to noise ratio is too low",
                "The speech level is too loud",
                "The speech level is too weak",
                "No or very low input signal",
                "The AGC cannot adjust the gain to get the input signal in the proper range",
                "The recording apparantly does not start with leading silence",
        };
    }
}
