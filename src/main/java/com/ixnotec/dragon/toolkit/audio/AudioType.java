package com.ixnotec.dragon.toolkit.audio;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How audio is coded: the encoding and the sample rate in Hz. {@code sse} carries the signal
 * enhancement setup handed to an engine with this audio, or null for none.
 */
public final class AudioType implements JSONCompliant {

    public enum Encoding {
        PCM_16,
        SPEEX
    }

    public static final AudioType PCM_8k = new AudioType(Encoding.PCM_16, 8000);
    public static final AudioType PCM_16k = new AudioType(Encoding.PCM_16, 16000);
    public static final AudioType PCM_22k = new AudioType(Encoding.PCM_16, 22000);
    public static final AudioType SPEEX_WB = new AudioType(Encoding.SPEEX, 16000);
    /** No audio type known yet: no encoding, frequency 0. */
    public static final AudioType UNKNOWN = new AudioType(null, 0);

    public final Encoding encoding;
    public final int frequency;
    public final byte[] sse;

    public AudioType(Encoding encoding, int frequency) {
        this(encoding, frequency, null);
    }

    public AudioType(Encoding encoding, int frequency, byte[] sse) {
        this.encoding = encoding;
        this.frequency = frequency;
        this.sse = sse;
    }

    /** The number of samples in the given duration. */
    public int getSampleCount(int durationMs) {
        return (int) ((long) frequency * durationMs / 1000);
    }

    /** The duration in ms of the given number of samples, 0 when the frequency is unknown. */
    public int getDuration(int sampleCount) {
        return frequency == 0 ? 0 : (int) ((long) sampleCount * 1000 / frequency);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (encoding == null ? 0 : encoding.hashCode()) + frequency) + Arrays.hashCode(sse);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioType)) {
            return false;
        }
        AudioType other = (AudioType) o;
        return encoding == other.encoding && frequency == other.frequency && Arrays.equals(sse, other.sse);
    }

    @Override
    public String toString() {
        return encoding + "@" + frequency;
    }

    @Override
    public JSONObject toJSON() {
        JsonObjectBuilder json = new JsonObjectBuilder();
        json.putValue("encoding", encoding == null ? null : encoding.name());
        json.putValue("frequency", Integer.valueOf(frequency));
        return json;
    }

    public static AudioType fromJSON(JSONObject json) throws JSONException {
        String encoding = json.optString("encoding", null);
        return new AudioType(encoding == null ? null : Encoding.valueOf(encoding), json.getInt("frequency"));
    }
}
