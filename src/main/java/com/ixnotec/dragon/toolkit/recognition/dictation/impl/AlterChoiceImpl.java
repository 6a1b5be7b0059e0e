/*
 * Holds one alternative replacement text as an ordered list of editor items, and its toString
 * simply joins the items' texts. Items arrive one at a time through add, or as a run of spaced
 * words through addAll. addAll skips a leading run of the given words that is already present at
 * the end, and inserts single-space whitespace items where the words' no-space directives allow.
 * AlterChoicesImpl.choose passes the list to EditBuffer.replaceWith.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.impl;

import com.ixnotec.dragon.toolkit.recognition.dictation.AlterChoice;
import com.ixnotec.dragon.toolkit.recognition.dictation.EditorItem;
import com.ixnotec.dragon.toolkit.recognition.dictation.EditorItem.Type;
import com.ixnotec.dragon.toolkit.recognition.dictation.Token;

import java.util.ArrayList;

final class AlterChoiceImpl implements AlterChoice {
    private ArrayList items;

    public AlterChoiceImpl() {
        this.items = new ArrayList();
    }
    
    // Object Override Methods
    @Override
    public final String toString() {
        if(this.items == null || this.items.size() == 0) return "";
        else {
            String str = new String();
            for (int i = 0; i < this.items.size(); i++) {
                final EditorItem item = (EditorItem)this.items.get(i);
                str += item.toString();
            }
            return str;
        }
    }

    @Override
    public final int size() {
        return this.items.size();
    }

    @Override
    public final EditorItem editorItemAt(final int index) {
        if(index >= 0 && index < this.items.size()) {
            return (EditorItem)this.items.get(index);
        } else return null;
    }
    
    public final void add(final EditorItem item) {
        this.items.add(item);
    }
    
    public final void addAll(final ArrayList items) {
        // Find the insertion: the given items are only continued if the current items
        // (after the last occurrence of the first given item) are a prefix of them
        int insert = 0;
        // The given list must be non-empty. Example: with current tokens [A, " ", B] and given [A,
        // B, C], the walk from A matches A and B and reaches the end, so insert becomes 2 and only
        // C is appended.
        int lastWordIndex = this.items.lastIndexOf(items.get(insert));
        
        if(lastWordIndex != -1) {
            int matched = 0;
            for(; lastWordIndex < this.items.size(); lastWordIndex += 1) {
                final EditorItem item = (EditorItem)this.items.get(lastWordIndex);
                if(item.getType() == Type.WHITE_SPACE) continue;
                else if(item.getType() == Type.WORD) break; 
                else if(matched >= items.size()) break;
                else {
                    if(item.equals(items.get(matched))) matched += 1;
                    else break;
                }
            } if(lastWordIndex == this.items.size()) insert = matched;
            // When every given word was already present, a trailing whitespace that follows a
            // token is dropped.
            if(insert == items.size() && this.items.size() > 1) {
                if(((EditorItem)this.items.get(this.items.size() - 1)).getType() == Type.WHITE_SPACE) {
                    if(((EditorItem)this.items.get(this.items.size() - 2)).getType() == Type.TOKEN) {
                        this.items.remove(this.items.size() - 1);
                    } 
                } 
            } 
        }
    
        // Starting at true means no space goes before the first new word when the list is empty or
        // ends in a non-token.
        boolean hasNoWhiteSpaceAfter = true;
        if(this.items.size() > 0) {
            final EditorItem lastItem = (EditorItem)this.items.get(this.items.size() - 1);
            if(lastItem.getType() == Type.TOKEN) hasNoWhiteSpaceAfter = ((Token)lastItem).hasNoSpaceAfterDirective();
        } for(; insert < items.size(); insert += 1) {
            final SpacedWord word = (SpacedWord)items.get(insert);
            if(!word.hasNoSpaceBeforeDirective() && !hasNoWhiteSpaceAfter) {
                this.items.add(new TextItem(" ", Type.WHITE_SPACE));
            }
            this.items.add(word);
            hasNoWhiteSpaceAfter = word.hasNoSpaceAfterDirective();
        }
    }
    
    /**
     * Returns the live list, so changes made through it show up in this choice.
     */
    public final ArrayList getItems() { return this.items; }
}
