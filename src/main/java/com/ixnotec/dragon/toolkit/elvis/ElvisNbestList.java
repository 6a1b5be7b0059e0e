/*
 * Holds recognition hypotheses as an ordered list of Entry objects, each carrying a constraint id,
 * a score and a list of Word objects, and converts the whole tree to and from JSON. Serialisation
 * walks down from the list to each entry to each word, and each level's createFromJSON reads the
 * keys its toJSON writes. Entry tracks whether any of its words is generic speech. Word equality
 * and hashing treat two generic-speech words in the same slot as equal regardless of their other
 * fields.
 */
package com.ixnotec.dragon.toolkit.elvis;

import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.internal.ItemList;
import com.ixnotec.dragon.toolkit.util.internal.ObjectUtils;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for containing an nBest list.
 * <p>
 * Simply a list of entries (hypotheses).
 * <p>
 *
 */

public class ElvisNbestList extends ItemList implements JSONCompliant {

    /**
     * Package-private constructors build lists from entries made inside this package; the list and
     * varargs forms pass straight to ItemList.
     */
    ElvisNbestList(List entries) {
        super(entries);
    }

    ElvisNbestList(ElvisNbestList.Entry... entries) {
        super(entries);
    }

    /**
     * Used only by createFromJSON, which then fills the list through addInternal.
     */
    private ElvisNbestList(int size) {
        super(size);
    }

    /**
     * Narrows the ItemList element to Entry with a cast.
     */
    @Override
    public Entry get(int index) {
        return (Entry) super.get(index);
    }

    /**
     * Converts this to a JSON-serialized object.
     * 
     * @return JSON-serialized object
     */
    @Override
    public JSONObject toJSON() {
        // Each entry is serialised by Entry.toJSON into one array under the key entries, which
        // createFromJSON reads back.
        JsonObjectBuilder json = new JsonObjectBuilder();
        JSONArray entriesJson = new JSONArray();
        for (Iterator iter = iterator(); iter.hasNext();) {
            ElvisNbestList.Entry entry = (ElvisNbestList.Entry) iter.next();
            entriesJson.put(entry.toJSON());
        }
        json.putValue("entries", entriesJson);
        return json;
    }

    /**
     * Creates a new object instance from the given JSON data.
     * 
     * @param json JSON-serialized object
     * @throws JSONException
     */
    public static ElvisNbestList createFromJSON(JSONObject json) throws JSONException {
        JSONArray entriesJson = json.getJSONArray("entries");
        // Sized to the array length up front; entries are parsed in array order and handed to
        // addInternal one by one.
        ElvisNbestList instance = new ElvisNbestList(entriesJson.length());
        for (int i = 0; i < entriesJson.length(); i++) {
            ElvisNbestList.Entry currentEntry = ElvisNbestList.Entry.createFromJSON(entriesJson.getJSONObject(i));
            instance.addInternal(currentEntry);
        }
        return instance;
    }

    /**
     * An Entry in the NBest list.
     * <p>
     * Its a phrase which can be retrieved simply by iterating over the words and joining them
     * with spaces.
     *
     */
    public static class Entry implements JSONCompliant {
        /**
         * Filled only through addWord, which also keeps genericSpeech in step.
         */
        private final List words;
        private final String constraint;
        private final int score;
        /**
         * Becomes true once any added word is generic speech and is never set back to false.
         */
        private boolean genericSpeech;

        /**
         * Starts with no words and genericSpeech false; addWord fills it.
         */
        Entry(String constraint, int score) {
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

        final void addWord(ElvisNbestList.Entry.Word word) {
            words.add(word);
            // Only flips false to true, so one generic word anywhere marks the whole entry; for
            // example, the words call and [?] make hasGenericSpeech return true.
            if (genericSpeech == false && word.isGenericSpeech == true) {
                this.genericSpeech = true;
            }
        }

        /**
         * Returns an ItemList built from the words rather than the internal list itself.
         */
        public List getWords() {
            // Callers get an ItemList rather than the field itself; DefaultResultFilter compares
            // these word lists element by element to find duplicates.
            return new ItemList(words);
        }

        /**
         * @return String containing the entire phrase represented by this Entry.
         */
        @Override
        public final String toString() {
            // Joins each word's toString with single spaces and no leading or trailing space;
            // generic words print as [?], so call followed by a generic word gives "call [?]", and
            // an entry with no words gives an empty string.
            StringBuilder sb = new StringBuilder();
            String spacer = "";
            for (int i = 0; i < this.words.size(); i++) {
                ElvisNbestList.Entry.Word elvisWord = (ElvisNbestList.Entry.Word) this.words.get(i);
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
            // genericSpeech is not written, because createFromJSON rebuilds it from the words
            // through addWord.
            JsonObjectBuilder json = new JsonObjectBuilder();
            json.putValue("constraint", constraint);
            json.putValue("score", score);
            JSONArray wordsJson = new JSONArray();
            for (Iterator iter = words.iterator(); iter.hasNext();) {
                ElvisNbestList.Entry.Word entry = (ElvisNbestList.Entry.Word) iter.next();
                wordsJson.put(entry.toJSON());
            }
            json.putValue("words", wordsJson);
            return json;
        }

        /**
         * Creates a new object instance from the given JSON data.
         * 
         * @param json JSON-serialized object
         * @throws JSONException
         */
        public static Entry createFromJSON(JSONObject json) throws JSONException {
            String constraint = json.getString("constraint");
            int score = json.getInt("score");
            Entry instance = new Entry(constraint, score);
            JSONArray wordsArray = json.getJSONArray("words");
            for (int i = 0; i < wordsArray.length(); i++) {
                // Words are parsed in array order, so the phrase reads the same after a round
                // trip.
                instance.addWord(ElvisNbestList.Entry.Word.createFromJSON(wordsArray.getJSONObject(i)));
            }

            return instance;
        }

        @Override
        public final int hashCode() {
            // Uses the four fields equals compares; words.hashCode relies on Word.hashCode, which
            // ignores most fields for generic words.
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
            // Uses getClass rather than instanceof, so a subclass instance never equals a plain
            // Entry.
            if (getClass() != obj.getClass()) return false;
            Entry other = (Entry) obj;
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

        /**
         * Words that comprise an Entry in an ElvisNbestList
         *
         */
        public static class Word implements JSONCompliant {

            public final String wordSlot;
            public final String surfaceForm;
            public final String spokenForm;
            public final String fullPhrase;
            /**
             * May be empty; toJSON omits the key in that case and createFromJSON restores an empty
             * array.
             */
            public final int[] wordIds;
            /**
             * Set to -1 when built through the five-argument constructor.
             */
            public final int phraseId;
            public final boolean isGenericSpeech;

            Word(String word, String surface, String phonetic, String phrase, int[] wordIds) {
                // The five-argument form marks the word as generic speech with phraseId -1.
                this(word, surface, phonetic, phrase, wordIds, -1, true);
            }

            Word(String word, String surface, String phonetic, String phrase, int[] wordIds, int phraseId,
                    boolean genericPhrase) {
                this.wordSlot = word;
                this.surfaceForm = surface;
                // Empty or null pronunciations are stored as null, so equals treats missing and
                // empty spoken forms the same.
                this.spokenForm = (phonetic == null || phonetic.length() == 0) ? null : phonetic;
                this.fullPhrase = phrase;
                this.wordIds = wordIds;
                this.phraseId = phraseId;
                this.isGenericSpeech = genericPhrase;
            }

            /**
             * Converts this to a JSON-serialized object.
             * 
             * @return JSON-serialized object
             */
            @Override
            public JSONObject toJSON() {
                JsonObjectBuilder json = new JsonObjectBuilder();
                json.putValue("slot", wordSlot);
                json.putValue("surface", surfaceForm);
                json.putValue("spoken", spokenForm);
                json.putValue("phrase", fullPhrase);
                json.putValue("generic", isGenericSpeech);
                json.putValue("phraseid", phraseId);
                // Empty ids are left out of the JSON; createFromJSON turns a missing wordids key
                // back into an empty array, so the round trip still matches in equals.
                if (wordIds.length > 0) {
                    JSONArray wordIdsJson = new JSONArray();
                    for (int i = 0; i < wordIds.length; i++) {
                        wordIdsJson.put(wordIds[i]);
                    }
                    json.putValue("wordids", wordIdsJson);
                }
                return json;
            }

            /**
             * Creates a new object instance from the given JSON data.
             * 
             * @param json JSON-serialized object
             * @throws JSONException
             */
            public static Word createFromJSON(JSONObject json) throws JSONException {
                String word = json.getString("slot");
                String phrase = json.getString("surface");
                // spoken is optional; optString returns null when it is absent, and the
                // constructor also maps an empty value to null.
                String phonetic = json.optString("spoken", null);
                // The local names phrase and surface are crossed, but the constructor arguments
                // are crossed the same way, so surfaceForm receives the surface key and fullPhrase
                // the phrase key, matching toJSON.
                String surface = json.getString("phrase");
                boolean isGenericSpeech = json.getBoolean("generic");
                int phraseId = json.getInt("phraseid");
                JSONArray wordIdsJson = json.optJSONArray("wordids");

                int[] wordIds;
                if (wordIdsJson != null) {
                    wordIds = new int[wordIdsJson.length()];
                    for (int i = 0; i < wordIds.length; i++) {
                        wordIds[i] = wordIdsJson.getInt(i);
                    }
                } else {
                    wordIds = new int[0];
                }

                Word word$entry = new Word(word, phrase, phonetic, surface, wordIds,
                        phraseId, isGenericSpeech);
                return word$entry;
            }

            @Override
            public final int hashCode() {
                final int prime = 31;
                int result = 1;
                // Generic words hash by slot alone because equals treats two generic words in the
                // same slot as equal; hashing more fields would give equal words different hashes.
                if (isGenericSpeech) {
                    return prime * result + ((wordSlot == null) ? 0 : wordSlot.hashCode());
                }
                result = prime * result + ((fullPhrase == null) ? 0 : fullPhrase.hashCode());
                result = prime * result + (isGenericSpeech ? 1231 : 1237);
                result = prime * result + ((spokenForm == null) ? 0 : spokenForm.hashCode());
                result = prime * result + ((surfaceForm == null) ? 0 : surfaceForm.hashCode());
                result = prime * result + Arrays.hashCode(wordIds);
                result = prime * result + ((wordSlot == null) ? 0 : wordSlot.hashCode());
                result = prime * result + phraseId;
                return result;
            }

            @Override
            public final boolean equals(Object obj) {
                boolean result = false;
                if (obj instanceof Word) {
                    Word other = (Word) obj;
                    // Words in different slots are never equal. Two generic words in one slot are
                    // equal whatever else differs, for example two [?] words in slot name with
                    // different phrases. Otherwise both must be non-generic and match on phrase
                    // id, surface, spoken form, phrase and ids.
                    if (ObjectUtils.areEqual(wordSlot, other.wordSlot)) {
                        if (this.isGenericSpeech == true && other.isGenericSpeech == true) {
                            result = true;
                        } else if ((this.isGenericSpeech == other.isGenericSpeech) && (phraseId == other.phraseId)
                                && ObjectUtils.areEqual(surfaceForm, other.surfaceForm)
                                && ObjectUtils.areEqual(spokenForm, other.spokenForm)
                                && ObjectUtils.areEqual(fullPhrase, other.fullPhrase) && Arrays.equals(wordIds, other.wordIds)) {
                            result = true;
                        }
                    }
                }
                return result;
            }

            /**
             * @return String containing the full phrase of this word, or "[?]" for generic speech.
             */
            @Override
            public final String toString() {
                return isGenericSpeech ? "[?]" : fullPhrase;
            }

        }
    }
}
