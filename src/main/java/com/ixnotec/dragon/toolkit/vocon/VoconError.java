package com.ixnotec.dragon.toolkit.vocon;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the error codes that are provided in the result provided by the
 * recognizer.
 * 
 */
public class VoconError implements JSONCompliant {
    private final int reasonCode;

    private final String reason;

    /**
     * The code is used directly as an index into Reason.messages. Any value outside 0..15 throws
     * ArrayIndexOutOfBoundsException here.
     */
    VoconError(int code) {
        this.reasonCode = code;
        this.reason = Reason.messages[code];
    }

    /**
     * Get the integer error code. See {@link Reason} for possible reason codes.
     * 
     * @return An integer value identifying the error.
     */
    public int getReasonCode() {
        return reasonCode;
    }

    /**
     * Get a human-readable reason why the recognition failed, e.g. for logging
     * or debugging.
     * 
     * @return A human-readable string about the error reason.
     */
    public String getReason() {
        return reason;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixnotec.dragon.toolkit.util.JSONCompliant#toJSON()
     */
    @Override
    public JSONObject toJSON() {
        final JsonObjectBuilder json = new JsonObjectBuilder();
        // Only the code is stored. The message text is looked up again from Reason.messages when
        // the error is read back.
        json.putValue("code", Integer.valueOf(reasonCode));
        return json;
    }

    /**
     * Instantiate a new VoconError from a JSONObject.
     * 
     * @param json
     *            object to copy data from
     * @return newly created VoconError
     * @throws JSONException
     *             if data cannot be parsed from the JSONObject
     */
    public static VoconError createFromJSON(JSONObject json) throws JSONException {
        final int code = json.getInt("code");
        // This keeps the constructor's array lookup in bounds. With 16 messages, the valid codes
        // are 0 through 15.
        if (code < 0 || code >= Reason.messages.length) {
            throw new JSONException("Invalid code");
        }

        return new VoconError(code);
    }

    /**
     * Returns the value of getReason().
     */
    @Override
    public final String toString() {
        // Returns the message text, not the numeric code.
        return this.reason;
    }

    /**
     * Static definitions of the recognition error codes.
     * 
     */
    public static class Reason {
        /**
         * Recognition was canceled.
         */
        public static final int CANCELED = 0;

        /**
         * Audio frames were dropped.
         */
        public static final int AUDIO_FRAMES_DROPPED = 1;

        /**
         * No recognition result.
         */
        public static final int NO_RESULT = 2;

        /**
         * The recognition could not start.
         */
        public static final int CANT_START = 3;

        /**
         * A context was not defined properly.
         */
        public static final int CONTEXT_DEF_ERROR = 4;

        /**
         * A wordslot was not defined properly.
         */
        public static final int WORDSLOT_DEF_ERROR = 5;

        /**
         * File error.
         */
        public static final int FILE_ERROR = 6;

        /**
         * Missing wordlist
         */
        public static final int MISSING_WORDLIST = 7;

        /**
         * Vocon is not initialized.
         */
        public static final int NOT_INITIALIZED = 8;

        /**
         * Vocon load grammar file error
         */
        public static final int LOAD_GRAMMAR_ERROR = 9;

        /**
         * Vocon create word class error
         */
        public static final int CREATE_WORDCLASS = 10;

        /**
         * Vocon add word error
         */
        public static final int ADD_WORD_ERROR = 11;

        /**
         * Vocon remove word error
         */
        public static final int REMOVE_WORD_ERROR = 12;

        /**
         * Vocon attach word class error
         */
        public static final int ATTACH_WORD_CLASS_ERROR = 13;

        /**
         * Vocon clear grammar error
         */
        public static final int CLEAR_GRAMMAR_ERROR = 14;

        /**
         * Vocon context compilation error
         */
        public static final int CONTEXT_COMPILATION_ERROR = 15;

        /**
         * The position in this array is the reason code: messages[CANCELED] is at index 0, and so
         * on. A new code needs its message at the matching index. The array length also sets the
         * upper bound checked by createFromJSON.
         */
        static final String[] messages = {
                "Recognition canceled",
                "Audio frames dropped",
                "No recognition result",
                "Can't start",
                "Context definition error",
                "WordSlot definition error",
                "File error",
                "Missing wordlist",
                "Vocon is not initialized.",
                "Vocon load grammar file error",
                "Vocon create word class error",
                "Vocon add word error",
                "Vocon remove word error",
                "Vocon attach word class error",
                "Vocon clear grammar error",
                "Vocon context compilation error"
        };
    }
}
