package com.ixnotec.dragon.toolkit.edr;

/**
 * A dictation result: its choices, best first.
 */
public abstract class EdrResult {
    public abstract int getChoiceCount();

    public abstract String getChoiceAtIndex(int index);

    /** True for the result that ends a recognition. */
    public abstract boolean isAtEndOfRecognition();
}
