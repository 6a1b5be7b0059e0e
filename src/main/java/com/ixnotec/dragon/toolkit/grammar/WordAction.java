package com.ixnotec.dragon.toolkit.grammar;

import collection.PersistentWordSet;

import com.ixnotec.dragon.toolkit.util.internal.Preconditions;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** @hidden
 * A Word with an action.
 */
public class WordAction implements Serializable
{

    /**
     * These codes are written to streams by writeListTo, so their values must not change.
     */
    public static final byte ADD = 1;
    public static final byte REMOVE = 2;
    public static final byte UPDATE = 3;

    private final Word word;
    private final byte action;

    /**
     * Create a WordAction class with Word, boolean of isAdd.
     * @param word word object
     * @param add boolean of if adding
     */
    public WordAction(Word word, boolean add)
    {
        this.word = word;
        // This constructor never produces UPDATE.
        this.action = add ? ADD : REMOVE;
    }

    /**
     * Create a WordAction class with Word, and action.
     * @param word word object
     * @param action byte of action
     */
    public WordAction(Word word, byte action)
    {
        // Only the action is checked; word may be null.
        Preconditions.checkTrue(this, action == ADD || action == REMOVE || action == UPDATE, "Invalid action");
        this.word = word;
        this.action = action;
    }

    private WordAction(ObjectInputStream source) throws IOException
    {
        // The action byte comes first, then the word, as writeListTo writes them. The byte read
        // here is not checked.
        action = source.readByte();
        word = new Word(source);
    }

    /**
     * Retrieve the Word.
     * @return Word object
     */
    public Word getWord()
    {
        return word;
    }

    /**
     * Whether this word is for adding or removing.
     * @return boolean value of isAdded
     */
    public boolean isAdded()
    {
        // UPDATE also gives false.
        return this.action == ADD;
    }

    /**
     * Get the action.
     * The actions are:
     * <p>
     * {@link #ADD}
     * {@link #REMOVE}
     * {@link #UPDATE}
     *
     * @return the action
     */
    public int getAction(){
        return this.action;
    }

    /**
     * Get action string. One of the following.
     * <p>
     * "add"
     * "remove"
     * "update"
     * <p>
     *
     * @return String or the action
     */
    public String getActionString(){
        String actionName = null;
        if(action == ADD){
            actionName = "add";
        }
        else if(action == REMOVE){
            actionName = "remove";
        }
        else if(action == UPDATE){
            actionName = "update";
        }
        else{
            // Only an action read from a stream can reach this, as both public constructors allow
            // only the three codes.
            Preconditions.checkTrue(this, false, "invalid action");
        }
        return actionName;
    }

    /** @hidden */
    @Override
    public final boolean equals(Object other)
    {
        // instanceof also makes a null argument give false.
        if (!(other instanceof WordAction))
            return false;
        WordAction otherWA = (WordAction)other;
        return this.action == otherWA.action && this.word.equals(otherWA.word);
    }

    /** @hidden */
    @Override
    public final String toString()
    {
        return "[Word:" + this.word + ", Action:" + this.action + "]";
    }

    /** @hidden */
    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 0;
        result = prime * result + this.word.hashCode();
        result = prime * result +  this.action;
        return result;
    }

    /** @hidden */
    public static void writeListTo(List words, ObjectOutputStream target) throws IOException
    {
        // readListFrom and readPersistentListFrom read this count back before the entries.
        target.writeInt(words.size()); // number of words
        for (Object wordIt : words)
        {
            WordAction wa = (WordAction) wordIt;
           target.writeByte(wa.action);
           wa.word.writeTo(target);
        }
    }

    /** @hidden */
    public static List readListFrom(ObjectInputStream source) throws IOException
    {
        int wordsSize = source.readInt();
        // A negative count makes the ArrayList constructor throw IllegalArgumentException.
        List result = new ArrayList(wordsSize);
        while (wordsSize-- > 0)
        {
            result.add(new WordAction(source));
        }
        return result;
    }

    /** @hidden */
    public static PersistentWordSet readPersistentListFrom(ObjectInputStream source) throws IOException
    {
        PersistentWordSet result = PersistentWordSet.empty();
        int wordsSize = source.readInt();
        while (wordsSize-- > 0)
        {
            // add returns the set to keep, so the result is reassigned on each step.
            result = result.add( new WordAction(source));
        }
        return result;
    }
}
