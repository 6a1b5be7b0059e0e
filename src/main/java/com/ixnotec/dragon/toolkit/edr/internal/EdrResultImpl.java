package com.ixnotec.dragon.toolkit.edr.internal;

import com.ixnotec.dragon.toolkit.edr.EdrResult;
import com.ixnotec.dragon.toolkit.edr.internal.jni.Size;
import com.ixnotec.dragon.toolkit.edr.internal.jni.StringArray;

import java.util.ArrayList;

/**
 * This class is implementation of EdrResult. It contains properties of a recognition result
 * 
 */
public final class EdrResultImpl extends EdrResult {
    /**
     * This is true only for the no-argument instance, which carries no choices.
     */
    private final boolean endOfRecognition;

    private ArrayList choices = new ArrayList();

    /**
     * This constructor is for the empty result that notifies the end of the recognition.
     */
    public EdrResultImpl() {
        endOfRecognition = true;
    }

    /**
     * This constructor is for creating EdrResult with data from recognition
     * 
     * @param recognitionResult indicates the result data from recognition
     */
    public EdrResultImpl(StringArray recognitionResult) {
        // Choices keep the native array's order. An empty array gives zero choices, and that
        // result is not treated as the end of recognition.
        Size count = new Size();
        recognitionResult.getSize(count);

        for(int i=0; i<count.getValue(); i++) {
            StringBuffer alternate = new StringBuffer();
            recognitionResult.getStringAtIndex(i, alternate);
            choices.add(alternate.toString());
        }

        this.endOfRecognition = false;
    }

    @Override
    public final int getChoiceCount() {
        return choices.size();
    }

    @Override
    public final String getChoiceAtIndex(int idx) {
        // An index outside 0 to getChoiceCount() - 1 throws IndexOutOfBoundsException.
        return (String) choices.get(idx);
    }

    @Override
    public final boolean isAtEndOfRecognition() {
        return this.endOfRecognition;
    }
}
