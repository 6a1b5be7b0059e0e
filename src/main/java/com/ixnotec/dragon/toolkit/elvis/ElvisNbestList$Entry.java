package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.util.internal.WordList2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An Entry in the NBest list.
 * <p>
 * Its a phrase which can be retrieved simply by iterating over the words and joining them
 * with spaces.
 *
 */
public class ElvisNbestList$Entry implements JSONCompliant {
    private final List words;
    private final String constraint;
    private final int score;
    /**
     * Set once any added word is generic speech and never cleared.
     */
    private boolean genericSpeech;

    ElvisNbestList$Entry(String constraint, int score) {
        this.constraint = constraint;
        this.words = new ArrayList();
        this.score = score;
    }

    /**
     * Get the constraint used to create this entry.
     */
    public String getConstraint() {
        return constraint;
    }

    public int getScore() {
        return score;
    }

    public boolean hasGenericSpeech() {
        return genericSpeech;
    }

    /**
     * Words must be added through here so the generic-speech flag stays in step with the word
     * list.
     */
    final void addWord(ElvisNbestList$Entry$Word word) {
        words.add(word);
        if (genericSpeech == false && word.isGenericSpeech == true) {
            this.genericSpeech = true;
        }
    }

    /**
     * Returns a WordList2 built from the words rather than the internal list itself.
     */
    public List getWords() {
        return new WordList2(words);
    }

    /**
     * @return String containing the entire phrase represented by this Entry.
     */
    @Override
    public final String toString() {
        // Joins words with single spaces; generic words appear as "[?]" and an entry with no words
        // gives "".
        StringBuilder sb = new StringBuilder();
        String spacer = "";
        for (int i = 0; i < this.words.size(); i++) {
            ElvisNbestList$Entry$Word elvisWord = (ElvisNbestList$Entry$Word) this.words.get(i);
            sb.append(spacer).append(elvisWord.toString());
            spacer = " ";
        }
        return sb.toString();
    }

    /**
     * Converts this to a JSON-serialized object.
     * 
     * @return JSON-serialized object
     */
    @Override
    public JSONObject toJSON() {
        // The generic-speech flag is not written; createFromJSON rebuilds it by adding each word
        // through addWord.
        JsonObjectBuilder json = new JsonObjectBuilder();
        json.putValue("constraint", constraint);
        json.putValue("score", score);
        JSONArray jsonArr = new JSONArray();
        for (Iterator iter = words.iterator(); iter.hasNext();) {
            ElvisNbestList$Entry$Word entry = (ElvisNbestList$Entry$Word) iter.next();
            jsonArr.put(entry.toJSON());
        }
        json.putValue("words", jsonArr);
        return json;
    }

    /**
     * Creates a new object instance from the given JSON data.
     * 
     * @param json JSON-serialized object
     * @throws JSONException
     */
    public static ElvisNbestList$Entry createFromJSON(JSONObject json) throws JSONException {
        String constraint = json.getString("constraint");
        int score = json.getInt("score");
        ElvisNbestList$Entry instance = new ElvisNbestList$Entry(constraint, score);
        JSONArray wordsArray = json.getJSONArray("words");
        for (int i = 0; i < wordsArray.length(); i++) {
            instance.addWord(ElvisNbestList$Entry$Word.createFromJSON(wordsArray.getJSONObject(i)));
        }

        return instance;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + score;
        result = prime * result + ((constraint == null) ? 0 : constraint.hashCode());
        result = prime * result + (genericSpeech ? 1231 : 1237);
        result = prime * result + ((words == null) ? 0 : words.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Compares exact classes, so a subclass instance is never equal to an instance of this
        // class.
        if (getClass() != obj.getClass()) return false;
        ElvisNbestList$Entry other = (ElvisNbestList$Entry) obj;
        if (score != other.score) return false;
        if (constraint == null) {
            if (other.constraint != null) return false;
        } else if (!constraint.equals(other.constraint)) return false;
        if (genericSpeech != other.genericSpeech) return false;
        if (words == null) {
            if (other.words != null) return false;
        } else if (!words.equals(other.words)) return false;
        return true;
    }
}
