package com.ixnotec.dragon.toolkit.vocon;

import com.ixnotec.dragon.toolkit.language.Language;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VOCON configuration settings used for initializing and tearing down the
 * VOCON library.
 * 
 */
public class VoconConfig implements JSONCompliant {
    /**
     * Each instance is in exactly one of two forms. Either both file paths are set and language is
     * null, or language, size and domain are set and both paths are null. toJSON picks the form by
     * testing language for null.
     */
    final String acmodFile;

    final String clcFile;

    final String language;

    final int size;

    final String domain;

    /**
     * Constructor. Create a config object using a pair of local file paths.
     * 
     * @param acmodFile
     *            Local file path to the acoustic model file.
     * @param clcFile
     *            Local file path to the the phonetic coarticulation file.
     */
    public VoconConfig(String acmodFile, String clcFile) {
        Preconditions.checkNotNull("acmodfile", acmodFile);
        Preconditions.checkNotNull("clcfile", clcFile);

        this.acmodFile = acmodFile;
        this.clcFile = clcFile;

        this.language = null;
        // In the file-path form, size and domain get placeholder values. toJSON never writes them
        // for this form.
        this.size = 0;
        this.domain = null;
    }

    /**
     * Constructor.
     * 
     * @param language
     *            language to create VOCON config.
     */
    public VoconConfig(VoconLanguage language) {
        // The -1 size and the "unspecified" domain are passed on so the domain null check in the
        // delegated constructor passes.
        this(language, -1, "unspecified");
    }

    /**
     * Constructor.
     * 
     * @param language
     *            Language to create VOCON config.
     */
    public VoconConfig(Language language) {
        this(language, -1, "unspecified");
    }

    /**
     * Constructor.
     * 
     * @param language
     *            language of the VOCON recognizer acoustic model.
     * @param size
     *            size of the VOCON recognizer acoustic model.
     * @param domain
     *            topic domain of the VOCON recognizer acoustic model.
     * 
     * @deprecated
     */
    @Deprecated
    public VoconConfig(VoconLanguage language, int size, String domain) {
        Preconditions.checkNotNull("language", language);
        Preconditions.checkNotNull("domain", domain);

        this.acmodFile = null;
        this.clcFile = null;
        this.language = language.name;
        this.size = size;
        this.domain = domain;
    }

    /**
     * Constructor.
     * 
     * @param language
     *            language of the Vocon recognizer acoustic model.
     * @param size
     *            size of the VOCON recognizer acoustic model.
     * @param domain
     *            topic domain of the VOCON recognizer acoustic model.
     * 
     * @deprecated
     */
    @Deprecated
    public VoconConfig(Language language, int size, String domain) {
        Preconditions.checkNotNull("language", language);
        Preconditions.checkNotNull("domain", domain);

        this.acmodFile = null;
        this.clcFile = null;
        // Only the VOCON language name is kept, so the config serializes a plain string and not a
        // Language object.
        this.language = language.getVoconLanguage().name;
        this.size = size;
        this.domain = domain;
    }

    /* Private constructor - for createFromJSON() */
    private VoconConfig(String language, int size, String domain) {
        // There are no null checks here. createFromJSON reads these values with getString and
        // getInt, which throw JSONException when a key is missing.
        this.acmodFile = null;
        this.clcFile = null;
        this.language = language;
        this.size = size;
        this.domain = domain;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ixnotec.dragon.toolkit.util.JSONCompliant#toJSON()
     */
    @Override
    public JSONObject toJSON() {
        final JsonObjectBuilder json = new JsonObjectBuilder();
        // The lowercase keys written below must match the keys that createFromJSON reads back.
        if (this.language != null) {
            json.putValue("language", this.language);
            json.putValue("size", Integer.valueOf(this.size));
            json.putValue("domain", this.domain);
        } else {
            json.putValue("acmodfile", this.acmodFile);
            json.putValue("clcfile", this.clcFile);
        }
        return json;
    }

    /**
     * Instantiate a new VoconConfig from a JSONObject.
     * 
     * @param json
     *            object to copy data from
     * @return newly created VoconConfig
     * @throws JSONException
     *             if data cannot be parsed from the JSONObject
     */
    public static VoconConfig createFromJSON(JSONObject json) throws JSONException {
        final String acmodfile = json.optString("acmodfile", null);
        final String clcfile = json.optString("clcfile", null);
        // If either path is absent, the JSON is read as a model description. So an object holding
        // only one path fails with JSONException unless language, size and domain are also
        // present.
        if (acmodfile == null || clcfile == null) {
            return new VoconConfig(json.getString("language"), json.getInt("size"), json.getString("domain"));
        }

        return new VoconConfig(acmodfile, clcfile);
    }
}
