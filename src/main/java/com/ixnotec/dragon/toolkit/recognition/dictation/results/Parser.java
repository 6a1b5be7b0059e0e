package com.ixnotec.dragon.toolkit.recognition.dictation.results;

import com.ixnotec.dragon.toolkit.recognition.dictation.impl.DictationResultImpl;

import java.io.IOException;

/**
 * Call parse() first; getResult, hasResult and getError only reflect the last parse() call.
 */
public interface Parser {
    /**
     * Does the actual parsing to form the result within the parser.
     * 
     * @throws IOException
     */
    void parse() throws IOException;

    DictationResultImpl getResult();

    String getError();
    
    boolean hasResult();
}
