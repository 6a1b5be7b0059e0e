/*
 * Holds a named, domain-tagged slot of words for the recognizer: words added directly, attached
 * word lists, and a rebuild mode. getWords builds a WordIterator that hands out the slot's own
 * words first, then the changes from each attached list in attachment order. After consuming them,
 * the caller calls finished to accept or discard the changes of the lists it drained. The
 * effective rebuild mode becomes full when any attached list needs a full update, and that also
 * switches the iterator to full list iteration. Only the id, domain, stored mode and own words go
 * through JSON.
 */
package com.ixnotec.dragon.toolkit.vocon;

import com.ixnotec.dragon.toolkit.grammar.Word;
import com.ixnotec.dragon.toolkit.grammar.WordAction;
import com.ixnotec.dragon.toolkit.grammar.WordList;
import com.ixnotec.dragon.toolkit.util.JSONCompliant;
import com.ixnotec.dragon.toolkit.util.json.JsonArrayBuilder;
import com.ixnotec.dragon.toolkit.util.json.JsonObjectBuilder;
import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicSlot implements JSONCompliant {

    /**
     * Domain names for the domain argument; the one-argument constructor uses the "normal" value.
     */
    public static final class Domains {
        public static final String DYNAMICSLOT_ALBUM = "album";
        public static final String DYNAMICSLOT_ARTIST = "artist";
        public static final String DYNAMICSLOT_NAME = "name";
        public static final String DYNAMICSLOT_NORMAL = "normal";
        public static final String DYNAMICSLOT_TITLE = "title";
    }

    /**
     * Values for the rebuild mode, declared out of numeric order: FULL is 0, UPDATE 1,
     * SKIP_EXISTING 2; only FULL is tested for in this class.
     */
    public static final class RebuildModes {
        public static final int DYNAMICSLOT_REBUILD_FULL = 0;
        public static final int DYNAMICSLOT_REBUILD_SKIP_EXISTING = 2;
        public static final int DYNAMICSLOT_REBUILD_UPDATE = 1;
    }

    /**
     * Single-pass iterator over the actions for one rebuild; it owns a copy of the word sequence
     * and one iterator per attached list, and consumes both front to back.
     */
    public static class WordIterator {
        private final LinkedList finishedIterators;
        private final LinkedList iterators;
        private WordAction nextAction;
        private final LinkedList words;

        /**
         * Copies the words into its own queue, so draining it leaves the slot untouched, then
         * prefetches the first action, so the list iterators may already be advanced on return.
         */
        private WordIterator(List words, List wordLists, boolean full) {
            this.words = new LinkedList<>();
            this.iterators = new LinkedList<>();
            this.finishedIterators = new LinkedList<>();
            if (words != null) {
                this.words.addAll(words);
            }
            if (wordLists != null) {
                for (WordList list : (List<WordList>) wordLists) {
                    this.iterators.add(full ? list.getFullIterator() : list.getModifiedIterator());
                }
            }
            this.nextAction = nextAction();
        }

        /**
         * Returns the prefetched action and fetches the next one; once the end is reached it keeps
         * returning null.
         */
        public WordAction getNext() {
            WordAction ret = this.nextAction;
            if (this.nextAction != null) {
                this.nextAction = nextAction();
            }
            return ret;
        }

        public boolean hasNext() {
            return this.nextAction != null;
        }

        /**
         * Meant to run after the actions are consumed; with accepted false each drained list
         * discards its pending changes instead of keeping them.
         */
        public void finished(boolean accepted) {
            // Only word lists that were fully consumed get their changes accepted or discarded
            Iterator iterator = this.finishedIterators.iterator();
            while (iterator.hasNext()) {
                WordList.WordIterator iter = (WordList.WordIterator) iterator.next();
                if (accepted) {
                    iter.acceptChanges();
                } else {
                    iter.discardChanges();
                }
            }
        }

        /**
         * Drains the own-word queue first, wrapping each word as an action with the flag true.
         * Once that is empty it pulls from the head list iterator, and when that yields nothing it
         * moves it to finishedIterators and tries the next. Example: two words and one list with
         * three changes give five actions, then null with the list marked finished.
         */
        private WordAction nextAction() {
            WordAction action;
            if (this.words.isEmpty()) {
                while (!this.iterators.isEmpty()) {
                    WordList.WordIterator iter = (WordList.WordIterator) this.iterators.getFirst();
                    if (iter.hasNext()) {
                        action = (WordAction) iter.next();
                    } else {
                        action = null;
                    }
                    if (action != null) {
                        return action;
                    }
                    // Recording the exhausted iterator is what lets finished() later accept or
                    // discard its changes.
                    this.finishedIterators.add(this.iterators.remove());
                }
                return null;
            }
            Word nextWord = (Word) this.words.remove();
            if (nextWord != null) {
                return new WordAction(nextWord, true);
            }
            return null;
        }
    }

    private final String domain;
    private final String id;
    /**
     * The rebuild mode as given; getRebuildType may report FULL instead.
     */
    private final int rebuildtype;
    /**
     * Attached word lists, kept without duplicates and left out of JSON.
     */
    private final List wordLists;
    private final List words;

    public DynamicSlot(String id) {
        this(id, "normal", RebuildModes.DYNAMICSLOT_REBUILD_SKIP_EXISTING);
    }

    public DynamicSlot(String id, String domain) {
        this(id, domain, RebuildModes.DYNAMICSLOT_REBUILD_SKIP_EXISTING);
    }

    /**
     * Both id and domain must pass the string precondition; rebuildType is stored unchecked.
     */
    public DynamicSlot(String id, String domain, int rebuildType) {
        Preconditions.checkStrings("id", new String[]{id});
        Preconditions.checkStrings("domain", new String[]{domain});
        this.id = id;
        this.words = new ArrayList();
        this.wordLists = new ArrayList();
        this.domain = domain;
        this.rebuildtype = rebuildType;
    }

    /**
     * A shallow copy of the other slot, for subclasses' copy().
     */
    protected DynamicSlot(DynamicSlot other) {
        this(other.id, other.domain, other.rebuildtype);
        this.words.addAll(other.words);
        this.wordLists.addAll(other.wordLists);
    }

    /**
     * Returns a plain DynamicSlot, never a subclass instance, with its own lists holding the same
     * Word and WordList objects, so later adds or removes on either slot don't affect the other.
     */
    public DynamicSlot copy() {
        DynamicSlot copy = new DynamicSlot(this.id, this.domain, this.rebuildtype);
        copy.words.addAll(this.words);
        copy.wordLists.addAll(this.wordLists);
        return copy;
    }

    public String getId() {
        return this.id;
    }

    public String getDomain() {
        return this.domain;
    }

    /**
     * Folds domain, id, rebuild mode, word lists and words with factor 31, the same fields equals
     * compares; the hash changes after any add, remove, clear or attach.
     */
    public final int hashCode() {
        int hashCode = ((((((((this.domain == null ? 0 : this.domain.hashCode()) + 31) * 31) + (this.id == null ? 0 : this.id.hashCode())) * 31) + this.rebuildtype) * 31) + (this.wordLists == null ? 0 : this.wordLists.hashCode())) * 31;
        return hashCode + (this.words == null ? 0 : this.words.hashCode());
    }

    /**
     * Requires the exact same class, so a subclass instance never equals a plain DynamicSlot; the
     * lists compare element by element in order.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        DynamicSlot otherSlot = (DynamicSlot) other;
        if (this.domain == null) {
            if (otherSlot.domain != null) {
                return false;
            }
        } else if (!this.domain.equals(otherSlot.domain)) {
            return false;
        }
        if (this.id == null) {
            if (otherSlot.id != null) {
                return false;
            }
        } else if (!this.id.equals(otherSlot.id)) {
            return false;
        }
        if (this.rebuildtype != otherSlot.rebuildtype) {
            return false;
        }
        if (this.wordLists == null) {
            if (otherSlot.wordLists != null) {
                return false;
            }
        } else if (!this.wordLists.equals(otherSlot.wordLists)) {
            return false;
        }
        if (this.words == null) {
            if (otherSlot.words != null) {
                return false;
            }
        } else if (!this.words.equals(otherSlot.words)) {
            return false;
        }
        return true;
    }

    /**
     * Reports FULL when any attached list says fullUpdateRequired. Example: stored SKIP_EXISTING
     * (2) with one list needing a full update returns 0; with no such list it returns 2.
     */
    public int getRebuildType() {
        if (this.rebuildtype == RebuildModes.DYNAMICSLOT_REBUILD_FULL) {
            return this.rebuildtype;
        }
        Iterator iterator = this.wordLists.iterator();
        while (iterator.hasNext()) {
            if (((WordList) iterator.next()).fullUpdateRequired()) {
                return RebuildModes.DYNAMICSLOT_REBUILD_FULL;
            }
        }
        return this.rebuildtype;
    }

    /**
     * Full iteration is chosen when asked for or when the effective mode is FULL; otherwise each
     * list contributes only its modified entries, and the own words are included in both cases.
     */
    public WordIterator getWords(boolean full) {
        boolean fullIteration;
        if (full || getRebuildType() == RebuildModes.DYNAMICSLOT_REBUILD_FULL) {
            fullIteration = true;
        } else {
            fullIteration = false;
        }
        return new WordIterator(this.words, this.wordLists, fullIteration);
    }

    public boolean hasWordList() {
        return !this.wordLists.isEmpty();
    }

    /**
     * Uses WordList equality, so attaching an equal list twice keeps a single entry.
     */
    public void attachWordList(WordList wordList) {
        if (!this.wordLists.contains(wordList)) {
            this.wordLists.add(wordList);
        }
    }

    public void addWord(Word word) {
        Preconditions.checkNotNull("word", word);
        this.words.add(word);
    }

    public void addWords(Iterable words) {
        Preconditions.checkNotNull("words", words);
        for (Word w : (Iterable<Word>) words) {
            this.words.add(w);
        }
    }

    /**
     * Each word removes only its first equal entry; words that aren't present are ignored.
     */
    public void removeWords(Iterable words) {
        Preconditions.checkNotNull("words", words);
        for (Word w : (Iterable<Word>) words) {
            this.words.remove(w);
        }
    }

    /**
     * Drops only the own words; attached word lists stay.
     */
    public void clear() {
        this.words.clear();
    }

    /**
     * Writes the stored mode, not the effective one, and leaves out attached word lists.
     */
    public JSONObject toJSON() {
        JsonObjectBuilder builder = new JsonObjectBuilder();
        builder.safePut("id", this.id);
        builder.safePut("domain", this.domain);
        builder.safePut("rebuildmode", Integer.valueOf(this.rebuildtype));
        JsonArrayBuilder wordbuilder = new JsonArrayBuilder();
        for (Word word : (List<Word>) this.words) {
            wordbuilder.put(word.toJSON());
        }
        builder.safePut("words", wordbuilder);
        return builder;
    }

    /**
     * Reads id, domain, rebuildmode and words, all required, and rebuilds the own words in order;
     * word lists must be attached again afterwards.
     */
    public static DynamicSlot createFromJSON(JSONObject json) throws JSONException {
        String id = json.getString("id");
        DynamicSlot ret = new DynamicSlot(id, json.getString("domain"), json.getInt("rebuildmode"));
        JSONArray jsonWords = json.getJSONArray("words");
        int length = jsonWords.length();
        for (int x = 0; x < length; x++) {
            ret.addWord(Word.createFromJSON(jsonWords.getJSONObject(x)));
        }
        return ret;
    }
}
