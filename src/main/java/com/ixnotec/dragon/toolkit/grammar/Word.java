package com.ixnotec.dragon.toolkit.grammar;

import com.ixnotec.dragon.toolkit.data.Data;
import com.ixnotec.dragon.toolkit.data.Data.Dictionary;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.Logger;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A word which consists of surface form, spoken form, and custom form.
 */
public class Word implements JSONCompliant, Serializable
{
    /**
     * A word holds either a custom form or a surface form with an optional spoken form. The
     * constructors never set both.
     */
    private final String surfaceForm;
    private final String spokenForm;
    private final Dictionary customForm;
    /**
     * -1 is used when no user id is given. It takes part in equals and hashCode.
     */
    private final int userId;

    /**
     * Create a word object from surface form only.
     * @param surfaceForm String of surface form
     */
    public Word(String surfaceForm)
    {
        this(-1, surfaceForm, null);
    }

    /**
     * Create a word object from surface form and spoken form.
     * @param surfaceForm String of surface form
     * @param spokenForm String of spoken form
     */
    public Word(String surfaceForm, String spokenForm)
    {
        this(-1, surfaceForm, spokenForm);
    }

    /**
     * Create a word object from surface form and spoken form, as well as an id that will be used to tell word instances apart.
     * This means that two words with the same surfaceForm but different userIds will be considered to be two different words.
     * @param userId user id
     * @param surfaceForm String of surface form
     * @param spokenForm String of spoken form
     */
    public Word(int userId, String surfaceForm, String spokenForm)
    {
        Preconditions.checkNotNull("surfaceForm", (Object) surfaceForm);
        // Both forms are capped by trimField, so each is at most 400 characters.
        this.surfaceForm = trimField(surfaceForm);
        this.spokenForm = trimField(spokenForm);
        this.customForm = null;
        this.userId = userId;
    }

    /**
     * Create a word object from custom form, and an optional field of additional custom form.
     * Additional word will merge to the one in the custom form with the key of "additional_info".
     * @param customForm Data.Dictionary whose values can be any Data type
     * @param additionalInfo Data.Dictionary whose values can be any Data type
     */
    public Word(Dictionary customForm, Dictionary additionalInfo)
    {
        // The entries of customForm are copied into a new Dictionary; additionalInfo is stored as
        // given under "additional_info".
        Preconditions.checkNotNull("main", customForm);
        this.surfaceForm = null;
        this.spokenForm = null;
        this.customForm = mergeDictionaries(customForm, additionalInfo);
        this.userId = -1;
    }

    /**
     * Create a word object from custom form, and an id that will be used to tell word instances apart.
     * This means that two words with the same customForm but different userIds will be considered to be two different words.
     * @param userId user id
     * @param customForm Data.Dictionary whose values can be any Data type
     */
    public Word(int userId, Dictionary customForm)
    {
        this.surfaceForm = null;
        this.spokenForm = null;
        // Stored as given, without a copy or a null check.
        this.customForm = customForm;
        this.userId = userId;
    }

    /**
     * Reads the layout written by writeTo, in the same order: custom flag, user id, then either
     * the dictionary or the surface form, a has-spoken flag and the optional spoken form.
     */
    Word(ObjectInputStream source) throws IOException
    {
        boolean isCustom = source.readBoolean();
        this.userId = source.readInt();

        if (isCustom)
        {
            this.surfaceForm = null;
            this.spokenForm = null;
            try
            {
                this.customForm = (Dictionary)source.readObject();
            }
            catch (ClassNotFoundException e)
            {
                // Lets callers handle a single IOException; the class name of the failure is not
                // kept.
                throw new IOException();
            }
        }
        else
        {
            // Trimmed again on read, so stream input obeys the same length cap as the
            // constructors.
            this.surfaceForm = trimField(source.readUTF());
            boolean hasSpoken = source.readBoolean();
            this.spokenForm = hasSpoken ? trimField(source.readUTF()) : null;
            this.customForm = null;
        }
    }

    /**
     * Retrieve surface form of the word.
     * @return String of surface form
     */
    public String getSurfaceForm()
    {
        return surfaceForm;
    }

    /**
     * Retrieve spoken form of the word.
     * @return String of spoken form
     */
    public String getSpokenForm()
    {
        return spokenForm;
    }

    /**
     * Retrieve custom form of the word.
     * @return Data.Dictionary
     */
    public Dictionary getCustomForm()
    {
        return customForm;
    }

    /**
     * Retrieve a string representation of the custom form of the word.
     * @return String of custom form.
     */
    public String getCustomFormDigest()
    {
        // Gives an empty string, never null, for a word without a custom form.
        return customForm != null ? customForm.toString() : "";
    }

    /** @hidden */
    @Override
    public final boolean equals(Object other)
    {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (this.getClass() != other.getClass())
            return false;
        Word otherWord = (Word) other;

        if (this.customForm == null) {
            if (otherWord.customForm != null) {
                return false;
            }
        }
        else if (!this.customForm.equals(otherWord.customForm)) {
            return false;
        }

        if (this.spokenForm == null) {
            if (otherWord.spokenForm != null) {
                return false;
            }
        }
        else if (!this.spokenForm.equals(otherWord.spokenForm)) {
            return false;
        }

        if (this.surfaceForm == null) {
            if (otherWord.surfaceForm != null) {
                return false;
            }
        }
        else if (!this.surfaceForm.equals(otherWord.surfaceForm)) {
            return false;
        }

        // userId is compared too, so two words with the same forms but different ids are not
        // equal.
        if (this.userId != otherWord.userId) {
            return false;
        }

        return true;
    }

    /** @hidden */
    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((customForm == null) ? 0 : customForm.hashCode());
        result = prime * result + ((spokenForm == null) ? 0 : spokenForm.hashCode());
        result = prime * result + ((surfaceForm == null) ? 0 : surfaceForm.hashCode());
        // Uses the same fields as equals, which keeps the two consistent.
        result = prime * result + userId;
        return result;
    }

    /** @hidden */
    @Override
    public final String toString()
    {
        return "Word [_surfaceForm=" + surfaceForm + ", _spokenForm=" + spokenForm + ", _customForm=" + customForm +
                ", _userid=" + userId + "]";
    }

    @Override
    public JSONObject toJSON(){
        JsonObjectBuilder json = new JsonObjectBuilder();
        json.add("customform", (Boolean)(customForm != null));
        json.add("userid", Integer.valueOf(userId));
        if (customForm != null){
            json.add("customform", customForm.toJSON());
        }
        else{
            json.add("surface", surfaceForm);
            json.add("spoken", spokenForm);
        }

        return json;
    }

    /** @hidden */
    public static Word createFromJSON(JSONObject json) throws JSONException
    {
        boolean isCustom = json.optJSONObject("customform") != null;
        int userId = json.getInt("userid");
        // optString with a null default leaves spokenForm null when "spoken" is absent.
        return isCustom ? new Word(userId, Dictionary.createFromJSON(json.getJSONObject("customform"))) :
                          new Word(userId, json.getString("surface"), json.optString("spoken", null));

    }

    /**
     * Any change to this layout must be mirrored in the stream constructor. writeUTF allows at
     * most 65535 encoded bytes; a trimmed field of 399 characters needs at most 1197.
     */
    final void writeTo(ObjectOutputStream target) throws IOException
    {
        target.writeBoolean(customForm != null);
        target.writeInt(userId);
        if (customForm != null)
        {
            target.writeObject(customForm);
        }
        else
        {
            target.writeUTF(surfaceForm);
            target.writeBoolean(spokenForm != null);
            if (spokenForm != null)
            {
                target.writeUTF(spokenForm);
            }
        }
    }

    private static String trimField(String field)
    {
        String result = null;
        if (field != null)
        {
            result = new String(field);
            // A field of exactly 400 characters is kept; one of 401 or more is cut to its first
            // 399 characters.
            if (result.length() > 400)
            {
                Logger.warn(Word.class, "Trimming current field because it is too long: " + result);
                result = result.substring(0, 399);
            }
        }
        return result;
    }

    // additional_info field will be consolidated into the "additional_info" key
    private static Dictionary mergeDictionaries(Dictionary main, Dictionary additional)
    {
        Dictionary result = new Dictionary();
        if (main != null)
        {
            for (Map.Entry<String, Data> e : (Set<Map.Entry<String, Data>>) main.getEntries())
            {
                result.put(e.getKey(), e.getValue());
            }
        }
        if (additional != null)
        {
            String additionalStr = additional.toJSON().toString();
            // Measured on the JSON text. At 2000 characters it is kept; at 2001 the whole
            // additional dictionary is dropped, not shortened.
            boolean valid = additionalStr == null || additionalStr.length() <= 2000;
            if (!valid)
            {
                Logger.warn(Word.class, "Trimming current \"additional_info\" because it is too long.");
            }
            if (valid)
            {
                // Put after the main entries, so it replaces any "additional_info" key from the
                // main dictionary.
                result.put("additional_info", additional);
            }
        }
        return result;
    }

    /**
     * Retrieve the userId of the word.
     * @return Interger id
     */
    public int getUserId() {
        return userId;
    }
}
