package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.language.Language;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Elvis configuration data
 *
 */
public final class ElvisConfig implements JSONCompliant {
    // Quality used when none is given
    private static final String UNSPECIFIED_QUALITY = "unspecified";

    // When language is null, this config is using a generic bin file. If language is not
    // null then ElvisConfig is setup on the language parameters.
    final String language;
    /**
     * Set only in language mode; bin-file mode leaves quality null and sampling rate 0.
     */
    final String quality;
    final int samplingRate;

    // This field is used for a generic configuration.
    final String binFile;

    /**
     * Constructs a new instance for the specified Elvis binary recognition resource file.
     * 
     * @param genericBinFile
     *        Name of the Elvis binary recognition resource file to use.
     */
    public ElvisConfig(String genericBinFile) {
        Preconditions.checkString("binfile", genericBinFile);
        // A null language marks bin-file mode; toJSON checks it to decide what to write.
        language = null;
        quality = null;
        samplingRate = 0;
        binFile = genericBinFile;
    }

    /**
     * A new instance using the specified sample rate and an unspecified language.
     *
     * @param sampleRate any valid integer sample rate
     */
    public ElvisConfig(int sampleRate) {
        this(FileNameParts.UNSPECIFIED, UNSPECIFIED_QUALITY, sampleRate);
    }

    /**
     * A new instance for a specified sample rate and an
     * unspecified quality.
     * 
     * @param language - the Elvis language to use.
     * @param sampleRate - the desired audio sampling rate.
     */
    public ElvisConfig(ElvisLanguage language, int sampleRate) {
        this(language, UNSPECIFIED_QUALITY, sampleRate);
    }

    /**
     * A new instance for a specified Elvis language.
     * 
     * @param language - the Elvis language to use.
     * @param quality - the Speech search graph quality level.
     * @param sampleRate - the desired audio sampling rate.
     */
    public ElvisConfig(ElvisLanguage language, String quality, int sampleRate) {
        Preconditions.checkNotNull("language", language);
        Preconditions.checkNotNull("quality", quality);
        this.language = language.name;
        this.quality = quality;
        this.samplingRate = sampleRate;
        binFile = null;
    }

    /**
     * A new instance for a specified <code>Language</code>
     * 
     * @param language  An instance of <code>Language</code> specifying the language.
     * @param sampleRate  Expected sample rate of the incoming audio.
     */
    public ElvisConfig(Language language, int sampleRate) {
        this(language, UNSPECIFIED_QUALITY, sampleRate);
    }

    /**
     * A new instance for a specified <code>Language</code>
     * 
     * @param language  An instance of <code>Language</code> specifying the language.
     * @param quality  The desired quality level of the resource.
     * @param sampleRate  Expected sample rate of the incoming audio.
     */
    public ElvisConfig(Language language, String quality, int sampleRate) {
        Preconditions.checkNotNull("language", language);
        Preconditions.checkNotNull("quality", quality);
        this.language = language.getElvisLanguage().name;
        this.quality = quality;
        this.samplingRate = sampleRate;
        binFile = null;
    }

    /**
     * No null checks; serves the unspecified-language constructor and createFromJSON, which passes
     * the language name as stored.
     */
    private ElvisConfig(String language, String quality, int sampleRate) {
        this.language = language;
        this.samplingRate = sampleRate;
        this.quality = quality;
        binFile = null;
    }

    @Override
    public final JSONObject toJSON() {
        JsonObjectBuilder json = new JsonObjectBuilder();
        // Writes either language, quality and sampling rate, or only the bin file, never both.
        if (this.language != null) {
            json.putValue("language", this.language);
            json.putValue("quality", this.quality);
            json.putValue("sampling_rate", this.samplingRate);
        } else {
            json.putValue("binfile", this.binFile);
        }
        return json;
    }

    public static ElvisConfig createFromJSON(JSONObject json) throws JSONException {
        ElvisConfig config;
        // A present "binfile" selects bin-file mode; otherwise "language", "quality" and
        // "sampling_rate" are all required and a missing one throws.
        String binFile = json.optString("binfile", null);
        if (binFile != null) {
            config = new ElvisConfig(binFile);
        } else {
            String language = json.getString("language");
            String quality = json.getString("quality");
            int samplingRate = json.getInt("sampling_rate");
            config = new ElvisConfig(language, quality, samplingRate);
        }
        return config;
    }
}
