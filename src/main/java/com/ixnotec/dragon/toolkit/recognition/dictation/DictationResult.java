package com.ixnotec.dragon.toolkit.recognition.dictation;

import com.ixnotec.dragon.toolkit.recognition.dictation.impl.DictationResultImpl;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a Dictation Result.
 */
public abstract class DictationResult implements JSONCompliant {
    
    // Factory Method
    /**
     * Builds a <code>DictationResult</code> from a <code>JSONObject</code> instance.
     * 
     * @param jsonObject The <code>JSONObject</code> instance to be parsed to construct the <code>DictationResult</code> instance.
     * @return An instance of <code>DictationResult</code>, as built from the given <code>JSONObject</code>
     * @throws JSONException
     */
    public static DictationResult createFromJSON(final JSONObject jsonObject) throws JSONException {
        // Every result built from JSON comes from DictationResultImpl.fromJSON, so it is that
        // implementation.
        return DictationResultImpl.fromJSON(jsonObject);
    }

    // Public Methods
    /**
     * Get the alternatives at the specified range.
     * 
     * @param rangeStartIndex The start index of the requested range.
     * @param rangeEndIndex The end index of the requested range.
     * @return The alternatives at the requested range.
     */
    public abstract Alternatives getAlternatives(final long rangeStartIndex, final long rangeEndIndex);

    /**
     * Get the extra information.
     * 
     * @return The extra information map.
     */
    public abstract Map getExtraInformation();

    /**
     * Takes another result and a range bounded by rangeStartIndex and rangeEndIndex; how the two
     * are combined is left to the implementing class.
     */
    public abstract void merge(final DictationResult other, final long rangeStartIndex, final long rangeEndIndex);

    /**
     * Takes another result to add to this one; the combining rule is left to the implementing
     * class.
     */
    public abstract void append(final DictationResult other);

    // Expected Overridden Object Methods
    /**
     * Returns a String representation of this <code>DictationResult</code> instance.
     * 
     * @return The String representation of this <code>DictationResult</code> instance.
     */
    @Override
    public abstract String toString();

    /**
     * Get the number of sentences.
     * 
     * @return The number of sentences.
     */
    public abstract int size();

    /**
     * Get the sentence at the specified index.
     * 
     * @param index The requested index.
     * @return The sentence at the requested index.
     */
    public abstract Sentence sentenceAt(final int index);

}
