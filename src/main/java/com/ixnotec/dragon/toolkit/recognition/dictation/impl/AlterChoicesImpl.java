package com.ixnotec.dragon.toolkit.recognition.dictation.impl;

import com.ixnotec.dragon.toolkit.recognition.dictation.AlterChoice;
import com.ixnotec.dragon.toolkit.recognition.dictation.AlterChoices;
import com.ixnotec.dragon.toolkit.recognition.dictation.EditorItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A set of replacement choices for the start..end range of an edit buffer, tied to the buffer
 * version it was built against.
 */
final class AlterChoicesImpl implements AlterChoices {
    private boolean deduplicated;
    private final long bufferVersion;
    private ArrayList choices;
    private long start;
    private long end;
    private EditBuffer editBuffer;
 
    // Constructors 
    public AlterChoicesImpl(EditBuffer buffer, int size, long start, long end, long bufferVersion) {
        this.deduplicated = false;
        this.bufferVersion = bufferVersion;
        this.choices = new ArrayList(size);
        // Every slot starts with an empty choice, so addItem and addItems can fill the slots by
        // index.
        for(int i = 0; i < size; i += 1) this.choices.add(i, new AlterChoiceImpl()); 
        this.editBuffer = buffer;
        this.start = start;
        this.end = end;
    }

    // Public Methods 
    /**
     * Get the String [] of the alternative choices for replacement.
     */
    @Override
    public final String[] toStringArray() {
        String[] array = new String[this.size()];
        for(int i = 0; i < this.size(); i += 1) array[i] = this.getChoiceAt(i).toString();
        return array;
    }
    
    /**
     * Get the size of this AlterChoices object.
     * 
     * @return The size of this AlterChoices.
     */
    @Override
    public final int size() {
        return this.choices.size(); 
    }
    
    /**
     * Get the alternative choice at the specified index.
     * 
     * @param index The requested index of the alternative choice.
     * 
     * @return The alternative choice at the requested index.
     */
    @Override
    public final AlterChoice getChoiceAt(int index) {
        if(index >= 0 && index < this.choices.size()) return (AlterChoice)this.choices.get(index);
        else return null;
    }
    
    /**
     * Replace the text in the range of this AlterChoices with the alternative choice identified by the given index.
     * 
     * @param index The index identifying the alternative choice to be put in the range.
     * @throws IndexOutOfBoundsException Thrown if the given index does not within the range of {0, size()}
     * @throws IllegalStateException Thrown if the DictationEditBuffer has been modified after the instance of
     *                               AlterChoices is created and before choose is called.
     */
    @Override
    public final void choose(int index) {
        if(index < 0 || index >= this.choices.size()) throw new IndexOutOfBoundsException("Index provided is not within range.");
 
        final AlterChoiceImpl choice = (AlterChoiceImpl)this.choices.get(index);

        // The index is checked before the version; a stale set always throws IllegalStateException
        // and replaces nothing once the buffer has changed.
        if(!this.editBuffer.isCurrentVersion(this.bufferVersion)) throw new IllegalStateException("The DictationEditBuffer has been modified since this AlterChoices object was created.");

        // Passes the choice's own item list rather than a copy.
        this.editBuffer.replaceWith(this.start, this.end, choice.getItems());
    }

    /**
     * Appends the same item to every choice, so text shared by all choices stays the same in each;
     * it also clears the deduplicated flag.
     */
    public final void addItem(final EditorItem item) {
        this.deduplicated = false;
        for(final Iterator it = this.choices.iterator(); it.hasNext();) {
            ((AlterChoiceImpl)it.next()).add(item);
        }
    }

    /**
     * index must be in 0..size()-1, or ArrayList.get throws; after removeDuplicates, indices
     * follow the shortened order.
     */
    public final void addItems(int index, final ArrayList items) {
        this.deduplicated = false;
        ((AlterChoiceImpl)this.choices.get(index)).addAll(items);
    }

    /**
     * Drops each choice whose text equals an earlier one and keeps the first copy in its original
     * order; for example, "to", "two", "to" becomes "to", "two".
     */
    public final void removeDuplicates() {
        if(this.deduplicated) return;
        final int size = this.choices.size();
        // With zero or one choice there is nothing to remove, and the flag stays false.
        if(size <= 1) return;

        final ArrayList keptChoices = new ArrayList();
        final ArrayList keptTexts = new ArrayList();

        keptChoices.add(this.choices.get(0));
        keptTexts.add(((AlterChoice)this.choices.get(0)).toString());
        for(int i = 1; i < size; i += 1) {
            final AlterChoice choice = (AlterChoice)this.choices.get(i);
            final String text = choice.toString();
            if(!keptTexts.contains(text)) {
                keptChoices.add(choice);
                keptTexts.add(choice.toString());
            }
        } this.choices = keptChoices;

        this.deduplicated = true;
    }
}
