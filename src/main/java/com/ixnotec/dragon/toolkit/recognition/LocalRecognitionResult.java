/*
 * Base for results that wrap the raw JSON returned by local recognition. It can be built from a
 * JSON string or from an object that is already parsed, and subclasses read it through _rawResult.
 */
package com.ixnotec.dragon.toolkit.recognition;

import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LocalRecognitionResult {
    protected final JSONObject _rawResult;

    /**
     * An empty string is rejected by Preconditions, but malformed JSON does not throw: the error
     * is logged and _rawResult stays null, so subclasses must allow for a null raw result.
     */
    public LocalRecognitionResult(String rawResultStr) {
        Preconditions.checkNotEmpty("rawResultStr", rawResultStr);
        new StringBuilder().append(rawResultStr);
        JSONObject rawResult = null;
        try {
            rawResult = new JSONObject(rawResultStr);
        } catch (JSONException e) {
            Logger.error(this, "Unable to parse raw result.", e);
        }
        this._rawResult = rawResult;
    }

    public LocalRecognitionResult(JSONObject rawResult) {
        Preconditions.checkNotNull("rawResult", (Object) rawResult);
        new StringBuilder().append(rawResult);
        // Keeps a reference to the caller's object, so any later change to that object is visible
        // through getRawResult.
        this._rawResult = rawResult;
    }

    public JSONObject getRawResult() {
        return this._rawResult;
    }

    @Override
    public String toString() {
        return "LocalRecognitionResult [_rawResult=" + this._rawResult + "]";
    }
}
