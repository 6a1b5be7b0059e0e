package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.recognition.LocalRecognitionResult;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result class used by the Elvis recognizer.
 */
public final class ElvisResult extends LocalRecognitionResult implements JSONCompliant
{
    /**
     * The best-match confidence value corresponding to a complete, confident recognition match.
     */
    public static final int MAX_CONFIDENCE = 100;

    /**
     * The best-match confidence value corresponding to a complete lack of confidence in the recognition result.
     */
    public static final int MIN_CONFIDENCE = 0;

    /**
     * Special value for wake up timestamps. This value indicates that a {@link ElvisRecognizer} does not
     * provide timestamps.
     */
    public static final int WAKEUP_TIMESTAMP_UNAVAILABLE = -1;

    /**
     * Special value for getGateConfidence(). This value indicates that the gate confidence is not available.
     */
    public static final int GATE_CONFIDENCE_UNAVAILABLE = -1;

    /**
     * Class enumerating the different wakeup types.  
     */
    public static class WakeupType
    {
        /**
         * Constant for unknown wake up type.
         */
        public static final int UNKNOWN = 0;
        /**
         * Constant indicating that the result was from a top-level grammar.
         */
        public static final int REGULAR = 1;
        
        /**
         * Constant indicating that the result was from a "seamless" grammar.
         */
        public static final int SEAMLESS = 2;

        final ElvisResult result;

        public WakeupType(ElvisResult result)
        {
            this.result = result;
        }
    }

    private final ElvisNbestList choiceList;
    private final int confidence;
    private final int gateConfidence;
    private final long wakeupStartTimestamp;
    private final long wakeupEndTimestamp;
    private final int wakeupType;
    private final String miscLogging;

    /**
     * Confidence is derived from the gap between the second and first N-best scores, then clamped
     * to [MIN_CONFIDENCE, MAX_CONFIDENCE].
     */
    ElvisResult(ElvisNbestList choiceList, int gateConfidence, long wakeupStartTimestamp,
            long wakeupEndTimestamp,
            int wakeupType, String miscLogging)
    {
        // The base class gets the JSON form of the N-best list, or null when the list is null.
        super(choiceList != null ? choiceList.toJSON() : null);

        this.choiceList = choiceList;

        final int confidenceValue;
        // With fewer than two entries there is nothing to compare against, so the result counts as
        // fully confident.
        if(choiceList.size() < 2)
        {
            confidenceValue = MAX_CONFIDENCE;
        }
        else
        {
            // Example: a top score of 40 and a second score of 75 give 75 - 40 = 35. A gap of 150
            // is capped to 100 below, and a second score lower than the first gives a negative
            // value that becomes 0.
            confidenceValue = choiceList.get(1).getScore() - choiceList.get(0).getScore();
        }

        // Cap the confidence value to the range [0, 100]
        int scaledConfidence = confidenceValue;
        if(scaledConfidence < MIN_CONFIDENCE)
        {
            scaledConfidence = MIN_CONFIDENCE;
        }
        if(scaledConfidence > MAX_CONFIDENCE)
        {
            scaledConfidence = MAX_CONFIDENCE;
        }

        this.confidence = scaledConfidence;
        this.gateConfidence = gateConfidence;
        this.wakeupStartTimestamp = wakeupStartTimestamp;
        this.wakeupEndTimestamp = wakeupEndTimestamp;
        this.wakeupType = wakeupType;
        this.miscLogging = miscLogging;
    }

    @Override
    public final JSONObject toJSON()
    {
        final JsonObjectBuilder json = new JsonObjectBuilder();
        // The key names written here must match the ones read back in createFromJSON.
        json.add("nbest", this.choiceList.toJSON());
        json.add("gate_confidence", this.gateConfidence);
        json.add("wakeup_start_timestamp", this.wakeupStartTimestamp);
        json.add("wakeup_end_timestamp", this.wakeupEndTimestamp);
        json.add("wakeup_type", this.wakeupType);
        return json;
    }

    /**
     * Create an {@link ElvisResult} from a {@link JSONObject} produced by {@link #toJSON()}. If the gate confidence
     * or wake-up fields cannot be read, they fall back to their "unavailable" values and a regular wake-up type.
     *
     * @throws JSONException
     *             if the {@link JSONObject} passed in does not contain a valid N-best list
     */
    public static ElvisResult createFromJSON(JSONObject json) throws JSONException
    {
        final ElvisNbestList nbest;
        int gateConfidence;
        long wakeupStartTimestamp;
        long wakeupEndTimestamp;
        int wakeupType;
        // An unreadable N-best list is not caught here and propagates as JSONException.
        nbest = ElvisNbestList.createFromJSON(json.getJSONObject("nbest"));
        try
        {
            gateConfidence = json.getInt("gate_confidence");
            wakeupStartTimestamp = json.getLong("wakeup_start_timestamp");
            wakeupEndTimestamp = json.getLong("wakeup_end_timestamp");
            wakeupType = json.getInt("wakeup_type");
        }
        catch(JSONException e)
        {
            // All four fields share one try block, so a single unreadable field resets all of them
            // and overwrites any values already read.
            gateConfidence = GATE_CONFIDENCE_UNAVAILABLE;
            wakeupStartTimestamp = WAKEUP_TIMESTAMP_UNAVAILABLE;
            wakeupEndTimestamp = WAKEUP_TIMESTAMP_UNAVAILABLE;
            wakeupType = WakeupType.REGULAR;
        }
        // The constructor recomputes confidence from the N-best list rather than reading it from
        // JSON. miscLogging is not in the JSON form, so it is always null here.
        return new ElvisResult(nbest, gateConfidence, wakeupStartTimestamp, wakeupEndTimestamp, wakeupType,
                               null);
    }

    /**
     * Get the N-best list.
     */
    public final ElvisNbestList getChoiceList()
    {
        return this.choiceList;
    }

    /**
     * Get the number of entries in the N-best list.
     */
    public final int getChoiceCount()
    {
        return this.choiceList.size();
    }

    /**
     * Get the match confidence as an integer in the range [MIN_CONFIDENCE, MAX_CONFIDENCE].
     * <p>
     * Higher confidence values indicate more certainty that the
     * top N-best result represents the same phrase that the user spoke. Lower confidence values indicate more chance
     * that either the spoken phrase was not in the grammar, or the spoken phrase was mis-recognized.
     */
    public final int getConfidence()
    {
        return this.confidence;
    }

    /**
     * Get the gate confidence, or GATE_CONFIDENCE_UNAVAILABLE if it is not available.
     */
    public final int getGateConfidence()
    {
        return this.gateConfidence;
    }

    /**
     * Get the wake up type. See WakeupType values.
     */
    public final int getWakeupType()
    {
        return this.wakeupType;
    }

    /**
     * Get the wake-up start timestamp, or WAKEUP_TIMESTAMP_UNAVAILABLE if it is not available.
     */
    public final long getWakeupStartTimestamp()
    {
        return this.wakeupStartTimestamp;
    }

    /**
     * Get the wake-up end timestamp, or WAKEUP_TIMESTAMP_UNAVAILABLE if it is not available.
     */
    public final long getWakeupEndTimestamp()
    {
        return this.wakeupEndTimestamp;
    }

    /**
     * Null for results created by createFromJSON.
     */
    public final String getMiscLogging()
    {
        return this.miscLogging;
    }

    /**
     * {@inheritDoc} This method will dump the best N-best list entry.
     *
     * @return a result data string
     */
    @Override
    public final String toString()
    {
        // Relies on the list having a top entry at index 0.
        return this.choiceList.get(0).toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int hashCode()
    {
        // Uses the same fields as equals, so equal results get equal hash codes.
        final int prime = 31;
        int result = 1;
        result = prime * result + this.confidence;
        result = prime * result + this.gateConfidence;
        result = prime * result + ((this.miscLogging == null) ? 0 : this.miscLogging.hashCode());
        result = prime * result + ((this.choiceList == null) ? 0 : this.choiceList.hashCode());
        // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves.
        result = prime * result + (int) (this.wakeupEndTimestamp ^ (this.wakeupEndTimestamp >>> 32));
        result = prime * result + (int) (this.wakeupStartTimestamp ^ (this.wakeupStartTimestamp >>> 32));
        result = prime * result + this.wakeupType;
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(obj == null)
        {
            return false;
        }
        // This exact-class check behaves like instanceof because ElvisResult is final.
        if(getClass() != obj.getClass())
        {
            return false;
        }
        ElvisResult other = (ElvisResult) obj;
        if(this.confidence != other.confidence)
        {
            return false;
        }
        if(this.gateConfidence != other.gateConfidence)
        {
            return false;
        }
        if(this.miscLogging == null)
        {
            if(other.miscLogging != null)
            {
                return false;
            }
        }
        else if(!this.miscLogging.equals(other.miscLogging))
        {
            return false;
        }
        if(this.choiceList == null)
        {
            if(other.choiceList != null)
            {
                return false;
            }
        }
        else if(!this.choiceList.equals(other.choiceList))
        {
            return false;
        }
        if(this.wakeupEndTimestamp != other.wakeupEndTimestamp)
        {
            return false;
        }
        if(this.wakeupStartTimestamp != other.wakeupStartTimestamp)
        {
            return false;
        }
        if(this.wakeupType != other.wakeupType)
        {
            return false;
        }
        return true;
    }
}
