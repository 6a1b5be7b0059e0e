package com.ixnotec.dragon.toolkit.recognition.dictation.impl;

import com.ixnotec.dragon.toolkit.recognition.dictation.Alternative;
import com.ixnotec.dragon.toolkit.recognition.dictation.Token;

import java.util.ArrayList;

final class AlternativeImpl implements Alternative {
    private ArrayList tokens;
    
    public AlternativeImpl() {
        this.tokens = new ArrayList();
    }
    
    /**
     * Keeps the given list itself, so later changes to that list show up here.
     */
    public AlternativeImpl(ArrayList tokens) { this.tokens = tokens; }
    
    // Object Override Methods
    @Override
    public final String toString() {
        if(this.size() == 0) return "";
        else {
            final StringBuffer sb = new StringBuffer("");
            
            // j is 1 when the previous word forbids a space after it; it starts at 1, so the first
            // word never gets a leading space.
            for(int i = 0, j = 1; i < this.tokens.size(); i += 1) {
                final SpacedWord word = (SpacedWord)this.tokens.get(i);
                if(!word.hasNoSpaceBeforeDirective() && j == 0) sb.append(' ');
                sb.append(this.tokenAt(i).toString());
                j = word.hasNoSpaceAfterDirective() ? 1 : 0;
            } return sb.toString();
        }
    }
    
    /**
     * Get the size of this Alternative object.
     * 
     * @return The size of this Alternative.
     */
    @Override
    public final int size() { return this.tokens.size(); }
    
    /**
     * Get the token at the specified index.
     * 
     * @return The token at the specified index.
     */
    @Override
    public final Token tokenAt(final int index) {
        // Every token must be a SpacedWord, and an out-of-range index throws from ArrayList.get.
        return (SpacedWord)this.tokens.get(index);
    }
}
