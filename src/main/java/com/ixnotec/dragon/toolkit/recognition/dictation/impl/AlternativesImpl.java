package com.ixnotec.dragon.toolkit.recognition.dictation.impl;

import com.ixnotec.dragon.toolkit.recognition.dictation.Alternative;
import com.ixnotec.dragon.toolkit.recognition.dictation.Alternatives;

import java.util.ArrayList;

final class AlternativesImpl implements Alternatives {
    private ArrayList alternatives;
    
    /**
     * Keeps the given list itself rather than a copy.
     */
    public AlternativesImpl(ArrayList alternatives) { this.alternatives = alternatives; }
    
    // Public Methods
    /**
     * Get the alternative at the requested index.
     * 
     * @param index The requested index.
     * 
     * @return An Alternative object at the requested index.
     */
    @Override
    public final Alternative getAlternativeAt(final int index) {
        // There is no bounds check, so an index outside 0..size()-1 throws
        // IndexOutOfBoundsException instead of returning null.
        return (Alternative)this.alternatives.get(index);
    }

    /**
     * Get the size of this Alternatives.
     * 
     * @return The size of this Alternatives object.
     */
    @Override
    public final int size() {
        return this.alternatives.size();
    }
}
