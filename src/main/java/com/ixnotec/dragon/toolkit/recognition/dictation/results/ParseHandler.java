/*
 * A SAX ContentHandler that builds results as events arrive; AbstractParser reads getResult and
 * getResultInfo once parsing completes.
 */
package com.ixnotec.dragon.toolkit.recognition.dictation.results;

import com.ixnotec.dragon.toolkit.recognition.dictation.impl.DictationResultImpl;
import com.ixnotec.dragon.toolkit.recognition.interpretation.InterpretationResult;

import org.xml.sax.ContentHandler;

public interface ParseHandler extends ContentHandler {
    DictationResultImpl getResult();

    InterpretationResult getResultInfo();
}
